/*
 * Records one request task as an action code, a page number and a parameter array, stamped with
 * its creation time in milliseconds. equals treats two tasks as the same only when all four match,
 * comparing the arrays element by element with each element's equals.
 */
package com.cyvorio.rc.teacher.modules.beans;

import java.util.Arrays;

public class MyReqeuestTaskBean {

    public int action;
    public int pageNo;
    public Object[] params;
    public long createTaskTime;    //创建任务的时间


    public MyReqeuestTaskBean(int action, int pageNo, Object[] params) {
        this.action = action;
        this.pageNo = pageNo;
        this.params = params;
        this.createTaskTime = System.currentTimeMillis();
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MyReqeuestTaskBean that = (MyReqeuestTaskBean) o;

        if (action != that.action) return false;
        if (pageNo != that.pageNo) return false;
        // Because the creation time takes part, two tasks with identical action, page and params
        // count as different unless they were built in the same millisecond.
        if (createTaskTime != that.createTaskTime) return false;
        return Arrays.equals(params, that.params);
    }


    @Override
    public String toString() {
        return "MyReqeuestTaskBean{" +
                "action=" + action +
                ", pageNo=" + pageNo +
                ", params=" + Arrays.toString(params) +
                ", createTaskTime=" + createTaskTime +
                '}';
    }
}
