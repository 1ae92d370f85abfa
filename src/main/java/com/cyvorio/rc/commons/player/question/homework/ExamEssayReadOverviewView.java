/*
 * Displays an essay-reading question in an overview. fillQuestion builds an EnVoiceQuestionInfo
 * from the QuestionInfo, shows its text and gives subGroupName to the mini audio view. It then
 * lets the answerTagValue string decide which answer parts are visible. Tag 1 shows the answer
 * block with both score texts, highlights the text using the user's colorNote and labels whether
 * the user answered. Tag 3 shows the answer block with the scores hidden, and any other number
 * hides the block.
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
import com.cyvorio.rc.commons.widgets.MiniAudioView;
import com.cyvorio.rc.commons.xutils.QuestionUtils;
import com.cyvorio.rc.commons.xutils.Utils;

/**
 * 作文朗读题概览
 */
public class ExamEssayReadOverviewView extends RelativeLayout implements IHWQuestionView {
    private TextView contentText;
    private MiniAudioView audioView;
    private TextView fullScoreText;
    private TextView gainScoreText;
    private LinearLayout answerLayout;
    private TextView answerStatusText;

    public ExamEssayReadOverviewView(Context context) {
        super(context);
        initViews(context);
    }

    public ExamEssayReadOverviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflates into this layout as parent, so the found views are its children; both
        // constructors go through here.
        LayoutInflater.from(context).inflate(R.layout.item_exam_essay_read_overview,
                this);
        contentText = (TextView) findViewById(R.id.tv_exam_english_content);
        audioView = (MiniAudioView) findViewById(R.id.mav_hw_exam_situation);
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
        // The plain text is set first; tag 1 replaces it with a highlighted version, so tag 3 and
        // other tags show it unhighlighted.
        contentText.setText(enVoiceInfo.contentInfo.text);
        audioView.setData(enVoiceInfo.subGroupName);

        // answerTagValue must be a decimal integer string; null or other text makes
        // Integer.parseInt throw NumberFormatException, and nothing here catches it.
        switch (Integer.parseInt(answerTagValue)) {
            case 1: {
                answerLayout.setVisibility(View.VISIBLE);
                fullScoreText.setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(fullScoreText, VISIBLE);
                gainScoreText.setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(gainScoreText, VISIBLE);
                VdsAgent.onSetViewVisibility(answerLayout, View.VISIBLE);
                // Colours parts of the content text according to the user's colorNote.
                Utils.setHighlightedText(contentText, enVoiceInfo.contentInfo.text,
                        mQuestionInfo.colorNote);
                // A null or empty userAnswer labels the block "未作答" (not answered); otherwise it
                // reads "我的作答" (my answer).
                answerStatusText.setText(TextUtils.isEmpty(mQuestionInfo.userAnswer)
                        ? "未作答" : "我的作答");
                // Refreshes the audio view's background after its data was set for this question.
                audioView.refreshBackground();
                break;
            }
            case 3: {
                answerLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(answerLayout, View.VISIBLE);
                // Score texts are hidden in case 3; case 1 shows them again for a reused view.
                fullScoreText.setVisibility(GONE);
                VdsAgent.onSetViewVisibility(fullScoreText, GONE);
                gainScoreText.setVisibility(GONE);
                VdsAgent.onSetViewVisibility(gainScoreText, GONE);
                break;
            }
            default: {
                // Tags other than 1 and 3, e.g. 2, hide the whole answer block and leave the score
                // texts as an earlier fill set them.
                answerLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(answerLayout, View.GONE);
                break;
            }
        }
    }
}
