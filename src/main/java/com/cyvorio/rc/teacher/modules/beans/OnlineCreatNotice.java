/*
 * Reads the share heading, subheading and URL from the response's "data" object after the base
 * parse; without a data object the three fields keep their previous values.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

public class OnlineCreatNotice extends BaseObject {

    public String shareHeading;
    public String shareSubheading;

    public String shareUrl;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject jsonObject1 = jsonObject.optJSONObject("data");
        if (jsonObject1 == null) {
            return;
        }
        shareHeading = jsonObject1.optString("shareHeading");
        shareSubheading = jsonObject1.optString("shareSubheading");
        shareUrl = jsonObject1.optString("shareUrl");
    }
}
