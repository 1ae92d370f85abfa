/*
 * Holds a match result: try count, match id, a rank list link and the latest and best scores,
 * where each score is a right rate plus a spend time read from its own nested object.
 */
package com.cyvorio.enmodule.base.bean;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.enmodule.utils.EnOnlineServices;

import java.io.Serializable;

import org.json.JSONObject;

public class EnglishMatchResultInfo extends BaseObject implements Serializable {
    /**
     * Static, so a ScoreInfo can be built without an outer result and serialized on its own.
     */
    public static class ScoreInfo implements Serializable {
        public int rightRate;
        public int spendTime;

        public ScoreInfo(JSONObject json) {
            rightRate = json.optInt("rightRate");
            spendTime = json.optInt("spendTime");
        }
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json.optJSONObject("data");
        tryTimes = data.optInt("tryTimes");
        matchId = data.optInt("matchId");
        // The common query string is always appended; a missing rankListUrl leaves just that query
        // string.
        rankListUrl = data.optString("rankListUrl") + EnOnlineServices.getCommonQueryString();
        JSONObject latestScoreObject = data.optJSONObject("latestScore");
        // A missing score object leaves its field null, so callers need to check both scores
        // before use.
        if (latestScoreObject != null) {
            latestScore = new ScoreInfo(latestScoreObject);
        }
        JSONObject bestScoreObject = data.optJSONObject("bestScore");
        if (bestScoreObject != null) {
            bestScore = new ScoreInfo(bestScoreObject);
        }
    }

    public int tryTimes;
    public String rankListUrl;
    public ScoreInfo latestScore;
    public ScoreInfo bestScore;
    public int matchId;
}
