/*
 * Reads a match sign-up response, copying match id, publish time, rule text, section name and
 * match type from the data object. publishTime is read as a long from mPubTime, and matchType
 * comes from ssmatchType.
 */
package com.cyvorio.chmodule.base.bean;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

public class NineMatchRegisterInfo extends BaseObject {
    public int matchId;
    public long publishTime;
    public String matchRule;
    public String sectionName;
    public int matchType;
    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject dataJson = jsonObject.optJSONObject("data");
        matchId = dataJson.optInt("matchId",0);
        publishTime = dataJson.optLong("mPubTime");
        matchRule = dataJson.optString("matchRule");
        sectionName = dataJson.optString("sectionName");
        matchType = dataJson.optInt("ssmatchType");
    }

}
