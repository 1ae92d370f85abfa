/*
 * Holds the overview of one reading article and its questions. The JSON constructor simply
 * delegates to the overridden parse, which copies scalar keys into fields. parse also turns
 * entries from readQuestions and then stepQuestionList into lightweight QuestionItem objects that
 * hold only the id, number, right rate and, when given, isRight.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadingHomeworkOverviewData extends BaseObject implements Serializable {
    public String level;
    public int readingType;
    public String difficultyDesc;
    public long readingTime;
    public String imageUrl;


    public String title;//标题
    public String picture;//原图
    public int tag;//是否推荐文章
    public String difficulty;//难度
    public long readTime;//平均朗读时间
    public long answerTime;//平均回答时间
    public String author;//作者
    /**
     * Null when neither question array is present; otherwise it holds the readQuestions entries
     * followed by the stepQuestionList entries.
     */
    public ArrayList<QuestionSectionItem.QuestionItem> questions;
    public String scoreL;//分数

    public ReadingHomeworkOverviewData(JSONObject info) {
        this.parse(info);
    }

    public ReadingHomeworkOverviewData() {

    }

    /**
     * Does not call super.parse and does not clear questions first. On a second call whose data
     * has only stepQuestionList, the new entries are appended to the list from the earlier call.
     */
    @Override
    public void parse(JSONObject data) {
        title = data.optString("title");
        picture = data.optString("picture");
        tag = data.optInt("tag");
        difficulty = data.optString("difficulty");
        readTime = data.optLong("readTime");
        answerTime = data.optLong("answerTime");
        author = data.optString("author");
        scoreL = data.optString("scoreL");
        level = data.optString("level");
        readingType = data.optInt("readingType");
        difficultyDesc = data.optString("difficultyDesc");
        readingTime = data.optLong("readingTime");
        imageUrl = data.optString("imageUrl");
        JSONArray readQuestions = data.optJSONArray("readQuestions");
        if (readQuestions != null) {
            questions = new ArrayList<>();
            for (int i = 0; i < readQuestions.length(); i++) {
                JSONObject jsonObject = readQuestions.optJSONObject(i);
                // Built with the no-argument constructor, so only four fields are set. All other
                // QuestionItem fields, including subQuestions, keep their defaults.
                QuestionSectionItem.QuestionItem questionItem = new QuestionSectionItem.QuestionItem();
                questionItem.questionId = jsonObject.optString("questionId");
                questionItem.questionNo = jsonObject.optString("questionNo");
                questionItem.rightRate = jsonObject.optInt("rightRate");
                // When the key is absent, isRight keeps its default of 0.
                if (jsonObject.has("isRight")) {
                    questionItem.isRight = jsonObject.optInt("isRight");
                }
                questions.add(questionItem);
            }
        }
        // Entries are appended after any readQuestions entries. With 2 readQuestions and 3
        // stepQuestionList entries, indices 0–1 come from readQuestions and 2–4 come from
        // stepQuestionList.
        JSONArray stepQuestionList = data.optJSONArray("stepQuestionList");
        if (stepQuestionList != null) {
            if (questions == null) {
                questions = new ArrayList<>();
            }
            for (int i = 0; i < stepQuestionList.length(); i++) {
                JSONObject jsonObject = stepQuestionList.optJSONObject(i);
                QuestionSectionItem.QuestionItem questionItem = new QuestionSectionItem.QuestionItem();
                questionItem.questionId = jsonObject.optString("questionId");
                questionItem.questionNo = jsonObject.optString("questionNo");
                questionItem.rightRate = jsonObject.optInt("rightRate");
                if (jsonObject.has("isRight")) {
                    questionItem.isRight = jsonObject.optInt("isRight");
                }
                questions.add(questionItem);
            }
        }
    }
}
