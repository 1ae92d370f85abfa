/*
 * Turns a homework error-overview response into a count plus one flat record per wrong answer.
 * parse reads "data", takes errorCount, then copies five string keys from each element of "list"
 * into a new OnlineErrorQuestionInfo and appends it to errorQuestions.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineHomeworkErrorOverviewQuestionInfo extends BaseObject {

    public int errorCount;
    public List<OnlineErrorQuestionInfo> errorQuestions = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonResp) {
        super.parse(jsonResp);
        // Any exception inside, such as a NullPointerException when "data" or a list element is
        // missing, is printed and ends parsing, keeping the entries added so far.
        try {
            JSONObject jsonData = jsonResp.optJSONObject("data");
            errorCount = jsonData.optInt("errorCount");
            JSONArray jsonQuestions = jsonData.optJSONArray("list");
            if (jsonQuestions != null) {
                for (int i = 0; i < jsonQuestions.length(); i++) {
                    JSONObject jsonQuestion = jsonQuestions.optJSONObject(i);
                    OnlineErrorQuestionInfo info = new OnlineErrorQuestionInfo();
                    info.content = jsonQuestion.optString("content");
                    info.studentName = jsonQuestion.optString("studentName");
                    info.studentAnswer = jsonQuestion.optString("studentAnswer");
                    info.rightAnswer = jsonQuestion.optString("rightAnswer");
                    info.headPhoto = jsonQuestion.optString("headPhoto");
                    // errorQuestions is never cleared, so calling parse twice on one instance
                    // appends the entries a second time.
                    errorQuestions.add(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class OnlineErrorQuestionInfo {
        public String content;

        public String studentName;
        public String studentAnswer;
        public String rightAnswer;
        public String headPhoto;
    }
}
