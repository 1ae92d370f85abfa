/*
 * Parses a holiday challenge mission: its name, total and finished counts, coins, and one
 * ChChallengeInfo per level. Each level also derives pending and completed flags from its status.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChSummerHolidayChallengeInfo extends BaseObject implements Serializable {

    public String missionName;
    public int total;
    public int finish;
    public int coin;
    public List<ChChallengeInfo> levelList;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);

        JSONObject data = json.optJSONObject("data");
        missionName = data.optString("missionName");
        total = data.optInt("total");
        finish = data.optInt("finish");
        coin = data.optInt("coin");
        JSONArray array = data.optJSONArray("levelList");
        // A fresh list is made on each call, so parsing again replaces the levels instead of
        // appending.
        levelList = new ArrayList<ChChallengeInfo>();
        for (int i = 0; i < array.length(); i++) {
            ChChallengeInfo info = new ChChallengeInfo(array.optJSONObject(i));
            levelList.add(info);
        }
    }

    public static class ChChallengeInfo implements Serializable {
        public boolean locked;
        public boolean finished;
        public int coinCount;

        public String homeworkId;
        public boolean isPending;
        public int status;
        public String unLockDay;
        public String topChallengerName;
        public String topChallengerAvatar;
        public int topChallengerScore;
        public int myScore;
        public int coin;
        public String questionsIntro;
        public boolean isCompleted;
        public int score;
        public int level;
        public String missionName;

        public ChChallengeInfo(JSONObject data) {
            homeworkId = data.optString("homeworkId");
            // optString turns a numeric status into text, so status 0 gives "0" and isPending
            // true. Status 2 makes isCompleted true, and any other value, such as 1, sets neither.
            isPending = data.optString("status").equals("0");
            unLockDay = data.optString("unLockDay");
            topChallengerName = data.optString("topChallengerName");
            topChallengerAvatar = data.optString("topChallengerAvatar");
            topChallengerScore = data.optInt("topChallengerScore");
            myScore = data.optInt("myScore");
            coin = data.optInt("coin");
            questionsIntro = data.optString("questionsIntro");
            isCompleted = data.optString("status").equals("2");
            score = data.optInt("score");
            level = data.optInt("level");
            missionName = data.optString("missionName");
            // The same key is also kept as an int. A missing status gives 0 here but "" above, so
            // isPending is false while status reads 0.
            status = data.optInt("status");
            // locked and finished come from their own keys, not from status, and optBoolean gives
            // false when they are absent.
            locked = data.optBoolean("locked");
            finished = data.optBoolean("finished");
            coinCount = data.optInt("coinCount");
        }
    }
}
