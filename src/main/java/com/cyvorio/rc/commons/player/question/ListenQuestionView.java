/*
 * Shows a listening question: bindQuestion hands the ListenQuestionInfo to a ListenView and writes
 * the position as "n" and "/total". When playback finishes, a question with a time limit schedules
 * an automatic call to the next listener after its duration, while one without a limit enables the
 * external next button. Playback errors are passed on to an optional PlayStatusListener, and
 * detaching drops that listener and cancels any pending automatic advance. setNextButton and
 * setNextClickListener must be called before playback ends.
 */
package com.cyvorio.rc.commons.player.question;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.widgets.ListenView;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ListenQuestionView extends RelativeLayout implements IQuestionView {
    ListenView listenView;
    TextView stateView;
    TextView progressView;
    private NextClickListener nextClickListener;
    private ListenQuestionInfo questionInfo;
    private TextView progressSizeView;
    private PlayStatusListener playStatusListener;
    private TextView nextButton;
    /**
     * Holds the most recently scheduled advance so that onDetachedFromWindow can remove it.
     */
    private Runnable autoNextRunnable;

    public ListenQuestionView(@NonNull Context context) {
        super(context);
        initView();
    }

    public ListenQuestionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @Override
    public View getView(Object o) {
        return bindQuestion((ListenQuestionInfo) o);
    }

    public void setPlayStatusListener(PlayStatusListener listener){
        playStatusListener = listener;
    }

    private void initView() {
        View view = View.inflate(getContext(), R.layout.layout_listen_question_view, this);
        listenView = (ListenView) view.findViewById(R.id.listen_v);
        stateView = (TextView) view.findViewById(R.id.tv_listen_state);
        progressView = (TextView) view.findViewById(R.id.tv_listen_progress);
        progressSizeView = (TextView) view.findViewById(R.id.tv_listen_progress_size);
        listenView.setStatusListener(new ListenView.PlayStatusListener() {
            @Override
            public void onPlayFinished() {
                // duration is in seconds, so a value of 5 posts the advance 5000 ms later on the
                // UI thread.
                if(hasTimeLimit()){
                    UiThreadHandler.postDelayed(autoNextRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Cancelled when the view is detached; it needs the next listener to
                            // be set.
                            nextClickListener.onNextClick();
                        }
                    }, questionInfo.duration * 1000);
                } else {
                    // Requires setNextButton to have been called. Without a time limit, the user
                    // must press this button to move on.
                    nextButton.setEnabled(true);
                }
            }

            @Override
            public void onPlayError() {
                // Only errors reach the optional listener here; a normal finish is handled above.
                if(playStatusListener != null){
                    playStatusListener.onPlayEnded();
                }
            }
        });
    }

    @Override
    public void addKeyBoard(View keyBoard) {

    }

    public void updateListenView() {
        // Re-sends the currently bound question to the ListenView.
        listenView.setData(questionInfo);
    }

    private boolean hasTimeLimit(){
        // A duration of -1 means no limit; any other value, including 0, counts as a limit.
        return questionInfo.duration != -1;
    }

    @Override
    public String getAnswer() {
        return null;
    }

    @Override
    public CYSinglePageView.Builder getBuilder() {
        return null;
    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    @Override
    public boolean isInnerKeyBoard() {
        return false;
    }

    @Override
    public boolean isRight() {
        return false;
    }

    @Override
    public boolean next() {
        return false;
    }

    @Override
    public void onKeyDown(String s, boolean b) {

    }

    @Override
    public void release() {

    }

    @Override
    public void setAnswer(String s) {

    }

    public ListenQuestionView setNextButton(TextView nextButton) {
        this.nextButton = nextButton;
        return this;
    }

    @Override
    public void setIndexChangeListener(IndexChangeListener listener) {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(playStatusListener != null){
            playStatusListener = null;
        }
        // A pending timed advance must not move on from a page that has gone.
        UiThreadHandler.getHandler().removeCallbacks(autoNextRunnable);
    }

    /**
     * 题目绑定
     */
    public View bindQuestion(ListenQuestionInfo info) {
        questionInfo = info;
        listenView.setData(info);
        // index is zero-based, so index 4 with total 10 shows "5" and "/10".
        progressView.setText(String.valueOf(info.index + 1));
        progressSizeView.setText("/"+info.total);
        return this;
    }

    @Override
    public void setNextClickListener(NextClickListener listener) {
        nextClickListener = listener;
    }

    public static class ListenQuestionInfo implements Serializable {
        public String audioUrl;
        public String content;
        public int total;
        public int index;
        public int maxPlays;
        public int duration;

        /**
         * Fills only audioUrl and content, and optString gives an empty string for a missing key.
         * total, index, maxPlays and duration are not touched here. Malformed JSON is logged and
         * leaves every field unchanged.
         */
        public void parseInfo(String json){
            try {
                JSONObject jsonObject = new JSONObject(json);
                audioUrl = jsonObject.optString("audio");
                content = jsonObject.optString("content");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 播放状态监听接口
     */
    public interface PlayStatusListener{
        void onPlayEnded();
    }
}
