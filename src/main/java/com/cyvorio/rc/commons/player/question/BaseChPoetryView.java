/*
 * Base poetry question view: it parses a poetry item's JSON content into an OnlinePoetryInfo and
 * gives neutral answers to the question-view contract, with no answer text, every answer counted
 * right, zero score and no next step. getView casts its argument to ChPoetryInfo and passes it
 * through bindInfo to setPoetryInfo, which returns null here, so getView yields no view unless an
 * override supplies one. Each time the window becomes visible, the graded background audio service
 * is stopped after a short delay.
 */
package com.cyvorio.rc.commons.player.question;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.bean.OnlinePoetryInfo;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;
import com.cyvorio.rc.commons.services.AudioServiceGraded;

public class BaseChPoetryView extends RelativeLayout implements IQuestionView {

    /**
     * Plain data holder handed to getView. Only content is read in this class, as the JSON passed
     * to OnlinePoetryInfo.parseJson; no other field is read here.
     */
    public static class ChPoetryInfo {
        public String jsonData;
        public String verseText;
        public String verseAudio;
        public String sentenceId;
        public int sentenceIndex;
        public int questionType;
        public int overallScore;
        public String resultText;
        public String colorNote;
        public String appraise;

        public String title;
        public String content;
        public int type;
        public int level;
        public int grade;
        public String imageUrl;
        public String author;
        public String audioUrl;
        public String dynasty;
        public int sort;
        public String annotation;
        public String translation;
    }

    public CYSinglePageView.Builder builder;
    public Activity activity;
    /**
     * Changed only through setIsInit and read by isInitialized; nothing else in this class sets
     * it.
     */
    public boolean isInit;
    public boolean isRevise = false;
    public IQuestionView.IndexChangeListener indexChangeListener;
    public CoreTextBlockBuilder.ParagraphStyle paragraphStyle;
    public View titleView;
    public OnlinePoetryInfo poetryInfo;

    public BaseChPoetryView(Context context, CoreTextBlockBuilder.ParagraphStyle paragraphStyle) {
        super(context);
        // The context is cast to Activity, so a non-Activity context throws a ClassCastException
        // here. The activity is kept for the audio service lookup in onWindowVisibilityChanged.
        this.activity = (Activity) context;
        this.paragraphStyle = paragraphStyle;
    }

    public boolean isInitialized() {
        return isInit;
    }

    public void setIsInit(boolean isInit) {
        this.isInit = isInit;
    }

    public void setIsRevise(boolean revise) {
        isRevise = revise;
    }

    @Override
    public View getView(Object data) {
        ChPoetryInfo info = (ChPoetryInfo) data;
        return bindInfo(info);
    }

    @Override
    public void setNextClickListener(IQuestionView.NextClickListener listener) {
    }

    @Override
    public boolean next() {
        return false;
    }

    /**
     * Poetry items are not graded by this view: isRight is always true, getCorrectScore is 0 and
     * getAnswer is an empty string.
     */
    @Override
    public boolean isRight() {
        return true;
    }

    @Override
    public boolean isInnerKeyBoard() {
        return false;
    }

    @Override
    public String getAnswer() {
        return "";
    }

    @Override
    public void setAnswer(String answer) {
    }

    @Override
    public CYSinglePageView.Builder getBuilder() {
        return builder;
    }

    @Override
    public void addKeyBoard(View keyBoard) {
    }

    /**
     * With non-null data, poetryInfo is replaced by a fresh parse of data.content. With null data,
     * the previous poetryInfo is kept. Either way the result is null.
     */
    public View setPoetryInfo(ChPoetryInfo data) {
        if (data != null) {
            poetryInfo = new OnlinePoetryInfo();
            poetryInfo.parseJson(data.content);
        }
        return null;
    }

    public View bindInfo(ChPoetryInfo data) {
        return setPoetryInfo(data);
    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    @Override
    public void release() {

    }

    @Override
    public void setIndexChangeListener(IQuestionView.IndexChangeListener listener) {
        indexChangeListener = listener;
    }

    @Override
    public void onKeyDown(String keyPressed, boolean isKeyDel) {
    }

    public BaseChPoetryView setTitleView(TextView titleView) {
        this.titleView = titleView;
        return this;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            // The stop is posted to the UI thread 100 ms later rather than run at once. The
            // service is looked up again inside the runnable on every visible transition, by its
            // service key on the activity.
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AudioServiceGraded audioService =
                            (AudioServiceGraded) activity.getSystemService(
                                    "srv_bg_audio_graded");
                    audioService.stopAudio();
                }
            }, 100);
        }
    }
}
