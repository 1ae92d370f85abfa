/*
 * Describes the levels of a match. parse reads the star total, the two links and rank visibility
 * from the response's data object, then builds one MatchLevelInfo for each entry of its levels
 * array. Each MatchLevelInfo copies its own counters and flags from a single level object.
 */
package com.cyvorio.enmodule.base.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnMatchLevelInfo extends BaseObject {
    public String rankListUrl;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json.optJSONObject("data");
        stars = data.optInt("stars");
        rankListUrl = data.optString("rankListUrl");
        ruleUrl = data.optString("ruleUrl");
        showRank = data.optBoolean("isShowRank");
        // The list is replaced on every parse before the array is checked, so a response without
        // levels yields an empty list rather than null or stale entries.
        levels = new ArrayList<>();
        JSONArray array = data.optJSONArray("levels");
        MatchLevelInfo levelInfo;
        if (array == null || array.length() == 0) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            levelInfo = new MatchLevelInfo(array.optJSONObject(i));
            levels.add(levelInfo);
        }
    }

    /**
     * Inner, non-static class, so each instance needs an enclosing EnMatchLevelInfo, as parse
     * provides.
     */
    public class MatchLevelInfo {
        public int id;
        public int maxTimesPerDay;
        public int leftTimesPerDay;
        public boolean locked;
        public String message;
        public String tip;
        public boolean todayTimesOut;
        public boolean showTip;

        public  MatchLevelInfo(JSONObject json) {
            // Absent numeric keys read as 0, absent flags as false and absent texts as an empty
            // string.
            id = json.optInt("id");
            maxTimesPerDay = json.optInt("maxTimesPerDay");
            leftTimesPerDay = json.optInt("lefTimesPerDay");
            locked = json.optBoolean("isLock");
            message = json.optString("message");
            tip = json.optString("tip");
            todayTimesOut = json.optBoolean("isTodayTimesOut");
            showTip = json.optBoolean("isShowTip");
        }
    }

    public EnMatchLevelInfo() {

    }

    public int stars;
    public String ruleUrl;
    public boolean showRank;
    public List<MatchLevelInfo> levels;
}
