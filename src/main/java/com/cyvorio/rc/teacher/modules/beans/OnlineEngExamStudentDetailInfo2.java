/*
 * Parses one student's exam result in the same way as OnlineEngExamStudentDetailInfo. The
 * difference is that each "questionList" element becomes an ExamDetailInfo, which also receives
 * its rightAnswer and then has fillViewFields called on it.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineEngExamStudentDetailInfo2 extends BaseObject {
    public long answerTime;
    public int rightRate;
    public String rate;
    public double totalScore;
    public List<OnlineMultiHomeworkDetailInfo.ExamDetailInfo> questions = new ArrayList<>();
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
        // totalScore is NaN when the key is absent, since that is optDouble's default.
        totalScore = object.optDouble("totalScore");
        JSONArray array = object.optJSONArray("questionList");
        if (null!=array&&0<array.length()){
            for (int i = 0; i <array.length(); i++) {
                JSONObject jsonObject1 = array.optJSONObject(i);
                OnlineMultiHomeworkDetailInfo.ExamDetailInfo questionInfo = new
                        OnlineMultiHomeworkDetailInfo.ExamDetailInfo(jsonObject1);
                // rightAnswer is assigned before fillViewFields runs, so that call already sees
                // it.
                questionInfo.rightAnswer = jsonObject1.optString("rightAnswer");
                questionInfo.fillViewFields();
                // readingInfo is set after fillViewFields, and only for question types 17 and 30.
                if (questionInfo.questionType == 17 || questionInfo.questionType == 30) {
                    questionInfo.readingInfo = new OnlineReadingHomeworkInfo(jsonObject1);
                }
                questions.add(questionInfo);
            }
        }
    }
}
