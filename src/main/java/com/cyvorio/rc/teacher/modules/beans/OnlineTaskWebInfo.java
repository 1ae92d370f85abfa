/*
 * Reads the "class" object inside "data" into url, alert, eventId, times and remindEnabled; if
 * either object is missing, all fields keep their previous values.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;

import org.json.JSONObject;

public class OnlineTaskWebInfo extends BaseObject implements Serializable {
    public String url;
    public String alert;

    public String eventId;
    public int times;

    @Deprecated
    public boolean remindEnabled;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject responseInfo = jsonObject.optJSONObject("data");
        if (responseInfo != null) {
            JSONObject detailInfo = responseInfo.optJSONObject("class");
            if (detailInfo != null) {
                url = detailInfo.optString("url");
                alert = detailInfo.optString("alert");
                // Any isRemind value other than exactly "0" counts as enabled, including when the
                // key is absent.
                remindEnabled = !detailInfo.optString("isRemind").equals("0");
                eventId = detailInfo.optString("eventId");
                times = detailInfo.optInt("times");
            }
        }
    }
}
