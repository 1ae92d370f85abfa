/*
 * Parses a poetry match map. matchInfo gives the match id, class id and match name, and each
 * challengeList element becomes a ModuleChallenge appended to challenges. The ids are kept as
 * strings, because optString turns a numeric JSON value into its text form.
 */
package com.cyvorio.chmodule.base.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlinePoetryModuleMapInfo extends BaseObject{

    public String matchId;
    public String classId;
    /**
     * Never cleared in parse, so parsing one instance again appends to the earlier challenges.
     */
    public List<ModuleChallenge> challenges = new ArrayList<>();
    public String poetryName;
    public String matchName;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject dataJson = jsonObject.optJSONObject("data");
        if (dataJson != null) {
            JSONObject matchInfo = dataJson.optJSONObject("matchInfo");
            if (matchInfo != null) {
                matchId = matchInfo.optString("matchId");
                classId = matchInfo.optString("classId");
                matchName = matchInfo.optString("matchName");
            }
            JSONArray challengeList = dataJson.optJSONArray("challengeList");
            if (challengeList != null) {
                for (int i = 0; i < challengeList.length(); i++) {
                    ModuleChallenge moduleChallenge = new ModuleChallenge();
                    moduleChallenge.parse2(challengeList.optJSONObject(i));
                    // Overwritten for every element, so poetryName ends up as the last challenge's
                    // value; an empty or missing list leaves it as it was.
                    poetryName = moduleChallenge.poetryName;
                    challenges.add(moduleChallenge);
                }
            }
        }
    }

    /**
     * Non-static inner class, so each instance holds a reference to its enclosing info object;
     * parse creates it through that implicit outer reference.
     */
    public class ModuleChallenge {
        public String homeworkId;
        public String challengeName;
        public String poetryName;
        public boolean open;
        public int challengeNo;
        public int sortIndex;
        public int starCount;

        public void parse2(JSONObject jsonObject2) {
            poetryName = jsonObject2.optString("poetryName");
            challengeName = jsonObject2.optString("challengeName");
            homeworkId = jsonObject2.optString("homeworkId");
            open = jsonObject2.optBoolean("open");
            starCount = jsonObject2.optInt("starCnt");
            challengeNo = jsonObject2.optInt("challengeNo");
            // sortIndex starts as a copy of challengeNo, e.g. 3 gives 3; a later write to either
            // field does not change the other.
            sortIndex = challengeNo;
        }
    }
}
