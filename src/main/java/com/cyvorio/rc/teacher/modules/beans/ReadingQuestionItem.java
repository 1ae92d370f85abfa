/*
 * Holds one reading question with a main title and a subtitle. Each stepQuestionList entry becomes
 * an OnlineHomeworkDetail.Question numbered from 1 in array order.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadingQuestionItem extends BaseObject implements Serializable {
    public String readingName;


    public String title;//大标题
    public String question;//次标题
    public String questionId;
    /**
     * Starts empty and stays empty when stepQuestionList is absent, so it is never null.
     */
    public ArrayList<OnlineHomeworkDetail.Question> questions = new ArrayList<>();

    public ReadingQuestionItem(JSONObject info) {
        questionId = info.optString("questionId");
        question = info.optString("question");
        title = info.optString("title");
        JSONArray stepQuestionList = info.optJSONArray("stepQuestionList");
        if (stepQuestionList != null) {
            for (int i = 0; i < stepQuestionList.length(); i++) {
                OnlineHomeworkDetail.Question question = new OnlineHomeworkDetail.Question(stepQuestionList.optJSONObject(i));
                // modelIndex is 1-based: the first step question gets 1 and the third gets 3.
                question.modelIndex = i + 1;
                questions.add(question);
            }
        }
    }
}
