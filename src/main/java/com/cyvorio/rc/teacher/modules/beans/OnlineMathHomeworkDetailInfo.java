/*
 * Builds a flat display list of a math homework's answers from two arrays, "ksList" and "jcList",
 * each preceded by its own summary entry with questionType -1. Question entries are filled the
 * same way in both groups: raw fields first, then choice items, then parsed answers and view
 * fields through MultiHomeworkDetailInfo. The ks group always comes before the jc group. A group
 * whose array is missing or empty adds no summary entry at all.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 数学做题详情数据
 */
public class OnlineMathHomeworkDetailInfo extends BaseObject {

    /**
     * 数学作业解析所需信息
     */
    public ArrayList<OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo> details;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // Without "data", details is left as it was, which is null on a fresh object.
        JSONObject data = jsonObject.optJSONObject("data");
        if (data == null) {
            return;
        }
        // The right counts come from the server and are not recomputed from the isRight flags
        // below.
        int ksRightCount = data.optInt("ksRightCount");
        int jcRightCount = data.optInt("jcRightCount");
        JSONArray ksList = data.optJSONArray("ksList");
        JSONArray jcList = data.optJSONArray("jcList");
        // Replaced on each parse that has data, so details is non-null even when both arrays are
        // empty.
        details = new ArrayList<>();
        if (ksList != null && ksList.length() > 0) {
            // Example: a ksList of 5 items with ksRightCount 4 gives a header with totalCount 5
            // and rightCount 4, followed by the five questions at positions 1 to 5.
            OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo detailInfo = new OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo();
            detailInfo.questionType = -1;
            detailInfo.typeName = "口算练习";
            detailInfo.rightCount = ksRightCount;
            detailInfo.totalCount = ksList.length();
            details.add(detailInfo);
            for (int i = 0; i < ksList.length(); i ++) {
                JSONObject object = ksList.optJSONObject(i);
                OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo question = new OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo();
                question.questionId = object.optString("questionId");
                // Defaults to -1 for a missing type, the same marker the headers use.
                question.questionType = object.optInt("questionType", -1);
                question.question = object.optString("question");
                question.shortQuestion = object.optString("shortQuestion");
                question.rightAnswer = object.optString("rightAnswer");
                question.answer = object.optString("answer");
                question.redoAnswer = object.optString("redoAnswer");
                // Only the exact string "Y" counts as right.
                question.isRight = TextUtils.equals(object.optString("isRight"), "Y");
                question.score = object.optInt("score");
                question.redoTimes = object.optInt("redoTimes");
                question.choiceItems = new ArrayList<>();
                JSONArray choiceItems = object.optJSONArray("questionItem");
                if (choiceItems != null && choiceItems.length() > 0) {
                    for (int j = 0;j < choiceItems.length();j++) {
                        ChoiceItem choiceItem = new ChoiceItem();
                        choiceItem.itemCode = choiceItems.optJSONObject(j).optString("itemCode");
                        choiceItem.itemText = choiceItems.optJSONObject(j).optString("questionItem");
                        question.choiceItems.add(choiceItem);
                    }
                }
                // The parsed forms come from the raw strings just set, and fillViewFields comes
                // last.
                question.rightAnswerParsed = question.parseAnswer(question.rightAnswer);
                question.answerParsed = question.parseAnswer(question.answer);
                question.redoAnswerParsed = question.parseAnswer(question.redoAnswer);
                question.fillViewFields();
                details.add(question);
            }
        }
        // Example: with a ksList of 5 and a jcList of 3, this header lands at position 6 and the
        // list ends with 10 entries.
        if (jcList != null && jcList.length() > 0) {
            OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo detailInfo = new OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo();
            detailInfo.questionType = -1;
            detailInfo.typeName = "基础训练";
            detailInfo.rightCount = jcRightCount;
            detailInfo.totalCount = jcList.length();
            details.add(detailInfo);
            for (int i = 0; i < jcList.length(); i ++) {
                JSONObject object = jcList.optJSONObject(i);
                OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo question = new OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo();
                question.questionId = object.optString("questionId");
                // The same mapping as the ks group. A field added to one loop must be added to the
                // other for both groups to carry it.
                question.questionType = object.optInt("questionType", -1);
                question.question = object.optString("question");
                question.shortQuestion = object.optString("shortQuestion");
                question.rightAnswer = object.optString("rightAnswer");
                question.answer = object.optString("answer");
                question.redoAnswer = object.optString("redoAnswer");
                question.isRight = TextUtils.equals(object.optString("isRight"), "Y");
                question.score = object.optInt("score");
                question.redoTimes = object.optInt("redoTimes");
                question.choiceItems = new ArrayList<>();
                JSONArray choiceItems = object.optJSONArray("questionItem");
                if (choiceItems != null && choiceItems.length() > 0) {
                    for (int j = 0;j < choiceItems.length();j++) {
                        ChoiceItem choiceItem = new ChoiceItem();
                        choiceItem.itemCode = choiceItems.optJSONObject(j).optString("itemCode");
                        choiceItem.itemText = choiceItems.optJSONObject(j).optString("questionItem");
                        question.choiceItems.add(choiceItem);
                    }
                }
                // Same order as the ks group: the three parsed answers first, then fillViewFields.
                question.rightAnswerParsed = question.parseAnswer(question.rightAnswer);
                question.answerParsed = question.parseAnswer(question.answer);
                question.redoAnswerParsed = question.parseAnswer(question.redoAnswer);
                question.fillViewFields();
                details.add(question);
            }
        }

    }
}
