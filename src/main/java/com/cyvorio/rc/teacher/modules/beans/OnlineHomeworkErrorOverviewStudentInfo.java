/*
 * Turns a response about one student's wrong questions into a count and a list of question
 * records. parse reads "data", takes questionCount, and for each element of "questionList" fills
 * an OnlineStudentErrorQuestionInfo with the question text, both answers, the type and two ids,
 * then appends it to questionList.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineHomeworkErrorOverviewStudentInfo extends BaseObject {
    public ArrayList<OnlineHomeworkErrorOverviewStudentInfo.OnlineStudentErrorQuestionInfo> questionList = new ArrayList<>();


    public int questionCount;
    public List<OnlineStudentErrorQuestionInfo> questions = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonResp) {
        super.parse(jsonResp);
        // Exceptions, including the NullPointerException from a missing "data" object or a
        // non-object list element, are printed and stop parsing, keeping earlier items.
        try {
            JSONObject jsonData = jsonResp.optJSONObject("data");
            questionCount = jsonData.optInt("questionCount");
            JSONArray jsonQuestions = jsonData.optJSONArray("questionList");
            if (jsonQuestions != null) {
                for (int i = 0; i < jsonQuestions.length(); i++) {
                    JSONObject jsonQuestion = jsonQuestions.optJSONObject(i);
                    OnlineStudentErrorQuestionInfo info = new OnlineStudentErrorQuestionInfo();
                    info.question = jsonQuestion.optString("question");
                    info.studentAnswer = jsonQuestion.optString("studentAnswer");
                    info.rightAnswer = jsonQuestion.optString("rightAnswer");
                    // questionType becomes 0 when the key is absent or not numeric, while the
                    // string keys fall back to an empty string.
                    info.questionType = jsonQuestion.optInt("questionType");
                    info.questionId = jsonQuestion.optString("questionId");
                    info.knowPointId = jsonQuestion.optString("knowPointId");
                    // Items accumulate across repeated parse calls because questionList is never
                    // cleared.
                    questionList.add(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class OnlineStudentErrorQuestionInfo {
        public String content;
        public String answer;
        public String knowPointId;
        public String questionId;

        public String question;
        public String studentAnswer;
        public String rightAnswer;
        public int questionType;
    }
}
