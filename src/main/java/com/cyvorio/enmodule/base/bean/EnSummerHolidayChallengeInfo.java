/*
 * Models a summer holiday challenge: parse reads the act counts and total coins from data, then
 * turns each element of the acts array into an EnChallengeInfo. Each EnChallengeInfo is an inner
 * class and builds its intro text in the outer object's shared introBuilder, so entries must be
 * created through an outer instance, as parse does.
 */
package com.cyvorio.enmodule.base.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnSummerHolidayChallengeInfo extends BaseObject implements Serializable {

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json.optJSONObject("data");
        totalActNum = data.optInt("totalActNum");
        currentActNum = data.optInt("currentActNum");
        totalCoins = data.optInt("totalCoins");
        JSONArray array = data.optJSONArray("acts");
        // Rebuilt on each parse; the acts array is expected to be present, as its length is read
        // directly.
        challenges = new ArrayList<>();
        EnChallengeInfo challengeInfo;
        for (int i = 0; i < array.length(); i++) {
            challengeInfo = new EnChallengeInfo(array.optJSONObject(i));
            challenges.add(challengeInfo);
        }
    }

    public class EnChallengeInfo implements Serializable {

        public EnChallengeInfo(JSONObject json) {
            sectionId = json.optString("courseSectionId");
            locked = json.optBoolean("isLock");
            unlockDay = json.optString("unLockDay");
            topChallengerName = json.optString("topChallengerName");
            topChallengerAvatar = json.optString("topChallengerAvatar");
            topChallengerScore = json.optInt("topChallengerScore");
            myScore = json.optInt("myScore");
            coin = json.optInt("coin");
            // An explicit false default, the same value the one-argument call would give.
            finished = json.optBoolean("hadFinished", false);
            score = json.optInt("score");
            orderIndex = json.optInt("orderIndex");
            // intro is set only when the key is present; otherwise it stays null.
            if (json.has("questionsIntros")) {
                JSONArray jsonArray = json.optJSONArray("questionsIntros");
                // The builder is shared by every challenge of the outer object, so it is emptied
                // first to drop the text left by the previous entry.
                introBuilder.delete(0, introBuilder.length());
                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                    introBuilder.append(jsonArray.optString(i));
                    // Lines are joined with a newline between them and none at the end, so ["a",
                    // "b", "c"] becomes "a\nb\nc"; a key whose value is not an array gives an
                    // empty intro.
                    if (i != jsonArray.length() - 1) {
                        introBuilder.append("\n");
                    }
                }
                intro = introBuilder.toString();
            }
        }
        public String sectionId;
        public boolean locked;
        public String unlockDay;
        public String topChallengerName;
        public String topChallengerAvatar;
        public int topChallengerScore;
        public int myScore;
        public int coin;
        public boolean finished;
        public int score;
        public int orderIndex;
        public String intro;
    }

    /**
     * Scratch buffer for EnChallengeInfo intros only; its content is copied out with toString, so
     * no entry keeps a link to it.
     */
    private StringBuilder introBuilder = new StringBuilder();

    public List<EnChallengeInfo> challenges;
    public int totalActNum;
    public int currentActNum;
    public int totalCoins;
}
