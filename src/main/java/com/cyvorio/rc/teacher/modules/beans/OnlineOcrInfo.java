package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

public class OnlineOcrInfo extends BaseObject {

    public String notice;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // Only the key's presence is checked, and notice stays null when data is missing entirely.
        if (jsonObject.has("data")) {
            notice = jsonObject.optJSONObject("data").optString("notice");
        }
    }
}
