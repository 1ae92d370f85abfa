/*
 * Parses rest settings from the data object of a response, and also keeps the raw data value as a
 * string.
 */
package com.cyvorio.fs.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;

import org.json.JSONObject;

public class FSOnlineRestInfo extends BaseObject implements Serializable {
    public String beginTime;

    public String endTime;

    public int restSet;

    public int holidayRest;

    public String data;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        JSONObject jsonObject1 = jsonObject.optJSONObject("data");
        // For an object value, optString returns its JSON text, so data holds the same block
        // unparsed.
        data = jsonObject.optString("data");
        readRestInfo(jsonObject1);
    }

    private void readRestInfo(JSONObject todayWorkData) {
        if (todayWorkData != null) {
            // Both flags default to 2 when their keys are missing.
            restSet = todayWorkData.optInt("restSet", 2);
            holidayRest = todayWorkData.optInt("holidayRest", 2);
            beginTime = todayWorkData.optString("beginTime");
            // Times are cut to five characters, so 08:30:00 becomes 08:30.
            if (beginTime.length() > 5) {
                beginTime = beginTime.substring(0, 5);
            }
            endTime = todayWorkData.optString("endTime");
            if (endTime.length() > 5) {
                endTime = endTime.substring(0, 5);
            }
        }
    }
}
