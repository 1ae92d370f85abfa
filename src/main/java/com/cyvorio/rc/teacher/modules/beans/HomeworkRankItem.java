/*
 * Holds one student's row in a homework ranking, filled from a single JSON object by the second
 * constructor. Absent keys become "" for strings, 0 for numbers and false for isFeedback,
 * following org.json opt defaults. questionCount, submitTime, rightCount, wrongCount, itemLabel
 * and itemIndex are not read from JSON here and stay at their defaults unless set elsewhere.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 作业统计排名
 *
 */
public class HomeworkRankItem implements Serializable {
    public String score;
    public String recorderUrl;
    public int recorderTime;
    public String associatedHomeworkId;
    public String homeworkId;
    public int submitStatus;
    public int state;
    public String complementValue;// 补做标记, -1 为无
    public String questionCount;
    public String submitTime;
    public int rightCount;
    public int wrongCount;

    public String rank;
    public String studentId;
    public String userName;
    public String headPhoto;
    public String rightRate;
    public long spendTime;
    public String isReDo;
    public int rightQuestionNum;
    public String voiceUrl;
    public int voiceDuration;
    public int onTime;
    public String addTime;
    public boolean isFeedback;
    public int reDoType;
    public int urgeStatus;

    //本地字段
    public String itemLabel;
    /**
     * Set by callers, never from JSON. Defaults to 0.
     */
    public int itemIndex;


    /**
     * Leaves every field at Java defaults: null strings, 0 numbers, false flags.
     */
    public HomeworkRankItem() {

    }

    /**
     * A null object gives the same all-default row as the no-arg constructor.
     */
    public HomeworkRankItem(JSONObject obj) {
        if (obj != null) {
            rank = obj.optString("rank");
            studentId = obj.optString("studentId");
            userName = obj.optString("userName");
            headPhoto = obj.optString("headPhoto");
            rightRate = obj.optString("rightRate");
            spendTime = obj.optLong("spendTime");
            isReDo = obj.optString("isReDo");
            // Falls back to isRevised when isReDo is missing or empty. If both are absent, the
            // result is "".
            if (TextUtils.isEmpty(isReDo)) {
                isReDo = obj.optString("isRevised");
            }
            rightQuestionNum = obj.optInt("rightQuestionNum");
            voiceUrl = obj.optString("voiceUrl");
            voiceDuration = obj.optInt("voiceDuration");
            onTime = obj.optInt("onTime");
            reDoType = obj.optInt("reDoType");
            addTime = obj.optString("addTime");
            // True only for exactly 1. A value of 2, 0 or a missing key gives false.
            isFeedback = (obj.optInt("isFeedback") == 1);
            urgeStatus = obj.optInt("urgeStatus");
            score = obj.optString("score");
            recorderUrl = obj.optString("recorderUrl");
            recorderTime = obj.optInt("recorderTime");
            associatedHomeworkId = obj.optString("associatedHomeworkId");
            submitStatus = obj.optInt("submitStatus");
            state = obj.optInt("state");
            complementValue = obj.optString("complementValue");
        }
    }
}
