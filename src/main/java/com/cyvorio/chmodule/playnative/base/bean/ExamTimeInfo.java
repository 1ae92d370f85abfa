/*
 * Parses an exam time string and duration from the nested "data" object of a JSON response, after
 * the base class parses the top level.
 */
package com.cyvorio.chmodule.playnative.base.bean;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

public class ExamTimeInfo extends BaseObject {

    public String examTime;
    public int    examDuration;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        // Without a data object, both fields keep their current values (null and 0 on a fresh
        // instance).
        if (data != null) {
            examTime = data.optString("examTime");
            examDuration = data.optInt("examDuration");
        }
    }
}
