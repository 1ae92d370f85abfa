/*
 * Shows a poetry reading homework item. fillQuestion keeps the QuestionInfo and calls
 * showQuestion, which sets the score label and its colour from scoreText and passes
 * currentAnswerText to the mini audio view. showQuestion also writes the question's audio and text
 * as #{...}# markup into the question view. parseTextAndAudio pulls the text and the audio URL out
 * of the question JSON, using one of two layouts chosen by homeworkType. setIsFillAnswer and
 * setOnItemClickListener only store their arguments.
 */
package com.cyvorio.rc.commons.player.question.homework;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solsabex.framework.bean.KeyValuePair;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.OnlinePoetryInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.widgets.MiniAudioView;
import com.cyvorio.rc.commons.xutils.ScoreUtils;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

public class HWPoetryQuestionView extends FrameLayout implements IHWQuestionView {

    boolean fillAnswer = true;

    public void setIsFillAnswer(boolean fillAnswer) {
        this.fillAnswer = fillAnswer;
    }

    private HWAdapterClickListener listener;

    /**
     * Only the constructor that takes attributes exists, so this view is created from a layout.
     */
    public HWPoetryQuestionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    @Subscribe
    private void initView() {
        View view = View.inflate(getContext(), R.layout.hw_question_poetry, null);
        this.addView(view);
        questionContent = (QuestionTextView) view.findViewById(R.id.question_content);
        audioView = (MiniAudioView) view.findViewById(R.id.miniAudioView);
        scoreView = (TextView) view.findViewById(R.id.answer_score);

    }

    private QuestionInfo questionInfo;

    @Override
    public void fillQuestion(View parentView, QuestionInfo info, String answerText) {
        questionInfo = info;
        OnlinePoetryInfo poetryInfo = new OnlinePoetryInfo();
        poetryInfo.parseJson(questionInfo.question);
        showQuestion(info);
    }

    public void setOnItemClickListener(HWAdapterClickListener listener) {
        this.listener = listener;
    }

    private QuestionTextView questionContent;

    private MiniAudioView audioView;
    private TextView scoreView;

    private void showQuestion(QuestionInfo info) {
        // scoreText is parsed as an int twice, and a null or non-numeric value throws
        // NumberFormatException here.
        scoreView.setText(ScoreUtils.getScoreLevelLabel(Integer.parseInt(info.scoreText)));
        scoreView.setTextColor(ScoreUtils.getScoreColor(Integer.parseInt(info.scoreText)));
        audioView.setData(info.currentAnswerText);
        // parseTextAndAudio always returns a pair, but after a parse failure only the fields set
        // before the failure are filled.
        KeyValuePair pair = parseTextAndAudio(info);
        // The audio paragraph is placed before the text paragraph in one markup string, so one
        // page builder call renders both in that order.
        String audioTag = "#{\"type\":\"para_begin\",\"style\":\"chinese_audio\",\"align\":\"left\",\"margin\":24}#" +
                "#{\"type\":\"audio\",\"src\":\"" + pair.getValue() + "\"}#" +
                "#{\"type\":\"para_end\"}#";
        String textTag = "#{\"type\":\"para_begin\",\"style\":\"chinetext\",\"size\":30,\"align\": \"left\",\"color\":\"#333333\"}#"
                + pair.getKey() + "#{\"type\":\"para_end\"}#";
        questionContent.getPageBuilder(audioTag + textTag).release();
    }

    private KeyValuePair parseTextAndAudio(QuestionInfo info) {
        KeyValuePair pair = new KeyValuePair();
        // homeworkType is compared as a string; in the "48" branch, text and audio are read from
        // the top level of the question JSON.
        if ("48".equals(info.homeworkType)) {
            try {
                JSONObject object = new JSONObject(info.question);
                pair.setKey(object.optString("text"));
                pair.setValue(object.optString("audio"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject jsonObject = new JSONObject(info.question);
                // Other types look for a chinese_read object first, and only its first verse is
                // used. For example, verses [{text:A,audio:u1},{text:B,audio:u2}] gives key A and
                // value u1. A missing or empty verses array leaves the pair unset.
                JSONObject optJSONObject = jsonObject.optJSONObject("chinese_read");
                if (optJSONObject != null) {
                    JSONArray jsonArray = optJSONObject.optJSONArray("verses");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        // If the first entry is not an object, optJSONObject returns null and the
                        // call on it throws inside the try.
                        pair.setKey(jsonArray.optJSONObject(0).optString("text"));
                        pair.setValue(jsonArray.optJSONObject(0).optString("audio"));
                    }
                } else {
                    // Without chinese_read, the code falls back to the top-level text and audio,
                    // as in the "48" branch; optString gives an empty string for a missing key.
                    pair.setKey(jsonObject.optString("text"));
                    pair.setValue(jsonObject.optString("audio"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pair;
    }
}
