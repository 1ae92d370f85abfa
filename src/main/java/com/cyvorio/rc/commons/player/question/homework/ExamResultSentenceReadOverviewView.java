/*
 * Shows a sentence-reading question in a result view. fillQuestion turns the QuestionInfo into an
 * EnVoiceQuestionInfo and loads it into the EnVoiceView, stops that view's playback and sets its
 * content colour. It also fills the plain text and the mini audio data. It then switches on
 * answerTagValue: tag 1 shows the answer block and both scores and passes the user's colorNote to
 * the voice view, tag 3 shows the block without scores, and any other number hides it.
 */
package com.cyvorio.rc.commons.player.question.homework;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.EnVoiceQuestionInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.widgets.EnVoiceView;
import com.cyvorio.rc.commons.widgets.MiniAudioView;
import com.cyvorio.rc.commons.xutils.QuestionUtils;

/**
 * 查看结果-句子朗读
 */
public class ExamResultSentenceReadOverviewView extends RelativeLayout implements IHWQuestionView {
    private EnVoiceView voiceView;
    private MiniAudioView audioView;
    private TextView contentText;
    private TextView fullScoreText;
    private TextView gainScoreText;

    private LinearLayout answerLayout;
    private TextView answerStatusText;

    public ExamResultSentenceReadOverviewView(Context context) {
        super(context);
        initViews(context);
    }

    public ExamResultSentenceReadOverviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflates into this layout as parent, so the lookups below find the children; both
        // constructors call this.
        LayoutInflater.from(context).inflate(R.layout.exam_sentence_read_overview,
                this);
        voiceView = (EnVoiceView) findViewById(R.id.en_voice_view);
        audioView = (MiniAudioView) findViewById(R.id.mav_hw_exam_situation);
        contentText = (TextView) findViewById(R.id.voice_en_content);
        fullScoreText = (TextView) findViewById(R.id.tv_hw_full_score);
        gainScoreText = (TextView) findViewById(R.id.tv_hw_gain_score);
        answerLayout = (LinearLayout) findViewById(R.id.layout_answer);
        answerStatusText = (TextView) findViewById(R.id.tv_answer_status);
    }

    public void setIsFillAnswer(boolean fillAnswer) {

    }

    public void setOnItemClickListener(HWAdapterClickListener listener) {

    }

    @Override
    public void fillQuestion(View convertView, QuestionInfo mQuestionInfo, String answerTagValue) {
        final EnVoiceQuestionInfo enVoiceInfo = QuestionUtils.buildEnVoiceQuestionInfo(mQuestionInfo);
        voiceView.setVoiceInfo(enVoiceInfo);
        // Stops playback right after new voice info is set, so audio does not carry over when this
        // view is filled again.
        voiceView.stopPlaying();
        // Passes a colour resource id, not a resolved colour value.
        voiceView.setVoiceContentColor(R.color.color_728ca3);
        contentText.setText(enVoiceInfo.contentInfo.text);
        audioView.setData(enVoiceInfo.subGroupName);

        // answerTagValue must parse as an integer; a null or non-numeric string throws
        // NumberFormatException out of this method.
        switch (Integer.parseInt(answerTagValue)) {
            case 1: {
                answerLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(answerLayout, View.VISIBLE);
                // Only tag 1 hands the user's colorNote to the voice view for showing the content.
                voiceView.showContent(mQuestionInfo.colorNote);
                fullScoreText.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(fullScoreText, View.VISIBLE);
                gainScoreText.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(gainScoreText, View.VISIBLE);
                // A null or empty userAnswer gives the label "未作答" (not answered), otherwise
                // "我的作答" (my answer).
                answerStatusText.setText(TextUtils.isEmpty(mQuestionInfo.userAnswer)
                        ? "未作答" : "我的作答");
                audioView.refreshBackground();
                break;
            }
            case 3: {
                answerLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(answerLayout, View.VISIBLE);
                // Tag 3 hides the score texts; tag 1 shows them again, so a view filled more than
                // once ends up in the right state.
                fullScoreText.setVisibility(GONE);
                VdsAgent.onSetViewVisibility(fullScoreText, GONE);
                gainScoreText.setVisibility(GONE);
                VdsAgent.onSetViewVisibility(gainScoreText, GONE);
                break;
            }
            default: {
                // Any tag other than 1 or 3 hides the answer block and leaves the score visibility
                // as an earlier fill set it.
                answerLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(answerLayout, View.GONE);
                break;
            }
        }
    }
}
