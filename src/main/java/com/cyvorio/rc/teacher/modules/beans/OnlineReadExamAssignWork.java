/*
 * Extends the assign-work parsing with a task status, an exam id and an optional score level with
 * a period range, all taken from the data object.
 */
package com.cyvorio.rc.teacher.modules.beans;

import org.json.JSONObject;

/**
 * 阅读随堂练习
 */
public class OnlineReadExamAssignWork extends OnlineAssignWork {

    /**
     * 任务状态 0 提交作业后 1 没巩固前 2 巩固之后
     */
    public int    status;
    public String examId;
    public String scoreLevel;
    public String periodMin;
    public String periodMax;

    @Override
    public void parse(JSONObject jsonObject) {
        // Parent parsing runs first, so these fields are added on top of what it read.
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if (data == null){
            return;
        }
        status = data.optInt("status");
        examId = data.optString("examId");
        // Each nested level returns early when missing; as these are the last steps, an absent
        // scoreLInfo or periodL only leaves scoreLevel or the period bounds unset.
        if (data.has("scoreLInfo")){
            JSONObject scoreLInfo = data.optJSONObject("scoreLInfo");
            if (scoreLInfo == null){
                return;
            }
            scoreLevel = scoreLInfo.optString("scoreL");
            if (scoreLInfo.has("periodL")){
                JSONObject periodL = scoreLInfo.optJSONObject("periodL");
                if (periodL == null){
                    return;
                }
                // The bounds stay strings, as sent.
                periodMin = periodL.optString("min");
                periodMax = periodL.optString("max");
            }
        }
    }
}
