/*
 * Groups a parsed homework question list so that all type 18 questions, all type 19 questions and
 * all type 20 questions each become one group entry. After the inherited parse succeeds and
 * isDataFormat is not set, parseFields puts each such question into a list for its type. It
 * records a placeholder QuestionInfo at the position of the first question of that type, and the
 * placeholder's subItems is that same list. insertGroupPlaceholders then swaps the placeholders
 * into those positions, and a last pass drops entries of these types that have a non-empty
 * questionId. parseDataFormat instead builds the questions, question types and exam timing
 * straight from the response's data object.
 */
package com.cyvorio.enmodule.base.bean;

import android.text.TextUtils;

import com.cyvorio.rc.commons.bean.OnlineQuestionInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.bean.QuestionTypeInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * 将题型 18、19、20 的题目各自合并为一道分组题
 */

public class OnlineEnQuestionInfo extends OnlineQuestionInfo implements Serializable {

    /**
     * Maps the position in questions of the first question of each grouped type to that type's
     * placeholder, so it holds at most three entries.
     */
    private HashMap<Integer, QuestionInfo> groupedQuestions = new HashMap<Integer, QuestionInfo>();

    /**
     * Taken before grouping, so it counts every question, not the entries left once placeholders
     * stand in for the grouped ones.
     */
    public int questionCount;

    /**
     * Each list is created with the first question of its type and is the same object as that
     * placeholder's subItems, so questions added later also show under the placeholder; it stays
     * null while no question of the type has been seen.
     */
    private List<QuestionInfo> type18Questions;
    private List<QuestionInfo> type19Questions;
    private List<QuestionInfo> type20Questions;

    public OnlineEnQuestionInfo() {

    }

    /**
     * Sets the inherited isDataFormat flag, which decides in parse whether grouping runs, and the
     * homework id.
     */
    public OnlineEnQuestionInfo(boolean isDataFormat, String id) {
        this.isDataFormat = isDataFormat;
        this.homeworkId = id;
    }

    @Override
    public void parse(JSONObject jsonObject) {
        // Grouping works on the inherited questions list, so it runs only after the base parse and
        // only when the base reports the result as available.
        super.parse(jsonObject);
        if (!isAvailable()) {
            return;
        }
        if (!isDataFormat) {
            parseFields(jsonObject);
        }
    }

    protected void parseFields(JSONObject jsonObject) {
        if (null != questions) {
            questionCount = questions.size();
            // Example: types [1, 18, 18, 20, 2, 18] give the map {1: group 18, 3: group 20}, with
            // the 18 list holding the questions at positions 1, 2 and 5 and the 20 list the one at
            // 3.
            for (int i = 0; i < questions.size(); i++) {
                if (questions.get(i).questionType == 18) {
                    if (null == type18Questions) {
                        type18Questions = new ArrayList<>();
                        QuestionInfo tmpQuestionInfo = new QuestionInfo();
                        tmpQuestionInfo.questionType = 18;
                        tmpQuestionInfo.subItems = type18Questions;
                        groupedQuestions.put(i, tmpQuestionInfo);
                    }
                    type18Questions.add(questions.get(i));
                } else if (questions.get(i).questionType == 20) {
                    if (null == type20Questions) {
                        type20Questions = new ArrayList<>();
                        QuestionInfo tmpQuestionInfo = new QuestionInfo();
                        tmpQuestionInfo.questionType = 20;
                        tmpQuestionInfo.subItems = type20Questions;
                        groupedQuestions.put(i, tmpQuestionInfo);
                    }
                    type20Questions.add(questions.get(i));
                } else if (questions.get(i).questionType == 19) {
                    if (null == type19Questions) {
                        type19Questions = new ArrayList<>();
                        QuestionInfo tmpQuestionInfo = new QuestionInfo();
                        tmpQuestionInfo.questionType = 19;
                        tmpQuestionInfo.subItems = type19Questions;
                        groupedQuestions.put(i, tmpQuestionInfo);
                    }
                    type19Questions.add(questions.get(i));
                }
            }
            // Placeholders go in before the removal pass so the recorded positions still match the
            // full-length list.
            insertGroupPlaceholders();
            // Removing through the iterator avoids ConcurrentModificationException; entries with
            // an empty questionId are kept, so a placeholder survives only if its questionId is
            // empty, turning the example into [1, group 18, group 20, 2].
            Iterator<QuestionInfo> iterator = questions.iterator();
            while (iterator.hasNext()) {
                QuestionInfo tmpQuestionInfo = iterator.next();
                if (tmpQuestionInfo.questionType == 18 || tmpQuestionInfo.questionType == 20
                        || tmpQuestionInfo.questionType == 19) {
                    if (!TextUtils.isEmpty(tmpQuestionInfo.questionId)) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * index is an int, so remove takes a position, and each remove-then-add keeps the list length,
     * so the HashMap's key order cannot shift another recorded position; the replaced question is
     * still in its type list.
     */
    private void insertGroupPlaceholders() {
        Iterator<Integer> iterator = groupedQuestions.keySet().iterator();
        while (iterator.hasNext()) {
            int index = iterator.next();
            questions.remove(index);
            questions.add(index, groupedQuestions.get(index));
        }
    }

    @Override
    protected void parseDataFormat(JSONObject response) {
        JSONObject data = response.optJSONObject("data");
        if (null != data) {
            JSONArray jsonArray = data.optJSONArray("questionList");
            if (null != jsonArray) {
                questions = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonQuestion = jsonArray.optJSONObject(i);
                    // The number passed is i + 1 from the raw array, so when entries are dropped
                    // the kept questions keep their original numbers, with gaps.
                    QuestionInfo questionInfo = new QuestionInfo(jsonQuestion, i + 1);

                    // A question is kept only if its id is non-empty and not the text "null" and
                    // its question text is non-empty.
                    if (!TextUtils.isEmpty(questionInfo.questionId)
                            && !TextUtils.equals("null", questionInfo.questionId)
                            && !TextUtils.isEmpty(questionInfo.question)) {
                        questions.add(questionInfo);
                    }
                }
            }

            jsonArray = data.optJSONArray("questionTypeList");
            if (null != jsonArray) {
                questionTypes = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonQuestionType = jsonArray.optJSONObject(i);
                    QuestionTypeInfo questionTypeInfo = new QuestionTypeInfo(jsonQuestionType);
                    questionTypes.add(questionTypeInfo);
                }
            }

            if (data.has("exam")) {

                JSONObject jsonExam = data.optJSONObject("exam");

                // optInt and optLong give 0 for a missing key, so absent timing values read as 0.
                matchTime = jsonExam.optInt("duration");
                remainTime = jsonExam.optInt("remainTime");
                examEndTime = jsonExam.optLong("examEndTime");
                startTime = jsonExam.optLong("startTime");
                currentTime = jsonExam.optLong("currentTime");
            }
        }
    }

}
