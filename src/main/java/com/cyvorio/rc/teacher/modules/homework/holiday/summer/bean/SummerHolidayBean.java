/*
 * Holds one holiday homework entry parsed from JSON. hasAssignments is true only when assignNum is
 * above zero, so a missing or zero count gives false.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.summer.bean;

import org.json.JSONObject;

public class SummerHolidayBean {

    public String title;
    public String icon;
    public String description;
    public boolean hasAssignments;


    public SummerHolidayBean(JSONObject jsonObject){
        if(jsonObject!=null){
            this.title = jsonObject.optString("title");
            this.icon = jsonObject.optString("icon");
            this.description = jsonObject.optString("desc");
            this.hasAssignments = jsonObject.optInt("assignNum")>0;
        }
    }
}
