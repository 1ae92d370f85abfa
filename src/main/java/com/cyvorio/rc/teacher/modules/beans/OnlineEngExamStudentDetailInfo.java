/*
 * Parses one student's exam answers: summary fields come from "data", and each "questionList"
 * element becomes a MultiHomeworkDetailInfo. A missing "data" object leaves every field at its
 * default and questions empty.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineEngExamStudentDetailInfo extends BaseObject {
    public long answerTime;
    public int rightRate;
    public String rate;
    public double totalScore;
    public List<OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo> questions = new ArrayList<>();
    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject object = jsonObject.optJSONObject("data");
        if (null==object){
            return;
        }
        answerTime = object.optLong("answerTime");
        rightRate = object.optInt("rightRate");
        rate = object.optString("rate");
        // optDouble yields NaN, not 0, when totalScore is absent.
        totalScore = object.optDouble("totalScore");
        JSONArray array = object.optJSONArray("questionList");
        // An absent or empty questionList leaves questions empty.
        if (null!=array&&0<array.length()){
            for (int i = 0; i <array.length(); i++) {
                JSONObject jsonObject1 = array.optJSONObject(i);
                OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo questionInfo = new OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo(
                        jsonObject1);
                // Only question types 17 and 30 get readingInfo, parsed from the same element.
                // Other types keep whatever the constructor set.
                if (questionInfo.questionType == 17 || questionInfo.questionType == 30) {
                    questionInfo.readingInfo = new OnlineReadingHomeworkInfo(jsonObject1);
                }
                questions.add(questionInfo);
            }
        }
    }
}
