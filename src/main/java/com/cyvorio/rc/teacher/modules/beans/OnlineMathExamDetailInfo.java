/*
 * Turns an exam-detail response into one flat list for display: a summary entry first, then one
 * entry per question in server order. The summary entry is marked with questionType -1 and carries
 * the label, the question count and the right-answer count. Each question entry copies its raw
 * fields and collects its choice items. It then derives parsed answers and view fields through
 * MultiHomeworkDetailInfo's own methods.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineMathExamDetailInfo extends BaseObject {

    public ArrayList<OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo> questionDetails;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // A response without "data" leaves questionDetails untouched, which is null on a fresh
        // object.
        JSONObject data = jsonObject.optJSONObject("data");
        if (data == null) {
            return;
        }
        JSONArray questionArray = data.optJSONArray("examQuestionList");
        int examRightCount = data.optInt("examRightCount");
        // Replaced on every parse that has data, so an empty or missing "examQuestionList" gives
        // an empty list rather than null.
        questionDetails = new ArrayList<>();
        if (questionArray != null && questionArray.length() > 0) {
            // Example: three questions with examRightCount 2 give four entries, the first having
            // totalCount 3 and rightCount 2.
            OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo classDetailInfo = new OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo();
            classDetailInfo.questionType = -1;
            classDetailInfo.typeName = "评测";
            classDetailInfo.totalCount = questionArray.length();
            classDetailInfo.rightCount = examRightCount;
            questionDetails.add(classDetailInfo);
            for (int j = 0; j < questionArray.length(); j++) {
                JSONObject question = questionArray.optJSONObject(j);
                OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo example = new OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo();
                example.questionId = question.optString("questionId");
                // Defaults to -1 when the key is missing, the same value the summary entry uses.
                example.questionType = question.optInt("questionType", -1);
                example.question = question.optString("question");
                example.shortQuestion = question.optString("shortQuestion");
                example.rightAnswer = question.optString("rightAnswer");
                example.answer = question.optString("answer");
                example.redoAnswer = question.optString("redoAnswer");
                example.questionScore = question.optString("questionScore");
                // Only the exact string "Y" counts as right. Anything else, including a missing
                // key, gives false.
                example.isRight = TextUtils.equals(question.optString("isRight"), "Y");
                example.score = question.optInt("score");
                example.redoTimes = question.optInt("redoTimes");
                example.correctScore = question.optInt("correctScore");
                // Always a non-null list, which stays empty when "questionItem" is missing or
                // empty.
                example.choiceItems = new ArrayList<>();
                JSONArray choiceItems = question.optJSONArray("questionItem");
                if (choiceItems != null && choiceItems.length() > 0) {
                    for (int x = 0; x < choiceItems.length(); x++) {
                        ChoiceItem choiceItem = new ChoiceItem();
                        choiceItem.itemCode = choiceItems.optJSONObject(x).optString("itemCode");
                        choiceItem.itemText = choiceItems.optJSONObject(x).optString("questionItem");
                        example.choiceItems.add(choiceItem);
                    }
                }
                // These run only after all raw answer strings and choice items are set, and
                // fillViewFields runs last, after the three parsed answers.
                example.rightAnswerParsed = example.parseAnswer(example.rightAnswer);
                example.answerParsed = example.parseAnswer(example.answer);
                example.redoAnswerParsed = example.parseAnswer(example.redoAnswer);
                example.fillViewFields();
                questionDetails.add(example);
            }
        }
    }

}
