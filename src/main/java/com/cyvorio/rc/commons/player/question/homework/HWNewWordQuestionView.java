/*
 * Shows one new-word homework item. fillQuestion stores the question and answer text, builds a
 * PreviewNewWordInfo from the question JSON and the QuestionInfo, and hands it to showWordInfo.
 * showWordInfo fills the inflated layout's text views, colours the word and the score label from
 * questionIndex, and adds colour spans to the phonetic line when questionDetails is present. The
 * detail view's click handler reads the listener and the stored question and answer text, which
 * setOnItemClickListener and fillQuestion set.
 */
package com.cyvorio.rc.commons.player.question.homework;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solsabex.framework.bean.KeyValuePair;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.PreviewNewWordInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.widgets.MiniAudioView;
import com.cyvorio.rc.commons.xutils.ScoreUtils;
import com.cyvorio.rc.commons.xutils.VowelUtils;

import org.greenrobot.eventbus.Subscribe;

public class HWNewWordQuestionView extends FrameLayout implements IHWQuestionView {

    /**
     * Holds the last word shown; showWordInfo reads its questionDetails and phonetic from here.
     */
    private PreviewNewWordInfo wordInfo;

    private TextView contentView;

    private TextView detailView;

    private TextView spellView;
    private TextView scoreView;

    boolean fillAnswer = true;

    public void setIsFillAnswer(boolean fillAnswer) {
        this.fillAnswer = fillAnswer;
    }

    private HWAdapterClickListener listener;

    public HWNewWordQuestionView(@NonNull Context context) {
        super(context);
        initView();
    }

    public HWNewWordQuestionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    @Subscribe
    private void initView() {
        // The layout is inflated with no parent and then added as a child of this FrameLayout.
        View view = View.inflate(getContext(), R.layout.hw_question_newword, null);
        this.addView(view);
        questionContent = (QuestionTextView) view.findViewById(R.id.question_content);
        audioView = (MiniAudioView) view.findViewById(R.id.miniAudioView);
        detailView = (TextView) view.findViewById(R.id.word_detail);
        spellView = (TextView) view.findViewById(R.id.word_spell);
        contentView = (TextView) view.findViewById(R.id.word_content);
        scoreView = (TextView) view.findViewById(R.id.answer_score);

        // The handler reads questionInfo and answerText when the tap happens, so it reports
        // whatever the latest fillQuestion stored.
        detailView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(questionInfo, answerText);
            }
        });
    }

    private QuestionInfo questionInfo;
    private String answerText;

    @Override
    public void fillQuestion(View parentView, QuestionInfo info, String answerText) {
        this.answerText = answerText;
        questionInfo = info;
        // A new PreviewNewWordInfo is made on every call, so nothing carries over from the
        // previous word; both parseJson and copyFromQuestion run on it before it is shown.
        PreviewNewWordInfo wordInfo = new PreviewNewWordInfo();
        wordInfo.parseJson(info.question);
        wordInfo.copyFromQuestion(info);
        showWordInfo(wordInfo);
    }

    public void setOnItemClickListener(HWAdapterClickListener listener) {
        this.listener = listener;
    }

    private QuestionTextView questionContent;

    private MiniAudioView audioView;

    private void showWordInfo(PreviewNewWordInfo info) {
        wordInfo = info;
        contentView.setText(info.initial);
        // The colour and the label both come from the same questionIndex value, so the word and
        // its score label always agree.
        contentView.setTextColor(ScoreUtils.getScoreColor(info.questionIndex));
        scoreView.setText(ScoreUtils.getScoreLevelLabel(info.questionIndex));
        scoreView.setTextColor(ScoreUtils.getScoreColor(info.questionIndex));
        if (wordInfo.questionDetails != null) {
            // The spans are placed on the raw phonetic text at offsets found by searching the
            // converted string fine, so the two strings are expected to share character positions.
            SpannableString spannableString = new SpannableString(wordInfo.phonetic);
            String fine = VowelUtils.getInstance().convert(wordInfo.phonetic);
            // Each key is searched after the previous match, so a key that repeats colours each
            // copy with its own score.
            int from = 0;
            for (int i = 0; i < info.questionDetails.size(); i++) {
                KeyValuePair pair = info.questionDetails.get(i);
                String text = pair.getKey();
                // Each value is parsed as an int score, and a non-numeric value throws
                // NumberFormatException out of fillQuestion.
                int correctType = Integer.parseInt(pair.getValue());
                // For example, with fine "abab" and keys "ab" and "ab", the first match is at 0
                // and from becomes 2, so the second match is at 2. A key that is not found gets no
                // span and leaves from unchanged.
                int start = fine.indexOf(text, from);
                if (start >= 0) {
                    spannableString.setSpan(new ForegroundColorSpan(ScoreUtils.getScoreColor(correctType)),
                            start, start + text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    from = start + text.length();
                }
            }
            spellView.setText(spannableString);
        } else {
            // Without details, the phonetic text is shown with no colouring.
            spellView.setText(wordInfo.phonetic);
        }
        audioView.setData(info.questionTitle);
        // The audio URL is concatenated into the markup unchanged, between a paragraph-begin tag
        // and a paragraph-end tag.
        String newFormatAudio = "#{\"type\":\"para_begin\",\"style\":\"chinese_audio\",\"align\":\"left\",\"margin\":24}#" +
                "#{\"type\":\"audio\",\"src\":\"" + info.audioUrl + "\"}#" +
                "#{\"type\":\"para_end\"}#";
        questionContent.getPageBuilder(newFormatAudio).release();
    }

}
