/*
 * Holds the outcome of one match checkpoint, copying the success flag, star count, title,
 * first-time flag, coin amount and rank list link out of the response's data object after the base
 * parse runs.
 */
package com.cyvorio.enmodule.base.bean;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

public class EnMatchCheckpointResultInfo extends BaseObject {
    public String rankListUrl;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json.optJSONObject("data");
        // Missing keys fall back to the org.json defaults of false, 0 or an empty string.
        success = data.optBoolean("isSuccess");
        stars = data.optInt("stars");
        title = data.optString("title");
        first = data.optBoolean("isFirst");
        coin = data.optInt("coin");
        rankListUrl = data.optString("rankListUrl");
    }


    public boolean success;
    public int stars;
    public String title;
    public boolean first;
    public int coin;
}
