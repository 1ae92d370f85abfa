package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

public class OnlineOcrInfo extends BaseObject {

    public String notice;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // Only a data object is read, and notice stays null when data is missing or not an object.
        if (jsonObject.optJSONObject("data") != null) {
            notice = jsonObject.optJSONObject("data").optString("notice");
        }
    }
}
