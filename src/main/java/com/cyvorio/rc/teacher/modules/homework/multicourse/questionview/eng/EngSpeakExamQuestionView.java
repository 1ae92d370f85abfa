/*
 * Renders the prompt of a spoken English exam question as text, an image or audio, chosen by its
 * numeric type, and can afterwards highlight the expected answer inside the text. There are three
 * entry points: setData takes an exam question object, setExamData takes a homework question, and
 * bindExamData takes a raw type and content string. setExamData and bindExamData share
 * renderByType, while setData goes through bindQuestion, which has the same branches. The text,
 * image and audio parts are pulled out of the content string by OnlineMultiHomeworkDetailInfo
 * helpers. showAnswer and showAnswerText only restyle contentText, so they belong after a render
 * has filled it.
 */
package com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.eng;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.EnglishExamDetailQuestionList;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkDetail;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.homework.preview.widgets.WordPlayView;
import com.cyvorio.rc.teacher.modules.utils.Utils;

public class EngSpeakExamQuestionView extends LinearLayout {

    private FrameLayout audioLayout;
    private TextView contentText;
    private ImageView contentImage;
    /**
     * The player behind the audio area, which becomes visible only for types 38 and 40.
     */
    private WordPlayView wordPlayView;

    public EngSpeakExamQuestionView(Context context) {
        this(context, null);
    }

    public EngSpeakExamQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        inflate(getContext(), R.layout.view_eng_speak_exam, this);
        // These lookups must follow inflate, because the child views exist only once inflate has
        // added them to this view.
        audioLayout = (FrameLayout) findViewById(R.id.fl_audio);
        contentText = (TextView) findViewById(R.id.tv_content);
        contentImage = (ImageView) findViewById(R.id.iv_content);
        wordPlayView = (WordPlayView)findViewById(R.id.wordPlayView);
    }

    public void setData(EnglishExamDetailQuestionList.EnglishExamQuestion question) {
        if (question == null) {
            return;
        }
        bindQuestion(question);
    }

    /**
     * 绑定练习题/测试题数据
     */
    private void bindQuestion(EnglishExamDetailQuestionList.EnglishExamQuestion question) {
        // Every bind starts by hiding all three content views so nothing from an earlier bind
        // stays visible; each case then reveals only what it needs. A type outside 37 to 40
        // therefore ends with all three hidden and the click listener untouched.
        audioLayout.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(audioLayout, GONE);
        contentText.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(contentText, GONE);
        contentImage.setVisibility(GONE);
        switch (question.type) {
            // Type 37 shows the image part if the content has one and the English text otherwise,
            // never both, and then makes the view non-clickable.
            case 37:
                String imageUrl = OnlineMultiHomeworkDetailInfo.getImg(question.content);
                if (!TextUtils.isEmpty(imageUrl)) {
                    contentImage.setVisibility(VISIBLE);
                    ImageFetcher.getInstance().loadImage(imageUrl, contentImage, R.drawable.bg_default_eng_speak);
                } else {
                    contentText.setVisibility(VISIBLE);
                    VdsAgent.onSetViewVisibility(contentText, VISIBLE);
                    contentText.setText(OnlineMultiHomeworkDetailInfo.getEnglishText(question.content));
                }
                // Clears any play-on-click listener that an earlier audio bind installed on this
                // view.
                disableClick();
                break;
            case 38:
                audioLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(audioLayout, View.VISIBLE);
                // The current millisecond time is appended as a query string, so each bind hands
                // the player a different URL.
                wordPlayView.setAudioUrl(OnlineMultiHomeworkDetailInfo.getEnglishAudio(question.content) + "?" + System.currentTimeMillis());

                // Tapping anywhere on this view plays the audio, because the click is forwarded to
                // wordPlayView.
                setOnClickListener(new OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        wordPlayView.performClick();
                    }
                });

                contentText.setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(contentText, VISIBLE);
                contentText.setText(OnlineMultiHomeworkDetailInfo.getEnglishText(question.content));
                break;
            // Type 39 is text only and not clickable.
            case 39:
                disableClick();
                contentText.setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(contentText, VISIBLE);
                contentText.setText(OnlineMultiHomeworkDetailInfo.getEnglishText(question.content));
                break;
            // Type 40 shows audio, text and image together. Unlike type 37, it does not check
            // whether the image URL is empty before loading, and the default drawable serves as
            // the placeholder.
            case 40:
                audioLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(audioLayout, View.VISIBLE);
                contentText.setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(contentText, VISIBLE);
                contentImage.setVisibility(VISIBLE);
                wordPlayView.setAudioUrl(OnlineMultiHomeworkDetailInfo.getEnglishAudio(question.content) + "?" + System.currentTimeMillis());

                setOnClickListener(new OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        wordPlayView.performClick();
                    }
                });

                contentText.setText(OnlineMultiHomeworkDetailInfo.getEnglishText(question.content));
                ImageFetcher.getInstance().loadImage(OnlineMultiHomeworkDetailInfo.getImg(question.content), contentImage, R.drawable.bg_default_eng_speak);
                break;
        }
    }

    /**
     * Removes the listener and then marks the view non-clickable. Passing a null listener alone
     * would not undo the clickable flag that an earlier setOnClickListener turned on.
     */
    public void disableClick() {
        this.setOnClickListener(null);
        this.setClickable(false);
    }

    /**
     * 查看答案的时候高亮显示关键答案
     */
    public void showAnswer(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo answer) {
        if (answer == null) {
            return;
        }
        // Only types 37, 38 and 39 are highlighted; type 40 and any other type keep the text as it
        // was rendered.
        if (answer.type != 37 && answer.type != 38 && answer.type != 39) {
            return;
        }
        // The text to highlight comes from getEnglishRead on the answer's content, whereas
        // rendering displayed getEnglishText.
        String originContentText = OnlineMultiHomeworkDetailInfo.getEnglishRead(answer.content);
        String answerText = answer.answer;

        // If either the reading text or the answer is empty, contentText is left unchanged.
        if (TextUtils.isEmpty(originContentText) || TextUtils.isEmpty(answerText)) {
            return;
        }
        Utils.setHighlightedText(contentText, originContentText, answerText);
    }
    
    
    /**
     * 在内容文字中高亮显示关键答案
     * @param type 题型
     * @param answerContent 题目内容
     * @param keyAnswer 关键答案
     */
    public void  showAnswerText(int type ,String answerContent ,String keyAnswer) {

        // Only type 40 is skipped here. Unlike showAnswer, every other type goes on to
        // highlighting, including types outside 37 to 39.
        if(type == 40 ){
            return ;
        }
        // Uses the same getEnglishText source as rendering, so the highlighted string matches the
        // text already shown.
        String originContentText = OnlineMultiHomeworkDetailInfo.getEnglishText(answerContent);
        Utils.setHighlightedText(contentText, originContentText, keyAnswer);
        
    }

    public void setExamData(OnlineHomeworkDetail.Question question) {
        if (question == null) {
            return;
        }
        renderByType(question.type, question.content);
    }
    
    
    public void bindExamData(int type, String content) {
        // Returns on null or empty content, which leaves the previous rendering in place.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        renderByType(type, content);
    }

    /**
     * Mirrors bindQuestion but takes type and content directly. A change to one set of branches
     * needs the same change in the other, or the entry points will render differently.
     */
    private void renderByType(int type, String content) {
        audioLayout.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(audioLayout, GONE);
        contentText.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(contentText, GONE);
        contentImage.setVisibility(GONE);
        switch (type) {
            case 37:
                String imageUrl = OnlineMultiHomeworkDetailInfo.getImg(content);
                if (!TextUtils.isEmpty(imageUrl)) {
                    contentImage.setVisibility(VISIBLE);
                    ImageFetcher.getInstance().loadImage(imageUrl, contentImage, R.drawable.bg_default_eng_speak);
                } else {
                    contentText.setVisibility(VISIBLE);
                    VdsAgent.onSetViewVisibility(contentText, VISIBLE);
                    contentText.setText(OnlineMultiHomeworkDetailInfo.getEnglishText(content));
                }
                disableClick();
                break;
            case 38:
                audioLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(audioLayout, View.VISIBLE);
                wordPlayView.setAudioUrl(OnlineMultiHomeworkDetailInfo.getEnglishAudio(content) + "?" + System.currentTimeMillis());

                setOnClickListener(new OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        wordPlayView.performClick();
                    }
                });

                contentText.setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(contentText, VISIBLE);
                contentText.setText(OnlineMultiHomeworkDetailInfo.getEnglishText(content));
                break;
            case 39:
                disableClick();
                contentText.setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(contentText, VISIBLE);
                contentText.setText(OnlineMultiHomeworkDetailInfo.getEnglishText(content));
                break;
            case 40:
                audioLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(audioLayout, View.VISIBLE);
                contentText.setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(contentText, VISIBLE);
                contentImage.setVisibility(VISIBLE);
                wordPlayView.setAudioUrl(OnlineMultiHomeworkDetailInfo.getEnglishAudio(content) + "?" + System.currentTimeMillis());

                setOnClickListener(new OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        wordPlayView.performClick();
                    }
                });

                contentText.setText(OnlineMultiHomeworkDetailInfo.getEnglishText(content));
                ImageFetcher.getInstance().loadImage(OnlineMultiHomeworkDetailInfo.getImg(content), contentImage, R.drawable.bg_default_eng_speak);
                break;
        }
    }

}
