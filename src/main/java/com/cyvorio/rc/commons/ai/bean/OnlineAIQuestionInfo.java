/*
 * Reads the AI-specific keys after the QuestionInfo constructor has parsed the same JSON, then
 * relabels any choices it set. As org.json's opt methods do, missing keys give 0 for alwaysRight
 * and questionTypeId and an empty string for questionTip.
 */
package com.cyvorio.rc.commons.ai.bean;

import com.cyvorio.rc.commons.bean.ChoiceInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;

import org.json.JSONObject;

/**
 * AI 作业中的一道题：普通题目字段由 QuestionInfo 解析，另有提示、题干内容和题型编号
 */
public class OnlineAIQuestionInfo extends QuestionInfo {

    /** 为 1 时无论怎样作答都算对 */
    public int alwaysRight;
    public String questionTip;
    public int questionTypeId;

    public OnlineAIQuestionInfo(JSONObject json) {
        super(json);
        alwaysRight = json.optInt("alwaysRight");
        questionTip = json.optString("questionTip");
        questionTypeId = json.optInt("questionTypeId");
        if (choices != null) {
            // 选项标签即选项编号（A、B、C…）
            for (ChoiceInfo choice : choices) {
                choice.label = choice.code;
            }
        }
    }
}
