/*
 * Reads riddle question sets grouped by course section from the "data" array. Each element becomes
 * a RiddlesQuestionResult holding the section's metadata and its questions. Each question is
 * marked as a preselected riddle, tagged with source "1", and has its right answer split into
 * answer items.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineChineseRiddlesQuestionInfo extends BaseObject implements Serializable {

    /**
     * Starts empty, and parse only appends to it, so an empty or missing data array yields an
     * empty list, not null.
     */
    public List<RiddlesQuestionResult> results = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONArray jsonArray = jsonObject.optJSONArray("data");
        if (jsonArray != null && jsonArray.length() > 0) {
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject objectData = jsonArray.optJSONObject(i);
                RiddlesQuestionResult result = new RiddlesQuestionResult(objectData);
                results.add(result);
            }
        }
    }

    public static class RiddlesQuestionResult extends BaseObject implements Serializable {
        public String courseSectionId;

        public String sectionName;

        public int questionCount;

        public String gradeNo;

        public String seasonNo;

        public String iconUrl;

        public List<Integer> ids = new ArrayList<>();

        public List<MultiQuestionInfo> questions = new ArrayList<>();

        /**
         * Filled by this constructor from one section object, not through parse. questionCount is
         * the server's questionCnt and can differ from the size of questions.
         */
        public RiddlesQuestionResult(JSONObject objectData) {
            this.courseSectionId = objectData.optString("courseSectionId");
            this.sectionName = objectData.optString("sectionName");
            this.questionCount = objectData.optInt("questionCnt");
            this.gradeNo = objectData.optString("gradeNo");
            this.seasonNo = objectData.optString("seasonNo");
            this.iconUrl = objectData.optString("iconUrl");
            JSONArray jsonArray = objectData.optJSONArray("questionList");
            if (jsonArray != null && jsonArray.length() > 0) {
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    MultiQuestionInfo info = new MultiQuestionInfo(jsonObject);
                    info.isRiddle = true;
                    info.isSelected = true;
                    info.sourceTag = "1";
                    // rightAnswerItems is parsed from the rightAnswer the question holds after
                    // construction.
                    info.rightAnswerItems = info.parseAnswerItems(info.rightAnswer);
                    questions.add(info);
                }
            }
        }
    }
}
