/*
 * Parses question-set fields straight from the top level of the given JSON, not from a data
 * object, plus a list of multi-question entries. The constructor fixes questionSource, which parse
 * copies into each entry's subject, so every entry shares the source chosen at construction.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineReadingQuestionInfo extends BaseObject implements Serializable {
    public ArrayList<MultiQuestionInfo> questions = new ArrayList<>();
    public int questionCount;
    public int estimatedMinutes;
    public String title;


    public int questionId;
    public int questionNum;
    public int questionType;
    public long minutes;
    public String question;
    public List<MultiQuestionInfo> multiQuestions = new ArrayList<>();
    public String questionSource;

    public OnlineReadingQuestionInfo(String questionSource) {
        this.questionSource = questionSource;
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // Fields are read only for a non-null input; super.parse has already run by then.
        if (jsonObject != null) {
            questionId = jsonObject.optInt("questionId");
            question = jsonObject.optString("question");
            questionType = jsonObject.optInt("questionType");
            questionNum = jsonObject.optInt("questionNum");
            title = jsonObject.optString("title");
            // minutes is a long while estimatedMinutes is an int; both are 0 when absent.
            minutes = jsonObject.optLong("minutes");
            questionCount = jsonObject.optInt("questionCount");
            estimatedMinutes = jsonObject.optInt("estimatedMinutes");
            JSONArray listArray = jsonObject.optJSONArray("list");
            if (listArray != null) {
                for (int i = 0; i < listArray.length(); i++) {
                    JSONObject mulObj = listArray.optJSONObject(i);
                    MultiQuestionInfo multiQuestion = new MultiQuestionInfo(mulObj);
                    // Overwrites whatever subject the MultiQuestionInfo constructor set.
                    multiQuestion.subject = questionSource;
                    questions.add(multiQuestion);
                }
            }
        }
    }
}
