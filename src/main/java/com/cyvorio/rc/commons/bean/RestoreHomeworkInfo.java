/*
 * Captures the state of a homework or match session so it can be restored later: the question data
 * from an OnlineQuestionInfo plus the answers given so far. addAnswer keeps one answer per
 * questionId, and findAnswer does the lookup. save serializes the whole state to a ".restore" file
 * in the restore directory and replaces any earlier file for the same transaction and homework
 * token.
 */
package com.cyvorio.rc.commons.bean;

import android.text.TextUtils;

import com.solsabex.framework.security.MD5Util;
import com.solsabex.framework.utils.FileUtils;
import com.cyvorio.rc.commons.xutils.DirContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RestoreHomeworkInfo {
    public String transaction;
    public String homeworkId;
    /**
     * Not set by the constructor; it must be assigned before save because it is part of the
     * restore file name.
     */
    public String homeworkIdWithToken;

    public boolean isMatch;
    public boolean isExam;
    public int totalTime;     //总耗时
    public int costTime;      //消耗时间
    public int score;         //得分或积分

    public int questionNum;           //题目个数

    public int restoreIndex;

    public List<QuestionInfo> questionList;
    public List<RestoreAnswerInfo> answerList;

    public int subject;
    public String questionType = "";
    public List<QuestionTypeInfo> questionTypeList;
    public String examId;
    public String restoreKey;
    public int answerDuration;
    public boolean finished;
    public int status;                //恢复状态

    /**
     * The lists are taken by reference from onlineQuestionInfo, so both objects share them.
     * costTime starts at 0, and answerList stays null until the first addAnswer.
     */
    public RestoreHomeworkInfo(String transaction, OnlineQuestionInfo onlineQuestionInfo) {
        this.transaction = transaction;
        homeworkId = onlineQuestionInfo.homeworkId;
        isMatch = onlineQuestionInfo.isMatch;
        isExam = onlineQuestionInfo.isDataFormat;
        totalTime = onlineQuestionInfo.matchTime;
        score = onlineQuestionInfo.integral;
        costTime = 0;
        questionList = onlineQuestionInfo.questions;
        questionNum = onlineQuestionInfo.questionNum;
        questionTypeList = onlineQuestionInfo.questionTypes;
    }

    /**
     * Writes only the fields put below; examId, restoreKey, answerDuration, finished and status
     * are not stored. Each list is written as an array, which is empty when the list is null, and
     * entries whose toJson returns null are left out. Any failure, including the file write, is
     * caught and printed, so the caller gets no signal.
     */
    public void save() {
        try {
            JSONObject json = new JSONObject();
            json.put("transaction", transaction);
            json.put("homeworkId", homeworkId);
            json.put("homeworkIdWithToken", homeworkIdWithToken);
            json.put("isMatch", isMatch ? 1 : 0);
            json.put("isExam", isExam ? 1 : 0);
            json.put("totalTime", totalTime);
            json.put("costTime", costTime);
            json.put("score", score);
            json.put("questionNum", questionNum);
            json.put("restoreIndex", restoreIndex);
            json.put("subject", subject);
            json.put("questionType", questionType);
            JSONArray jsonArray = new JSONArray();
            if (questionList != null) {
                for (int i = 0; i < questionList.size(); i++) {
                    JSONObject question = questionList.get(i).toJson();
                    if (question != null) {
                        jsonArray.put(question);
                    }
                }

            }
            json.put("questionList", jsonArray);

            JSONArray typeArray = new JSONArray();
            if (questionTypeList != null) {
                for (int i = 0; i < questionTypeList.size(); i++) {
                    JSONObject type = questionTypeList.get(i).toJson();
                    if (type != null) {
                        typeArray.put(type);
                    }
                }
            }
            json.put("questionTypeList", typeArray);

            JSONArray answerArray = new JSONArray();
            if (answerList != null) {
                for (int i = 0; i < answerList.size(); i++) {
                    JSONObject answer = answerList.get(i).toJson();
                    if (answer != null) {
                        answerArray.put(answer);
                    }
                }
            }
            json.put("answerList", answerArray);

            // The name is the MD5 of transaction followed by homeworkIdWithToken, so the same pair
            // always maps to the same file; a null value adds the text "null" to the hashed
            // string.
            File dir = DirContext.getRestoreDir();
            File restoreFile = new File(dir, MD5Util.md5(transaction + homeworkIdWithToken) + ".restore");
            // Any earlier snapshot for this pair is removed before the new one is written.
            if (restoreFile.exists()) {
                restoreFile.delete();
            }
            FileUtils.writeFile(restoreFile, json.toString(), false);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A null answer is ignored, although the list is still created. An answer whose questionId is
     * already present is copied into the existing entry with copyFrom, so this method never adds a
     * second entry for the same id.
     */
    public void addAnswer(RestoreAnswerInfo answered) {
        if (answerList == null) {
            answerList = new ArrayList<RestoreAnswerInfo>();
        }
        if (answered != null) {
            RestoreAnswerInfo restoreAnswer = findAnswer(answered.questionId);
            if (restoreAnswer != null) {
                restoreAnswer.copyFrom(answered);
            } else {
                answerList.add(answered);
            }

        }
    }

    /**
     * Linear search that returns the first entry whose questionId equals the argument, with two
     * nulls counting as equal; returns null when the list is null or nothing matches.
     */
    public RestoreAnswerInfo findAnswer(String questionId) {
        if (answerList != null) {
            for (int i = 0; i < answerList.size(); i++) {
                if (TextUtils.equals(questionId, answerList.get(i).questionId)) {
                    return answerList.get(i);
                }
            }
        }
        return null;
    }
}
