/*
 * Parses a homework answer into a flat navigator list and a question list. Each top-level
 * QuestionItem is numbered by its position (status 1, 2, …) and followed by its subQuestions. Each
 * element of "questionList" becomes an OnlineHomeworkDetail.Question with isModelItem set. The
 * constructor creates both lists, and parse only appends to them, so parsing twice repeats
 * entries.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeWorkWeakQuestion extends BaseObject {
    public ArrayList<String> questionItems = new ArrayList<>();

    public String homeworkId;
    public List<OnlineHomeworkDetail.Question> questions;

    public List<QuestionSectionItem.QuestionItem> navigatorItems;

    public HomeWorkWeakQuestion() {
        this.questions = new ArrayList<OnlineHomeworkDetail.Question>();
        this.navigatorItems = new ArrayList<QuestionSectionItem.QuestionItem>();
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if (jsonObject != null) {
            jsonObject = jsonObject.optJSONObject("data");
            if (jsonObject == null) {
                return;
            }
            this.homeworkId = jsonObject.optString("homeworkId");
            // 目录
            if (jsonObject.has("questionNavi")) {
                JSONArray navigatorArray = jsonObject.optJSONArray("questionNavi");
                if (navigatorArray != null && navigatorArray.length() > 0) {
                    for (int i = 0; i < navigatorArray.length(); i++) {
                        QuestionSectionItem.QuestionItem item = new QuestionSectionItem.QuestionItem(navigatorArray.optJSONObject(i));
                        // Only top-level items are numbered here; sub-items keep the status
                        // QuestionItem gave them. For [A(a1), B] the list is A(1), a1, B(2).
                        item.status = i + 1;
                        navigatorItems.add(item);
                        if (item.subQuestions != null && !item.subQuestions.isEmpty()) {
                            navigatorItems.addAll(item.subQuestions);
                        }
                    }
                }
            }
            // 试题列表
            if (jsonObject.has("questionList")) {
                JSONArray questionArray = jsonObject.optJSONArray("questionList");
                for (int i = 0; i < questionArray.length(); i++) {
                    JSONObject questionObject = questionArray.optJSONObject(i);
                    OnlineHomeworkDetail.Question question = new OnlineHomeworkDetail.Question(questionObject);
                    // Every question from this answer is flagged as a model item, whatever its
                    // JSON holds.
                    question.isModelItem = true;
                    questions.add(question);
                }
            }
        }
    }
}
