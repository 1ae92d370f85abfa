/*
 * Reads a poetry exam sign-up response from data. It uses the same match id, publish time, rule,
 * section and type keys as the nine-match sign-up, and adds question count, answer time and match
 * name.
 */
package com.cyvorio.chmodule.base.bean;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

public class PoetryExamRegisterInfo extends BaseObject {
    public int matchId;
    public long publishTime;
    public String matchRule;
    public String sectionName;
    public int matchType;
    public int questionCount;
    public String answerTime;
    public String matchName;
    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject dataJson = jsonObject.optJSONObject("data");
        matchId = dataJson.optInt("matchId",0);
        publishTime = dataJson.optLong("mPubTime");
        matchRule = dataJson.optString("matchRule");
        sectionName = dataJson.optString("sectionName");
        matchType = dataJson.optInt("ssmatchType");
        questionCount = dataJson.optInt("questionCnt");
        // answerTime is kept as text exactly as sent, not parsed into a number.
        answerTime = dataJson.optString("answerTime");
        matchName = dataJson.optString("matchName");
    }

}
