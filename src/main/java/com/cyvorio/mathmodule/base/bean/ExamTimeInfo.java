/*
 * Reads exam time and duration from the "data" member after the base parse. If "data" is absent,
 * both fields keep their defaults; missing keys become an empty string and 0.
 */
package com.cyvorio.mathmodule.base.bean;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

/**
 * 考试时间描述
 */
public class ExamTimeInfo extends BaseObject {
    public String examTime;
    public int examDuration;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            examTime = data.optString("examTime");
            examDuration = data.optInt("examDuration");
        }
    }
}
