/*
 * Runs one answering session for a list of native questions on top of PlayChNativeFragment,
 * covering homework, exams, wrong-question practice, timed matches and listen sessions, with the
 * mode read from the fragment arguments. On start it reloads stored answers through the restore
 * service into the answer maps, picks the index to resume from and starts the questions there. A
 * tick timer counts up or down depending on the mode. Each recorded answer updates the progress
 * widgets, may play a sound and show a result popup, and is written to the restore record, which a
 * background HandlerThread saves. Submission builds a JSON body in buildSubmitJson and posts it in
 * onProcess to an endpoint chosen by mode. onGet and onFail handle the reply and clear the restore
 * record on success or on a set of server codes.
 */
package com.cyvorio.chmodule.playnative.homework;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.security.MD5Util;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.solsabex.framework.utils.VersionUtils;
import com.cyvorio.chmodule.R;
import com.cyvorio.chmodule.dialog.NewChCommonDialog;
import com.cyvorio.chmodule.playnative.base.PlayChNativeFragment;
import com.cyvorio.chmodule.playnative.base.bean.ExamTimeInfo;
import com.cyvorio.chmodule.playnative.dialog.PlayHWHolidayHintDialog;
import com.cyvorio.chmodule.playnative.guide.SelectedWordQuestionGuideFragment;
import com.cyvorio.chmodule.playnative.homework.dictation.ListenPrepareFragment;
import com.cyvorio.chmodule.playnative.punch.PlayPunchHWFragment;
import com.cyvorio.chmodule.playnative.question.ListenTextQuestionView;
import com.cyvorio.chmodule.utils.ChActionUtils;
import com.cyvorio.chmodule.utils.ChConstUtils;
import com.cyvorio.chmodule.utils.ChDialogUtils;
import com.cyvorio.chmodule.utils.ChOnlineServices;
import com.cyvorio.chmodule.widgets.TimerCountDownView;
import com.cyvorio.rc.commons.bean.ExamResultInfo;
import com.cyvorio.rc.commons.bean.OnlineQuestionInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.bean.RestoreAnswerInfo;
import com.cyvorio.rc.commons.bean.RestoreHomeworkInfo;
import com.cyvorio.rc.commons.bean.ThroughResultInfo;
import com.cyvorio.rc.commons.dialog.NewCommonDialog;
import com.cyvorio.rc.commons.player.question.IdiomQuestionView;
import com.cyvorio.rc.commons.player.question.ListenQuestionView;
import com.cyvorio.rc.commons.player.question.SudokuQuestionView;
import com.cyvorio.rc.commons.services.integral.IntegralService;
import com.cyvorio.rc.commons.services.restore.QuestionRestoreService;
import com.cyvorio.rc.commons.services.voxeval.VoxEvalService;
import com.cyvorio.rc.commons.widgets.DraftPaperView;
import com.cyvorio.rc.commons.widgets.ScoreInfoBar;
import com.cyvorio.rc.commons.widgets.ScoreProgressBar;
import com.cyvorio.rc.commons.xutils.ActionUtils;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.CommonDialog;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.DateUtil;
import com.cyvorio.rc.commons.xutils.FrameDialog;
import com.cyvorio.rc.commons.xutils.ScoreUtils;
import com.cyvorio.rc.commons.xutils.UMengUtils;
import com.cyvorio.rc.commons.xutils.Utils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayChHWFragment extends PlayChNativeFragment {

    @AttachViewStrId("tv_play_title")
    public TextView titleText;

    @AttachViewStrId("ll_play_timer")
    public LinearLayout timerLayout;

    @AttachViewStrId("tcdv")
    public TimerCountDownView countDownView;

    @AttachViewStrId("ll_last_time")
    public LinearLayout lastTimeLayout;

    @AttachViewStrId("tv_play_homework_progress")
    public TextView progressText;

    @AttachViewStrId("rl_play_homework_progress")
    public RelativeLayout progressLayout;

    @AttachViewStrId("spb_play_homework_progress")
    public ScoreProgressBar progressBar;

    @AttachViewStrId("sib_play_homework_progress")
    public ScoreInfoBar progressInfoBar;

    @AttachViewStrId("ib_play_homework_back")
    public View backButton;

    @AttachViewStrId("tv_play_homework_level")
    public TextView levelText;

    @AttachViewStrId("rl_play_homework_result")
    public View resultLayout;

    @AttachViewStrId("id_result_bg")
    public LinearLayout resultBg;

    @AttachViewStrId("iv_play_homework_right")
    public ImageView rightImage;

    @AttachViewStrId("id_watch_video")
    public View watchVideoButton;

    @AttachViewStrId("id_watch_video_tip")
    public View watchVideoTip;

    @AttachViewStrId("tv_play_homework_draft")
    public View draftButton;

    @AttachViewStrId("tv_play_homework_cost_time")
    public TextView costTimeView;

    @AttachViewStrId("dpv_play_homework")
    public DraftPaperView draftPaper;

    @AttachViewStrId("tv_play_homework_draft_clear")
    public TextView draftClearButton;

    @AttachViewStrId("iv_play_homework_draft_close")
    public View draftCloseButton;

    @AttachViewStrId("tv_play_homework_integral")
    public TextView integralText;
    @AttachViewStrId("tv_play_homework_integral_text")
    public TextView integralLabel;

    @AttachViewStrId("iv_play_homework_wrong")
    public View wrongIcon;

    @AttachViewStrId("rl_play_homework_right")
    public View rightLayout;

    @AttachViewStrId("tv_play_homework_wrong_level")
    public TextView wrongLevelText;


    /**
     * Question set passed in the arguments. Its questions list drives every index used here. It is
     * trimmed by removeUnselectedQuestions, rebuilt after a personalised selection, and the same
     * list object is assigned to restoreInfo.questionList.
     */
    protected OnlineQuestionInfo homeworkInfo;

    /**
     * Read only by isNormalHomework, where 0 is required for a normal session.
     */
    private int questionMode;
    /**
     * Only changes the quit dialog text, when it is 1 and ssMatchType is 1 or 2.
     */
    private int rematchFlag;
    /**
     * Defaults to -1 and is forced to 3 for question type "44" once setup is done. When it is 2 in
     * a match, restoreAnswers leaves the last stored answer out of the progress bar and the resume
     * index.
     */
    private int ssMatchType;
    /**
     * Sent as levelNo in the submit body only for contest ("1004") and level ("1007") types.
     */
    private int levelNo;
    /**
     * Stays 0 unless restoreAnswers finds stored answers.
     */
    private long timeOffset;

    /**
     * Value 1, together with summerHolidayFlag, makes restoreAnswers resume one question before
     * the last stored answer.
     */
    private int summerHolidayType;

    private int homeworkType;

    /**
     * Obtained in onViewCreatedImpl; its replay is stopped on finish and when the view is
     * destroyed.
     */
    private VoxEvalService voxEvalService;

    /**
     * Replaced each time showAudioDownloadError runs, after any visible instance is dismissed.
     */
    private NewCommonDialog audioErrorDialog;

    /**
     * Created anew by showSubmitFailDialog and dismissed in onFinishStateChanged.
     */
    private CommonDialog submitFailDialog;

    /**
     * Quit confirmation built by showQuitDialog; a visible one is dismissed before a new one is
     * made.
     */
    private NewChCommonDialog giveUpDialog;

    private NewChCommonDialog confirmDialog;

    private NewChCommonDialog tipDialog;

    /**
     * Early-submit confirmation from onNextStateChanged, also dismissed when the session finishes.
     */
    private NewChCommonDialog earlySubmitDialog;

    /**
     * Looked up by service name in onViewCreatedImpl, so it is null before that point.
     */
    protected QuestionRestoreService restoreService;

    /**
     * Persisted progress for this homework and user. It stays null in wrong-question mode because
     * restoreAnswers returns early, and then saveAnswerRecord, isAnswerCorrect and the restore
     * fallbacks in the JSON builders do nothing.
     */
    protected RestoreHomeworkInfo restoreInfo;

    /**
     * Cost time in milliseconds carried over from the stored record. It is added to getElapsedTime
     * so the timer and the saved costTime continue across sessions.
     */
    protected long restoredCostTime;

    /**
     * Preference key for the match guide pages; it is set to 1 once those pages are shown.
     */
    private final String matchGuideKey = "type_match_gduide";

    /**
     * Preference key for the reading guide page; it is set to 1 once shown.
     */
    private final String readingGuideKey = "type_math_reading_guide";

    //是否已显示过假期提示
    private boolean holidayHintShown = false;

    /**
     * Used only by the quit dialog: with ssMatchType -1 and a value other than 1 it shows the
     * progress-kept text.
     */
    private int subjectType;

    /**
     * Bound to the HandlerThread started in onViewCreatedImpl. It runs restore saves and clears
     * off the UI thread, and its looper is quit in onDestroyViewImpl.
     */
    private Handler workHandler = null;

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        if (getArguments() != null) {
            homeworkId = getArguments().getString("bundle_args_homeworkId");
            subjectType = getArguments().getInt("bundle_args_subject_type");
            questionMode = getArguments().getInt("bundle_args_question_mode", 0);
            rematchFlag = getArguments().getInt("bundle_args_homework_rematch", 0);
            ssMatchType = getArguments().getInt("bundle_args_homework_ssmatch_type", -1);
            summerHolidayType = getArguments().getInt("bundle_args_summer_holiday_type", -1);
            homeworkInfo = (OnlineQuestionInfo) getArguments().getSerializable("bundle_args_question_info");
            levelNo = getArguments().getInt("bundle_args_level_no");
            homeworkType = getArguments().getInt("bundle_args_homework_type", -1);
            if (homeworkInfo != null) {
                // homeworkInfo must be assigned first, because removeUnselectedQuestions builds
                // its preference key from homeworkInfo.homeworkId.
                removeUnselectedQuestions(homeworkInfo.questions);
            }
        }
        return View.inflate(getContext(), R.layout.layout_play_ch_homework_native, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);

        // Wrong-question mode shows the single progressBar and progressText. Every other mode
        // shows progressInfoBar, with one result slot per question.
        progressInfoBar.setVisibility(isFromWrong() ? View.GONE : View.VISIBLE);
        progressInfoBar.setMaxValue(homeworkInfo.questions.size());

        progressBar.setVisibility(isFromWrong() ? View.VISIBLE : View.GONE);
        progressBar.setProgressColor(getResources().getColor(R.color.color_main));
        progressBar.setBackgroundColor(Color.WHITE);
        progressBar.setIsLeft2Right(true);
        progressBar.setMaxValue(homeworkInfo.questions.size());
        // The bar starts full at the question count, and recordAnswer animates it on each wrong
        // answer.
        progressBar.setProgress(homeworkInfo.questions.size());

        progressText.setVisibility(isFromWrong() ? View.VISIBLE : View.GONE);

        // The listen type ("48") hides the whole progress row.
        progressLayout.setVisibility(isListenType() ? View.GONE : View.VISIBLE);

        voxEvalService = (VoxEvalService) getSystemService("vox_eval_srv");
        restoreService = (QuestionRestoreService) getUIFragmentHelper().getService("com.cyvorio.rc.service_questionRestore");

        backButton.setOnClickListener(clickListener);
        draftButton.setVisibility(View.GONE);
        // The tip stays visible until the per-user "watch_video_guide" preference is true; this
        // fragment only hides it when the video button is tapped.
        if (!AppPreferences.getBoolean("watch_video_guide" + Utils.getCurrentUserId(), false)) {
            watchVideoTip.setVisibility(View.VISIBLE);
        } else {
            watchVideoTip.setVisibility(View.GONE);
        }
        draftButton.setOnClickListener(clickListener);
        draftClearButton.setOnClickListener(clickListener);
        draftCloseButton.setOnClickListener(clickListener);

        // A dedicated looper thread gives restore saves and clears a single serial queue, so they
        // run in order and off the UI thread.
        HandlerThread thread = new HandlerThread("handler_homework");
        thread.start();
        workHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(final Message msg) {
                super.handleMessage(msg);
                handleWorkMessage(msg);
            }
        };

        // The clear button is drawn in full white when the draw-state flag is true and in half
        // white otherwise.
        draftPaper.setDraftPaperListener(new DraftPaperView.DraftPaperListener() {
            @Override
            public void onDrawStateChanged(boolean clear) {
                draftClearButton.setTextColor(clear ? getResources().getColor(R.color.color_white_100) : getResources().getColor(R.color.color_white_50));
            }

        });

        // The local startIndex is the question index to resume from. It also fills the answer maps
        // that startQuestions and showQuestion read.
        int startIndex = restoreAnswers();
        // The startIndex field gets the number of restored type-21 answers; startCountDown later
        // seeks the listen view to that position.
        this.startIndex = countListenAnswers();
        setOnlineQuestionInfo(homeworkInfo);
        startQuestions(startIndex, homeworkInfo.questions);
        // Runs after startQuestions so the offset is applied to the mQuestionStartTs set when the
        // first question was shown.
        adjustTimeOffset();

        getUIFragmentHelper().pauseBgAudio();

        watchVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (watchVideoTip.getVisibility() == View.VISIBLE) {
                    watchVideoTip.setVisibility(View.GONE);
                }
                BoxLogUtils.logEventWithParams("600221", null, true);
                // mCurrentIndex is used so the video matches the question on screen, not the one
                // the session started with.
                QuestionInfo questionInfo = homeworkInfo.questions.get(mCurrentIndex);
                String name = questionInfo.videoName;
                String url = questionInfo.videoUrl;
                // A child of a type-66 parent plays the parent's video name and URL instead of its
                // own.
                if (questionInfo.parentQuestion != null && questionInfo.parentQuestion.questionType == 66) {
                    name = questionInfo.parentQuestion.videoName;
                    url = questionInfo.parentQuestion.videoUrl;
                }
                HomeworkVideoPlayFragment fragment = newFragment(
                        getContext(), HomeworkVideoPlayFragment.class);
                Bundle bundle = new Bundle();
                bundle.putString("video_name", name);
                bundle.putString("video_url", url);
                bundle.putInt("source_tag", 2);
                fragment.setArguments(bundle);
                showFragment(fragment);
            }
        });


        // This runs after restoreAnswers, which has already used the original ssMatchType. The
        // value 3 matches none of the cases showQuitDialog checks (1, 2 or -1).
        if (isIdiomType()) {
            ssMatchType = 3;
        }
    }


    /**
     * Sets the title text and the visibility of the title and timer rows from the type checks.
     * Each pair of calls replaces what the previous pair set, so the normal-homework pair, which
     * runs last, decides the result.
     */
    private void updateTitleLabel(QuestionInfo questionInfo) {
        if (questionInfo != null && titleText != null) {
            timerLayout.setVisibility(isListenType() ? View.GONE : View.VISIBLE);
            titleText.setVisibility(isListenType() ? View.VISIBLE : View.GONE);
            titleText.setText(isListenType() ? "听写" : "");
            timerLayout.setVisibility(isSelectedPoemType() ? View.GONE : View.VISIBLE);
            titleText.setVisibility(isSelectedPoemType() ? View.VISIBLE : View.GONE);
            titleText.setText(isSelectedPoemType() ? "精选古诗" : "");
            timerLayout.setVisibility(isNormalHomework() ? View.GONE : View.VISIBLE);
            titleText.setVisibility(isNormalHomework() ? View.VISIBLE : View.GONE);
            // An empty section name falls back to a fixed daily-practice label.
            String textContent = TextUtils.isEmpty(questionInfo.sectionName) ? "日常练习" : questionInfo.sectionName;
            titleText.setText(isNormalHomework() ? textContent : "");
        }
    }


    /**
     * Shows the countdown overlay using three frame images. When it finishes, it hides the overlay
     * and seeks the current view, cast to ListenTextQuestionView, to the startIndex field.
     * showQuestion calls it only for type-21 questions.
     */
    private void startCountDown() {
        countDownView.setBitmaps(R.drawable.listen_text_last_time_one, R.drawable.listen_text_last_time_two, R.drawable.listen_text_last_time_three);
        countDownView.setOnCountDownListener(new TimerCountDownView.OnCountDownListener() {
            @Override
            public void onCountDownFinished() {
                lastTimeLayout.setVisibility(View.GONE);
                countDownView.stop();
                ((ListenTextQuestionView) mCurrentQuestionView).seekToIndex(startIndex);
            }
        });
        lastTimeLayout.setVisibility(View.VISIBLE);
        // An empty click listener makes the overlay consume taps, so the question underneath
        // cannot be touched during the countdown.
        lastTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        countDownView.start();
    }


    /**
     * Applies a stored personalised selection. If nothing is stored under "selected_question" plus
     * homework id plus user id, the list is left as is. Otherwise each adaptive type-6 question
     * whose id is not in the selection is dropped. Example: adaptive type-6 questions "a" and "b"
     * and a type-3 question, with selection ["a"], leave "a" and the type-3 question.
     */
    private void removeUnselectedQuestions(List<QuestionInfo> questionList) {
        List<String> selectedQuestions = AppPreferences.getStringList("selected_question"
                + homeworkInfo.homeworkId + Utils.getCurrentUserId());
        if (selectedQuestions == null || selectedQuestions.isEmpty()) {
            return;
        }
        // Removal happens in a second loop because removing from the list while iterating it with
        // for-each would throw ConcurrentModificationException.
        List<QuestionInfo> unSelectedQuestions = new ArrayList<QuestionInfo>();
        for (QuestionInfo info : questionList) {
            if (info.questionType == 6 && info.isAdapt && !selectedQuestions.contains(info.questionId)) {
                unSelectedQuestions.add(info);
            }
        }
        for (QuestionInfo info : unSelectedQuestions) {
            questionList.remove(info);
        }
    }

    /**
     * A shared listener for the back, draft, draft-clear and draft-close buttons. Back goes
     * through the overridden finish(), which may open a dialog instead of closing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ib_play_homework_back) {
                finish();

            } else if (id == R.id.tv_play_homework_draft) {
                draftButton.setVisibility(View.GONE);
                watchVideoButton.setVisibility(View.GONE);
                draftPaper.setVisibility(View.VISIBLE);
                draftClearButton.setVisibility(View.VISIBLE);
                draftCloseButton.setVisibility(View.VISIBLE);

            } else if (id == R.id.tv_play_homework_draft_clear) {
                draftPaper.clear();

            } else if (id == R.id.iv_play_homework_draft_close) {
                draftButton.setVisibility(View.VISIBLE);
                // On closing the draft paper, the video button comes back only if the current
                // question has a video URL.
                if (TextUtils.isEmpty(homeworkInfo.questions.get(mCurrentIndex).videoUrl)) {
                    watchVideoButton.setVisibility(View.GONE);
                } else {
                    watchVideoButton.setVisibility(View.VISIBLE);
                }
                draftPaper.setVisibility(View.GONE);
                draftClearButton.setVisibility(View.GONE);
                draftCloseButton.setVisibility(View.GONE);

            }
        }
    };

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        if (workHandler != null) {
            workHandler.getLooper().quit();
        }

        if (voxEvalService != null) {
            voxEvalService.stopReplay();
        }

        getUIFragmentHelper().pauseBgAudio();
        getUIFragmentHelper().stopAudio();

        getUIFragmentHelper().stopAudio();

        countDownView.stop();

    }

    @Override
    protected boolean isTimerEnabled() {
        if (homeworkInfo == null) {
            return false;
        }
        // Total cost in milliseconds, including the time carried over from earlier sessions.
        long costTime = getElapsedTime() + restoredCostTime;
        if (homeworkInfo.isMatch || isFromWrong()) {
            // Contest ("1004") and challenge ("1005") count down from leftTime seconds using wall
            // time since mStartTs, and ignore restored time. Example: leftTime 300 with 65000 ms
            // elapsed gives 235 seconds remaining.
            if (isContestType() || isChallengeType()) {
                if (homeworkInfo.matchTime <= 0) {
                    homeworkInfo.matchTime = 180;
                }
                long realTime = SystemClock.elapsedRealtime() - mStartTs;
                long remainTime = (homeworkInfo.leftTime - (int) (realTime / 1000));
                String timeText = DateUtil.formatMinutesSeconds((int) remainTime);
                costTimeView.setText(timeText);
                // In the last 10 seconds the colour flips every half second: costTime / 500 is odd
                // for 1700 ms (3), giving the first colour, and even for 2100 ms (4), giving the
                // second.
                if (remainTime <= 10) {
                    int color = ((costTime / 500) % 2 == 1) ? 0xffffa200 : 0xfff9f7ea;
                    costTimeView.setTextColor(color);
                }
                // At zero the session finishes with isFinished true and the method returns false.
                if (remainTime <= 0) {
                    onFinishStateChanged(true);
                    return false;
                }
            } else {
                if (homeworkInfo.matchTime <= 0) {
                    homeworkInfo.matchTime = 180;
                }
                // costTime minus restoredCostTime is just this session's elapsed time. Example:
                // matchTime 180 with 45000 ms elapsed leaves 135 seconds.
                int remainTime = homeworkInfo.matchTime - (int) ((costTime - restoredCostTime) / 1000);
                String timeText = DateUtil.formatMinutesSeconds(remainTime);
                costTimeView.setText(timeText);
                if (remainTime <= 10) {
                    int color = ((costTime / 500) % 2 == 1) ? 0xffffa200 : 0xfff9f7ea;
                    costTimeView.setTextColor(color);
                }
                if (remainTime <= 0) {
                    onFinishStateChanged(true);
                    return false;
                }
            }

        } else {
            // Server-timed sessions combine the timestamps carried in homeworkInfo with local time
            // elapsed since mStartTs.
            if (homeworkInfo.isDataFormat) {
                long realTime = SystemClock.elapsedRealtime() - mStartTs;
                long remainTime;
                // Past examEndTime, the stored remainTime counts down. If the window from
                // startTime to examEndTime is shorter than matchTime, it counts to examEndTime.
                // Otherwise it is matchTime minus the time already used. Example: startTime 1000,
                // currentTime 1100, examEndTime 5000, matchTime 1800 and 20 s elapsed give 1800 -
                // 100 - 20 = 1680.
                if (homeworkInfo.currentTime > homeworkInfo.examEndTime) {
                    remainTime = homeworkInfo.remainTime - realTime / 1000;
                } else {
                    if (homeworkInfo.examEndTime - homeworkInfo.startTime < homeworkInfo.matchTime) {
                        remainTime = homeworkInfo.examEndTime - homeworkInfo.currentTime - realTime / 1000;
                    } else {
                        remainTime = homeworkInfo.matchTime - (homeworkInfo.currentTime - homeworkInfo.startTime) - realTime / 1000;
                    }
                }
                String timeText = DateUtil.formatMinutesSeconds((int) remainTime);
                costTimeView.setText(timeText);
                if (remainTime <= 10) {
                    // Flashes using the clock directly rather than costTime, with the same
                    // half-second rhythm.
                    int color = ((SystemClock.elapsedRealtime() / 500) % 2 == 1) ? 0xffffa200 : 0xfff9f7ea;
                    costTimeView.setTextColor(color);
                } else {
                    costTimeView.setTextColor(getResources().getColor(R.color.color_5e5e5e));
                }
                if (remainTime <= 0) {
                    // Type "1055" finishes on timeout. Other server-timed sessions send request
                    // type 1, and onGet either extends the time or finishes.
                    if (isType1055()) {
                        onFinishStateChanged(true);
                        return false;
                    }
                    loadData(1, 2);
                    return false;
                }
            } else {
                // Untimed sessions count up. Example: 95000 ms of total cost shows as 95 seconds.
                String timeText = DateUtil.formatMinutesSeconds((int) (costTime / 1000));
                costTimeView.setText(timeText);
            }
        }
        return true;
    }


    @Override
    protected void onFinishStateChanged(boolean isFinished) {
        super.onFinishStateChanged(isFinished);
        if (voxEvalService != null) {
            voxEvalService.stopReplay();
        }
        getUIFragmentHelper().pauseBgAudio();
        getUIFragmentHelper().stopAudio();
        if (earlySubmitDialog != null) {
            earlySubmitDialog.dismiss();
        }
        if (submitFailDialog != null) {
            submitFailDialog.dismiss();
        }
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
        if (giveUpDialog != null) {
            giveUpDialog.dismiss();
        }
        if (mQuestionParent != null) {
            mQuestionParent.removeAllViews();
        }
        if (ChConstUtils.isTeacherApp()) {
            releaseVoice();
        } else {
            loadDefaultData(2, isFinished);
        }
        removeTimerMessage();
    }


    @Override
    protected boolean onBeforeShowQuestion(int questionIndex) {
        QuestionInfo questionInfo = getQuestionInfo(questionIndex);
        if (questionInfo == null) {
            return false;
        }
        List<String> selectedQuestions = AppPreferences.getStringList("selected_question"
                + homeworkInfo.homeworkId + Utils.getCurrentUserId());
        // Once a selection has been stored for this homework and user, the method returns false
        // here, so the guides, the progress text and the holiday hint below are not reached.
        if (selectedQuestions != null && !selectedQuestions.isEmpty()) {
            return false;
        }

        // An adaptive type-6 question opens the personalised selection page with the whole
        // question set. The callback below rebuilds the remaining list.
        if (questionInfo.questionType == 6 && questionInfo.isAdapt) {
            Bundle args = new Bundle();
            args.putString("hw_question_section", questionInfo.sectionName);
            args.putSerializable("hw_question_info", homeworkInfo);
            // The index is captured so the callback splices the list at the question that opened
            // the page, even if mCurrentIndex has changed since.
            final int index = questionIndex;
            HWPersonlizedFragment fragment = newFragment(
                    getActivity(), HWPersonlizedFragment.class);
            fragment.setArguments(args);
            fragment.setAnimationType(AnimType.RIGHT_TO_LEFT);
            fragment.setDataChangedListener(new HWPersonlizedSelectFragment.OnDataChangedListener() {
                @Override
                public void onDataChanged(List<QuestionInfo> dataList) {
                    // A null or empty selection returns without changing the list.
                    if (dataList == null || dataList.isEmpty()) {
                        return;
                    }

                    // The result follows homework order, not selection order, because
                    // homeworkInfo.questions is filtered by membership in dataList.
                    List<QuestionInfo> localArray = new ArrayList<QuestionInfo>();
                    for (QuestionInfo info : homeworkInfo.questions) {
                        if (dataList.contains(info)) {
                            localArray.add(info);
                        }
                    }

                    //记录选中的题目
                    List<String> questionListIds = new ArrayList<String>();
                    for (QuestionInfo info : localArray) {
                        questionListIds.add(info.questionId);
                    }
                    AppPreferences.setStringList("selected_question" + homeworkInfo.homeworkId + Utils.getCurrentUserId(),
                            questionListIds);

                    //处理后续题目
                    homeworkInfo.questions = new ArrayList<QuestionInfo>(homeworkInfo.questions.subList(0, index));
                    homeworkInfo.questions.addAll(localArray);
                    if (restoreInfo != null) {
                        // restoreInfo is pointed at the new list so later saves store the trimmed
                        // set.
                        restoreInfo.questionList = homeworkInfo.questions;
                    }
                    // The question list, the bar size and the restored slot results are refreshed
                    // before the timer paused above is resumed.
                    updateQuestionList(index, homeworkInfo.questions);
                    updateRestoredProgress(homeworkInfo.questions.size());
                    resumeTimer();
                }

            });
            showFragment(fragment);
            pauseTimer();
            return true;

        } else if (AppPreferences.getInt(matchGuideKey, 0) < 0 && (questionInfo.questionType == 11 || questionInfo.questionType == 26 || questionInfo.questionType == 71)) {
            AppPreferences.setValue(matchGuideKey, 1);
            FullWindowGuideFragment fragment = newFragment(getActivity(),
                    FullWindowGuideFragment.class);
            fragment.setImageResIds(new int[]{R.drawable.guide_match_1, R.drawable.guide_match_2,
                    R.drawable.guide_match_3, R.drawable.guide_match_4, R.drawable.guide_match_5});
            showFragment(fragment);
        } else if (AppPreferences.getInt(readingGuideKey, 0) < 0 && questionInfo.mathReadingType == QuestionInfo.mathReadingCode) {
            AppPreferences.setValue(readingGuideKey, 1);
            FullWindowGuideFragment fragment = newFragment(getActivity(),
                    FullWindowGuideFragment.class);
            fragment.setImageResIds(new int[]{R.drawable.guide_math_reading});
            showFragment(fragment);
        } else if (questionInfo.questionType == 2 && !AppPreferences.getBoolean("selected_word_guide_show" + Utils.getCurrentUserId(), false)) {
            SelectedWordQuestionGuideFragment fragment = newFragment(getActivity(),
                    SelectedWordQuestionGuideFragment.class);
            showFragment(fragment);
        }

        //更新进度
        progressText.setText((1 + questionIndex) + "/" + homeworkInfo.questions.size());
        //显示假期作业提示
        if (this.isFromHoliday() && !this.holidayHintShown && questionInfo.isAdapt) {
            //只弹一次
            this.holidayHintShown = true;
            this.removeTimerMessage();
            this.isTimerEnabled();
            PlayHWHolidayHintDialog dialog = FrameDialog.createCenterDialog(
                    this.getActivity(), PlayHWHolidayHintDialog.class, 30);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setBlockBackKey(false);
            dialog.show(this);
        }
        return super.onBeforeShowQuestion(questionIndex);
    }

    @Override
    protected boolean recordAnswer(int questionIndex, String answer, boolean isRight,
                                   long costTime, int correctScore) {
        super.recordAnswer(questionIndex, answer, isRight, costTime, correctScore);
        //音效处理
        QuestionInfo question = getQuestionInfo(questionIndex);
        // Exam mode marks every slot as done with the coin sound and never shows right or wrong.
        if (isFromExam()) {
            progressInfoBar.setResult(questionIndex, true);
            getUIFragmentHelper().playAudio("music/coins_collect_01.mp3");
        } else if (isFromWrong()) {
            showScoreAndResult(isRight, question, correctScore);
            if (!isRight) {
                progressBar.animateProgress(getResources().getColor(R.color.color_main_50), 500, 1);
            }
        } else {
            // updateScoreBarForItem returns false when it has already handled the bar for a
            // grouped or poem question; otherwise the slot at questionIndex is marked.
            if (updateScoreBarForItem(question, isRight)) {
                progressInfoBar.setResult(questionIndex, isRight);
            }

            // The listed types get neither a sound nor the result popup here.
            if (question.questionType == 13 || question.questionType == 31 ||
                    question.questionType == 47 ||
                    question.questionType == 48 ||
                    question.questionType == 67 ||
                    question.questionType == 56 ||
                    question.questionType == 36 ||
                    question.questionType == 44 ||
                    question.questionType == 76 || question.questionType == 77 ||
                    question.questionType == 115) {
            } else {
                if (question.questionType == 21) {
                    // For type 21, feedback comes only at the index equal to the number of type-21
                    // questions minus one. Example: with 5 such questions, only questionIndex 4
                    // plays a sound.
                    if (questionIndex == getQuestionsByType(21).size() - 1) {
                        getUIFragmentHelper().playAudio(isRight ? "music/coins_collect_01.mp3" : "music/golden_haus_drop_02.mp3");
                        showScoreAndResult(isRight, question, correctScore);
                    }
                } else {
                    getUIFragmentHelper().playAudio(isRight ? "music/coins_collect_01.mp3" : "music/golden_haus_drop_02.mp3");
                    showScoreAndResult(isRight, question, correctScore);
                }
            }
        }

        if (question != null) {
            saveAnswerRecord(question, costTime, isRight, correctScore);
        }
        return false;
    }


    /**
     * Handles the bar for grouped content. A group question (48 or 67) or type 77 resizes the bar
     * to its poemModule list and skips the slot update. A child of a group parent marks the slot
     * at its position in the parent's list. A child of a type-76 parent that has its own
     * poemModule looks for its own id in that list. It returns true when no slot was set, so the
     * caller marks by questionIndex.
     */
    private boolean updateScoreBarForItem(QuestionInfo info, boolean result) {
        boolean isNeedUpdateProgress = true;

        // && binds tighter than ||, so this reads as (info not null and group) or (info not null
        // and type 77); type 77 also needs a non-null poemModule.
        if (info != null && isGroupQuestion(info) || (info != null && info.questionType == 77)) {
            progressInfoBar.setMaxValue(info.poemModule.questions.size());
            isNeedUpdateProgress = false;
        } else if (info != null && info.parentQuestion != null && isGroupQuestion(info.parentQuestion)) {
            isNeedUpdateProgress = true;
            QuestionInfo parentQuestionInfo = info.parentQuestion;
            for (int i = 0; i < parentQuestionInfo.poemModule.questions.size(); i++) {
                if (parentQuestionInfo.poemModule.questions.get(i).questionId.equals(info.questionId)) {
                    progressInfoBar.setResult(i, result);
                    isNeedUpdateProgress = false;
                }
            }
        } else if (info != null && info.parentQuestion != null && info.parentQuestion.questionType == 76 && info.poemModule != null) {
            isNeedUpdateProgress = true;
            QuestionInfo parentQuestionInfo = info;
            for (int i = 0; i < parentQuestionInfo.poemModule.questions.size(); i++) {
                if (parentQuestionInfo.poemModule.questions.get(i).questionId.equals(info.questionId)) {
                    progressInfoBar.setResult(i, result);
                    isNeedUpdateProgress = false;
                }
            }
        }
        return isNeedUpdateProgress;
    }

    @Override
    protected void onSubmitStateChanged(boolean on) {
        QuestionInfo info = new QuestionInfo();
        info.isAdapt = false;
        showScoreAndResult(on, info, 0);
    }

    @Override
    public BaseObject onProcess(int requestType, int resultType, Object... objParams) {
        if (requestType == 1) {
            String url = ChOnlineServices.getExamTimeUrl(homeworkId);
            DataAcquirer<ExamTimeInfo> dataAcquirer = new DataAcquirer<ExamTimeInfo>();
            return dataAcquirer.get(url, new ExamTimeInfo());

        }  else if (requestType == 0) {
            // The first extra parameter is the auto-submit flag. A missing array, an empty array
            // or a null first element all give false, since the whole || chain is the condition of
            // the ternary.
            boolean autoSubmit = objParams == null || objParams.length <= 0 ||
                    objParams[0] == null ? false : (boolean) objParams[0];
            String json = buildSubmitJson(autoSubmit);
            LogUtil.d("SummerRC", "data： " + json);
            if (TextUtils.isEmpty(json)) {
                return null;
            }

            if (isReviseMode()) {
                // In revise mode, type "1001" uses the batch redo endpoint and every other type
                // uses the plain redo endpoint.
                if (isType1001()) {
                    String url = ChOnlineServices.getReadingRedoAnswerBatchUrl();
                    DataAcquirer<ThroughResultInfo> dataAcquirer = new DataAcquirer<ThroughResultInfo>();
                    return dataAcquirer.post(url, json, new ThroughResultInfo());
                }
                String url = ChOnlineServices.getCommitRedoAnswerUrl();
                DataAcquirer<ThroughResultInfo> dataAcquirer = new DataAcquirer<ThroughResultInfo>();
                return dataAcquirer.post(url, json, new ThroughResultInfo());

            } else if (isFromExam()) {
                String url = ChOnlineServices.getExamSubmitUrl();
                // Type "1055" exams post to a different answer endpoint.
                if (this.isType1055()) {
                    url = ChOnlineServices.getPutExamAnswerUrl();
                }
                DataAcquirer<ExamResultInfo> dataAcquirer = new DataAcquirer<ExamResultInfo>();
                return dataAcquirer.post(url, json, new ExamResultInfo());
            } else if (isFromWrong()) {
                String url = ChOnlineServices.getCleanupCommitUrl();
                DataAcquirer<ThroughResultInfo> dataAcquirer = new DataAcquirer<ThroughResultInfo>();
                return dataAcquirer.post(url, json, new ThroughResultInfo());

            } else if (isIdiomType() || isContestType() || isChallengeType() || isLevelType()) {
                String url = ChOnlineServices.getMatchCommitUrl();
                DataAcquirer<ThroughResultInfo> dataAcquirer = new DataAcquirer<ThroughResultInfo>();
                return dataAcquirer.post(url, json, new ThroughResultInfo());
            } else if (isListenType()) {
                String url = ChOnlineServices.getUpdateCharacterListenUrl();
                DataAcquirer<ThroughResultInfo> dataAcquirer = new DataAcquirer<ThroughResultInfo>();
                return dataAcquirer.post(url, json, new ThroughResultInfo());
            } else if (this.isCnHolidayType()) {
                String url = ChOnlineServices.getSubmitMissionQuestionUrl();
                DataAcquirer<ThroughResultInfo> dataAcquirer = new DataAcquirer<ThroughResultInfo>();
                return dataAcquirer.post(url, json, new ThroughResultInfo());
            } else {
                // In the default branch, type "1001" uses the batch answer endpoint.
                if (this.isType1001()) {
                    String url = ChOnlineServices.getPutHomeworkAnswerBatchUrl();
                    DataAcquirer<ThroughResultInfo> dataAcquirer = new DataAcquirer<ThroughResultInfo>();
                    return dataAcquirer.post(url, json, new ThroughResultInfo());
                }
                String url = ChOnlineServices.getCommitAnswerUrl();
                DataAcquirer<ThroughResultInfo> dataAcquirer = new DataAcquirer<ThroughResultInfo>();
                return dataAcquirer.post(url, json, new ThroughResultInfo());
            }
        }
        return super.onProcess(requestType, resultType, objParams);
    }

    /**
     * Each type check reads the "bundle_args_question_type" string again on every call; nothing is
     * cached.
     */
    private boolean isType1001() {
        String type = getArguments().getString("bundle_args_question_type");
        return "1001".equals(type);
    }

    private boolean isType1055() {
        String type = this.getArguments().getString("bundle_args_question_type");
        return "1055".equals(type);
    }


    private boolean isListenType() {
        String type = this.getArguments().getString("bundle_args_question_type");
        return "48".equals(type);
    }

    private boolean isCnHolidayType() {
        String type = getArguments().getString("bundle_args_question_type");
        return "question_type_ch_holiday_outdoor".equals(type) ||
                "question_type_ch_holiday_outdoor_teacher".equals(type);
    }

    private boolean isIdiomType() {
        String type = getArguments().getString("bundle_args_question_type");
        return "44".equals(type);
    }

    private boolean isSelectedPoemType() {
        String type = getArguments().getString("bundle_args_question_type");
        return "1000".equals(type) || "1008".equals(type);
    }

    private boolean isContestType() {
        String type = getArguments().getString("bundle_args_question_type");
        return "1004".equals(type);
    }

    private boolean isLevelType() {
        String type = getArguments().getString("bundle_args_question_type");
        return "1007".equals(type);
    }


    private boolean isChallengeType() {
        String type = getArguments().getString("bundle_args_question_type");
        return "1005".equals(type);
    }


    /**
     * False for exam mode, for "1055" and for each listed type string; any other type counts only
     * when questionMode is 0.
     */
    private boolean isNormalHomework() {
        if (isFromExam() || isType1055()) {
            return false;
        }
        String type = getArguments().getString("bundle_args_question_type");
        if ("1002".equals(type) || "1001".equals(type) || "1004".equals(type) ||
                "1005".equals(type) || "44".equals(type) || "question_type_ch_holiday_outdoor".equals(type)
                || "1006".equals(type) || "question_type_ch_holiday_outdoor_teacher".equals(type)) {
            return false;
        }
        return questionMode == 0;
    }


    @Override
    public void onGet(int requestType, int resultType, BaseObject result, Object... objParams) {
        super.onGet(requestType, resultType, result, objParams);
        if (requestType == 1) {
            // 延时
            ExamTimeInfo examTimeInfo = (ExamTimeInfo) result;
            // Same duration as matchTime means no extension, so the session finishes. A longer
            // duration adds the difference: matchTime 1800 and examDuration 2100 give addTime 300,
            // matchTime becomes 2100, remainTime grows by 300, and the timer restarts. A shorter
            // one also finishes.
            if (examTimeInfo != null && examTimeInfo.examDuration == homeworkInfo.matchTime) {
                removeTimerMessage();
                onFinishStateChanged(true);
            } else {
                int addTime = examTimeInfo.examDuration - homeworkInfo.matchTime;
                if (addTime > 0) {
                    homeworkInfo.matchTime = examTimeInfo.examDuration;
                    homeworkInfo.remainTime += addTime;
                    ToastUtils.showShortToast(getActivity(), "已延长评测时间，不要着急~");
                    sendTimerMessage();
                } else {
                    removeTimerMessage();
                    onFinishStateChanged(true);
                }
            }
            // 提交
        } else if (requestType == 0) {
            ThroughResultInfo resultInfo = (ThroughResultInfo) result;
            saveWelfareInfo(resultInfo);
            reportSubmitResult(true, result);
            // The restore record is cleared on the save thread under the same key restoreAnswers
            // used, so a later visit starts fresh.
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (restoreService != null) {
                        restoreService.clearRestoreInfo(isFromExam() ? "submitExam" : "submitHomework", homeworkId + Utils.getCurrentUserId());
                    }
                }
            });
            // Summer-holiday sets notify with a refresh bundle and a homework change, then return
            // before the card, coin and integral updates below.
            if (homeworkInfo.summerHolidayFlag) {
                Bundle bundle = new Bundle();
                bundle.putString("summer_holiday_refresh", "action_ssh_finish_homework");
                notifyFriendsDataChange(bundle);

                notifyPlayData(result);
                ChActionUtils.notifyHomeworkChangeWithIntegral(
                        PlayChHWFragment.this, homeworkId, "done", resultInfo.rightRate, resultInfo.addIntegral);

                return;
            }
            if (isCnHolidayType()) {
                notifyPlayData(result);
                return;
            }
            AppPreferences.setValue("bundle.key.new.card", resultInfo.card);
            notifyPlayData(result);
            // Coins are stored only outside exam mode; the integral change is broadcast in every
            // mode that reaches this point.
            if (!isFromExam()) {
                AppPreferences.setValue("hw_gold_coins", resultInfo.homeworkCoin);
            }
            ((IntegralService) getUIFragmentHelper().getService("com.cyvorio.wb_integral")).getObserver()
                    .notifyIntegralChanged(resultInfo.userIntegral, 0, resultInfo.gradeId, resultInfo.gradeName, resultInfo.levelUpgrade);
            // Wrong-question mode refreshes power and broadcasts a wrong-count change; other modes
            // broadcast the homework change with rate and integral.
            if (isFromWrong()) {
                getUIFragmentHelper().refreshPower();
                getUIFragmentHelper().notifyFriendsAction(ChActionUtils.wrongCountChangeAction, null);
            } else {
                ChActionUtils.notifyHomeworkChangeWithIntegral(
                        PlayChHWFragment.this, homeworkId, "done", resultInfo.rightRate,
                        resultInfo.addIntegral);
            }
        }

    }

    /**
     * Copies the four welfare fields of the submit result into preferences, replacing any earlier
     * values.
     */
    private void saveWelfareInfo(ThroughResultInfo resultInfo) {
        AppPreferences.setValue("key_welfare_img_url", resultInfo.welfareImgUrl);
        AppPreferences.setValue("key_welfare_jump_url", resultInfo.welfareJumpUrl);
        AppPreferences.setValue("key_welfare_head_frame", resultInfo.welfareHeadFrame);
        AppPreferences.setValue("key_welfare_star", resultInfo.welfareStar);
    }

    @Override
    public void onFail(int requestType, int resultType, BaseObject result, Object... objParams) {
        super.onFail(requestType, resultType, result, objParams);
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (requestType == 1) {
            onFinishStateChanged(true);
            // 提交
        } else {
            reportSubmitResult(false, result);
            showContent();
            clearRedoFlags();
            mNextBtnParent.setVisibility(View.GONE);
            if (result != null) {
                String rawResultCode = result.getRawResult();
                // These server codes end the attempt for good: a hint toast, the restore record
                // cleared and releaseVoice, with no retry dialog. Any other code, or a null
                // result, opens the retry dialog.
                if ("20013".equals(rawResultCode) || "20025".equals(rawResultCode) ||
                        "20094".equals(rawResultCode) || "20098".equals(rawResultCode) ||
                        "20000".equals(rawResultCode) || "20096".equals(rawResultCode)) {

                    // Code "20096" also broadcasts a homework change before the common handling.
                    if ("20096".equals(rawResultCode)) {
                        getUIFragmentHelper().notifyFriendsAction(ChActionUtils.homeworkChangeAction, null);
                    }

                    String error = ErrorManager.getInstance().getErrorHint(rawResultCode, result.getErrorDescription());
                    ToastUtils.showShortToast(getActivity(), error);
                    workHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (restoreService != null) {
                                restoreService.clearRestoreInfo(isFromExam() ? "submitExam" : "submitHomework", homeworkId + Utils.getCurrentUserId());
                            }
                        }
                    });
                    releaseVoice();

                    return;
                }
            }
            showSubmitFailDialog();
        }
    }

    /**
     * Mode checks read "bundle_args_from"; unlike isFromHoliday, they assume the arguments are
     * present.
     */
    private boolean isFromExam() {
        String from = getArguments().getString("bundle_args_from");
        return "params_from_exam".equals(from);
    }

    private boolean isFromWrong() {
        String from = getArguments().getString("bundle_args_from");
        return "params_from_wrong".equals(from);
    }

    @Override
    protected String getFromType() {
        return getArguments().getString("bundle_args_from");
    }

    private boolean isFromHoliday() {
        //有可能为空
        if (this.getArguments() == null) {
            return false;
        }
        String from = getArguments().getString("bundle_args_from");
        return "params_from_holiday".equals(from);
    }

    /**
     * Builds a restore entry from the answer map rather than from the call's own answer, and
     * stores the question type in answerIndex, which countListenAnswers counts. costTime is
     * refreshed to the running total.
     */
    private void saveAnswerRecord(QuestionInfo questionInfo, long cost, boolean isRight,
                                  int correctScore) {
        if (restoreInfo == null || mAnswerMap == null) {
            return;
        }
        String answer = mAnswerMap.get(questionInfo.questionId);
        RestoreAnswerInfo answerInfo = new RestoreAnswerInfo();
        answerInfo.questionId = questionInfo.questionId;
        answerInfo.redoAnswerId = questionInfo.redoAnswerId;
        answerInfo.answer = answer;
        answerInfo.cost = cost;
        answerInfo.isRight = isRight;
        answerInfo.correctScore = correctScore;
        answerInfo.answerIndex = questionInfo.questionType;

        restoreInfo.addAnswer(answerInfo);
        restoreInfo.costTime = (int) getElapsedTime() + (int) restoredCostTime;

        // Removing the pending save before queuing a new one folds a burst of answers into one
        // write of the latest state.
        workHandler.removeMessages(1);
        workHandler.obtainMessage(1).sendToTarget();
    }

    /**
     * Runs on the save thread; message 1 writes restoreInfo, and other message codes are ignored.
     */
    private void handleWorkMessage(Message msg) {
        if (msg.what == 1) {
            if (restoreInfo != null) {
                restoreInfo.save();
            }
        }
    }

    /**
     * Builds the submit body. Any exception, including answer text that is not valid JSON for an
     * audio type, is caught and gives "", for which onProcess sends no request.
     */
    protected String buildSubmitJson(boolean autoSubmit) {
        try {
            JSONObject jsonObject = ChOnlineServices.buildCommonJsonParams();
            JSONArray answerList = new JSONArray();

            if (homeworkInfo != null && homeworkInfo.questions != null) {
                for (int i = 0; i < homeworkInfo.questions.size(); i++) {
                    // If the first question is a group question or a child of a type-76 parent,
                    // the whole list goes into one grouped entry and the loop stops.
                    if (i == 0 && (isGroupQuestion(homeworkInfo.questions.get(i)) || (homeworkInfo.questions.get(0).parentQuestion != null && homeworkInfo.questions.get(0).parentQuestion.questionType == 76))) {
                        appendGroupAnswers(answerList);
                        break;
                    }
                    QuestionInfo info = homeworkInfo.questions.get(i);
                    // Type 43 with extraCount 3, type 47 and group questions without an id are
                    // never sent as their own entries.
                    if ((info.questionType == 43 && info.extraCount == 3) || info.questionType == 47 || (isGroupQuestion(info) && TextUtils.isEmpty(info.questionId))) {
                        continue;
                    }
                    // Idiom questions send one entry per answer cell. A hidden cell is sent with
                    // an empty answer and isRight false.
                    if (info.idiomInfo != null) {
                        for (IdiomQuestionView.AnswerInfo answerInfo : info.idiomInfo.answers) {
                            JSONObject ajson = new JSONObject();
                            ajson.put("questionId", answerInfo.id);
                            ajson.put("questionID", answerInfo.id);
                            if (answerInfo.visible) {
                                ajson.put("answer", answerInfo.text);
                            } else {
                                ajson.put("answer", "");
                            }
                            ajson.put("spendTime", answerInfo.time);
                            ajson.put("isRight", answerInfo.visible);
                            answerList.put(ajson);
                        }
                    } else {
                        String questionId = info.questionId;
                        Long cost = mDurationMap.get(questionId);

                        String answer = mAnswerMap.get(questionId);
                        // When the live map has no answer, the stored record supplies both the
                        // answer and the cost, so answers from earlier sessions are still
                        // submitted.
                        if (TextUtils.isEmpty(answer) && restoreInfo != null) {
                            RestoreAnswerInfo answerInfo = restoreInfo.findAnswer(questionId);
                            if (answerInfo != null) {
                                answer = answerInfo.answer;
                                cost = answerInfo.cost;
                            }
                        }

                        // Unanswered questions are skipped, except type 21. For type 21, putting a
                        // null value removes the key in org.json, so "answer" or "spendTime" is
                        // simply left out.
                        if (info.questionType != 21 && (answer == null || cost == null)) {
                            continue;
                        }

                        // Children of type-62 or type-66 parents first add a blank entry for the
                        // parent; appendEmptyAnswer adds each parent once per build.
                        if (info.parentQuestion != null && (info.parentQuestion.questionType == 62 || info.parentQuestion.questionType == 66)) {
                            appendEmptyAnswer(info.parentQuestion, answerList);
                        }

                        JSONObject itemJson = new JSONObject();
                        itemJson.put("questionId", questionId);
                        itemJson.put("questionID", questionId);
                        itemJson.put("isAdapt", info.isAdapt ? 1 : 0);
                        itemJson.put("type", info.questionType);
                        // For these audio types the stored answer is a JSON string. Its audioUrl
                        // becomes the answer, a non-empty colorNote gets the MD5 of the stripped
                        // question text as a prefix, and type is sent as 1.
                        if (info.questionType == 4 || info.questionType == 6 || info.questionType == 22 || (info.questionType == 43 && info.extraCount == 2) || info.questionType == 54 || info.questionType == 49 || info.questionType == 116) {
                            itemJson.put("analysis", "");
                            JSONObject answerJson = new JSONObject(answer);
                            itemJson.put("answer", answerJson.optString("audioUrl"));
                            if (!TextUtils.isEmpty(answerJson.optString("colorNote"))) {
                                itemJson.put("colorNote", MD5Util.md5(QuestionInfo.stripLineBreaks(info.shortQuestion)) + answerJson.optString("colorNote"));
                            } else {
                                itemJson.put("colorNote", "");
                            }
                            itemJson.put("appraise", answerJson.optString("appraise"));
                            itemJson.put("answerStage", answerJson.optInt("answerStage"));
                            // A non-zero preset score wins over the recorded audioScore; type 54
                            // always sends audioScore.
                            if (info.score == 0) {
                                itemJson.put("score", answerJson.optInt("audioScore"));
                            } else {
                                itemJson.put("score", info.score);
                            }
                            if (info.questionType == 54) {
                                itemJson.put("score", answerJson.optInt("audioScore"));
                            }
                            itemJson.put("stepQuestionList", answerJson.optJSONArray("stepQuestionList"));
                            itemJson.put("type", 1);
                            if (answerJson.has("spellScore")) {
                                // spellScore is sent as the string form of its array, not as a
                                // nested array.
                                itemJson.put("spellScore", answerJson.optJSONArray("spellScore").toString());
                            }
                        } else if (info.questionType == 49) {
                            itemJson.put("score", new JSONObject(answer).optInt("audioScore"));
                            itemJson.put("answer", answer);
                            itemJson.put("type", 0);
                        } else {
                            itemJson.put("answer", answer);
                            itemJson.put("type", 0);
                        }
                        itemJson.put("redoAnswerID", info.redoAnswerId == null ? "" : info.redoAnswerId);
                        itemJson.put("spendTime", cost);
                        // parentId is sent only for children of the listed parent types.
                        if (info.parentQuestion != null && (info.parentQuestion.questionType == 13 || info.parentQuestion.questionType == 36 || info.parentQuestion.questionType == 44 || isGroupQuestion(info.parentQuestion) || info.parentQuestion.questionType == 43 || info.parentQuestion.questionType == 56 || info.parentQuestion.questionType == 62 || info.parentQuestion.questionType == 66 || info.parentQuestion.questionType == 76 || info.parentQuestion.questionType == 115)) {
                            itemJson.put("parentId", info.parentId);
                        }
                        answerList.put(itemJson);
                    }
                }
            }
            // The envelope depends on the mode. Listen sessions send only their total spendTime
            // without an answer list, and idiom sessions send mCurrentIndex as levelNo.
            if (isReviseMode()) {
                jsonObject.put("transaction", "submitForRevise");
                jsonObject.put("homeworkID", homeworkId);
                jsonObject.put("answerList", answerList);
            } else if (isFromExam()) {
                jsonObject.put("examId", homeworkId);
                jsonObject.put("isAutoSubmit", autoSubmit ? 1 : 0);
                jsonObject.put("list", answerList);
            } else if (isFromWrong()) {
                jsonObject.put("transaction", "submitCtbHomework");
                jsonObject.put("homeworkID", homeworkInfo.homeworkId);
                jsonObject.put("answerList", answerList);
            } else if (isIdiomType()) {
                jsonObject.put("levelNo", mCurrentIndex);
                jsonObject.put("answerList", answerList);
            } else if (this.isCnHolidayType()) {
                jsonObject.put("type", this.getArguments().getInt("bundle_args_homework_ssmatch_type", 0));
                jsonObject.put("homeworkID", homeworkId);
                jsonObject.put("answerList", answerList);
                // A holiday submit with no answers falls back to the first question's spendTime.
                if ((answerList == null || answerList.length() == 0) &&
                        this.homeworkInfo.questions.size() > 0) {
                    jsonObject.put("spendTime", this.homeworkInfo.questions.get(0).spendTime);
                }
            } else if (isListenType()) {
                long cost = getElapsedTime();
                jsonObject.put("spendTime", cost);
            } else {
                jsonObject.put("homeworkID", homeworkId);
                jsonObject.put("answerList", answerList);
            }
            // homeworkId from homeworkInfo is added in every mode, next to the homeworkID or
            // examId set above.
            jsonObject.put("homeworkId", homeworkInfo.homeworkId);

            if (this instanceof PlayPunchHWFragment) {
                jsonObject.put("blockId", homeworkId);
            }

            if (isContestType() || isLevelType()) {
                jsonObject.put("levelNo", levelNo);
            }
            jsonObject.put("version", VersionUtils.getVersionName(BaseApp.getAppContext()));
            return jsonObject.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Adds a blank entry for a parent question. isPlayed marks it as already added, so repeated
     * children add it only once; clearRedoFlags resets the mark after a failed submit.
     */
    protected void appendEmptyAnswer(QuestionInfo info, JSONArray answerList) throws JSONException {
        if (info.isPlayed) {
            return;
        }
        JSONObject itemJson = new JSONObject();
        itemJson.put("questionId", info.questionId);
        itemJson.put("questionID", info.questionId);
        itemJson.put("isAdapt", info.isAdapt ? 1 : 0);
        itemJson.put("type", 0);
        itemJson.put("redoAnswerID", info.redoAnswerId == null ? "" : info.redoAnswerId);
        itemJson.put("spendTime", "");
        itemJson.put("answer", "");
        answerList.put(itemJson);

        info.isPlayed = true;
    }

    /**
     * Resets the parent marks so the next buildSubmitJson adds the blank parent entries again.
     */
    private void clearRedoFlags() {
        if (homeworkInfo == null || homeworkInfo.questions == null) {
            return;
        }
        for (QuestionInfo info : homeworkInfo.questions) {
            if (info.parentQuestion != null) {
                info.parentQuestion.isPlayed = false;
            }
        }
    }

    /**
     * Builds one entry for a grouped set. The head is the first question, or its type-76 parent,
     * and the sub-answers start at index 1, or at index 0 when the head is that parent. Example:
     * [G, q1, q2] gives head G with q1 and q2; [c1, c2] under parent P gives head P with c1 and
     * c2.
     */
    protected void appendGroupAnswers(JSONArray answerList) throws JSONException {
        QuestionInfo subTopic = homeworkInfo.questions.get(0);
        int startIndex = 1;
        if (subTopic.parentQuestion != null && subTopic.parentQuestion.questionType == 76) {
            subTopic = subTopic.parentQuestion;
            startIndex = 0;
        }
        JSONObject itemJson = new JSONObject();
        itemJson.put("questionId", subTopic.questionId);
        itemJson.put("questionID", subTopic.questionId);
        itemJson.put("isAdapt", subTopic.isAdapt ? 1 : 0);
        itemJson.put("type", subTopic.questionType);
        itemJson.put("redoAnswerID", subTopic.redoAnswerId == null ? "" : subTopic.redoAnswerId);
        // Head spendTime comes from the duration map, and a null value leaves the key out.
        itemJson.put("spendTime", mDurationMap.get(subTopic.questionId));
        itemJson.put("answer", mAnswerMap.get(subTopic.questionId) == null ?
                "" : mAnswerMap.get(subTopic.questionId));
        JSONArray subItems = new JSONArray();
        for (int i = startIndex; i < homeworkInfo.questions.size(); i++) {
            QuestionInfo info = homeworkInfo.questions.get(i);
            // Group questions and questions without an id are never sub-answers here, on top of
            // the type-43 and type-47 rules used in buildSubmitJson.
            if ((info.questionType == 43 && info.extraCount == 3) || info.questionType == 47 || isGroupQuestion(info) || TextUtils.isEmpty(info.questionId)) {
                continue;
            }

            String questionId = info.questionId;
            Long cost = mDurationMap.get(questionId);

            String answer = mAnswerMap.get(questionId);
            if (TextUtils.isEmpty(answer) && restoreInfo != null) {
                RestoreAnswerInfo answerInfo = restoreInfo.findAnswer(questionId);
                if (answerInfo != null) {
                    answer = answerInfo.answer;
                    cost = answerInfo.cost;
                }
            }
            if (info.questionType != 21 && (answer == null || cost == null)) {
                continue;
            }
            JSONObject ajson = new JSONObject();
            ajson.put("questionId", questionId);
            ajson.put("questionID", questionId);
            ajson.put("isAdapt", info.isAdapt ? 1 : 0);
            ajson.put("type", info.questionType);
            // The same audio handling as in buildSubmitJson, but without types 54 and 116 and
            // without the type-54 score rule.
            if (info.questionType == 4 || info.questionType == 6 || info.questionType == 22 ||
                    (info.questionType == 43 && info.extraCount == 2) || info.questionType == 49) {
                ajson.put("analysis", "");
                JSONObject answerJson = new JSONObject(answer);
                ajson.put("answer", answerJson.optString("audioUrl"));
                if (!TextUtils.isEmpty(answerJson.optString("colorNote"))) {
                    ajson.put("colorNote", MD5Util.md5(QuestionInfo.stripLineBreaks(info.shortQuestion)) + answerJson.optString("colorNote"));
                } else {
                    ajson.put("colorNote", "");
                }
                ajson.put("appraise", answerJson.optString("appraise"));
                ajson.put("answerStage", answerJson.optInt("answerStage"));
                if (info.score == 0) {
                    ajson.put("score", answerJson.optInt("audioScore"));
                } else {
                    ajson.put("score", info.score);
                }
                ajson.put("stepQuestionList", answerJson.optJSONArray("stepQuestionList"));
                ajson.put("type", 1);
                if (answerJson.has("spellScore")) {
                    ajson.put("spellScore", answerJson.optJSONArray("spellScore").toString());
                }
            } else {
                ajson.put("answer", answer);
                ajson.put("type", 0);
            }
            ajson.put("redoAnswerID", info.redoAnswerId == null ? "" : info.redoAnswerId);
            ajson.put("spendTime", cost);
            if (info.parentQuestion != null && (info.parentQuestion.questionType == 13 || info.parentQuestion.questionType == 36 || info.parentQuestion.questionType == 44 || isGroupQuestion(info.parentQuestion) || info.parentQuestion.questionType == 43 || info.parentQuestion.questionType == 56 || info.parentQuestion.questionType == 76)) {
                ajson.put("parentId", info.parentId);
            }
            subItems.put(ajson);
        }
        itemJson.put("subAnswersList", subItems);
        answerList.put(itemJson);
    }

    /**
     * Replaces any visible retry dialog. The first button (viewId 0) submits again through
     * loadDefaultData(2), and any other button calls releaseVoice. The root view swallows touches,
     * and the dialog is shown 500 ms later by a post on backButton.
     */
    public void showSubmitFailDialog() {
        if (submitFailDialog != null && submitFailDialog.isShown()) {
            submitFailDialog.dismiss();
        }
        submitFailDialog = ChDialogUtils.showCommonDialog(getActivity(), "", "重新提交", "退出", "答题结果提交失败，请重试！",
                new CommonDialogUtils.OnDialogButtonClickListener() {
                    @Override
                    public void onButtonClick(FrameDialog frameDialog, int viewId) {
                        if (viewId == 0) {
                            loadDefaultData(2);
                        } else {
                            releaseVoice();
                        }
                        submitFailDialog.dismiss();
                    }
                });
        if (submitFailDialog.getRootView() != null) {
            submitFailDialog.getRootView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
        submitFailDialog.setCanceledOnTouchOutside(false);
        backButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                submitFailDialog.show(PlayChHWFragment.this);
            }
        }, 500);
    }

    /**
     * 显示退出提示框
     */
    private void showQuitDialog() {
        // Picks the text in order: default, then server-timed, then match with a contest override
        // and ssMatchType rules, then the group-first override, which wins last. Confirming only
        // saves progress and leaves through submitAndExit; it does not post answers.
        if (giveUpDialog != null && giveUpDialog.isShown()) {
            giveUpDialog.dismiss();
        }
        String title = "";
        String msg = "确定要放弃本次答题吗?\n下次进入可以继续作答";
        String btnCancel = "取消";
        String btnOK = "确定";
        if (homeworkInfo.isDataFormat) {
            title = "暂时离开评测吗";
            msg = "将保留答题进度";
        }
        if (homeworkInfo.isMatch) {
            title = "确定退出答题吗？";
            msg = "退出答题后需要重新进行答题\n确定要退出吗？";
            if (isContestType()) {
                title = "确定退出比赛吗？";
                msg = "倒计时继续，超时自动提交，本关将无法再次进入，请慎重！";
                btnCancel = "不退出";
                btnOK = "退出";
            }

            // With ssMatchType 1 or 2 and rematchFlag 1, or with ssMatchType -1 and subjectType
            // other than 1, the title and message change but the contest button labels, if set,
            // stay.
            if (ssMatchType == 2 || ssMatchType == 1) {
                if (rematchFlag == 1) {
                    title = "确认退出比赛吗？";
                    msg = "退出后，答题计时将继续";
                }
            } else if (ssMatchType == -1 && subjectType != 1) {
                title = "确认退出比赛？";
                msg = "将保留答题进度，计时继续";
            }
        }

        if (homeworkInfo.questions != null && homeworkInfo.questions.size() > 0 && isGroupQuestion(homeworkInfo.questions.get(0))) {
            title = "确认退出吗？";
            msg = " ";
        }

        giveUpDialog = ChDialogUtils.createNewChCommonDialog(getActivity(),
                title, msg, btnOK, btnCancel, new CommonDialogUtils.OnDialogButtonClickListener() {
                    @Override
                    public void onButtonClick(FrameDialog frameDialog, int viewId) {
                        if (viewId == 0) {
                            UMengUtils.reportEvent("b_homework_back");
                            submitAndExit();
                        }
                        frameDialog.dismiss();
                    }
                });

        giveUpDialog.setCanceledOnTouchOutside(false);
        if (giveUpDialog.getRootView() != null) {
            giveUpDialog.getRootView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
        giveUpDialog.show(this);
    }


    @Override
    public void finish() {
        if (mCurrentQuestionView instanceof IdiomQuestionView) {
            onNextStateChanged(true);
        } else if (isLevelType()) {
            this.submitAndExit();
        } else {
            showQuitDialog();
        }
    }

    private void adjustTimeOffset() {
        mQuestionStartTs -= timeOffset;
    }

    /**
     * Returns the index to resume from. It loads or creates the restore record under "submitExam"
     * or "submitHomework" with homework id plus user id, and fills the answer, duration, score and
     * correctness maps from it. Wrong-question mode skips all of this and returns 0.
     */
    private int restoreAnswers() {
        if (isFromWrong()) {
            return 0;
        }
        restoreInfo = restoreService.getRestoreInfo(isFromExam() ? "submitExam" : "submitHomework",
                homeworkId + Utils.getCurrentUserId());
        if (restoreInfo == null) {
            restoreInfo = restoreService.createRestoreInfo(isFromExam() ? "submitExam" : "submitHomework",
                    homeworkInfo, true);
            restoreInfo.transaction = restoreInfo.homeworkId + Utils.getCurrentUserId();
        }
        restoredCostTime = restoreInfo.costTime;
        restoreInfo.questionType = getArguments().getString("bundle_args_question_type");
        // Shares the live question list, so later changes to homeworkInfo.questions are saved with
        // the record.
        restoreInfo.questionList = homeworkInfo.questions;

        List<RestoreAnswerInfo> answers = restoreInfo.answerList;
        if (answers != null) {
            long sumCost = 0;
            int i = 0;
            for (; i < answers.size(); i++) {
                RestoreAnswerInfo answerInfo = answers.get(i);
                String answer = answerInfo.answer;
                long cost = answerInfo.cost;
                int correctScore = answerInfo.correctScore;
                mAnswerMap.put(answerInfo.questionId, answer);
                mDurationMap.put(answerInfo.questionId, cost);
                mScoreMap.put(answerInfo.questionId, correctScore);
                mCorrectMap.put(answerInfo.questionId, answerInfo.isRight);
                // In a match with ssMatchType 2, the last stored answer is loaded into the maps
                // but its slot is not marked.
                if (!(restoreInfo.isMatch && ssMatchType == 2 && i == answers.size() - 1)) {
                    progressInfoBar.setResult(i, isFromExam() ? true : answerInfo.isRight);
                }
                sumCost += cost;
            }
            // timeOffset is the stored total cost minus the sum of per-answer costs, i.e. time
            // spent outside recorded answers; e.g. costTime 95000 with answers costing 30000 and
            // 40000 gives an offset of 25000 ms, later subtracted from mQuestionStartTs so the
            // current question's timer picks that time up.
            timeOffset = restoredCostTime - sumCost;

            int answerCount;
            // In these modes the last stored answer does not count, so that question is shown
            // again. Example: 4 stored answers resume at index 3.
            if ((restoreInfo.isMatch && ssMatchType == 2) || (homeworkInfo.summerHolidayFlag && summerHolidayType == 1)) {
                answerCount = answers.size() - 1;
            } else {
                answerCount = answers.size();
            }

            // When every question is answered: a last question of type 21 steps back one (10
            // questions, 10 answers gives 9), listen type resumes at the last question, and
            // otherwise the session finishes at once and answerCount is still returned.
            if (answers.size() > 0 && answerCount == restoreInfo.questionList.size()) {
                if (restoreInfo.questionList.get(answerCount - 1).questionType == 21) {
                    answerCount -= 1;
                } else if (this.isListenType()) {
                    return this.homeworkInfo.questions.size() - 1;
                }
                else {
                    onFinishStateChanged(true);
                }
            }
            // More answers than questions, e.g. after the list was trimmed, clears the stored
            // record on the save thread and starts over at 0.
            if (answerCount > restoreInfo.questionList.size()) {
                workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (restoreService != null) {
                            restoreService.clearRestoreInfo(isFromExam() ? "submitExam" : "submitHomework", homeworkId + Utils.getCurrentUserId());
                        }
                    }
                });
                return 0;
            }

            return answerCount;
        }

        return 0;
    }

    /**
     * Counts restored entries whose answerIndex is 21. saveAnswerRecord stores the question type
     * there, so this is the number of restored type-21 answers.
     */
    public int countListenAnswers() {
        int count = 0;
        if (this.restoreInfo != null && this.restoreInfo.answerList != null) {
            for (RestoreAnswerInfo answerInfo : this.restoreInfo.answerList) {
                if (answerInfo.answerIndex == 21) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Resizes the bar to the new question count and repaints slots in stored answer order. It
     * expects restoreInfo to be non-null.
     */
    private void updateRestoredProgress(int size) {
        List<RestoreAnswerInfo> answers = restoreInfo.answerList;
        if (answers != null) {
            progressInfoBar.setMaxValue(size);
            for (int i = 0; i < answers.size(); i++) {
                RestoreAnswerInfo answerInfo = answers.get(i);
                progressInfoBar.setResult(i, isFromExam() ? true : answerInfo.isRight);
            }
        }
    }

    /**
     * Adaptive questions earn 0 and type 32 earns 0. Type 21 earns the number of type-21
     * questions. Type 29 maps score 0, 50 and 100 to 0, 1 and 2, and any other score falls through
     * to 1. Every other type earns 1.
     */
    public int calcRewardPoints(QuestionInfo question, int score) {
        if (question.isAdapt) {
            return 0;
        }
        int questionType = question.questionType;
        if (questionType == 21) {
            return getQuestionsByType(21).size();
        }
        if (questionType == 29) {
            if (score == 0) {
                return 0;
            } else if (score == 50) {
                return 1;
            } else if (score == 100) {
                return 2;
            }
        }
        if (questionType == 32) {
            return 0;
        }
        return 1;
    }

    /**
     * Fills and animates the result popup: the integral label from calcRewardPoints, the
     * background and icon, a voice level text for audio types, and the right or wrong icons.
     */
    private void showScoreAndResult(boolean isRight, QuestionInfo question, int score) {
        int points = calcRewardPoints(question, score);
        if (points <= 0) {
            integralText.setVisibility(View.GONE);
            integralLabel.setVisibility(View.GONE);
        } else {
            // For type 29 only scores 50 and 100 change the background. The half-score case also
            // hides the integral in revise and wrong-question modes.
            if (question.questionType == 29) {
                if (score == 50) {
                    resultBg.setBackgroundResource(R.drawable.native_half_right_bg);
                    rightImage.setImageResource(R.drawable.native_half_right_icon);
                    if (!isReviseMode() && !isFromWrong()) {
                        integralText.setVisibility(View.VISIBLE);
                        integralText.setText("+" + points);
                        integralLabel.setVisibility(View.VISIBLE);
                    } else {
                        integralText.setVisibility(View.GONE);
                        integralLabel.setVisibility(View.GONE);
                    }
                } else if (score == 100) {
                    resultBg.setBackgroundResource(R.drawable.native_right_bg);
                    rightImage.setImageResource(R.drawable.native_right_icon);
                    if (homeworkInfo.summerHolidayFlag) {
                        //暑假作业不显示积分
                        integralText.setVisibility(View.GONE);
                        integralLabel.setVisibility(View.GONE);
                    } else {
                        integralText.setVisibility(View.VISIBLE);
                        integralText.setText("+" + points);
                        integralLabel.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                resultBg.setBackgroundResource(R.drawable.native_right_bg);
                rightImage.setImageResource(R.drawable.native_right_icon);
                if (homeworkInfo.summerHolidayFlag) {
                    //暑假作业不显示积分
                    integralText.setVisibility(View.GONE);
                    integralLabel.setVisibility(View.GONE);
                } else {
                    integralText.setVisibility(View.VISIBLE);
                    integralText.setText("+" + points);
                    integralLabel.setVisibility(View.VISIBLE);
                }
            }
        }

        // For the listed types the level text comes from the current view's audioScore when
        // audioType is 1, falling back to question.score when the answer is empty or not valid
        // JSON; other audio types use the voice result text.
        if (question.questionType == 4 || question.questionType == 6 || question.questionType == 22
                || question.questionType == 115
                || question.questionType == 116) {
            if (question.audioType == 1) {
                if (mCurrentQuestionView != null) {
                    String answer = mCurrentQuestionView.getAnswer();
                    if (!TextUtils.isEmpty(answer)) {
                        try {
                            JSONObject jsonObject = new JSONObject(answer);
                            int audioScore = jsonObject.optInt("audioScore");
                            String levelLabel = ScoreUtils.getScoreLevelText(audioScore);
                            levelText.setText(levelLabel);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            String levelLabel = ScoreUtils.getScoreLevelText(question.score);
                            levelText.setText(levelLabel);
                        }
                    } else {
                        String levelLabel = ScoreUtils.getScoreLevelText(question.score);
                        levelText.setText(levelLabel);
                    }
                } else {
                    String levelLabel = ScoreUtils.getScoreLevelText(question.score);
                    levelText.setText(levelLabel);
                }
            } else {
                String levelLabel = ScoreUtils.getVoiceResultText(question.score);
                levelText.setText(levelLabel);
            }
            levelText.setVisibility(View.VISIBLE);
            wrongLevelText.setVisibility(View.VISIBLE);
        } else {
            levelText.setVisibility(View.INVISIBLE);
            wrongLevelText.setVisibility(View.INVISIBLE);
        }

        // Type 29 decides right or wrong by score above zero rather than by isRight.
        if (question.questionType == 29) {
            rightLayout.setVisibility(score > 0 ? View.VISIBLE : View.GONE);
            wrongIcon.setVisibility(score > 0 ? View.GONE : View.VISIBLE);
        } else {
            rightLayout.setVisibility(isRight ? View.VISIBLE : View.GONE);
            wrongIcon.setVisibility(isRight ? View.GONE : View.VISIBLE);
        }

        // The popup grows from scale 0 to 1 over 200 ms, becomes visible when the animation
        // starts, and hides 400 ms after it ends or is cancelled.
        ViewHelper.setScaleX(resultLayout, 0);
        ViewHelper.setScaleY(resultLayout, 0);
        ViewPropertyAnimator.animate(resultLayout).setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(200).scaleX(1.0f).scaleY(1.0f).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        resultLayout.setVisibility(View.VISIBLE);
                    }
                });
            }


            @Override
            public void onAnimationEnd(Animator animator) {
                UiThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resultLayout.setVisibility(View.GONE);
                    }
                }, 400);
            }


            @Override
            public void onAnimationCancel(Animator animator) {
                UiThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resultLayout.setVisibility(View.GONE);
                    }
                }, 400);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        }).start();
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String actionName = intent.getStringExtra(ActionUtils.friendAction);
        if (ChActionUtils.showExitDialogAction.equals(actionName)) {
            showQuitDialog();
        }
    }

    /**
     * 接收好友的 Fragment Class
     */
    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle bundle) {
        return new Class[]{HWPersonlizedFragment.class, HWPersonlizedSelectFragment.class,
                ListenPrepareFragment.class
        };
    }

    @Override
    public String[] getFriendIds(Bundle bundle) {
        return new String[]{
                "com.cyvorio.rc.modules.main.MainHomeworkFragment",
                "com.cyvorio.rc.modules.homework.HWGatherDetailFragment",
                "com.cyvorio.rc.modules.homework.HWHolidayGatherNewFragment",
                "com.cyvorio.rc.modules.homework.HWRankFragment",
                "com.cyvorio.rc.modules.homework.overview.HomeworkNewOverviewFragment",
                "com.cyvorio.rc.modules.homework.overview.HomeworkDetailFragment",
                "com.cyvorio.rc.modules.parentreward.RewardFragment",
                "com.cyvorio.rc.modules.homework.summerHoliday.SummerHolidayHomeworkOverviewFragment",
                "com.cyvorio.rc.modules.homework.summerHoliday.SummerHolidayGatherFragment",
                "com.cyvorio.rc.modules.homework.listen.ListenPrepareFragment"
        };
    }


    @Override
    protected void onNextStateChanged(boolean isExiting) {
        if (earlySubmitDialog != null && earlySubmitDialog.isShown()) {
            earlySubmitDialog.dismiss();
        }
        String msg = "";
        if (homeworkInfo != null) {
            if (homeworkInfo.dataSummerHoliday) {
                msg = isExiting ? "退出后无法再次闯关\n是否确认退出？" : "\n确认提前提交？";
            } else {
                msg = "已获得" + (getQuestionInfo(mCurrentIndex).idiomInfo.currentStarBase
                        + getQuestionInfo(mCurrentIndex).idiomInfo.currentStar) +  "颗星，确认提前\n结束并提交吗？";
            }
        }
        earlySubmitDialog = ChDialogUtils.createNewChCommonDialog(getActivity(), "", msg, "确定", "取消",
                new CommonDialogUtils.OnDialogButtonClickListener() {
                    @Override
                    public void onButtonClick(FrameDialog frameDialog, int viewId) {
                        if (viewId == 0) {
                            mCurrentQuestionView.release();
                            String answer = mCurrentQuestionView.getAnswer();
                            boolean isRight = mCurrentQuestionView.isRight();
                            int correctScore = mCurrentQuestionView.getCorrectScore();
                            long currentTime = SystemClock.elapsedRealtime();
                            // Cost is the time since the question started minus time spent paused;
                            // resetting mQuestionStartTs keeps that span from being counted again.
                            long cost = currentTime - mQuestionStartTs - pauseDuration;
                            mQuestionStartTs = currentTime;
                            if (mCurrentQuestionView instanceof IdiomQuestionView) {
                                recordIdiomAnswer(mCurrentIndex, answer, isRight, cost, correctScore);
                            }
                            // Finishes with isFinished false, so onFinishStateChanged passes false
                            // along with the submit.
                            onFinishStateChanged(false);
                        }
                        frameDialog.dismiss();
                    }
                });
        earlySubmitDialog.show(this);
    }

    @Override
    protected void showQuestion(int index) {
        super.showQuestion(index);
        QuestionInfo questionInfo = getQuestionInfo(index);

        if (TextUtils.isEmpty(homeworkInfo.questions.get(mCurrentIndex).videoUrl)) {
            watchVideoButton.setVisibility(View.GONE);
        } else {
            watchVideoButton.setVisibility(View.VISIBLE);
        }
        // no view yet while the personalised selection page stands before the first question
        if (index < mQuestionList.size() && mCurrentQuestionView != null) {
            mCurrentQuestionView.setAnswer(mAnswerMap.get(questionInfo.questionId));
        }

        // Video practice packs (questionPackType 1 or parent type 66) show a cover page at the start of
        // each new group, except in revise mode. Closing the cover saves and exits.
        if (homeworkInfo.questions.get(mCurrentIndex) != null && (homeworkInfo.questions.get(mCurrentIndex).questionPackType == 1 || (homeworkInfo.questions.get(mCurrentIndex).parentQuestion != null && homeworkInfo.questions.get(mCurrentIndex).parentQuestion.questionType == 66))) {
            if (isFirstInNewGroup() && !isReviseMode()) {
                QuestionInfo questionInfo2 = homeworkInfo.questions.get(mCurrentIndex);
                Bundle args = new Bundle();
                if (questionInfo2.parentQuestion != null && questionInfo2.parentQuestion.questionType == 66) {
                    args.putSerializable("question_info", questionInfo2.parentQuestion);
                } else {
                    args.putSerializable("question_info", questionInfo2);
                }
                // Passes the total elapsed milliseconds, including restored time, to the cover
                // page.
                args.putLong("homework_cost_time", getElapsedTime() + restoredCostTime);
                VideoPracticeCoverFragment fragment =
                        newFragment(getActivity(), VideoPracticeCoverFragment.class);
                fragment.setArguments(args);
                fragment.setOnCloseListener(new VideoPracticeCoverFragment.OnCloseListener() {

                    @Override
                    public void onClose() {
                        submitAndExit();
                    }
                });
                showFragment(fragment);
            }
            watchVideoButton.setVisibility(View.VISIBLE);
        } else {
            watchVideoButton.setVisibility(View.GONE);
        }
        // Group questions hide the progress row, and the listen type always hides it.
        progressLayout.setVisibility(questionInfo != null && isGroupQuestion(questionInfo) ? View.GONE : View.VISIBLE);
        if (isListenType()) {
            progressLayout.setVisibility(View.GONE);
        }
        if ((homeworkInfo.questions.get(mCurrentIndex) != null) && (homeworkInfo.questions.get(mCurrentIndex).parentQuestion != null) && (homeworkInfo.questions.get(mCurrentIndex).parentQuestion.questionType == 66)) {
            titleText.setText(homeworkInfo.questions.get(mCurrentIndex).parentQuestion.lessonName);
        }
        // Type-21 questions start the countdown overlay.
        if (isDictationQuestion(questionInfo)) {
            startCountDown();
        }
        updateTitleLabel(questionInfo);
        // Runs after updateTitleLabel so the poem module titles set there are the ones shown.
        updatePoemProgress(index);

        // The level type always shows the timer row and hides the title, whatever updateTitleLabel
        // chose.
        if (this.isLevelType()) {
            this.timerLayout.setVisibility(View.VISIBLE);
            this.titleText.setVisibility(View.GONE);
        }
    }

    /**
     * A group question resizes the bar to its module list and takes its title from the module type
     * (1, 2 and 3 give fixed labels, anything else the module title). A child of a group, or of a
     * type-76 parent with its own module, redraws the slots before its own position from restored
     * correctness. Example: module [a, b, c] with current c sets slots 0 and 1.
     */
    private void updatePoemProgress(int index) {
        QuestionInfo questionInfo = getQuestionInfo(index);
        if (questionInfo != null && isGroupQuestion(questionInfo)) {
            progressInfoBar.setMaxValue(questionInfo.poemModule.questions.size());
            if (questionInfo.poemModule.type == 1) {
                titleText.setText("诗人介绍");
            } else if (questionInfo.poemModule.type == 2) {
                titleText.setText("诗词背景");
            } else if (questionInfo.poemModule.type == 3) {
                titleText.setText("诗词跟读");
            } else {
                titleText.setText(questionInfo.poemModule.title);
            }
        } else if (questionInfo != null && questionInfo.parentQuestion != null && isGroupQuestion(questionInfo.parentQuestion)) {
            if (questionInfo.parentQuestion.poemModule.type == 1) {
                titleText.setText("诗人介绍");
            } else if (questionInfo.parentQuestion.poemModule.type == 2) {
                titleText.setText("诗词背景");
            } else if (questionInfo.parentQuestion.poemModule.type == 3) {
                titleText.setText("诗词跟读");
            } else {
                titleText.setText(questionInfo.sectionName);
            }
            List<QuestionInfo> poemList = questionInfo.parentQuestion.poemModule.questions;
            progressInfoBar.setMaxValue(poemList.size());
            for (int i = 0; i < poemList.size(); i++) {
                if (poemList.get(i).questionId.equals(questionInfo.questionId)) {
                    break;
                }
                progressInfoBar.setResult(i, isAnswerCorrect(poemList.get(i).questionId));
            }
        } else if (questionInfo != null && questionInfo.parentQuestion != null && questionInfo.parentQuestion.questionType == 76 && questionInfo.poemModule != null) {
            List<QuestionInfo> poemList = questionInfo.poemModule.questions;
            progressInfoBar.setMaxValue(poemList.size());
            for (int i = 0; i < poemList.size(); i++) {
                if (poemList.get(i).questionId.equals(questionInfo.questionId)) {
                    break;
                }
                progressInfoBar.setResult(i, isAnswerCorrect(poemList.get(i).questionId));
            }
        }
    }

    /**
     * Scans every stored entry without stopping, so the last entry for the id decides. It returns
     * false when the id is not found or there is no record.
     */
    private boolean isAnswerCorrect(String questionId) {
        if (restoreInfo == null || restoreInfo.answerList == null) {
            return false;
        }
        boolean isRight = false;
        for (RestoreAnswerInfo answerInfo : restoreInfo.answerList) {
            if (!TextUtils.isEmpty(answerInfo.questionId) && answerInfo.questionId.equals(questionId)) {
                isRight = answerInfo.isRight;
            }
        }
        return isRight;
    }

    /**
     * Types 48 and 67 are handled as groups by the progress, submit and quit-dialog code.
     */
    protected boolean isGroupQuestion(QuestionInfo questionInfo) {
        return questionInfo.questionType == 48 || questionInfo.questionType == 67;
    }

    private boolean isDictationQuestion(QuestionInfo info) {
        if (info != null) {
            return 21 == info.questionType;
        }
        return false;
    }

    /**
     * 保存进度并退出
     */
    private void submitAndExit() {
        if (restoreInfo != null) {
            restoreInfo.costTime = (int) getElapsedTime() + (int) restoredCostTime;
        }
        //表格题的情况，提前退出时，已经做的表格题也要保存进去
        if (mCurrentQuestionView instanceof SudokuQuestionView && restoreInfo != null) {
            RestoreAnswerInfo answerInfo = new RestoreAnswerInfo();
            answerInfo.answer = mCurrentQuestionView.getAnswer();
            answerInfo.questionId = this.getQuestionInfo(this.mCurrentIndex).questionId;
            restoreInfo.addAnswer(answerInfo);
        }
        workHandler.removeMessages(1);
        workHandler.obtainMessage(1).sendToTarget();

        Bundle data = new Bundle();
        data.putString(ActionUtils.friendAction, ChActionUtils.homeworkChangeAction);
        notifyFriendsDataChange(data);
        releaseVoice();
    }

    /**
     * True at index 0. Also true when a type-66 child follows a question whose parent id differs,
     * or when packName changes from the previous question (packs "A", "A", "B" give true at index
     * 2). TextUtils.equals treats two nulls as equal.
     */
    private boolean isFirstInNewGroup() {
        if (mCurrentIndex == 0) {
            return true;
        }
        if (homeworkInfo.questions.get(mCurrentIndex).parentQuestion != null && homeworkInfo.questions.get(mCurrentIndex).parentQuestion.questionType == 66 && homeworkInfo.questions.get(mCurrentIndex - 1).parentQuestion != null && !TextUtils.equals(homeworkInfo.questions.get(mCurrentIndex).parentQuestion.questionId, homeworkInfo.questions.get(mCurrentIndex - 1).parentQuestion.questionId)) {
            return true;
        }
        return !TextUtils.equals(homeworkInfo.questions.get(mCurrentIndex).packName, homeworkInfo.questions.get(mCurrentIndex - 1).packName);
    }


    /**
     * 上报提交结果
     */
    private void reportSubmitResult(boolean isSuccess, BaseObject result) {
        String type;
        if (isReviseMode()) {
            type = "redohw";
        } else if (isFromExam()) {
            type = "exam";
        } else if (isFromWrong()) {
            type = "wrong";
        } else if (this.isIdiomType()) {
            type = "idiom";
        } else if (this.isListenType()) {
            type = "listen";
        } else if (this.isCnHolidayType()) {
            type = "cnholiday";
        } else {
            type = "submithw";
        }
        HashMap<String, String> params = new HashMap<>();
        if (!isSuccess) {
            String errorReason;
            if (result != null) {
                errorReason = "server-" + result.getRawResult() + ", statusCode-" +
                        result.getStatusCode() + ", errorCode-" + result.getErrorCode();
            } else if (result != null) {
                errorReason = "client-" + result.getErrorCode();
            } else {
                errorReason = "client-obj-null";
            }
            params.put(type + "-reason", errorReason);
            params.put("total-fail", errorReason);
        }
        params.put("from-" + type, isSuccess ? "success" : "fail");
        params.put("total", isSuccess ? "success" : "fail");
        UMengUtils.reportEventWithParams("hw_new_submit", params);
        LogUtil.e("yangzc", "onEvent: hw_new_submit");
    }


    @Override
    public TextView getTitleView() {
        return titleText;
    }

    @Override
    protected void onListenQuestionShown(final ListenQuestionView view) {
        view.setPlayStatusListener(new ListenQuestionView.PlayStatusListener() {
            @Override
            public void onPlayEnded() {
                showAudioDownloadError(view);
            }
        });
    }

    /**
     * Replaces any visible audio error dialog. Retry (viewId 0) asks the view to reload, and the
     * other button saves and exits through submitAndExit. The dialog can be cancelled.
     */
    protected void showAudioDownloadError(final ListenQuestionView view) {
        if (audioErrorDialog != null && audioErrorDialog.isShown()) {
            audioErrorDialog.dismiss();
            audioErrorDialog = null;
        }
        audioErrorDialog = FrameDialog.createCenterDialog((Activity) getContext(),
                NewCommonDialog.class, 0);
        audioErrorDialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_SCALE);
        audioErrorDialog.setDialogData("音频文件下载失败，请点击重试！",
                "", "重试", "退出",
                -1, new CommonDialogUtils.OnDialogButtonClickListener() {
                    @Override
                    public void onButtonClick(FrameDialog frameDialog, int viewId) {
                        if (viewId == 0) {
                            view.updateListenView();
                        } else {
                            submitAndExit();
                        }
                        frameDialog.dismiss();
                    }
                });
        audioErrorDialog.setCancelable(true);
        audioErrorDialog.show(this);
    }
}
