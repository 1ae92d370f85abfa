/*
 * Reads one recommended homework's question list from the data object into MultiQuestionInfo
 * objects, stamping each with chapter and section details taken from the RecommendHomeworkItem
 * passed to the constructor.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineCalculationRecommendPreview  extends BaseObject {
    public ArrayList<String> questionList = new ArrayList<>();

    private RecommendHomeworkItem homework;
    public int questionNum; //题目总数
    public ArrayList<MultiQuestionInfo> questions;

    /**
     * homework must be non-null whenever the response carries questions, since parse reads its
     * fields for each one.
     */
    public OnlineCalculationRecommendPreview(RecommendHomeworkItem homework) {
        questions = new ArrayList<>();
        this.homework = homework;
    }
    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject obj = jsonObject.optJSONObject("data");
        if (obj == null) {
            return;
        }
        questionNum = obj.optInt("questionNum");
        JSONArray questionArray = obj.optJSONArray("questionList");
        if (questionArray != null && questionArray.length() > 0) {
            for (int j = 0; j < questionArray.length(); j++) {
                MultiQuestionInfo questionInfo = new MultiQuestionInfo(questionArray.optJSONObject(j));
                questionInfo.courseSectionId = questionArray.optJSONObject(j).optString("courseSectionId");
                questionInfo.chapterId = homework.chapterId;
                questionInfo.sectionName = homework.sectionName;

                // questionInfo.chapterId was just set to homework.chapterId, so the same id
                // appears twice: chapterId 12 gives 12_12.
                questionInfo.baseSectionId = homework.chapterId + "_" + questionInfo.chapterId;
                questionInfo.questionCount = questionArray.length();

                questions.add(questionInfo);
            }
        }
    }
}
