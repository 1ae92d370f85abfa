/*
 * Shows a spoken English question: an EnVoiceView with the prompt, plus an answer strip holding a
 * mini audio player for the recorded answer and a score level label. fillQuestion and showResult
 * are two ways of filling the same views. Both depend on the isExam, isFillAnswer and
 * answerVisible flags, which must be set beforehand. The nested EnScoreBean and QuestionStatus
 * types parse a JSON array of per-word scores and map a status number to a text colour.
 */
package com.cyvorio.rc.commons.player.question.homework;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.widgets.EnVoiceView;
import com.cyvorio.rc.commons.widgets.MiniAudioView;
import com.cyvorio.rc.commons.xutils.ScoreUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 英语所有默写题
 */
public class HWEnAudioQuestionView extends LinearLayout implements IHWQuestionView {

    private EnVoiceView enVoiceView;
    private View answerLayout;
    private TextView levelText, text1View;
    private View text2View;
    /**
     * When true, fillQuestion overwrites the question's score with its face score before choosing
     * the level label.
     */
    private boolean isExam;
    private MiniAudioView miniAudioView;

    boolean isFillAnswer = true;
    /**
     * Read only by showResult, where it decides whether the coloured content is shown.
     */
    private boolean answerVisible = true;

    public HWEnAudioQuestionView(Context context) {
        super(context);
        initView();
    }

    public HWEnAudioQuestionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void setIsFillAnswer(boolean isFillAnswer) {
        this.isFillAnswer = isFillAnswer;
    }

    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.hw_question_en_audio, this);
        enVoiceView = (EnVoiceView) findViewById(R.id.view_en_voice);
        answerLayout = findViewById(R.id.rl_hw_bottom_my_answer);
        miniAudioView = (MiniAudioView) findViewById(R.id.miniAudioView);
        levelText = (TextView) findViewById(R.id.tv_level);
        text1View = (TextView) findViewById(R.id.tv_1);
        text2View = findViewById(R.id.tv_2);
    }

    public void setIsExam(boolean isExam) {
        this.isExam = isExam;
    }

    public void setAnswerVisible(boolean answerVisible) {
        this.answerVisible = answerVisible;
    }

    @Override
    public void fillQuestion(View innerView, QuestionInfo oData, String uniuqe) {
        try {

            enVoiceView.setQuestionInfo(oData);

            // types 51-53 show no answer area
            if (oData.questionType == 51 || oData.questionType == 52 || oData.questionType == 53) {
                answerLayout.setVisibility(View.GONE);
                return;
            }

            // Type 50 shows no coloured content; every other remaining type shows colorNote.
            if (oData.questionType != 50) {
                enVoiceView.showContent(oData.colorNote);
            }

            if (isFillAnswer) {
                // With isFillAnswer false the answer strip keeps its previous visibility, because
                // only this branch sets it.
                miniAudioView.setData(oData.currentAnswerText);
                if (isExam) {
                    // This writes into the shared QuestionInfo, so any later reader of score sees
                    // the face score.
                    oData.score = oData.faceScore;
                }
                answerLayout.setVisibility(View.VISIBLE);
                // The label and its colour are both derived from the same score value by
                // ScoreUtils.
                levelText.setText(ScoreUtils.getScoreLevelLabel(oData.score));
                levelText.setTextColor(ScoreUtils.getScoreColor(oData.score));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showResult(View innerView, QuestionInfo oData, String uniuqe) {
        try {
            enVoiceView.setQuestionInfo(oData);
            enVoiceView.hideTitle();
            if (answerVisible) {
                enVoiceView.showContent(oData.colorNote);
            }
            // The strip is hidden first and shown again only for filled answers, so isFillAnswer
            // false always ends with it hidden.
            answerLayout.setVisibility(View.GONE);
            if (isFillAnswer) {
                miniAudioView.setData(oData.currentAnswerText);
                answerLayout.setVisibility(View.VISIBLE);
                // The result view shows the recorded answer without the level label or the second
                // text.
                levelText.setVisibility(View.GONE);
                text2View.setVisibility(View.GONE);
            }
            // The caption is set even when the strip is hidden, choosing between "not answered"
            // and "my answer" by whether currentAnswerText is empty.
            text1View.setText(TextUtils.isEmpty(oData.currentAnswerText) ? "未作答" : "我的作答");
            miniAudioView.refreshBackground();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnItemClickListener(HWAdapterClickListener listener) {

    }


    /**
     * One scored span of text: the index range from the JSON, its score, and the word text.
     */
    public static class EnScoreBean {
        public int beginIndex;
        public int endIndex;
        public int score;
        public String word;
    }


    public static class QuestionStatus {
        public List<EnScoreBean> scoreList = new ArrayList<>();

        public QuestionStatus() {}

        /**
         * A null or empty string gives an empty list; a malformed array throws in the JSONArray
         * constructor, so the list stays empty as well.
         */
        public QuestionStatus(String jsonStr) {
            if (!TextUtils.isEmpty(jsonStr)) {
                try {
                    JSONArray jsonArray = new JSONArray(jsonStr);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.optJSONObject(i);
                        EnScoreBean bean = new EnScoreBean();
                        // Missing index or score keys read as 0 through optInt.
                        bean.beginIndex = object.optInt("beginindex");
                        bean.endIndex = object.optInt("endindex");
                        bean.score = object.optInt("score");
                        String word = object.optString("word");
                        // The text is looked up under "word", then "char", then "text", keeping
                        // the first non-empty one; if none is set it stays empty.
                        if (TextUtils.isEmpty(word)) {
                            word = object.optString("char");
                        }
                        if (TextUtils.isEmpty(word)) {
                            word = object.optString("text");
                        }
                        bean.word = word;
                        scoreList.add(bean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Status 0 and 1 each have their own colour; every other value, negatives included, gets
         * the third colour.
         */
        public int getStatusColor(int status) {
            if (status == 0) {
                return Color.parseColor("#262626");
            } else if (status == 1) {
                return Color.parseColor("#00b0ff");
            } else {
                return Color.parseColor("#fd5464");
            }
        }

    }

}
