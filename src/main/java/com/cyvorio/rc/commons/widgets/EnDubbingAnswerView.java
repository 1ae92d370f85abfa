/*
 * A dubbing answer row built on the role-read answer view: it shows the line's position, and once
 * recording is ready it runs a countdown and a circular progress ring sized to the question's
 * segment (endTime minus startTime), stopping the recording when time runs out. Play, record,
 * readiness and finished results go to an OnClickCallBack set through setOnClickCallBack, with
 * currentIndex telling the host which line is meant. hideTimer cancels the countdown and hides its
 * views, and is used on stop, reset and question refresh.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.EnVoiceQuestionInfo;
import com.cyvorio.rc.commons.services.voxeval.VoxResult;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 英语配音作答视图
 * 
 */
public class EnDubbingAnswerView extends EnglishRoleReadAnswerView {

    /**
     * Host callbacks; isResourceReady gates both playing the original and recording.
     */
    public interface OnClickCallBack {
        void onPlayOrigin();

        void onStartRecording(int currentIndex);

        /**
         * 当录音准备完毕时回调
         */
        void onRecordReady();
        
        void onRecordFinished(int currentIndex);

        boolean isResourceReady();
    }

    private int currentIndex;
    private TextView answerSecondView, timeView, indexView;
    private View timeLayout;

    private Timer timer;
    private CircleProgressBar progressBar;
    OnClickCallBack callBack;

    public EnDubbingAnswerView(Context context) {
        super(context);
    }

    public EnDubbingAnswerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Views are looked up here, so setIndex, the timer and the icon setters need inflation
     * finished. The record playback button starts disabled and the ring is drawn white on a
     * transparent background.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        timeLayout = findViewById(R.id.layout_answer_time);
        timeView = (TextView) findViewById(R.id.tv_answer_time);
        answerSecondView = (TextView) findViewById(R.id.tv_answer_sceond);
        indexView = (TextView) findViewById(R.id.tv_number_index);
        RelativeLayout voiceContainer = (RelativeLayout) findViewById(R.id.layout_voice_container);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) voiceContainer.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        playRecordBtn.setEnabled(false);

        progressBar = (CircleProgressBar) findViewById(R.id.btn_record_progress);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgressBgColor(0x00000000);
        progressBar.setProgressColor(0xffffffff);
        progressBar.setProgressWidth(UIUtils.dip2px(3));
    }

    public void setIndex(int index, int total) {
        currentIndex = index;
        // Shown 1-based with the current number coloured, e.g. index 0 of 5 reads "1/5".
        Spanned title = Html.fromHtml("<font color='#4faaff'>" + (index + 1) + "</font>/" + total);
        indexView.setText(title);
    }

    private void startTimer() {
        // Ticks every 100 are posted to the UI thread, so elapsed only changes there. The label
        // shows the remainder divided by 1000 to one decimal: for a duration of 2500 it starts at
        // 2.5, the ring reaches 100 after 25 ticks, and the next tick stops recording.
        final long duration = questionInfo.endTime - questionInfo.startTime;
        timeView.setText(String.format("%.1f", (float) duration / 1000));
        timer = new Timer();
        timer.schedule(new TimerTask() {
            int elapsed = 0;

            @Override
            public void run() {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The check runs before elapsed advances, so stopRecord fires on the tick
                        // after the full duration, and returns before the progress line so a zero
                        // duration never divides.
                        if (elapsed >= duration) {
                            onStopClicked();
                            return;
                        }
                        timeView.setText(String.format("%.1f", (float) (duration - elapsed) / 1000));
                        elapsed += 100;
                        progressBar.setProgress((int) (100 * elapsed / duration));
                    }
                });

            }
        }, 0, 100);
    }

    /**
     * Nulling the timer lets repeat calls and onDetachedFromWindow skip the cancel.
     */
    private void hideTimer() {
        timeLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void setUserData(EnVoiceQuestionInfo VoiceQuestionInfo) {
        nickname.setVisibility(View.GONE);
        headPhoto.setVisibility(View.GONE);
    }

    @Override
    public synchronized void onReady() {
        // The record limit is set to the segment length before the base onReady runs, so recording
        // and countdown share one length; a callback must already be set.
        long duration = questionInfo.endTime - questionInfo.startTime;
        voxService.setRecordLimit(duration);
        super.onReady();
        timeLayout.setVisibility(View.VISIBLE);
        startTimer();
        callBack.onRecordReady();
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStopClicked() {
        super.onStopClicked();
        hideTimer();
    }

    /**
     * Cancels the countdown so no tick posts onStopClicked after the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void onRetry() {
        playOrigin();
    }

    @Override
    protected void playOrigin() {
        // Without a callback or ready resources only a toast is shown. Play state 4, which the
        // base listener routes to onPlayPaused, makes a tap stop playback instead.
        if (null == callBack || !callBack.isResourceReady()) {
            ToastUtils.showShortToast(getContext(), "配音文件不在了哟，请退出后再作答吧～");
            return;
        }
        if (4 == playState) {
            stopPlayback();
        } else {
            callBack.onPlayOrigin();
            setRecordIcon(false);
        }
    }

    @Override
    protected void playRecord() {
        if (4 == playState) {
            stopPlayback();
        } else {
            callBack.onStartRecording(currentIndex);
        }
    }

    @Override
    protected boolean checkRecordPreconditions(Context context) {
        // The resource check runs first, so a missing resource never triggers the network toast or
        // a permission request.
        if (null == callBack || !callBack.isResourceReady()) {
            ToastUtils.showShortToast(getContext(), "配音文件不在了哟，请退出后再作答吧～");
            return false;
        }
        return super.checkRecordPreconditions(context);
    }

    /**
     * true swaps in the origin animation and starts it if idle; false stops it and restores the
     * static selector, only once an animation exists.
     */
    public void setPlayIcon(boolean noncapable) {
        if (noncapable) {
            playOriginBtn.setImageDrawable(originPlayAnim);
            if (!originPlayAnim.isRunning()) {
                originPlayAnim.start();
            }
        } else {
            if (originPlayAnim != null) {
                if (originPlayAnim.isRunning()) {
                    originPlayAnim.stop();
                }
                playOriginBtn.setImageResource(R.drawable.selector_english_voice_play_origin);
            }
        }
    }

    public void setRecordIcon(boolean noncapable) {
        if (noncapable) {
            playRecordBtn.setVisibility(View.GONE);
            playRecordAnim.setScale(.5f);
            playRecordAnim.setVisibility(View.VISIBLE);
        } else {
            playRecordBtn.setImageResource(R.drawable.selector_english_voice_play_record);
            playRecordBtn.setVisibility(View.VISIBLE);
            playRecordAnim.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResultReceived(VoxResult result) {
        super.onResultReceived(result);
        // Reports the finished line by its index; a callback must be set by now.
        callBack.onRecordFinished(currentIndex);
    }

    public void setOnClickCallBack(OnClickCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Puts the row back to its idle state when another line is selected: record controls shown,
     * countdown cancelled, timer and progress ring hidden.
     */
    public void reset() {
        resetRecordLayout();
        hideTimer();
    }

    public void hideAnswerSecond() {
        answerSecondView.setVisibility(View.GONE);
    }

    @Override
    protected void refreshQuestion() {
        super.refreshQuestion();
        resetRecordLayout();
        hideTimer();
    }
}
