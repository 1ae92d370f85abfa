/*
 * Feeds JSON answer data into the shared ArrangeResultLayout. Choice lists arrive as a JSON array,
 * which Gson parses into ChoiceInfo objects. Both data setters pass these, along with the answer
 * and the right answer, to showComparison with its last argument set to true.
 */
package com.cyvorio.rc.teacher.widgets.arrange;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.cyvorio.rc.commons.player.question.ArrangeQuestionView;
import com.cyvorio.rc.commons.widgets.arrange.ArrangUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Description:教师端的连排结果布局，沿用通用的 ArrangeResultLayout；选项由 json 串给出</p>
 */
public class ArrangeResultLayout extends com.cyvorio.rc.commons.widgets.arrange.ArrangeResultLayout {

    public ArrangeResultLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ArrangeResultLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 题干各行及学生答案, 与正确答案比对着色
     */
    public void setQuestionData(String content, List<String> arrangeItems, String selectionAnswers, String answer, String rightAnswer) {
        showComparison(content, parseChoices(selectionAnswers), answer, rightAnswer, true);
    }

    /**
     * 只有答案各行(无题干), 与正确答案比对着色
     */
    public void setAnswerData(List<String> arrangeItems, String selectionAnswers, String answer, String rightAnswer) {
        // Builds content JSON with one entry per parsed answer, its id being the answer's dropId
        // and its content empty, so showComparison gets a slot for each answer line even without
        // question text.
        JSONArray drag = new JSONArray();
        try {
            for (ArrangUtil.AnswerInfo answerInfo : ArrangUtil.parseAnswerList(answer)) {
                drag.put(new JSONObject().put("id", answerInfo.dropId).put("content", ""));
            }
            showComparison(new JSONObject().put("drag", drag).toString(), parseChoices(selectionAnswers), answer, rightAnswer, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 全部选项排成一行
     */
    public void setSelectionAns(String selectionAnswers) {
        setSelectionAns(parseChoices(selectionAnswers));
    }

    private static List<ArrangeQuestionView.ChoiceInfo> parseChoices(String selectionAnswers) {
        // Null or empty input gives an empty list, and so does JSON that Gson parses to null.
        if (TextUtils.isEmpty(selectionAnswers)) {
            return new ArrayList<>();
        }
        List<ArrangeQuestionView.ChoiceInfo> choices = new Gson().fromJson(selectionAnswers,
                new TypeToken<List<ArrangeQuestionView.ChoiceInfo>>() {
                }.getType());
        return choices == null ? new ArrayList<ArrangeQuestionView.ChoiceInfo>() : choices;
    }
}
