/*
 * Holds the registration details of a match taken from a response's data object: its id, publish
 * time, rule text, section name and type.
 */
package com.cyvorio.enmodule.base.bean;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

public class EnMatchRegisterInfo extends BaseObject {
    public int matchId;
    public long pubTime;
    public String matchRule;
    public String sectionName;
    // SS匹配类型
    public int matchType;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json.optJSONObject("data");
        matchId = data.optInt("matchId", 0);
        // The publish time comes from mPubTime and is kept as a long, defaulting to 0.
        pubTime = data.optLong("mPubTime");
        matchRule = data.optString("matchRule");
        sectionName = data.optString("sectionName");
        matchType = data.optInt("ssmatchType");
    }

}
