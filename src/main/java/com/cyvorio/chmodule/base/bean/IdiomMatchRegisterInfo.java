/*
 * Reads the result of an idiom-match sign-up from the response's data object: the match, class and
 * homework ids, plus the class ranking URL.
 */
package com.cyvorio.chmodule.base.bean;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

public class IdiomMatchRegisterInfo extends BaseObject {
    public int matchId;
    public int classId;
    public int homeworkId;
    public String rankUrl;  //报名后本次比赛的班级排行榜url

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject dataJson = jsonObject.optJSONObject("data");
        // Without a data object only the base fields from super.parse are set, and the match
        // fields keep whatever values they already held.
        if (dataJson == null) {
            return;
        }
        matchId = dataJson.optInt("matchId",0);
        classId = dataJson.optInt("classId");
        homeworkId = dataJson.optInt("homeworkId");
        rankUrl = dataJson.optString("matchRankUrl");
    }

}
