/*
 * Parses the result data shown after a round is finished from a server response. parse lets
 * BaseObject handle the full response first. It then reads every field from the nested "data"
 * object when one exists, or from the top level otherwise. Nested box, level-upgrade and ranking
 * entries are passed to their own parsers.
 */
package com.cyvorio.rc.commons.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThroughResultInfo extends BaseObject implements Serializable {

    public String passResult;

    public int userIntegral;

    public int gradeId;
    public String gradeName;
    public int rank;
    //本次用时
    public long spendTimeMillis;
    public int addIntegral;
    public float rightRate;
    public int medalType;
    public int wipedWrongs;
    public int totalWipedWrongs;
    public int leftWrongs;
    public int homeworkCoin;

    /**
     * Null unless the response has a "box" key.
     */
    public BoxInfo box;
    public LevelUpgradeInfo levelUpgrade;
    public String card;
    public boolean showGraded;
    public int nextHomeworkId;


    public int stars;
    public int spendTimeSeconds;
    public int rightCount;
    public int totalCount;
    public String title;
    public int nextChannelId;
    public int welfareStar;
    public String welfareImgUrl;
    public String welfareJumpUrl;
    public int nowChannelId;
    public int leftHealthPoint;
    public int channelTimes;
    public int finishChannel;
    public int needTimes;
    public String welfareHeadFrame;
    public int challengeNo;
    public List<OnlineRankInfo.RankUserInfo> pkList;
    public int todayBest;        //今日最佳
    public int gateLevel;        //关卡等级
    public int passStatus;       //闯关状态
    public int resultStatus;     //结果状态
    /**
     * parse never sets it, so it stays -1 unless assigned directly.
     */
    public int targetChallengeId = -1; //再次挑战时打开的关卡

    @Override
    public void parse(JSONObject json) {
        // The base class receives the full response before json is switched to its "data" object.
        super.parse(json);
        if (json.optJSONObject("data") != null)
            json = json.optJSONObject("data");
        passResult = json.optString("pass");
        userIntegral = json.optInt("userIntegral");
        gradeId = json.optInt("gradeID");
        gradeName = json.optString("gradeName");
        rank = json.optInt("rank");
        // The same "spendTime" key fills both this field, as a long, and spendTimeSeconds below,
        // as an int.
        spendTimeMillis = json.optLong("spendTime");
        addIntegral = json.optInt("addIntegral");
        // An absent or non-numeric value gives 0.
        rightRate = (float) json.optDouble("rightRate", 0);
        medalType = json.optInt("medalType");
        wipedWrongs = json.optInt("wipedWrongs");
        totalWipedWrongs = json.optInt("totalWipedWrongs");
        leftWrongs = json.optInt("leftWrongs");
        // Defaults to -1 when absent, so a missing coin count is told apart from a real 0.
        homeworkCoin = json.optInt("homeworkCoin", -1);

        welfareStar = json.optInt("welfareStar");
        welfareImgUrl = json.optString("welfareImgUrl");
        welfareJumpUrl = json.optString("welfareJumpUrl");
        welfareHeadFrame = json.optString("welfareHeadFrame");

        JSONArray jsonArray = json.optJSONArray("pkList");
        // Always replaced with a new list, which is empty when "pkList" is missing; elements that
        // are not objects are skipped.
        pkList = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.optJSONObject(i);
                if (object != null) {
                    OnlineRankInfo.RankUserInfo rankUserInfo = OnlineRankInfo.parseUserInfo(object);
                    pkList.add(rankUserInfo);
                }
            }
        }

        if (json.has("box")) {
            // has only checks that the key exists, so a value that is not an object passes null
            // into the BoxInfo constructor.
            box = new BoxInfo(json.optJSONObject("box"));
        }
        if (json.has("integralLevel")) {
            levelUpgrade = new LevelUpgradeInfo(json.optJSONObject("integralLevel"));
        }
        try {
            if (json.has("card")) {
                // If "card" is not an object, optJSONObject returns null and the resulting
                // exception is caught, leaving card unchanged. When it is an object, it is kept as
                // its JSON text.
                card = json.optJSONObject("card").toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the integer 1 counts as true.
        showGraded = json.optInt("showGraded") == 1;
        nextHomeworkId = json.optInt("nextHomeworkId");

        stars = json.optInt("stars");
        spendTimeSeconds = json.optInt("spendTime");
        rightCount = json.optInt("rightCnt");
        totalCount = json.optInt("totalCnt");
        title = json.optString("title");
        nextChannelId = json.optInt("nextChannelId");
        nowChannelId = json.optInt("nowChannelId");
        leftHealthPoint = json.optInt("leftHealthPoint");
        channelTimes = json.optInt("channelTimes");
        finishChannel = json.optInt("finishChannel");
        needTimes = json.optInt("needTimes");
        challengeNo = json.optInt("challengeNo");
        todayBest = json.optInt("todayBest");
        gateLevel = json.optInt("gateLevel");
        passStatus = json.optInt("passStatus");
        // Defaults to -1 when absent, unlike the other status fields, which default to 0.
        resultStatus = json.optInt("resultStatus", -1);

    }
}
