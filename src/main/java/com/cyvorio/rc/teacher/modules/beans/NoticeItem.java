/*
 * Holds one notice record (id, type, time and class) plus an optional nested Info with the
 * person's details. fillFromJson fills both levels, and both classes print their fields through
 * toString.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.database.BaseItem;

import java.io.Serializable;

import org.json.JSONObject;

public class NoticeItem extends BaseItem implements Serializable {

    public String noticeId;
    /**
     * 1为签到提醒
     * 2为请假提醒
     * 3为成绩提醒
     * 4为错题提醒
     */
    public String noticeType;
    public String addTime;
    public String classId;

    public Info detail;

    /**
     * A null json leaves every field as it was; detail is replaced only when the "data" key
     * exists.
     */
    public void fillFromJson(JSONObject json){
        if(json != null){

            noticeId = json.optString("noticeId");
            noticeType = json.optString("noticeType");
            addTime = json.optString("addTime");
            classId = json.optString("classId");
            // has() is true even when "data" holds a non-object value. In that case optJSONObject
            // returns null and the new Info keeps null fields.
            if(json.has("data")){
                detail = new Info();
                detail.fillFromJson(json.optJSONObject("data"));
            }
        }
    }

    public static class Info{
        public String className;
        public String userName;
        public String mobile;
        public String sex;// "-1",
        public String headPhoto;

        public void fillFromJson(JSONObject json){
            if(json != null){
                className = json.optString("className");
                userName = json.optString("userName");
                mobile = json.optString("mobile");
                sex = json.optString("sex");
                headPhoto = json.optString("headPhoto");
            }
        }

        @Override
        public String toString() {
            return "Info [className=" + className + ", userName=" + userName + ", mobile=" + mobile + ", sex=" + sex + ", headPhoto=" + headPhoto + "]";
        }

    }

    @Override
    public String toString() {
        // Prints addTime under the label startTime and leaves out classId and detail.
        return "NoticeItem [noticeID=" + noticeId + ", noticeType=" + noticeType + ", startTime=" + addTime + "]";
    }
}
