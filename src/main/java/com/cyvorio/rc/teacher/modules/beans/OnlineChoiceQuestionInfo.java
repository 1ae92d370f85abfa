/*
 * Parses a question-report response into the question text, answer key, explanation, counts and
 * rate, plus two lists. The inner ChoiceItem type holds per-answer tallies, while the
 * package-level ChoiceItem bean holds the question's option rows; the two share a simple name but
 * are different classes. choiceList stays null when the list key is missing, but questionItemList
 * is always created, even when questionItem is absent.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 题目报告选择
 */
public class OnlineChoiceQuestionInfo extends BaseObject {
    public String questionId;
    public int totalCount;
    public String rightAnswer;
    public String question;
    // 正确率
    public int rate = -1;
    public int wrongCount;
    public String answerExplain;
    public ArrayList<ChoiceItem> choiceList;
    /**
     * The fully qualified name is needed because the inner ChoiceItem shadows the package-level
     * class inside this file.
     */
    public ArrayList<com.cyvorio.rc.teacher.modules.beans.ChoiceItem> questionItemList;

    @Override
    public void parse(JSONObject jsonResult) {
        super.parse(jsonResult);
        JSONObject jsonData = jsonResult.optJSONObject("data");
        if (jsonData == null) {
            return;
        }

        questionId = jsonData.optString("questionId");
        totalCount = jsonData.optInt("totalCount");
        rightAnswer = jsonData.optString("rightAnswer");
        wrongCount = jsonData.optInt("wrongCount");
        question = jsonData.optString("question");
        rate = jsonData.optInt("rate");
        answerExplain = jsonData.optString("answerExplain");

        JSONArray jsonArray = jsonData.optJSONArray("list");
        if (jsonArray != null) {
            choiceList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonItem = jsonArray.optJSONObject(i);
                // Non-object entries are skipped, so choiceList can be shorter than the array.
                if (jsonItem != null) {
                    ChoiceItem choiceItem = new ChoiceItem();
                    choiceItem.answer = jsonItem.optString("answer");
                    choiceItem.num = jsonItem.optInt("num");
                    choiceList.add(choiceItem);
                }
            }
        }

        questionItemList = new ArrayList<com.cyvorio.rc.teacher.modules.beans.ChoiceItem>();
        JSONArray jsonArray1 = jsonData.optJSONArray("questionItem");
        if (jsonArray1 != null) {
            for (int i = 0; i < jsonArray1.length(); i++) {
                // A non-object entry makes optJSONObject return null and the chained optString
                // throw; the catch logs it and moves on to the next index, so that entry is
                // dropped.
                try {
                    com.cyvorio.rc.teacher.modules.beans.ChoiceItem choiceItem = new com.cyvorio.rc.teacher.modules.beans.ChoiceItem();
                    choiceItem.label = jsonArray1.optJSONObject(i).optString("itemCode");
                    choiceItem.content = jsonArray1.optJSONObject(i).optString("questionItem");
                    questionItemList.add(choiceItem);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public class ChoiceItem {
        public String answer;
        public int num;
    }
}
