/*
 * Reads an idiom-match result from data. Answer and daily stars come from starsDetail, class id,
 * remaining attempts and share URL come from data itself, and totalStars comes from bestScore.
 */
package com.cyvorio.chmodule.base.bean;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

public class IdiomMatchResultInfo extends BaseObject {
    public int answerStars;
    public int dailyStars;
    public int classId;
    public int leftTimes;
    public String shareUrl;
    public int totalStars;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject dataJson = jsonObject.optJSONObject("data");
        if (dataJson == null) {
            return;
        }
        JSONObject starsJson = dataJson.optJSONObject("starsDetail");
        // Each nested object is checked on its own, so a missing starsDetail or bestScore skips
        // only its own fields while the others still parse.
        if (starsJson != null) {
            answerStars = starsJson.optInt("answerStars");
            dailyStars = starsJson.optInt("dailyStars");
        }
        classId = dataJson.optInt("classId");
        leftTimes = dataJson.optInt("leftTimes");
        shareUrl = dataJson.optString("shareUrl");
        JSONObject rootJson = dataJson.optJSONObject("bestScore");
        if (rootJson != null) {
            totalStars = rootJson.optInt("totalStars");
        }

    }

}
