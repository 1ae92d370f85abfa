/*
 * Reads a reminded person's head picture, name and id from one JSON object; a null object leaves
 * all three null, and missing keys become empty strings.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool.beans;

import org.json.JSONObject;

public class OneKeyRemindBean {

    public String headPic;
    public String userName;
    public String userId;

    public OneKeyRemindBean(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        headPic = jsonObject.optString("headPic");
        userName = jsonObject.optString("userName");
        userId = jsonObject.optString("userId");
    }

}
