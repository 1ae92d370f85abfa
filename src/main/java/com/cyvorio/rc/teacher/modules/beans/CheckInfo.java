/*
 * Reads the task id from a response's "data" object. Without that object taskId stays null, while
 * an object lacking the key gives an empty string.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;

import org.json.JSONObject;

public class CheckInfo extends BaseObject implements Serializable{
    public String taskId;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject jsonData = json.optJSONObject("data");
        if (jsonData == null) {
            return;
        }
        taskId = jsonData.optString("taskId");
    }
}
