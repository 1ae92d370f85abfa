/*
 * Plain record of one placed shape, set through the constructor; NevesDataResult holds a list of
 * these.
 */
package com.cyvorio.rc.commons.player.question.neves.beans;

/**
 * 一块图形拼好后的结果
 */
public class ResultBean {

    /** 图形标识（面积） */
    public int shapeId;
    /** 多边形自带的标识 */
    public String label;
    /** 拖动次数 */
    public int touchCount;

    public ResultBean(int shapeId, String label, int touchCount) {
        this.shapeId = shapeId;
        this.label = label;
        this.touchCount = touchCount;
    }
}
