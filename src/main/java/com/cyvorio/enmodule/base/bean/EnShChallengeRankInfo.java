/*
 * Builds the top-ranked user list of a challenge: parse walks the topN array inside data and wraps
 * each entry in an EnChallengeRankUserInfo holding name, photo, right rate and student id.
 */
package com.cyvorio.enmodule.base.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnShChallengeRankInfo extends BaseObject {
    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONArray array = json.optJSONObject("data").optJSONArray("topN");
        // A new list is made on each parse, so repeated parses do not pile up old entries; parse
        // expects both data and topN to be present.
        topUsers = new ArrayList<>();
        EnChallengeRankUserInfo userInfo;
        for (int i = 0; i < array.length(); i++) {
            userInfo = new EnChallengeRankUserInfo(array.optJSONObject(i));
            topUsers.add(userInfo);
        }
    }

    public class EnChallengeRankUserInfo {
        /**
         * Private, so only the enclosing parse creates entries.
         */
        private EnChallengeRankUserInfo(JSONObject json) {
            username = json.optString("username");
            headPhoto = json.optString("headPhoto");
            rightRate = json.optInt("rightRate");
            studentId = json.optString("studentId");
        }

        public String username;
        public String headPhoto;
        public int rightRate;
        public String studentId;
        /**
         * Not read from JSON; it starts false and is left for other code to set.
         */
        public boolean isMe;
    }

    public List<EnChallengeRankUserInfo> topUsers;
}
