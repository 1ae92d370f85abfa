/*
 * Holds one saved answer for restoring an answer session and converts it to and from JSON under
 * the same keys. The JSON constructor reads a record and builds sub-answers recursively from
 * "subAnswerInfoList". toJson writes sub-answers back only one level deep, because each one goes
 * through toJsonWithoutSub. copyFrom and mergeSubAnswer update an existing record in place, so any
 * list that holds it keeps the same object.
 */
package com.cyvorio.rc.commons.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RestoreAnswerInfo {
    public String questionId;
    public String answer;
    public String redoAnswerId;

    public long cost;         //用户答题耗费时间
    public boolean isRight = false;

    /**
     * Null unless it is set directly or read from JSON; mergeSubAnswer does nothing while it is
     * null.
     */
    public List<RestoreAnswerInfo> subAnswers;
    public int correctScore;//答对的得分
    public int questionState;//当前子项状态
    public boolean isDone;
    public int answerIndex;
    public int questionType;
    public int subQuestionIndex;
    public boolean hasAudio;
    //本次作答耗时
    public long spendTime;
    //累计耗时
    public long costTime;

    public RestoreAnswerInfo() {
    }

    public RestoreAnswerInfo(JSONObject json) {
        this.questionId = json.optString("questionId");
        this.answer = json.optString("answer");
        this.redoAnswerId = json.optString("redoAnswerId");
        // The fallback is the field's value at this point, which is 0 because construction has
        // just begun.
        this.cost = json.optLong("cost", cost);
        // isRight is stored as an integer flag, so only exactly 1 counts as true; toJson writes it
        // back as 1 or 0.
        this.isRight = (1 == json.optInt("isRight"));
        this.correctScore = json.optInt("correctScore", 0);

        if (json.has("subAnswerInfoList")) {
            parseSubAnswers(json);
        }

        this.questionState = json.optInt("questionState", 0);
        isDone = json.optBoolean("isDone", false);
    }

    /**
     * Copies only the fields that are written to JSON: answerIndex, questionType,
     * subQuestionIndex, hasAudio, spendTime and costTime keep the target's own values. subAnswers
     * is assigned by reference, so later changes made through either object are seen by both.
     */
    public void copyFrom(RestoreAnswerInfo sourceInfo) {
        this.questionId = sourceInfo.questionId;
        this.answer = sourceInfo.answer;
        this.redoAnswerId = sourceInfo.redoAnswerId;
        this.cost = sourceInfo.cost;
        this.isRight = sourceInfo.isRight;
        this.subAnswers = sourceInfo.subAnswers;
        this.correctScore = sourceInfo.correctScore;
        this.questionState = sourceInfo.questionState;
        this.isDone = sourceInfo.isDone;
    }

    /**
     * Returns null only if building the object throws; RestoreHomeworkInfo.save skips a null
     * result.
     */
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("questionId", questionId);
            json.put("answer", answer);
            json.put("redoAnswerId", redoAnswerId);
            json.put("cost", cost);
            json.put("isRight", isRight ? 1 : 0);
            json.put("correctScore", correctScore);
            if (subAnswers != null) {
                putSubAnswers(json, subAnswers);
            }
            json.put("questionState", questionState);
            json.put("isDone", isDone);
            return json;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Serializes a sub-answer without its own subAnswers, so any nesting below one level is
     * dropped on save.
     */
    private JSONObject toJsonWithoutSub(RestoreAnswerInfo restoreAnswerInfo) {
        try {
            JSONObject json = new JSONObject();
            json.put("questionId", restoreAnswerInfo.questionId);
            json.put("answer", restoreAnswerInfo.answer);
            json.put("redoAnswerId", restoreAnswerInfo.redoAnswerId);
            json.put("cost", restoreAnswerInfo.cost);
            json.put("isRight", restoreAnswerInfo.isRight ? 1 : 0);
            json.put("correctScore", restoreAnswerInfo.correctScore);
            json.put("questionState", restoreAnswerInfo.questionState);
            json.put("isDone", restoreAnswerInfo.isDone);
            return json;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private void putSubAnswers(JSONObject destJsonObject, List<RestoreAnswerInfo> subAnswers) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (RestoreAnswerInfo restoreAnswerInfo : subAnswers) {
                jsonArray.put(toJsonWithoutSub(restoreAnswerInfo));
            }
            destJsonObject.put("subAnswerInfoList", jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getJSONArray throws when the key's value is not an array, and the exception is caught,
     * leaving subAnswers null. A bad element part-way through leaves subAnswers holding only the
     * items parsed before it.
     */
    private void parseSubAnswers(JSONObject jsonObject) {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("subAnswerInfoList");
            if (jsonArray != null) {

                subAnswers = new ArrayList<RestoreAnswerInfo>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    // Each element goes through the full constructor, so its own
                    // "subAnswerInfoList" is parsed recursively.
                    RestoreAnswerInfo restoreAnswerInfo = new RestoreAnswerInfo(json);
                    subAnswers.add(restoreAnswerInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Matches by questionId, with two null ids counting as equal, and overwrites the first
     * matching entry's fields in place; with no match, the incoming object itself is appended.
     * Example: with ids "a" and "b" in the list, an incoming "b" updates the second entry, while
     * an incoming "c" grows the list to three.
     */
    public void mergeSubAnswer(RestoreAnswerInfo subAnswer) {
        if (subAnswers != null) {
            for (RestoreAnswerInfo info : subAnswers) {
                if (TextUtils.equals(info.questionId, subAnswer.questionId)) {
                    info.redoAnswerId = subAnswer.redoAnswerId;
                    info.answer = subAnswer.answer;
                    info.cost = subAnswer.cost;
                    info.isRight = subAnswer.isRight;
                    info.correctScore = subAnswer.correctScore;
                    info.questionState = subAnswer.questionState;
                    info.isDone = subAnswer.isDone;
                    return;
                }
            }
            subAnswers.add(subAnswer);
        }
    }

}
