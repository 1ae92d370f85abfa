/*
 * Parses a poetry exam. matchInfo supplies the name, ids, star and round counts and the version,
 * while data itself supplies the rank, prize and rule URLs and the showRank switch. challengeList
 * is rebuilt as a fresh list of ChallengeInfo on each parse, and each entry reads its homework id
 * as an int.
 */
package com.cyvorio.chmodule.base.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PoetryExamInfo extends BaseObject {
    public String matchName;
    public int matchId;
    public int classId;
    public int starCount;
    public int roundCount;
    public String rankUrl;
    public String prizeUrl;
    public String ruleUrl;
    public String matchVersion;
    public boolean showRank;
    public ArrayList<ChallengeInfo> challenges;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject dataJson = jsonObject.optJSONObject("data");
        JSONObject matchInfo = dataJson.optJSONObject("matchInfo");
        if (matchInfo != null) {
            matchName = matchInfo.optString("matchName");
            matchId = matchInfo.optInt("matchId");
            classId = matchInfo.optInt("classId");
            starCount = matchInfo.optInt("starCnt");
            roundCount = matchInfo.optInt("roundCnt");
            matchVersion = matchInfo.optString("matchVersion");
        }
        rankUrl = dataJson.optString("rankUrl");
        prizeUrl = dataJson.optString("prizeUrl");
        ruleUrl = dataJson.optString("ruleUrl");
        // Only an integer 1 turns showRank on; a missing key reads as 0, and a value such as 2
        // also gives false.
        showRank = dataJson.optInt("showRank") == 1;
        JSONArray challengeList = dataJson.optJSONArray("challengeList");
        // Replaced rather than appended to, so a second parse discards earlier challenges; a
        // missing challengeList leaves it empty, not null.
        challenges = new ArrayList<ChallengeInfo>();
        if (challengeList != null) {
            for (int i = 0; i < challengeList.length(); i++) {
                ChallengeInfo challengeInfo = new ChallengeInfo(challengeList.optJSONObject(i));
                challenges.add(challengeInfo);
            }
        }
    }

    public static class ChallengeInfo {
        public String challengeName;
        public int challengeNo;
        public boolean open;
        public int starCount;
        public int homeworkId;
        public String toast;
        public boolean finished;

        public ChallengeInfo(JSONObject jsonObject){
            challengeNo = jsonObject.optInt("challengeNo");
            open = jsonObject.optBoolean("open");
            starCount = jsonObject.optInt("starCnt");
            homeworkId = jsonObject.optInt("homeworkId");
            toast = jsonObject.optString("toast");
            challengeName = jsonObject.optString("challengeName");
            // finish follows the same rule as showRank: only 1 means finished, e.g. 0 or an absent
            // key give false.
            finished = jsonObject.optInt("finish") == 1;
        }
    }

}
