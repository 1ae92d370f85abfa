/*
 * Parses a reading question pack: every entry of data.list becomes an OnlineReadingQuestionInfo
 * built with the source given to the constructor, so that one source drives how each question is
 * parsed.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 阅读题包中的题目，每题按来源学科解析
 */
public class OnlineReadingQuestions extends BaseObject {
    public ArrayList<OnlineReadingQuestionInfo> questionList = new ArrayList<>();
    /**
     * Set once at construction and handed to every question created in parse.
     */
    private String questionSource;

    public OnlineReadingQuestions(String questionSource) {
        this.questionSource = questionSource;
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json.optJSONObject("data");
        JSONArray list = data == null ? null : data.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            OnlineReadingQuestionInfo info = new OnlineReadingQuestionInfo(questionSource);
            info.parse(list.optJSONObject(i));
            questionList.add(info);
        }
    }
}
