/*
 * Parses a pinyin-planet match. matchInfo fills the match name, ids, stars, power values, finish
 * flag, rank and prize texts, award status and participant count. challengeList becomes a fresh
 * list of ChallengeInfo, where each entry holds one challenge's name, id, open and question flags,
 * stars, toast, average and aim counts. A field whose key is absent keeps its org.json default.
 */
package com.cyvorio.chmodule.base.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PinyinPlanetInfo extends BaseObject {
    public String matchName;
    public int matchId;
    public int classId;
    public int isFinish;
    public int allPower;
    public int hasPower;
    //已领取的体力值+当前的体力值，也就是排行榜上可以看到的体力值
    public String toast;
    //排名升级榜文案      等待结果|人
    public int matchStudentCount;
    //参与学生数
    public String prizeRank;
    //获奖名次说明，未公布的提示文案，公布后展示最好的名次。比如：8876人中排
    public String matchRank;
    //排行说明，未公布的提示文案，公布后展示最好的名次。比如：8876人中排
    public String prizeUrl;
    public int starCount;
    /** 奖励状态，0 为不可领取 */
    public int awardStatus;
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
            hasPower = matchInfo.optInt("hasPower");
            allPower = matchInfo.optInt("allPower");
            // isFinish is kept as the raw int, while the challenge flags are read as booleans.
            isFinish = matchInfo.optInt("isFinish");
            toast = matchInfo.optString("toast");
            matchRank = matchInfo.optString("matchRank");
            prizeRank = matchInfo.optString("prizeRank");
            prizeUrl = matchInfo.optString("prizeUrl");
            awardStatus = matchInfo.optInt("awardStatus");
            matchStudentCount = matchInfo.optInt("matchStu");
        }
        JSONArray challengeList = dataJson.optJSONArray("challengeList");
        // A new list is built on every parse, so reparsing replaces the earlier challenges instead
        // of appending; with no challengeList the result is an empty list, not null.
        challenges = new ArrayList<ChallengeInfo>();
        if (challengeList != null) {
            for (int i = 0; i < challengeList.length(); i++) {
                ChallengeInfo challengeInfo = new ChallengeInfo(challengeList.optJSONObject(i));
                challenges.add(challengeInfo);
            }
        }
    }

    /**
     * Static nested class, so it can be built from any JSON object without an enclosing
     * PinyinPlanetInfo.
     */
    public static class ChallengeInfo {
        public String challengeName;
        public int challengeId;
        public boolean open;
        public int starCount;
        public String toast;
        public int hasGetAimTimes;
        public int aimTimes;
        public int avgCount;
        public boolean canPullQuestion;

        public ChallengeInfo(JSONObject jsonObject){
            challengeName = jsonObject.optString("challengeName");
            challengeId = jsonObject.optInt("challengeId");
            open = jsonObject.optBoolean("open");
            // open and canPullQuestion fall back to false when the key is absent; org.json also
            // accepts the strings true and false here.
            canPullQuestion = jsonObject.optBoolean("canPullQuestion");
            starCount = jsonObject.optInt("starCnt");
            toast = jsonObject.optString("toast");
            avgCount = jsonObject.optInt("avgCount");
            hasGetAimTimes = jsonObject.optInt("hasGetAimTimes");
            aimTimes = jsonObject.optInt("aimTimes");
        }
    }

}
