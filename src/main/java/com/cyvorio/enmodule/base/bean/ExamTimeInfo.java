/*
 * Reads an exam's start time text and its duration from a response's data object.
 */
package com.cyvorio.enmodule.base.bean;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

public class ExamTimeInfo extends BaseObject {
    public String examTime;
    public int examDuration;
    public ExamTimeInfo() {

    }
    @Override
    public void parse(JSONObject response) {
        super.parse(response);
        JSONObject data = response.optJSONObject("data");
        // A missing data object is tolerated here: examTime stays null and examDuration stays 0.
        if (data != null) {
            examTime = data.optString("examTime");
            examDuration = data.optInt("examDuration");
        }
    }

}
