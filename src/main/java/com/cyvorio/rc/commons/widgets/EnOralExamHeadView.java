/*
 * Header for a spoken-exam question that steps through four states: ready, analyzing, preparing to
 * answer and answering. setData stores the question and starts at ready for sub-question 1, or at
 * analyzing otherwise, which plays the guide audio. When that audio pauses or stops, the view
 * shows a countdown of readTime seconds, then plays a fixed prompt audio. When that prompt pauses,
 * the view returns to ready and tells the listener that answering may start. The status field, the
 * single timer and the audio helper tie these steps together, so setData must run before any
 * setStatus call, and release ends both the audio and the timer.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.EnVoiceQuestionInfo;
import com.cyvorio.rc.commons.services.engrole.EnAudioDownloadHelper;
import com.cyvorio.rc.commons.services.engrole.EnAudioPlayHelper;
import com.cyvorio.rc.commons.services.engrole.EnRoleAudioPlayHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class EnOralExamHeadView extends LinearLayout {
    private ImageView playGuideBtn;
    private TextView guideText;
    private LinearLayout analyzeTimeLayout;
    private TextView analyzeTimeText;
    /**
     * Current state, one of the STATUS_ constants. The audio callbacks read it to pick the next
     * state.
     */
    private int status;
    private final static int STATUS_READY = 0;
    private final static int STATUS_ANALYZING = 1;
    private final static int STATUS_PREPARE_TO_ANSWER = 2;
    private final static int STATUS_ANSWERING = 3;
    /**
     * Timer of the running countdown, or null. Replacing or clearing it is what makes ticks from
     * an older timer drop out in startCountdown.
     */
    private Timer timer;
    private int countdownSeconds;
    private EnVoiceQuestionInfo questionInfo;
    private EnAudioPlayHelper audioPlayHelper;
    private OnStatusChangeListener statusChangeListener;

    public EnOralExamHeadView(Context context) {
        this(context, null);
    }

    public EnOralExamHeadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // The helper is wired to the listener below, so its playback events drive the state
        // changes.
        audioPlayHelper = new EnAudioPlayHelper(getContext());
        audioPlayHelper.setStatusListener(audioPlayStatusListener);

        this.setOrientation(HORIZONTAL);
        inflate(getContext(), R.layout.question_en_oral_exam_header, this);
        playGuideBtn = (ImageView) findViewById(R.id.btn_play_guide);
        guideText = (TextView) findViewById(R.id.tv_guide);
        analyzeTimeLayout = (LinearLayout) findViewById(R.id.layout_analyze_time);
        analyzeTimeText = (TextView) findViewById(R.id.tv_analyze_time);

        // Fetches the fixed prompt audio that STATUS_ANSWERING plays, only when the download
        // helper reports it is not cached yet. No completion listener is passed.
        if(!EnAudioDownloadHelper.getInstance().isAudioCached("http://cdn.media-host.example/audio/a67e832f26494438bd8655d45928f5b2.mp3")) {
            List<String> urls = new ArrayList<>();
            urls.add("http://cdn.media-host.example/audio/a67e832f26494438bd8655d45928f5b2.mp3");
            EnAudioDownloadHelper.getInstance().downloadAudios(urls, null);
        }
    }

    public void setData(EnVoiceQuestionInfo resultInfo) {
        if(resultInfo == null || resultInfo.examVoiceInfo == null) {
            return;
        }
        // Stops any countdown left from the previous question, so its ticks cannot push this new
        // question into answering.
        if(null != timer) {
            timer.cancel();
            timer = null;
        }
        questionInfo = resultInfo;
        audioPlayHelper.setAudioUrl(questionInfo.examVoiceInfo.guideAudio);
        audioPlayHelper.bindImageView(playGuideBtn);
        guideText.setText(resultInfo.examVoiceInfo.guideText);
        // Only the first sub-question lets the user replay the guide and start answering at once.
        // Later sub-questions go straight to analyzing, which plays the guide audio.
        playGuideBtn.setEnabled(1 == questionInfo.subQuestionIndex);
        int status = STATUS_ANALYZING;
        boolean canStartAnswer = false;
        if(1 == questionInfo.subQuestionIndex) {
            status = STATUS_READY;
            canStartAnswer = true;
        }
        // Called without a null check, so the listener must be set before setData.
        statusChangeListener.onStatusChanged(canStartAnswer);
        setStatus(status);

        // Example: a readTime of 8 gives an eight-second countdown.
        countdownSeconds = resultInfo.examVoiceInfo.readTime;
        if(0 == countdownSeconds) {
            countdownSeconds = 5; //如果没获取到，默认给5秒
        }
    }

    private EnRoleAudioPlayHelper.CurrentAudioPlayStatusListener audioPlayStatusListener = new EnRoleAudioPlayHelper.CurrentAudioPlayStatusListener() {
        @Override
        public void onPreparing() {

        }

        @Override
        public void onPlaying() {

        }

        @Override
        public void onPaused() {
            // A pause of the guide audio during analyzing moves on to the countdown.
            if (STATUS_ANALYZING == status) {
                setStatus(STATUS_PREPARE_TO_ANSWER);
            } else if (STATUS_ANSWERING == status) {
                setStatus(STATUS_READY);
                audioPlayHelper.setAudioUrl(questionInfo.examVoiceInfo.guideAudio);
                statusChangeListener.onStatusChanged(true);
                playGuideBtn.setEnabled(true);
            }
        }

        @Override
        public void onStopped() {
            // A stop matters only while analyzing. In the other states it leaves the status
            // unchanged.
            if(STATUS_ANALYZING == status) {
                setStatus(STATUS_PREPARE_TO_ANSWER);
            }
        }
    };

    /**
     * Hides the countdown row first, so only PREPARE_TO_ANSWER shows it. Every case except
     * PREPARE_TO_ANSWER reads questionInfo, so setData must already have stored valid data.
     */
    public void setStatus(int status) {
        this.status = status;
        analyzeTimeLayout.setVisibility(GONE);
        switch (status) {
            case STATUS_READY:
                guideText.setText(questionInfo.examVoiceInfo.guideText);
                break;
            case STATUS_ANALYZING:
                // Plays the guide audio and tags the playback with the question id.
                audioPlayHelper.playUrl(questionInfo.examVoiceInfo.guideAudio);
                audioPlayHelper.setQuestionId(questionInfo.questionId);
                guideText.setText(questionInfo.examVoiceInfo.guideText);
                break;
            case STATUS_PREPARE_TO_ANSWER:
                analyzeTimeLayout.setVisibility(VISIBLE);
                guideText.setText("开始审题：倒计时");
                startCountdown();
                break;
            case STATUS_ANSWERING:
                // Plays the fixed prompt that initView fetches ahead of time.
                audioPlayHelper.playUrl("http://cdn.media-host.example/audio/a67e832f26494438bd8655d45928f5b2.mp3");
                audioPlayHelper.setQuestionId(questionInfo.questionId);
                guideText.setText("请开始答题");
                break;
        }
    }

    public void release() {
        if(audioPlayHelper != null) {
            // Marks the stop as requested before releasing the helper, then cancels the countdown
            // so no later tick changes the state.
            audioPlayHelper.setStopRequested(true);
            audioPlayHelper.release();
        }

        if(null != timer) {
            timer.cancel();
            timer = null;
        }
    }

    public void setPlayBtnEnable(boolean enable) {
        playGuideBtn.setEnabled(enable);
        if(!enable) {
            // Disabling also stops any playback and puts the button into the helper's preparing
            // look.
            audioPlayHelper.showPreparingState();
            audioPlayHelper.stopPlaying();
        }
    }

    private void startCountdown() {
        // Shows the full count at once. The first tick comes one second later.
        analyzeTimeText.setText(countdownSeconds + "");
        final Timer countdownTimer = new Timer();
        timer = countdownTimer;
        // Ticks run on the timer thread and are posted to the UI thread. Example with 5 seconds:
        // the label shows 5, then 4, 3, 2, 1, 0, and on the fifth tick the timer is cancelled and
        // the view enters STATUS_ANSWERING.
        timer.schedule(new TimerTask() {
            int times = 0;
            @Override
            public void run() {
                UiThreadHandler.postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A tick that was queued before setData or release replaced or cleared the
                        // field belongs to a stale timer and is dropped.
                        if(timer != countdownTimer) {
                            return;
                        }
                        times++;
                        analyzeTimeText.setText((countdownSeconds - times) + "");
                        if(times == countdownSeconds) {
                            countdownTimer.cancel();
                            setStatus(STATUS_ANSWERING);
                        }
                    }
                });
            }
        }, 1000, 1000);
    }

    /**
     * Receives whether the user may start answering. It is true on ready at sub-question 1 and
     * after the answer prompt pauses, and false when setData starts at analyzing.
     */
    public interface OnStatusChangeListener {
        void onStatusChanged(boolean canStartAnswer);
    }

    public void setOnStatusChangeListener(OnStatusChangeListener chageListener) {
        statusChangeListener = chageListener;
    }
}
