/*
 * Fills the inherited question list of an English homework result, choosing a layout by the
 * inherited questionType. Special course types read a flat list of questions plus an answer array
 * into ocrAnswers; periodic exams read one list of questions; every other type walks groups, then
 * sections, then questions through parseCourseSections and parseQuestions. Each question added to
 * questionList takes the inherited showRightAnswer value.
 */
package com.cyvorio.enmodule.base.bean;

import android.text.TextUtils;

import com.cyvorio.enmodule.utils.EnCourseUtils;
import com.cyvorio.rc.commons.bean.EnOcrQuestionInfo;
import com.cyvorio.rc.commons.bean.EnQuestionInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineEnHomeworkResultInfo extends OnlineHomeworkResultInfo {

    /**
     * Stays null unless the answer array yields at least one entry.
     */
    public List<EnOcrQuestionInfo> ocrAnswers;

    @Override
    protected void parseQuestionList(JSONObject jsonResp) {
        if (EnCourseUtils.isSpecialCourseType(questionType)) {
            if (jsonResp != null && jsonResp.has("list")) {
                JSONArray jsonArray = jsonResp.optJSONArray("list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        // An entry that is not an object throws JSONException and is skipped while
                        // later entries are still read; questionIndex keeps the array position, so
                        // a skipped entry leaves a gap in the numbering.
                        EnQuestionInfo info = new EnQuestionInfo(jsonArray
                                .getJSONObject(i));
                        info.questionIndex = i;
                        info.showRightAnswer = showRightAnswer;
                        // 3005 picks the first type name; every other special type gets the
                        // second.
                        if (TextUtils.equals(questionType, "3005")) {
                            info.typeName = "在线听写";
                        } else {
                            info.typeName = "纸质听写";
                        }
                        questionList.add(info);
                    } catch (JSONException e) {
                    }
                }
            }
            // Null-guarded like the list check above, so a null response is skipped here.
            if (jsonResp != null && jsonResp.has("answer")) {
                try {
                    // The try wraps the whole loop, so a bad entry ends reading there and only the
                    // entries before it are kept.
                    JSONArray ocrArray = jsonResp.getJSONArray("answer");
                    for (int i = 0; i < ocrArray.length(); i++) {
                        EnOcrQuestionInfo info = new EnOcrQuestionInfo(ocrArray.getJSONObject(i));
                        if (ocrAnswers == null) {
                            ocrAnswers = new ArrayList<>();
                        }
                        ocrAnswers.add(info);
                    }
                } catch (JSONException e) {
                }
            }
        } else if (EnCourseUtils.isPeriodicExam(questionType)) {
            // Periodic exams have no group or section level: the response's own list holds the
            // questions.
            parseQuestions(jsonResp);
        } else {
            // Other types nest three levels deep: the response list holds groups, each group's
            // list holds sections, and each section's list holds the questions.
            if (jsonResp != null && jsonResp.has("list")) {
                JSONArray jsonArray = jsonResp.optJSONArray("list");
                JSONObject jsonObject;
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.optJSONObject(i);
                    parseCourseSections(jsonObject);
                }
            }
        }
    }

    /**
     * Receives one group object and passes each of its sections to parseQuestions; a null group or
     * one without a list adds nothing.
     */
    private void parseCourseSections(JSONObject jsonResp) {

        JSONObject json;
        if (jsonResp != null && jsonResp.has("list")) {
            JSONArray jsonArray = jsonResp.optJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                json = jsonArray.optJSONObject(i);
                parseQuestions(json);
            }
        }
    }

    /**
     * Turns one list of question objects into EnQuestionInfo entries appended to questionList,
     * copying showRightAnswer into each question, its sub questions and every question of its
     * group map.
     */
    private void parseQuestions(JSONObject jsonObject) {
        if (jsonObject != null && jsonObject.has("list")) {
            // Both this counter and questionIndex restart at 0 on each call, so they count within
            // one list: types 13, 5, 13 give questionIndex 0, 1, 2 and sameTypeIndex 0 and 1.
            int count = 0;
            JSONArray jsonArray = jsonObject.optJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.optJSONObject(i);
                EnQuestionInfo info = new EnQuestionInfo(object);
                info.showRightAnswer = showRightAnswer;
                // Only periodic exams get a type name here; other types keep whatever
                // EnQuestionInfo set.
                if (EnCourseUtils.isPeriodicExam(questionType)) {
                    info.typeName = EnCourseUtils.getExamTypeName(questionType);
                }
                if (info.subQuestions != null && info.subQuestions.size() > 0) {
                    for (QuestionInfo questionInfo : info.subQuestions) {
                        questionInfo.showRightAnswer = showRightAnswer;
                    }
                }

                // questions of type 13 are numbered among themselves
                if (info.questionType == 13) {
                    info.sameTypeIndex = count++;
                }
                info.questionIndex = i;
                if (info.questionGroup != null && info.questionGroup.questionMap != null
                        && info.questionGroup.questionMap.size() > 0) {
                    for (String key : info.questionGroup.questionMap.keySet()) {
                        info.questionGroup.questionMap.get(key).showRightAnswer = showRightAnswer;
                    }
                }
                questionList.add(info);
            }
        }
    }
}
