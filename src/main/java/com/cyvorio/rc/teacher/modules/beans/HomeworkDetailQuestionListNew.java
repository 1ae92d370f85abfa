/*
 * Parses a simpler homework-detail response. Navigation is flattened the same way as in the richer
 * parser, with each item followed by its sub-items. Each questionList entry's nested questionList
 * is flattened into questions, and the first child of each entry carries the entry's sectionName
 * and the child count. Entries without a nested questionList add nothing.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeworkDetailQuestionListNew extends BaseObject {
    public ArrayList<String> questionItems = new ArrayList<>();

    public String homeworkId;
    public List<OnlineHomeworkDetail.Question> questions = new ArrayList<>();
    public List<QuestionSectionItem.QuestionItem> questionNavi = new ArrayList<>();
    public List<QuestionSectionItem> sectionItems = new ArrayList<>();

    /**
     * Appends without clearing, so parsing twice on one instance duplicates every entry. A missing
     * "data" object leaves homeworkId null and both lists empty.
     */
    @Override
    public void parse(JSONObject resulter) {
        super.parse(resulter);
        if (resulter != null) {
            JSONObject data = resulter.optJSONObject("data");
            if (data == null) return;
            homeworkId = data.optString("homeworkId");

            if (data.has("questionNavi")) {
                JSONArray array = data.optJSONArray("questionNavi");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.optJSONObject(i);
                        QuestionSectionItem.QuestionItem item = new QuestionSectionItem.QuestionItem(json);
                        questionNavi.add(item);
                        if (item.subQuestions != null && !item.subQuestions.isEmpty()) {
                            questionNavi.addAll(item.subQuestions);
                        }
                    }
                }
            }

            if (data.has("questionList")) {
                JSONArray array = data.optJSONArray("questionList");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.optJSONObject(i);

                        // Outer entries only group their children. The outer object itself never
                        // becomes a question.
                        if (json.has("questionList")) {
                            JSONArray array2 = json.optJSONArray("questionList");
                            if (array2 != null && array2.length() > 0) {
                                for (int j = 0; j < array2.length(); j++) {
                                    JSONObject json2 = array2.optJSONObject(j);
                                    OnlineHomeworkDetail.Question question = new OnlineHomeworkDetail.Question(json2);
                                    // 1-based and restarting per section. Sections with 2 and 3
                                    // children give modelIndex 1, 2, 1, 2, 3.
                                    question.modelIndex = j + 1;
                                    if (j == 0) {
                                        question.title = json.optString("sectionName");
                                        // The group size is the actual child count, not a
                                        // questionNum field.
                                        question.subQuestionCount2 = array2.length();
                                    }
                                    questions.add(question);
                                }
                            }
                        }
                    }
                }
            }
        }

    }
}
