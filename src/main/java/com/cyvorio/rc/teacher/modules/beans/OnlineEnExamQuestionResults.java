/*
 * Extends OnlineQuestionResults with the question itself: after the parent parse,
 * "data.questionInfo" is turned into an EnglishExamQuestion, and without "data" examQuestion keeps
 * its previous value.
 */
package com.cyvorio.rc.teacher.modules.beans;

import org.json.JSONObject;

/**
 * 一篇试卷中一个题目的回答情况
 */

public class OnlineEnExamQuestionResults extends OnlineQuestionResults {
    public String question;


    public EnglishExamDetailQuestionList.EnglishExamQuestion examQuestion;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if (jsonObject != null) {
            JSONObject data = jsonObject.optJSONObject("data");
            if (data != null) {
                examQuestion = new EnglishExamDetailQuestionList.EnglishExamQuestion(data.optJSONObject("questionInfo"));
            }
        }
    }
}
