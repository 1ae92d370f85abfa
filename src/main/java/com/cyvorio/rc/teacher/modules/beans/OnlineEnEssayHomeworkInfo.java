/*
 * Parses an English essay homework: "data.homeworkInfo" supplies homeworkId, and each "data.list"
 * entry becomes a QuestionItem whose step questions become SubQuestionItem entries. Both item
 * classes rely on the MultiHomeworkDetailInfo constructor for their fields, and QuestionItem adds
 * only the subQuestions2 list.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineEnEssayHomeworkInfo extends BaseObject implements Serializable {

    public String homeworkId;
    public List<QuestionItem> questionList;
    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            // questionList is recreated whenever "data" is present. homeworkId is overwritten only
            // when homeworkInfo exists, so it can keep an earlier value.
            questionList = new ArrayList<QuestionItem>();
            JSONObject homeworkInfo = data.optJSONObject("homeworkInfo");
            if (homeworkInfo != null) {
                homeworkId = homeworkInfo.optString("homeworkId");
            }

            JSONArray jsonArray = data.optJSONArray("list");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A non-object entry is passed on as null and still added.
                    QuestionItem item = new QuestionItem(jsonArray.optJSONObject(i));
                    questionList.add(item);
                }
            }

        }
    }

    public static class QuestionItem extends OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo implements Serializable {
        public List<SubQuestionItem> subQuestions2;

        public QuestionItem(JSONObject optJSONObject) {
            super(optJSONObject);
            if (optJSONObject != null) {
                // subQuestions2 is null for a null source and empty when "stepQuestionList" is
                // missing or not an array. Otherwise it holds one SubQuestionItem per element, in
                // order.
                subQuestions2 = new ArrayList<SubQuestionItem>();
                if (optJSONObject.has("stepQuestionList")) {
                    JSONArray jsonArray = optJSONObject.optJSONArray("stepQuestionList");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            SubQuestionItem item = new SubQuestionItem(jsonArray.optJSONObject(i));
                            subQuestions2.add(item);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only forwards its object to the MultiHomeworkDetailInfo constructor, giving step questions a
     * type of their own.
     */
    public static class SubQuestionItem extends OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo implements Serializable {
        public SubQuestionItem(JSONObject optJSONObject) {
            super(optJSONObject);
        }
    }
}
