/*
 * Shows one question of a spoken English exam: a picture and/or English text, an answer-time
 * countdown, and a recorded answer that is sent for evaluation through the inherited voice
 * sub-view logic. `setData` must run before recording starts, because `onReady`, `startCountdown`
 * and `startEvaluation` all read the stored `questionInfo`. The single `countdownTimer` is shared
 * by start, hide, stop, reset and detach paths, and each of them cancels it. Question type 40
 * (read-aloud) takes a separate path: it uses the helper's default evaluation service, builds its
 * own reference text, allows playing the original audio, and skips the base reset.
 */
package com.cyvorio.rc.commons.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chivox.cube.pattern.RefText;
import com.solsabex.framework.imageloader.base.ImageLoaderListener;
import com.solsabex.framework.imageloader.base.displayer.ImageDisplayer;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.EnVoiceQuestionInfo;
import com.cyvorio.rc.commons.services.voxeval.VoxEvalService;
import com.cyvorio.rc.commons.xutils.Utils;
import com.cyvorio.rc.commons.xutils.en.oral.OralEvalServiceHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 英语口语考试子题目视图
 */
public class EnglishOralExamSubView extends EnglishVoiceSubView {
    private ImageView picView;
    private View answerTimeLayout;
    private TextView answerTimeView;
    private View finishedView;

    private Timer countdownTimer;
    private int screenWidth;

    public EnglishOralExamSubView(Context context) {
        super(context);
    }

    public EnglishOralExamSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        picView = findViewById(R.id.iv_pic);
        answerTimeLayout = findViewById(R.id.layout_answer_time);
        answerTimeView = findViewById(R.id.tv_answer_time);
        finishedView = findViewById(R.id.iv_finished);
        // The context is cast to `Activity`, so this view must be inflated inside an Activity.
        screenWidth = UIUtils.getScreenWidth((Activity) context);
    }

    /**
     * 设置数据
     */
    @Override
    public void setData(EnVoiceQuestionInfo questionInfo) {
        // With a null question or null `examVoiceInfo`, nothing is reset, so the view keeps
        // showing whatever it showed before.
        if (questionInfo == null || questionInfo.examVoiceInfo == null) {
            return;
        }
        this.questionInfo = questionInfo;
        // 题型 40：跟读题
        if (questionInfo.questionType == 40) {
            voxService.setTimeout(2);
            // For read-aloud questions, `voxService` is replaced by the helper's default service,
            // and later evaluation calls go to that instance.
            voxService = OralEvalServiceHelper.getInstance().getDefaultEvalService((Activity) getContext());
        }

        voiceInfo = questionInfo.examVoiceInfo;
        isExit = false;
        pendingPlayback = false;

        // These resets let one view instance be reused for a new question without carrying over
        // playback, recording or trial state.
        playState = 0;
        updatePlayIcon(false);
        hideAnswerTime();

        // `INVISIBLE` rather than `GONE` keeps the button's space in the layout for other question
        // types.
        playOriginButton.setVisibility(
                questionInfo.questionType == 40 ? View.VISIBLE : View.INVISIBLE
        );
        voiceControlLayout.setVisibility(View.VISIBLE);
        recordingLayout.setVisibility(View.INVISIBLE);
        loadingAnim.setVisibility(View.GONE);
        recordButton.setEnabled(true);
        isTrialMode = false;


        int picWidth = screenWidth - UIUtils.dip2px(40);

        // The picture is kept at a 335:188 ratio with integer division; for example, a width of
        // 960 px gives 180480 / 335 = 538 px high.
        int picHeight = picWidth * 188 / 335;
        picView.getLayoutParams().width = picWidth;
        picView.getLayoutParams().height = picHeight;
        // 题型 37：有图片时只显示图片，否则显示文本
        if (questionInfo.questionType == 37) {
            if (TextUtils.isEmpty(questionInfo.examVoiceInfo.img)) {
                picView.setVisibility(View.GONE);
                englishContentText.setText(questionInfo.examVoiceInfo.englishText);
                englishContentText.setVisibility(View.VISIBLE);
            } else {
                picView.setVisibility(View.VISIBLE);
                englishContentText.setVisibility(View.GONE);
                // The URL is stored in the view's tag so that the reload listener can retry the
                // same image after a failed load.
                picView.setTag(questionInfo.examVoiceInfo.img);
                loadImage(questionInfo.examVoiceInfo.img, picView);
            }
        } else {
            englishContentText.setVisibility(View.VISIBLE);
            englishContentText.setText(questionInfo.examVoiceInfo.englishText);
            picView.setVisibility(View.VISIBLE);
            picView.setTag(questionInfo.examVoiceInfo.img);
            loadImage(questionInfo.examVoiceInfo.img, picView);
        }


        // A non-empty `subGroupName` is treated as "already answered": it shows the finished mark
        // and enables replay of the recording.
        finishedView.setVisibility(TextUtils.isEmpty(questionInfo.subGroupName) ? View.GONE : View.VISIBLE);
        playRecordButton.setEnabled(!TextUtils.isEmpty(questionInfo.subGroupName));
    }

    private void loadImage(String imgUrl, final ImageView imageView) {
        ImageFetcher.getInstance().loadImage(imgUrl, new ImageDisplayer(imageView.getContext(), imageView),
                R.drawable.hw_english_exam_load_placeholder, new ImageLoaderListener() {
                    @Override
                    public void onProgressUpdate(String url, View view, int loaded, int total) {
                    }

                    @Override
                    public void onLoadComplete(String url, Bitmap bitmap, Object object) {
                        // After a successful load, the view is disabled so taps do nothing. After
                        // a failed load, it shows the fail placeholder and becomes clickable to
                        // retry with the tagged URL.
                        if (bitmap != null) {
                            imageView.setEnabled(false);
                        } else {
                            imageView.setEnabled(true);
                            imageView.setImageResource(R.drawable.hw_english_exam_fail_placeholder);
                            imageView.setOnClickListener(reloadClickListener);
                        }
                    }

                });
    }

    private View.OnClickListener reloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadImage((String) v.getTag(), (ImageView) v);
        }
    };

    @Override
    public synchronized void onReady() {
        super.onReady();
        answerTimeLayout.setVisibility(View.VISIBLE);
        // The countdown starts only once the recorder reports it is ready, not when the question
        // is shown.
        startCountdown();
    }

    @Override
    protected void canProceed() {
        super.canProceed();
        // `hideAnswerTime` also cancels the timer, so proceeding stops any further ticks.
        hideAnswerTime();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelCountdown();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.GONE) {
            // When the window becomes `GONE`, playback or recording is interrupted and the
            // countdown is cleared, so nothing keeps running off-screen.
            interruptAndReset();
            hideAnswerTime();
        }
    }

    @Override
    protected void onStopRecording() {
        // The base implementation is not called. This override reports the state change with
        // `true` and stops the countdown.
        onRecordStateChanged(true);
        cancelCountdown();
    }

    @Override
    protected void resetRecordingViews() {
        super.resetRecordingViews();
        cancelCountdown();
    }

    private void startCountdown() {
        final int seconds = questionInfo.examVoiceInfo.answerTime;
        answerTimeView.setText("" + seconds);
        // Cancelling any previous timer first ensures that only one countdown ticks at a time.
        cancelCountdown();
        countdownTimer = new Timer();
        // The task fires at once and then every 1000 ms, and each tick posts its work to the UI
        // thread. With `answerTime` 3, the ticks show 3, 2, 1, 0, and the tick that shows 0 calls
        // `canProceed`, which hides the view and cancels the timer.
        countdownTimer.schedule(new TimerTask() {

            // The counter belongs to this task instance, so every new countdown starts again from
            // 0.
            int elapsedSeconds = 0;

            @Override
            public void run() {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        answerTimeView.setText("" + (seconds - elapsedSeconds));

                        if (elapsedSeconds == seconds) {
                            canProceed();
                        }

                        elapsedSeconds++;
                    }
                });
            }

        }, 0, 1000);
    }

    private void hideAnswerTime() {
        answerTimeLayout.setVisibility(View.GONE);
        cancelCountdown();
    }

    private void cancelCountdown() {
        // The null check and reset make cancelling safe to call repeatedly from any of the paths
        // that stop the countdown.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    @Override
    public void playOriginIfUnanswered() {
        // The original audio plays only for read-aloud questions and only while the view has not
        // been marked as exited.
        if (!isExit && questionInfo.questionType == 40) {
            playAudio(1, voiceInfo.audioUrl);
        }
    }

    @Override
    protected void startEvaluation(RefText refText, String rankId) {
        if (questionInfo.questionType == 40) {
            // The passed `refText` and `rankId` are ignored here; the reference text is built from
            // `englishReads` and the question id instead.
            RefText tmpRefText = Utils.buildRefText(questionInfo.examVoiceInfo.englishReads, questionInfo.questionId);
            // `answerTime` is in seconds and is converted to milliseconds as a long, so 30 becomes
            // 30000L, for both the record limit and `startRecord`.
            voxService.setRecordLimit(questionInfo.examVoiceInfo.answerTime * 1000l);
            voxService.setUserId(questionInfo.questionId);
            this.voxType = VoxEvalService.VoxType.en_strn_exam;
            voxService.startRecord(context, voxType, questionInfo.examVoiceInfo.answerTime * 1000l, tmpRefText,
                    recordListener);
        } else {
            super.startEvaluation(refText, rankId);
        }
    }

    @Override
    protected void resetEvaluation(final String rankId) {
        // Read-aloud questions skip the base evaluation reset entirely.
        if (questionInfo.questionType != 40) {
            super.resetEvaluation(rankId);
        }
    }

}
