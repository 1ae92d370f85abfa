/*
 * Turns a reading homework response into two flat lists. navigationItems holds one header per
 * passage, each followed by that passage's step items. readingQuestions holds a summary row
 * followed by each question and its steps or sub-questions. The constructor walks the data object;
 * addQuestionItems does the per-question expansion and is also used on its own when the input has
 * no data object.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.modules.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineReadingHomeworkInfo extends BaseObject implements Serializable {
    public ArrayList<String> questionList = new ArrayList<>();


    public String                                               homeworkId;
    public ArrayList<OnlineReadingBaseInfo>                     readingQuestions   = new ArrayList<>();
    public ArrayList<QuestionSectionItem.QuestionItem>          navigationItems    = new ArrayList<>();

    public OnlineReadingHomeworkInfo() {}

    /**
     * A null argument leaves an object whose lists are both empty.
     */
    public OnlineReadingHomeworkInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            JSONObject dataObj = jsonObject.optJSONObject("data");
            if (dataObj != null) {
                homeworkId = dataObj.optString("homeworkId");
                if (dataObj.has("questionNavi")) {
                    JSONArray groupArray = dataObj.optJSONArray("questionNavi");
                    if (groupArray != null && groupArray.length() > 0) {
                        for (int i = 0; i < groupArray.length(); i++) {
                            JSONObject groupObj = groupArray.optJSONObject(i);
                            // Passage header: its label is built from the 1-based position in
                            // Chinese numerals, so the first group gets number one; orderIndex 1
                            // here versus 2 on the step items below tells the two kinds apart.
                            QuestionSectionItem.QuestionItem qItem =  new QuestionSectionItem.QuestionItem();
                            qItem.questionNo = "第" + StringUtils.toChineseNumber(i + 1) + "篇";
                            qItem.orderIndex = 1;
                            qItem.picture = groupObj.optString("picture");
                            navigationItems.add(qItem);
                            JSONArray stepArray = groupObj.optJSONArray("stepQuestion");
                            if (stepArray != null) {
                                for (int j = 0; j < stepArray.length(); j++) {
                                    JSONObject stepObj = stepArray.optJSONObject(j);
                                    QuestionSectionItem.QuestionItem stepItem = new QuestionSectionItem.QuestionItem(stepObj);
                                    stepItem.orderIndex = 2;
                                    navigationItems.add(stepItem);
                                }
                            }
                        }
                    }
                }

                // The summary row is added only when questionList is non-empty, and always comes
                // first; it carries questionType -1 and the overall right and total counts.
                JSONArray subQuestionsArray = dataObj.optJSONArray("questionList");
                if (subQuestionsArray != null && subQuestionsArray.length() > 0) {
                    OnlineReadingBaseInfo question = new OnlineReadingBaseInfo();
                    question.questionType = -1;
                    question.sectionName2 = "阅读练习"; // title
                    question.rightCount = dataObj.optInt("rightCount");
                    question.totalCount = dataObj.optInt("totalCount");
                    readingQuestions.add(question);
                    // Questions pass their 0-based array index as pageNo. Two questions with three
                    // steps each give readingQuestions 1 + 2 × (1 + 3) = 9 entries.
                    for (int i = 0; i < subQuestionsArray.length(); i++) {
                        JSONObject jsonObj = subQuestionsArray.optJSONObject(i);
                        addQuestionItems(i, jsonObj);
                    }
                }
            } else {
                // Without a data object the whole input is treated as one question with pageNo 1
                // and no summary row.
                addQuestionItems(1, jsonObject);
            }
        }
    }

    /**
     * Adds one question, then either its step questions or, only when stepQuestionList is absent,
     * its sub-questions, never both.
     */
    protected void addQuestionItems(int index, JSONObject jsonObject) {
        OnlineReadingBaseInfo question = new OnlineReadingBaseInfo(jsonObject);
        question.pageNo = index;
        question.questionId = jsonObject.optString("questionId");
        question.question = jsonObject.optString("question");
        question.groupName = jsonObject.optString("title");
        // -2 sets the top question apart from its steps and sub-questions, which keep the default
        // sectionType2 of 0.
        question.sectionType2 = -2;
        readingQuestions.add(question);
        JSONArray stepArray = jsonObject.optJSONArray("stepQuestionList");
        if (stepArray != null) {
            for (int j = 0; j < stepArray.length(); j++) {
                JSONObject stepObj = stepArray.optJSONObject(j);
                OnlineReadingBaseInfo stepQuestion = new OnlineReadingBaseInfo(stepObj);
                // isRight is set only for steps, and is true only for the integer 1.
                int isRight = stepArray.optJSONObject(j).optInt("isRight");
                stepQuestion.isRight = (isRight == 1);
                // The pageNo of steps and sub-questions restarts at 0 for each parent question.
                stepQuestion.pageNo = j;
                readingQuestions.add(stepQuestion);
            }
        } else {
            JSONArray subArray = jsonObject.optJSONArray("subQuestions");
            if (subArray != null) {
                for (int k = 0; k < subArray.length(); k++) {
                    JSONObject subObj = subArray.optJSONObject(k);
                    OnlineReadingBaseInfo subQuestion = new OnlineReadingBaseInfo(subObj);
                    subQuestion.pageNo = k;
                    readingQuestions.add(subQuestion);
                }
            }
        }
    }
}
