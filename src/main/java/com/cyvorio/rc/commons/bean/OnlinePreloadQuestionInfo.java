/*
 * Parses a batch of preloaded exam papers and indexes them by examId. expireTime is taken from the
 * same data object. Each paper becomes a PreloadQuestionInfo whose constructor flattens the
 * paper's question list. parse clears the table first, so only papers from the latest response
 * remain.
 */
package com.cyvorio.rc.commons.bean;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlinePreloadQuestionInfo extends BaseObject {

    /**
     * Set only when data is present; otherwise it keeps the value from an earlier parse, even
     * though the table is cleared.
     */
    public long expireTime = 0; //失效的时间戳
    /**
     * A repeated examId replaces the earlier paper. A missing examId is stored under the empty
     * string.
     */
    public Hashtable<String, PreloadQuestionInfo> papersByExamId = new Hashtable<>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        papersByExamId.clear();
        JSONObject dataObject = jsonObject.optJSONObject("data");
        if (dataObject != null) {
            expireTime = dataObject.optLong("expireTime");
            JSONArray paperListArray = dataObject.optJSONArray("paperList");
            if (paperListArray != null) {
                for (int i=0;i<paperListArray.length();i++) {
                    JSONObject paperObj = paperListArray.optJSONObject(i);
                    if (paperObj != null) {
                        PreloadQuestionInfo questionInfo = new PreloadQuestionInfo(paperObj);
                        papersByExamId.put(questionInfo.examId, questionInfo);
                    }
                }
            }
        }
    }


    /**
     * Builds the flat question list for one paper. Questions of types 13, 56, 36 and 44 are
     * filtered and may add their sub-questions; all other types are always kept.
     */
    public class PreloadQuestionInfo {
        public String examId;
        public List<QuestionInfo> questions;

        public PreloadQuestionInfo(JSONObject paperObj) {
            examId = paperObj.optString("examId");
            questions = new ArrayList<>();

            // bonusIndex counts the kept filtered-type questions and becomes their extraType.
            // index is the running position handed to each new QuestionInfo.
            int bonusIndex = 0;
            int index = 0;
            JSONArray questionListArray = paperObj.optJSONArray("questionList");
            if (questionListArray != null) {
                for (int i=0;i<questionListArray.length();i++) {
                    JSONObject questionJson = questionListArray.optJSONObject(i);
                    if (questionJson != null) {
                        QuestionInfo questionInfo = new QuestionInfo(questionJson, index);
                        if (questionInfo.questionType == 13
                                || questionInfo.questionType == 56
                                || questionInfo.questionType == 36
                                || questionInfo.questionType == 44) {
                            // The question is kept only with a non-empty id other than the text
                            // "null" and a non-empty question text. A rejected question advances
                            // neither counter.
                            if (!TextUtils.isEmpty(questionInfo.questionId)
                                    && !TextUtils.equals("null", questionInfo.questionId)
                                    && !TextUtils.isEmpty(questionInfo.question)) {
                                questionInfo.extraType = bonusIndex;
                                bonusIndex++;
                                questions.add(questionInfo);
                                // Sub-questions follow their parent directly. For example, a
                                // parent at index 0 with 2 sub-questions adds 3 list entries, and
                                // index becomes 2 for the next question.
                                if (questionInfo.subQuestions != null) {
                                    questions.addAll(questionInfo.subQuestions);
                                    index += questionInfo.subQuestions.size();
                                } else{
                                    index++;
                                }
                            }
                        } else{
                            questions.add(questionInfo);
                            index++;
                        }
                    }
                }
            }
        }
    }




}
