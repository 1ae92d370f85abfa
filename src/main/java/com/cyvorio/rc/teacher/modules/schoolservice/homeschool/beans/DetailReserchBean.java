/*
 * Holds a title and a percent string read from a JSON object; a null object leaves both null, and
 * missing keys give empty strings.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool.beans;

import org.json.JSONObject;

public class DetailReserchBean {

    public String title;
    public String percent;

    public DetailReserchBean(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        title = jsonObject.optString("title");
        percent = jsonObject.optString("percent");
    }

}
