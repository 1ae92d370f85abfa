/*
 * Holds one outer-course type parsed from JSON: title, the description from the desc key, rules,
 * tips and a number. A null object leaves the strings null and the number 0.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.summer.bean;

import org.json.JSONObject;

public class OuterCourseBean {


    /**
     * 标题
     */
    public String title;
    /**
     * 描述内容
     */
    public String description;
    /**
     * 规则
     */
    public String rules;
    /**
     * 温馨提示
     */
    public String tips;
    /**
     * 布置的课程
     */
    public int number;

    public OuterCourseBean(JSONObject object){
        if(object!=null){
            this.title = object.optString("title");
            this.description = object.optString("desc");
            this.rules = object.optString("rules");
            this.tips = object.optString("tips");
            // A missing number key gives 0.
            this.number = object.optInt("number");
        }
    }


}
