/*
 * Shows a Chinese character and word dictation result. fillQuestion reads an optional audio link
 * from the question JSON and shows the short question as the right answer only when fill-answer
 * mode is on. It then colours the student's answer by correctness. The fields it writes are
 * inherited from HWDictationQuestionView.
 */
package com.cyvorio.rc.commons.player.question.homework;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.QuestionInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 字词听写的class
 */
public class HWCnDictationQuestionView extends HWDictationQuestionView {
    public HWCnDictationQuestionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void fillQuestion(View view, QuestionInfo questionInfo, String tag) {
        try {
            // Malformed JSON is swallowed below. A missing "audio" key also leaves audioUrl
            // holding whatever it had before this call.
            JSONObject jsonObject = new JSONObject(questionInfo.question);
            if(jsonObject.has("audio")) {
                audioUrl = jsonObject.optString("audio");
            }
        } catch (JSONException e) {
        }

        if(isFillAnswer) {
            rightAnswerView.setText(questionInfo.shortQuestion);
        } else {
            rightAnswerView.setText("");
        }

        // This hides both views, so the tag and student-answer texts set below stay invisible
        // until the views are shown again.
        hideAnswerViews();
        if(TextUtils.isEmpty(questionInfo.userAnswer)) {
            tagView.setText("学生未作答");
            studentAnswerView.setText("");
        } else {
            tagView.setText("学生作答：");
            studentAnswerView.setText(questionInfo.userAnswer);
        }
        // Blue for a right answer and red otherwise. The colour is applied even when the answer
        // text is empty.
        int color = getResources().getColor(questionInfo.isRight? R.color.color_01affd : R.color.color_ff6666);
        studentAnswerView.setTextColor(color);
    }

    @Override
    public void setOnItemClickListener(HWAdapterClickListener l) {

    }

    @Override
    public void hideAnswerViews() {
        tagView.setVisibility(View.GONE);
        studentAnswerView.setVisibility(View.GONE);
    }

    @Override
    public void setIsFillAnswer(boolean isFillAnswer) {
        this.isFillAnswer = isFillAnswer;
    }
}
