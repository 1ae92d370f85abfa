/*
 * Runs one answering session for homework, an exam or wrong-question practice, with the mode taken
 * from the "bundle_args_from" argument. onCreateViewImpl reads the session arguments and drops
 * adaptive speaking questions outside the user's selection. onViewCreatedImpl wires the views,
 * starts a background looper thread and restores saved answers before the question list goes to
 * the base class. Each recorded answer shows feedback and queues a save of the shared restore
 * record on the worker thread. onProcess fetches the exam time (code 1) or submits the answers as
 * JSON (code 0). onGet and onFail then either extend, finish, clear the saved record or offer a
 * retry.
 */
package com.cyvorio.mathmodule.playnative.homework;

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
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.solsabex.framework.utils.VersionUtils;
import com.cyvorio.mathmodule.R;
import com.cyvorio.mathmodule.base.bean.ExamTimeInfo;
import com.cyvorio.mathmodule.base.bean.NevesDataResult;
import com.cyvorio.mathmodule.playnative.base.PlayNativeFragment;
import com.cyvorio.mathmodule.playnative.utils.DialogUtils;
import com.cyvorio.mathmodule.playnative.utils.OnlineServices;
import com.cyvorio.mathmodule.utils.MathActionUtils;
import com.cyvorio.mathmodule.utils.MathConstUtils;
import com.cyvorio.rc.commons.bean.ExamResultInfo;
import com.cyvorio.rc.commons.bean.OnlineQuestionInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.bean.RestoreAnswerInfo;
import com.cyvorio.rc.commons.bean.RestoreHomeworkInfo;
import com.cyvorio.rc.commons.bean.ThroughResultInfo;
import com.cyvorio.rc.commons.dialog.NewCommonDialog;
import com.cyvorio.rc.commons.player.question.IQuestionView;
import com.cyvorio.rc.commons.player.question.IdiomQuestionView;
import com.cyvorio.rc.commons.player.question.ListenQuestionView;
import com.cyvorio.rc.commons.player.question.SudokuQuestionView;
import com.cyvorio.rc.commons.player.question.neves.NevesView;
import com.cyvorio.rc.commons.player.question.neves.beans.ResultBean;
import com.cyvorio.rc.commons.services.integral.IntegralService;
import com.cyvorio.rc.commons.services.restore.QuestionRestoreService;
import com.cyvorio.rc.commons.widgets.DraftPaperView;
import com.cyvorio.rc.commons.widgets.ScoreInfoBar;
import com.cyvorio.rc.commons.widgets.ScoreProgressBar;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayHWFragment extends PlayNativeFragment {
    @AttachViewStrId("ib_play_homework_back")
    View backButton;
    @AttachViewStrId("tv_play_homework_draft")
    View draftButton;
    @AttachViewStrId("tv_play_homework_cost_time")
    public TextView costTimeText;
    @AttachViewStrId("sib_play_homework_progress")
    public ScoreInfoBar progressInfoBar;
    @AttachViewStrId("spb_play_homework_progress")
    ScoreProgressBar progressBar;
    @AttachViewStrId("rl_play_homework_progress")
    RelativeLayout progressLayout;
    @AttachViewStrId("dpv_play_homework")
    DraftPaperView draftPaperView;
    @AttachViewStrId("tv_play_homework_draft_clear")
    TextView draftClearView;
    @AttachViewStrId("iv_play_homework_draft_close")
    View draftCloseView;
    @AttachViewStrId("tv_play_homework_integral")
    TextView integralView;
    @AttachViewStrId("tv_play_homework_integral_text")
    TextView integralTextView;
    @AttachViewStrId("iv_play_homework_wrong")
    View wrongView;
    @AttachViewStrId("rl_play_homework_right")
    View rightView;
    private int levelNo;

    private NewCommonDialog audioErrorDialog;

    @AttachViewStrId("tv_play_homework_wrong_level")
    TextView wrongLevelView;

    @AttachViewStrId("tv_play_homework_level")
    TextView levelView;
    @AttachViewStrId("rl_play_homework_result")
    View resultView;
    @AttachViewStrId("tv_play_homework_progress")
    TextView progressView;
    @AttachViewStrId("id_result_bg")
    LinearLayout resultBgLayout;
    @AttachViewStrId("iv_play_homework_right")
    ImageView rightIconView;
    @AttachViewStrId("tv_play_title")
    TextView titleView;
    protected QuestionRestoreService restoreService;

    /**
     * Question list plus timing and flag data, passed in as a serializable argument;
     * onViewCreatedImpl dereferences it without a null check, so the argument must be present.
     */
    protected OnlineQuestionInfo onlineQuestionInfo2;
    /**
     * Answer duration in milliseconds saved by earlier sessions of the same homework; adding it to
     * getAnswerDuration gives the total time across sessions.
     */
    protected long timeOffset;
    private int subjectType;
    private int homeworkType;
    private RestoreHomeworkInfo restoreInfo;
    private CommonDialog resultDialog;
    private NewCommonDialog tipDialog;
    private NewCommonDialog giveUpDialog;
    private NewCommonDialog submitConfirmDialog;
    private NewCommonDialog exitDialog;
    /**
     * Milliseconds of earlier-session time not covered by any saved answer's spendTime, computed
     * in restoreAnswers and moved onto the current question by subtractPauseTime.
     */
    private long pauseTime;
    /**
     * Sent unchanged to the server as "homeworkMode" in the submit JSON.
     */
    private int questionMode;
    /**
     * Number of restored answers of question type 21, taken from countGroupAnswers after restore.
     */
    private int sessionType;
    /**
     * Defaults to -1; values 1, 2 and -1 keep the left-time countdown in isTimerEnabled, while any
     * other value uses the match countdown; value 2 also changes where a finished session resumes.
     */
    private int ssmatchType;
    private int rematchFlag;
    private final String matchGuideType = "type_match_gduide";
    private final String readingGuideType = "type_math_reading_guide";
    private boolean isSubmitting = false;
    /**
     * Handler on the "handler_homework" thread; restore saves and restore clears are posted here
     * so disk work stays off the UI thread and runs in posting order.
     */
    private Handler workHandler = null;
    /**
     * Defaults to -1; the value 1 together with summerHolidayFlag makes restoreAnswers resume at
     * the last answered question instead of the next one.
     */
    private int summerHolidayType = -1;

    /**
     * Results collected from type 113 questions; its size is copied into
     * onlineQuestionInfo2.integral after each addition.
     */
    private List<NevesDataResult> nevesResults = new ArrayList<>(0);

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        // Every argument has a default except the question info, which later code needs; missing
        // arguments leave all fields at their defaults.
        if (getArguments() != null) {
            homeworkId = getArguments().getString("bundle_args_homeworkId");
            subjectId = getArguments().getString("bundle_args_matchId");
            subjectType = getArguments().getInt("bundle_args_subject_type");
            questionMode = getArguments().getInt("bundle_args_question_mode", 0);
            rematchFlag = getArguments().getInt("bundle_args_homework_rematch", 0);
            ssmatchType = getArguments().getInt("bundle_args_homework_ssmatch_type", -1);
            summerHolidayType = getArguments().getInt("bundle_args_summer_holiday_type", -1);
            onlineQuestionInfo2 = (OnlineQuestionInfo) getArguments().getSerializable("bundle_args_question_info");
            levelNo = getArguments().getInt("bundle_args_level_no");
            homeworkType = getArguments().getInt("bundle_args_homework_type", -1);

            // Filtering runs here, before the view exists, so the progress maximums set later
            // count only the remaining questions.
            if (null != onlineQuestionInfo2) {
                filterSelectedQuestions(onlineQuestionInfo2.questions);
            }
        }
        return View.inflate(getContext(), R.layout.layout_play_homework_native, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // Normal and exam sessions show a per-question result bar; wrong-question mode instead
        // shows a shrinking progress bar and an "n/total" counter.
        progressInfoBar.setVisibility(isWrongMode() ? View.GONE : View.VISIBLE);
        progressInfoBar.setMaxValue(onlineQuestionInfo2.questions.size());

        progressBar.setVisibility(isWrongMode() ? View.VISIBLE : View.GONE);
        progressBar.setProgressColor(getResources().getColor(R.color.color_main));
        progressBar.setBackgroundColor(Color.WHITE);
        progressBar.setIsLeft2Right(true);
        progressBar.setMaxValue(onlineQuestionInfo2.questions.size());
        // The bar starts full; recordAnswer animates one step off it for each wrong answer in
        // wrong-question mode.
        progressBar.setProgress(onlineQuestionInfo2.questions.size());

        progressView.setVisibility(isWrongMode() ? View.VISIBLE : View.GONE);
        progressLayout.setVisibility(View.VISIBLE);

        // restoreAnswers uses this service without a null check outside wrong mode and the teacher
        // app, so it must be fetched before that call.
        restoreService = (QuestionRestoreService) getUIFragmentHelper().getService("com.cyvorio.rc.service_questionRestore");

        backButton.setOnClickListener(clickListener);

        // Draft paper is offered only for subject type 0 and never in the teacher app.
        draftButton.setVisibility(subjectType == 0 && !MathConstUtils.isTeacherApp() ? View.VISIBLE : View.GONE);
        draftButton.setOnClickListener(clickListener);
        draftClearView.setOnClickListener(clickListener);
        draftCloseView.setOnClickListener(clickListener);

        // The thread's looper is quit in onDestroyViewImpl; every workHandler use happens between
        // these two points.
        HandlerThread handlerThread = new HandlerThread("handler_homework");
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleRestoreMessage(msg);
            }
        };

        draftPaperView.setDraftPaperListener(new DraftPaperView.DraftPaperListener() {
            @Override
            public void onDrawStateChanged(boolean drawEnable) {
                draftClearView.setTextColor(drawEnable ?
                        getResources().getColor(R.color.color_white_100) :
                        getResources().getColor(R.color.color_white_50));
            }
        });

        // Order matters: restoreAnswers fills restoreInfo, the answer maps and pauseTime and
        // returns the start index; countGroupAnswers reads restoreInfo; setQuestions starts at
        // that index; subtractPauseTime runs last so it shifts the start time in effect after
        // setQuestions.
        int currIndex = restoreAnswers();
        sessionType = countGroupAnswers();
        setOnlineQuestionInfo(onlineQuestionInfo2);
        setQuestions(currIndex, onlineQuestionInfo2.questions);
        subtractPauseTime();

        getUIFragmentHelper().pauseBgAudio();
    }

    /**
     * Drops adaptive questions of type 6 whose ids are not in the saved selection for this
     * homework and user; a missing or empty selection keeps every question. For example, a
     * selection of ["a"] with adaptive type-6 questions a and b removes only b. Removals are
     * collected first because removing inside the for-each would throw
     * ConcurrentModificationException.
     */
    private void filterSelectedQuestions(List<QuestionInfo> questionInfos) {
        // The key joins the homework id and the current user id, so each user keeps a separate
        // selection per homework.
        List<String> questionIds = AppPreferences.getStringList("selected_question" + onlineQuestionInfo2.homeworkId + Utils.getCurrentUserId());
        if (questionIds == null || questionIds.isEmpty()) {
            return;
        }
        List<QuestionInfo> removeList = new ArrayList<>();
        for (QuestionInfo info : questionInfos) {
            if (info.questionType == 6) {
                if (info.isAdapt && !questionIds.contains(info.questionId)) {
                    removeList.add(info);
                }
            }
        }
        for (QuestionInfo info : removeList) {
            questionInfos.remove(info);
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        if (workHandler != null) {
            // Quitting the looper safely lets a queued restore save run before the thread ends.
            workHandler.getLooper().quitSafely();
        }
        getUIFragmentHelper().releaseBgAudio();
    }

    /**
     * Called on each timer tick; it updates the time label and returns true to keep ticking or
     * false to stop. There are three branches: normal homework that is not a match counts time up,
     * or counts down to the exam end when isDataFormat is set; a match whose ssmatchType is not 1,
     * 2 or -1 counts down from matchTime; every other case counts down from leftTime.
     */
    @Override
    protected boolean isTimerEnabled() {
        if (onlineQuestionInfo2 == null) {
            return false;
        }
        // timePast is in milliseconds and includes time saved by earlier sessions.
        long timePast = getAnswerDuration() + timeOffset;

        if (!onlineQuestionInfo2.isMatch && !isWrongMode() && homeworkType != 3001) {
            if (onlineQuestionInfo2.isDataFormat) {
                // count down to the end of the exam
                final long timeCut = SystemClock.elapsedRealtime() - startElapsedTime;

                long time;
                // If the exam end is already past, count down remainTime; if the window from start
                // to end is shorter than matchTime, count down to the end; otherwise count down
                // what is left of matchTime. Example: matchTime 3600, startTime 1000, currentTime
                // 1600, examEndTime 9000 gives a window of 8000 ≥ 3600, so 3600 - 600 = 3000
                // seconds minus the elapsed seconds.
                if (onlineQuestionInfo2.currentTime > onlineQuestionInfo2.examEndTime) {
                    time = onlineQuestionInfo2.remainTime - timeCut / 1000;
                } else if ((onlineQuestionInfo2.examEndTime - onlineQuestionInfo2.startTime) < onlineQuestionInfo2.matchTime) {
                    time = (onlineQuestionInfo2.examEndTime - onlineQuestionInfo2.currentTime) - timeCut / 1000;
                } else {
                    time = (onlineQuestionInfo2.matchTime - (onlineQuestionInfo2.currentTime - onlineQuestionInfo2.startTime)) - timeCut / 1000;
                }

                String cost = DateUtil.formatMinutesSeconds((int) time);
                costTimeText.setText(cost);

                // In the last 10 seconds the label blinks: elapsed milliseconds / 500 flips parity
                // every half second, for example 1250 / 500 = 2 (even) selects the second color.
                if (time <= 10) {
                    long currentTime = SystemClock.elapsedRealtime();
                    long t = currentTime / 500;
                    long color = t % 2;
                    costTimeText.setTextColor(color == 1 ? 0xFFFFA200 : 0xFFF9F7EA);
                } else {
                    costTimeText.setTextColor(getResources().getColor(R.color.color_5e5e5e));
                }
                if (time <= 0) {
                    // Stops the timer and requests code 1; onProcess fetches the exam time for
                    // that code and onGet then either extends the exam or finishes it.
                    loadData(1, 2);
                    return false;
                }

            } else {
                String cost = DateUtil.formatMinutesSeconds((int) (timePast / 1000));
                costTimeText.setText(cost);
            }
        } else if (ssmatchType != 2 && ssmatchType != 1 && ssmatchType != -1) {
            if (onlineQuestionInfo2.matchTime <= 0) {
                // A missing or non-positive match time defaults to 180 seconds.
                onlineQuestionInfo2.matchTime = 3 * 60;
            }
            // Removing timeOffset leaves only this session's duration. For example, 175000 ms
            // against a 180-second match leaves 5 seconds, which makes the label blink.
            int matchTimePassed = (int) ((timePast - timeOffset) / 1000);
            int matchTimeLeft = onlineQuestionInfo2.matchTime - matchTimePassed;
            costTimeText.setText(DateUtil.formatMinutesSeconds(matchTimeLeft));
            if (matchTimeLeft <= 10) {
                long t = timePast / 500;
                long color = t % 2;
                costTimeText.setTextColor(color == 1 ? 0xFFFFA200 : 0xFFF9F7EA);
            }
            if (matchTimeLeft <= 0) {
                // The match ends automatically once its time is used up; this branch returns false
                // so no further ticks follow.
                onFinishStateChanged(true);
                return false;
            }
        } else {
            final long timeCut = SystemClock.elapsedRealtime() - startElapsedTime;

            long time = onlineQuestionInfo2.leftTime - timeCut / 1000;
            String cost = DateUtil.formatMinutesSeconds((int) time);
            costTimeText.setText(cost);

            if (time <= 10) {
                long currentTime = SystemClock.elapsedRealtime();
                long t = currentTime / 500;
                long color = t % 2;
                costTimeText.setTextColor(color == 1 ? 0xFFFFA200 : 0xFFF9F7EA);
            } else {
                costTimeText.setTextColor(getResources().getColor(R.color.color_5e5e5e));
            }

            // The current answer is stored straight into the base maps without calling
            // recordAnswer or finishing, so this branch only stops the timer and shows 00:00.
            if (time <= 0) {
                // time is up: keep the answer of the current question
                QuestionInfo info = onlineQuestionInfo2.questions.get(currentIndex);
                Long timeTemp = SystemClock.elapsedRealtime() - this.questionStartTime;
                answerTimes.put(info.questionId, timeTemp);
                String answerTemp = questionView.getAnswer();
                answers.put(info.questionId, answerTemp);
                boolean rightTemp = questionView.isRight();
                answerRight.put(info.questionId, rightTemp);
                costTimeText.setText("00:00");
                return false;
            }
        }
        return true;
    }

    /**
     * Ends the session. It closes every dialog this class may hold so none outlives the session,
     * clears the question container, stops the timer, then stores the right rate and total spend
     * time in the arguments before reporting the result.
     */
    @Override
    protected void onFinishStateChanged(boolean auto) {
        super.onFinishStateChanged(auto);

        getUIFragmentHelper().pauseBgAudio();

        if (tipDialog != null)
            tipDialog.dismiss();

        if (resultDialog != null)
            resultDialog.dismiss();

        if (giveUpDialog != null)
            giveUpDialog.dismiss();

        if (submitConfirmDialog != null)
            submitConfirmDialog.dismiss();

        if (exitDialog != null)
            exitDialog.dismiss();

        if (questionContainer != null) {
            questionContainer.removeAllViews();
        }

        removeTimerMessages();
        int right = 0;
        for (Boolean temp : answerRight.values()) {
            if (temp) {
                right++;
            }
        }
        long sum = 0;
        for (Long temp : answerTimes.values()) {
            sum += temp;
        }
        // Example: 7 true out of 9 answers gives 0.777… and rightPercent 77, because the cast
        // truncates. With no answers the ratio is 0.0 / 0 = NaN, and casting NaN to int yields 0.
        double rightRatio = right * 1.0 / answerRight.values().size();
        int rightPercent = (int) (rightRatio * 100);
        getArguments().putInt("rightRate", rightPercent);
        // spendTime is the sum of every stored per-question time in milliseconds.
        getArguments().putLong("spendTime", sum);

        // The teacher app only pauses playback and never calls notifyPlayResult.
        if (MathConstUtils.isTeacherApp()) {
            pausePlayback();
            return;
        }
        notifyPlayResult(null);
    }

    /**
     * Returns false, and does not prepare the question, when the index has no question or when a
     * non-empty question selection is saved for this homework and user.
     */
    @Override
    protected boolean prepareQuestion(int index) {
        if (getQuestionInfo(index) == null) {
            return false;
        }
        List<String> questionIds = AppPreferences.getStringList("selected_question" + onlineQuestionInfo2.homeworkId + Utils.getCurrentUserId());
        if (questionIds != null && !questionIds.isEmpty()) {
            return false;
        }
        // Shows a 1-based counter; for example, index 2 of 10 questions reads "3/10".
        progressView.setText((index + 1) + "/" + onlineQuestionInfo2.questions.size());
        return super.prepareQuestion(index);
    }

    /**
     * Lets the base class store the answer first, then gives mode-specific feedback and queues a
     * restore save. It always returns false, which the dialog callers treat as a signal to move to
     * the next question.
     */
    @Override
    protected boolean recordAnswer(int index, String answer, boolean right, long cost, int layerFactor) {
        super.recordAnswer(index, answer, right, cost, layerFactor);
        QuestionInfo info = getQuestionInfo(index);
        if (isExamMode()) {
            // Exam mode never reveals correctness: each answered slot is marked as done and the
            // same coin sound plays.
            progressInfoBar.setResult(index, true);
            getUIFragmentHelper().setBgAudio("music/coins_collect_01.mp3", false);
        } else if (isWrongMode()) {
            showResultFeedback(right, info, layerFactor);
            if (!right) {
                progressBar.animateProgress(getResources().getColor(R.color.color_main_50), 500, 1);
            }
        } else {
            progressInfoBar.setResult(index, right);
            // These question types get a result-bar mark but no sound and no popup.
            if (info.questionType == 13 || info.questionType == 31 || info.questionType == 47 || info.questionType == 48 || info.questionType == 67 || info.questionType == 56 || info.questionType == 36 || info.questionType == 44) {
                // no sound and no result feedback for these question types
            } else if (info.questionType == 21) {
                // Type 21 feedback appears only when the index equals the number of type 21
                // questions minus one; with 4 such questions it shows at index 3.
                if (index == getQuestionsByType(21).size() - 1) {
                    getUIFragmentHelper().setBgAudio(right ? "music/coins_collect_01.mp3" : "music/golden_haus_drop_02.mp3", false);
                    showResultFeedback(right, info, layerFactor);
                }
            } else {
                getUIFragmentHelper().setBgAudio(right ? "music/coins_collect_01.mp3" : "music/golden_haus_drop_02.mp3", false);
                showResultFeedback(right, info, layerFactor);
            }
        }

        if (null != info) {
            saveRestoreAnswer(info, cost, right, layerFactor);
        }
        return false;
    }

    /**
     * Reuses the result popup with a blank, non-adaptive question, so the right or wrong icon
     * follows keyboard visibility.
     */
    @Override
    protected void onKeyboardStateChanged(boolean isVisible) {
        QuestionInfo questionInfo = new QuestionInfo();
        questionInfo.isAdapt = false;
        showResultFeedback(isVisible, questionInfo, 0);
    }

    /**
     * Builds the network request for a code: code 1 GETs the exam time; code 0 POSTs the answers,
     * with tags[0] read as the auto-submit flag and defaulting to false. Other codes go to the
     * base class.
     */
    @Override
    public BaseObject onProcess(int code, int optCode, Object... tags) {
        if (code == 1) {
            String url = OnlineServices.getExamTimeUrl(homeworkId);
            return new DataAcquirer< ExamTimeInfo>().get(url, new ExamTimeInfo());
        } else if (code == 0) {
            String data = buildSubmitJson(tags == null || tags.length <= 0 || tags[0] == null ? false : (boolean) tags[0]);
            LogUtil.d("SummerRC", "data： " + data);
            // buildSubmitJson returns "" for subject types other than 0 and 10 and on any
            // exception, so no request is made in those cases.
            if (TextUtils.isEmpty(data)) {
                return null;
            }

            // Endpoint by mode: exam, then wrong-question, then subject type 0, and everything
            // else, including subject type 10, goes to the batch answer URL.
            if (isExamMode()) {
                String url = OnlineServices.getExamSubmitUrl();
                return new DataAcquirer<ExamResultInfo>().post(url, data, new ExamResultInfo());
            } else if (isWrongMode()) {
                String url = OnlineServices.getCleanupCommitUrl();
                return new DataAcquirer<ThroughResultInfo>().post(url, data, new ThroughResultInfo());
            } else if (subjectType == 0) {
                String url = OnlineServices.getSubmitMathHomeworkUrl();
                return new DataAcquirer<ThroughResultInfo>().post(url, data, new ThroughResultInfo());
            } else {
                String url = OnlineServices.getPutAnswerBatchUrl();
                return new DataAcquirer<ThroughResultInfo>().post(url, data, new ThroughResultInfo());
            }

        }
        return super.onProcess(code, optCode, tags);
    }

    /**
     * Handles successful responses. For code 1 it compares the server exam duration with
     * matchTime; for code 0 it reports success, clears the saved restore record on the worker
     * thread and passes the result and points on.
     */
    @Override
    public void onGet(int code, int optCode, BaseObject baseObject, Object... tags) {
        super.onGet(code, optCode, baseObject, tags);
        if (code == 1) {
            ExamTimeInfo examTimeInfo = (ExamTimeInfo) baseObject;
            // An unchanged duration means no extension was granted, so the exam finishes.
            if (examTimeInfo != null && examTimeInfo.examDuration == onlineQuestionInfo2.matchTime) {
                removeTimerMessages();
                onFinishStateChanged(true);
                return;
            }
            int extent = examTimeInfo.examDuration - onlineQuestionInfo2.matchTime;
            // A longer duration extends both the match time and the remaining time by the
            // difference and restarts the timer. For example, 3600 becoming 4200 adds 600 to
            // remainTime.
            if (extent > 0) {
                onlineQuestionInfo2.matchTime = examTimeInfo.examDuration;
                onlineQuestionInfo2.remainTime += extent;
                ToastUtils.showShortToast(getActivity(), "已延长评测时间，不要着急~");
                sendTimerMessage();
            } else {
                removeTimerMessages();
                onFinishStateChanged(true);
            }
        } else if (code == 0) {
            ThroughResultInfo result = (ThroughResultInfo) baseObject;
            onThroughResult(result);
            reportSubmitResult(true, result);

            // The restore record is cleared on the worker thread, after any save already queued
            // there, so a submitted session is not restored again.
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (restoreService != null) {
                        restoreService.clearRestoreInfo(isExamMode() ? "submitExam" : "submitHomework", homeworkId + Utils.getCurrentUserId());
                    }
                }
            });
            notifyPlayResult(baseObject);
            IntegralService service = (IntegralService) getUIFragmentHelper().getService("com.cyvorio.wb_integral");
            service.getObserver().notifyIntegralChanged(result.userIntegral, 0, result.gradeId, result.gradeName, result.levelUpgrade);
        }
    }

    private void onThroughResult(ThroughResultInfo result) {
    }

    /**
     * Handles failed requests, ignoring them once the activity is gone. A failed exam-time fetch
     * still finishes the exam. A failed submit resets the played flags and either offers a retry
     * dialog or, for the listed server codes, shows the server hint, drops the saved record and
     * stops without a retry.
     */
    @Override
    public void onFail(int code, int optCode, BaseObject baseObject, Object... tags) {
        super.onFail(code, optCode, baseObject, tags);
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (code == 1) {
            onFinishStateChanged(true);
        } else {
            reportSubmitResult(false, baseObject);

            showContent();
            clearRestoreFlags();
            nextContainer.setVisibility(View.GONE);
            if (baseObject == null) {
                updateSlashState();
            } else {
                String errorCode = baseObject.getRawResult();
                if ("20013".equals(errorCode) || "20025".equals(errorCode) ||
                        "20094".equals(errorCode) || "20098".equals(errorCode) ||
                        "20000".equals(errorCode) || "20096".equals(errorCode)) {

                    if ("20096".equals(errorCode)) {
                        // Only this one listed code also notifies other screens that the submit
                        // failed.
                        getUIFragmentHelper().notifyFriendsAction(MathActionUtils.actionSubmitFailed, null);
                    }

                    String toastInfo = ErrorManager.getInstance().getErrorHint(errorCode, baseObject.getErrorDescription());
                    ToastUtils.showShortToast(getActivity(), toastInfo);
                    workHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (restoreService != null) {
                                restoreService.clearRestoreInfo(isExamMode() ? "submitExam" : "submitHomework", homeworkId + Utils.getCurrentUserId());
                            }
                        }
                    });
                    pausePlayback();
                } else {
                    updateSlashState();
                }
            }
        }
    }

    /**
     * Needs non-null arguments; any "bundle_args_from" value other than the exam and wrong values
     * means normal homework.
     */
    private boolean isExamMode() {
        String from = getArguments().getString("bundle_args_from");
        return "params_from_exam".equals(from);
    }

    private boolean isWrongMode() {
        String from = getArguments().getString("bundle_args_from");
        return "params_from_wrong".equals(from);
    }

    @Override
    protected String getSourceType() {
        return getArguments().getString("bundle_args_from");
    }

    /**
     * Does nothing when restoreInfo is null, which is the case in wrong mode and in the teacher
     * app. Otherwise it adds the answer record and the total duration to the shared restore record
     * and queues a save.
     */
    private void saveRestoreAnswer(final QuestionInfo info, final long cost, final boolean right, final int layerFactor) {
        if (restoreInfo == null || answers == null) {
            return;
        }
        String answer = answers.get(info.questionId);
        RestoreAnswerInfo answerInfo = new RestoreAnswerInfo();
        answerInfo.questionId = info.questionId;
        answerInfo.redoAnswerId = info.redoAnswerId;
        answerInfo.answer = answer;
        answerInfo.spendTime = cost;
        answerInfo.isRight = right;
        answerInfo.correctScore = layerFactor;
        answerInfo.questionType = info.questionType;

        restoreInfo.addAnswer(answerInfo);
        restoreInfo.answerDuration = (int) getAnswerDuration() + (int) timeOffset;
        // Removing a pending message first collapses several quick answers into one save of the
        // latest state.
        workHandler.removeMessages(1);
        Message message = workHandler.obtainMessage(1);
        message.sendToTarget();
    }

    /**
     * Runs on the worker thread; message 1 writes the restore record that UI-thread code keeps
     * modifying.
     */
    private void handleRestoreMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (restoreInfo != null) {
                    restoreInfo.save();
                }
                break;
        }
    }

    /**
     * Only subject types 0 and 10 produce JSON; every other type returns "". A question is listed
     * only if both an answer and a spend time exist for it, and correctScore defaults to 0.
     */
    private String buildSubmitJson(boolean isAutoSubmit) {
        try {
            if (subjectType == 0||subjectType == 10) {
                JSONObject jBase = OnlineServices.buildCommonJsonParams();
                JSONArray array = new JSONArray();
                if (onlineQuestionInfo2 != null && onlineQuestionInfo2.questions != null) {
                    for (int i = 0; i < onlineQuestionInfo2.questions.size(); i++) {
                        QuestionInfo info = onlineQuestionInfo2.questions.get(i);

                        String questionId = info.questionId;
                        Long spendTime = answerTimes.get(questionId);
                        String answer = answers.get(questionId);
                        boolean isCorrect = answerRight.containsKey(questionId) ?
                                answerRight.get(questionId) : false;
                        Integer correctScore = answerScores.get(questionId);

                        if (answer != null && spendTime != null) {
                            if (correctScore == null) {
                                correctScore = 0;
                            }

                            JSONObject answerObject = new JSONObject();
                            answerObject.put("questionId", questionId);
                            // The id is written under both key spellings.
                            answerObject.put("questionID", questionId);
                            answerObject.put("answer", info.questionType != 10 ? answer : "");
                            answerObject.put("isAdapt", info.isAdapt ? 1 : 0);
                            answerObject.put("redoAnswerID", TextUtils.isEmpty(info.redoAnswerId) ? "" : info.redoAnswerId);
                            answerObject.put("spendTime", spendTime);
                            answerObject.put("isCorrect", isCorrect ? 1 : 0);

                            if (info.questionType == 29 || info.questionType == 70) {
                                answerObject.put("correctScore", correctScore);
                            }

                            // Type 10 sends an empty answer field, and its stored answer is parsed
                            // as JSON for the stage and step list; a parse failure lands in the
                            // catch, which makes the whole payload "".
                            if (info.questionType == 10) {
                                JSONObject joAnswer = new JSONObject(answer);
                                int answerStage = joAnswer.optInt("answerStage");
                                JSONArray stepQuestionList = joAnswer.optJSONArray("stepQuestionList");

                                answerObject.put("answerStage", answerStage);
                                answerObject.put("stepQuestionList", stepQuestionList);
                            }

                            array.put(answerObject);
                        }
                    }
                    LogUtil.d("asmith", "Solve Problem answerObject: " + array.toString());
                }

                // Revise is checked first, so a revise session from any mode submits as a revise;
                // wrong mode takes the homework id from the question info instead of the argument.
                if (isFromRevise()) {
                    jBase.put("transaction", "submitForRevise");
                    jBase.put("homeworkID", homeworkId);
                } else if (isExamMode()) {
                    jBase.put("examId", homeworkId);
                    jBase.put("isAutoSubmit", isAutoSubmit ? 1 : 0);
                } else if (isWrongMode()) {
                    jBase.put("transaction", "submitCtbHomework");
                    jBase.put("homeworkID", onlineQuestionInfo2.homeworkId);
                } else if (onlineQuestionInfo2.summerHolidayFlag){
                    jBase.put("isSummerHoliday", true);
                    jBase.put("type", onlineQuestionInfo2.type);
                    jBase.put("homeworkID", homeworkId);
                } else {
                    jBase.put("homeworkID", homeworkId);
                }
                jBase.put("version", VersionUtils.getVersionName(getContext()));
                jBase.put("list", array);

                jBase.put("homeworkMode", questionMode);
                return jBase.toString();
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Resets the played flag on every parent question so those questions play again after a failed
     * submit.
     */
    private void clearRestoreFlags() {
        if (onlineQuestionInfo2 == null || onlineQuestionInfo2.questions == null) {
            return;
        }
        for (QuestionInfo info : onlineQuestionInfo2.questions) {
            if (info.parentQuestion != null) {
                info.parentQuestion.isPlayed = false;
            }
        }
    }

    /**
     * Shows a retry dialog for a failed submit: the first button reloads with code 2 and the other
     * pauses playback. Touches on the dialog root are consumed and outside taps do not cancel it.
     * It appears 500 ms later, posted through backButton, and shows whatever resultDialog holds at
     * that moment.
     */
    public void updateSlashState() {
        if (resultDialog != null && resultDialog.isShown()) {
            resultDialog.dismiss();
        }
        resultDialog = DialogUtils.showCommonDialog(getActivity(), "",
                "重新提交", "退出", "答题结果提交失败，请重试！", new CommonDialogUtils.OnDialogButtonClickListener() {
                    @Override
                    public void onButtonClick(FrameDialog dialog, int which) {
                        if (which == 0) {
                            loadDefaultData(2);
                        } else {
                            pausePlayback();
                        }
                        resultDialog.dismiss();
                    }
                });
        if (resultDialog.getRootView() != null) {
            resultDialog.getRootView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
        resultDialog.setCanceledOnTouchOutside(false);
        backButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                resultDialog.show(PlayHWFragment.this);
            }
        }, 500);
    }

    /**
     * Idiom questions ask for confirmation through the exit dialog; every other view saves
     * progress and leaves.
     */
    @Override
    public void finish() {
        if (questionView instanceof IdiomQuestionView) {
            onExitStateChanged(true);
        } else {
            saveAndExit();
        }
    }

    /**
     * Moving the start earlier by pauseTime charges earlier-session time that no saved answer
     * covers to the resumed question. For example, timeOffset 90000 with saved answers summing to
     * 60000 starts that question at 30 seconds.
     */
    private void subtractPauseTime() {
        questionStartTime -= pauseTime;
    }

    /**
     * Restores the saved answers of this homework.
     *
     * @return index of the question to continue with
     */
    private int restoreAnswers() {
        // Wrong mode and the teacher app skip restore and leave restoreInfo null, so no answers
        // are ever saved for them.
        if (isWrongMode()) {
            return 0;
        }

        if (MathConstUtils.isTeacherApp()) {
            return 0;
        }

        // Records are keyed by type ("submitExam" or "submitHomework") plus homework id and user
        // id; when none exists, a fresh one is created and given the matching key.
        restoreInfo = restoreService.getRestoreInfo(
                isExamMode() ? "submitExam" :
                        "submitHomework", homeworkId + Utils.getCurrentUserId());
        if (restoreInfo == null) {
            restoreInfo = restoreService.createRestoreInfo(
                    isExamMode() ? "submitExam" :
                            "submitHomework", onlineQuestionInfo2, true);
            restoreInfo.restoreKey = restoreInfo.homeworkId + Utils.getCurrentUserId();
        }

        timeOffset = restoreInfo.answerDuration;

        restoreInfo.questionType = getArguments().getString("bundle_args_question_type");
        // The saved list is replaced with the current, already filtered question list, so the
        // index checks below use the current questions.
        restoreInfo.questionList = onlineQuestionInfo2.questions;

        List<RestoreAnswerInfo> answerInfos = restoreInfo.answerList;
        if (answerInfos != null) {
            long answerSum = 0;
            for (int i = 0; i < answerInfos.size(); i++) {
                RestoreAnswerInfo answer = answerInfos.get(i);
                String result = answer.answer;
                long time = answer.spendTime;
                int score = answer.correctScore;
                // Fills the base answer maps keyed by question id; a question saved twice keeps
                // its last entry.
                answers.put(answer.questionId, result);
                answerTimes.put(answer.questionId, time);
                answerScores.put(answer.questionId, score);
                answerRight.put(answer.questionId, answer.isRight);

                // For a finished session with ssmatchType 2, the last answer is not marked because
                // that question is shown again.
                if (!(restoreInfo.finished && ssmatchType == 2 && i == answerInfos.size() - 1)) {
                    progressInfoBar.setResult(i, isExamMode() ? true : answer.isRight);
                }
                answerSum += time;
            }
            pauseTime = timeOffset - answerSum;

            // Normally the session resumes at the first unanswered question, which is the count of
            // saved answers, such as 5 of 10. A finished session with ssmatchType 2, or a
            // summer-holiday session of type 1, resumes at the last answered one instead, such as
            // index 4. With an empty list and one of those conditions true, the result is -1.
            int qIndex = (restoreInfo.finished && ssmatchType == 2)
                    || (onlineQuestionInfo2.summerHolidayFlag && summerHolidayType == 1)
                    ? answerInfos.size() - 1 : answerInfos.size();
            // When every question is answered, a final type 21 question is reopened; any other
            // type finishes the session at once.
            if (answerInfos.size() > 0 && qIndex == (restoreInfo.questionList.size())) {
                QuestionInfo questionInfo = restoreInfo.questionList.get(qIndex - 1);
                if (questionInfo.questionType == 21) {
                    qIndex--;
                } else {
                    onFinishStateChanged(true);
                }
            }

            // More saved answers than questions means the record does not match the list, so it is
            // cleared on the worker thread and the session starts at 0, although the answer maps
            // stay filled.
            if (qIndex > restoreInfo.questionList.size()) {
                workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (restoreService != null) {
                            restoreService.clearRestoreInfo(isExamMode() ?
                                            "submitExam" : "submitHomework",
                                    homeworkId + Utils.getCurrentUserId());
                        }
                    }
                });
                return 0;
            } else {
                return qIndex;
            }
        }
        return 0;
    }

    public int countGroupAnswers() {
        int count = 0;
        if (restoreInfo != null && restoreInfo.answerList != null) {
            for (RestoreAnswerInfo info : restoreInfo.answerList) {
                if (info.questionType == 21) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Points shown for an answer: 0 for adaptive questions and type 32; the count of type 21
     * questions for type 21; 0, 1 or 2 for types 29 and 70 at layer factors 0, 50 and 100; and 1
     * otherwise, including types 29 and 70 at any other factor.
     */
    public int getAnswerScore(QuestionInfo questionInfo, int layerFactor) {
        if (questionInfo.isAdapt) {
            return 0;
        }
        if (questionInfo.questionType == 21) {
            return getQuestionsByType(21).size();
        }
        if (questionInfo.questionType == 29 || questionInfo.questionType == 70) {
            if (layerFactor == 0) {
                return 0;
            } else if (layerFactor == 50) {
                return 1;
            } else if (layerFactor == 100) {
                return 2;
            }
        }
        if (questionInfo.questionType == 32) {
            return 0;
        }
        return 1;
    }

    /**
     * Shows the animated result popup. The score decides whether the point labels appear; types 29
     * and 70 choose half-right or right styling from the layer factor; the right or wrong icon
     * comes from the layer factor for those types and from `right` for all others.
     */
    private void showResultFeedback(boolean right, QuestionInfo questionInfo, int layerFactor) {

        int score = getAnswerScore(questionInfo, layerFactor);
        // A score of 0 only hides the point labels and keeps the background and icon from the
        // previous popup.
        if (score <= 0) {
            integralView.setVisibility(View.GONE);
            integralTextView.setVisibility(View.GONE);
        } else if (questionInfo.questionType == 29 || questionInfo.questionType == 70) {
            if (layerFactor == 50) {
                resultBgLayout.setBackgroundResource(R.drawable.native_half_right_bg);
                rightIconView.setImageResource(R.drawable.native_half_right_icon);
                // Half-right answers hide points in revise and wrong modes; full answers and other
                // types hide points in summer-holiday sessions. Layer factors other than 50 and
                // 100 leave all these views unchanged.
                if (isFromRevise() || isWrongMode()) {
                    integralView.setVisibility(View.GONE);
                    integralTextView.setVisibility(View.GONE);
                } else {
                    integralView.setVisibility(View.VISIBLE);
                    integralView.setText("+" + score);
                    integralTextView.setVisibility(View.VISIBLE);
                }
            } else if (layerFactor == 100) {
                resultBgLayout.setBackgroundResource(R.drawable.native_right_bg);
                rightIconView.setImageResource(R.drawable.native_right_icon);

                if (onlineQuestionInfo2.summerHolidayFlag) {
                    integralView.setVisibility(View.GONE);
                    integralTextView.setVisibility(View.GONE);
                } else {
                    integralView.setVisibility(View.VISIBLE);
                    integralView.setText("+" + score);
                    integralTextView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            resultBgLayout.setBackgroundResource(R.drawable.native_right_bg);
            rightIconView.setImageResource(R.drawable.native_right_icon);
            if (onlineQuestionInfo2.summerHolidayFlag){
                integralView.setVisibility(View.GONE);
                integralTextView.setVisibility(View.GONE);
            }else {
                integralView.setVisibility(View.VISIBLE);
                integralView.setText("+" + score);
                integralTextView.setVisibility(View.VISIBLE);
            }

        }

        // Types 4, 6 and 22 also show a level text derived from the question's score.
        if (questionInfo.questionType == 4 || questionInfo.questionType == 6 || questionInfo.questionType == 22) {
            levelView.setText(ScoreUtils.getVoiceResultText(questionInfo.score));
            levelView.setVisibility(View.VISIBLE);
            wrongLevelView.setVisibility(View.VISIBLE);
        } else {
            levelView.setVisibility(View.INVISIBLE);
            wrongLevelView.setVisibility(View.INVISIBLE);
        }

        if (questionInfo.questionType == 29 || questionInfo.questionType == 70) {
            rightView.setVisibility(layerFactor > 0 ? View.VISIBLE : View.GONE);
            wrongView.setVisibility(layerFactor > 0 ? View.GONE : View.VISIBLE);
        } else {
            rightView.setVisibility(right ? View.VISIBLE : View.GONE);
            wrongView.setVisibility(right ? View.GONE : View.VISIBLE);
        }

        // The popup scales from 0 to full size in 200 ms, becomes visible when the animation
        // starts and is hidden 400 ms after it ends or is cancelled; visibility changes go through
        // UiThreadHandler.
        ViewHelper.setScaleX(resultView, 0.f);
        ViewHelper.setScaleY(resultView, 0.f);
        ViewPropertyAnimator.animate(resultView).setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(200L).scaleX(1.f).scaleY(1.f).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        resultView.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                UiThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resultView.setVisibility(View.GONE);
                    }
                }, 400);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                UiThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resultView.setVisibility(View.GONE);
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
        String action = intent.getStringExtra(MathActionUtils.friendAction2);
        // Another screen can request save-and-exit with actionSaveExit.
        if (MathActionUtils.actionSaveExit.equals(action)) {
            saveAndExit();
        }
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle args) {
        return new Class[0];
    }

    /**
     * Asks the user to confirm giving up the current question and replaces any dialog of this kind
     * already showing. Confirming records the answer as it stands and moves on, choosing the sound
     * from a correct score above 50 rather than from isRight.
     */
    protected void showGiveUpDialog() {
        if (giveUpDialog != null) {
            if (giveUpDialog.isShown()) {
                giveUpDialog.dismiss();
            }
        }
        giveUpDialog = DialogUtils.showNewCommonDialog(getActivity(), "", "本题还没答完，确定放弃吗？", "确定", "我再试试", new CommonDialogUtils.OnDialogButtonClickListener() {
            @Override
            public void onButtonClick(FrameDialog dialog, int which) {
                if (which == 0) {
                    String answer = questionView.getAnswer();
                    boolean isRight = questionView.isRight();
                    int answerScore = questionView.getCorrectScore();
                    LogUtil.d("asmith", "isRight: " + isRight);
                    if (answerScore > 50) {
                        getUIFragmentHelper().setBgAudio("music/coins_collect_01.mp3", false);
                    } else {
                        getUIFragmentHelper().setBgAudio("music/golden_haus_drop_02.mp3", false);
                    }
                    long curr = SystemClock.elapsedRealtime();
                    // Cost excludes answerPauseTime, and resetting questionStartTime starts timing
                    // for the next question at this moment.
                    long cost = curr - questionStartTime - answerPauseTime;
                    questionStartTime = curr;
                    if (!recordAnswer(currentIndex, answer, isRight, cost, answerScore)) {
                        gotoNextQuestion();
                    }
                }

                dialog.dismiss();
            }
        });
        giveUpDialog.setCanceledOnTouchOutside(false);
        if (giveUpDialog.getRootView() != null) {
            // Consumes every touch on the dialog root.
            giveUpDialog.getRootView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
        giveUpDialog.show(this);
    }

    /**
     * Type 113 uses a NevesView with the next button hidden, because that view moves on through
     * nevesListener.
     */
    @Override
    protected IQuestionView createQuestionView(QuestionInfo questionInfo) {
        if (questionInfo.questionType == 113) {
            nextButton.setVisibility(View.GONE);
            NevesView nevesView = new NevesView(getContext());
            nevesView.setOnNevesCompleteListener(nevesListener);
            return nevesView;
        }
        return super.createQuestionView(questionInfo);
    }

    /**
     * onAllComplete stores a result only if List.contains finds no equal one already, using
     * NevesDataResult.equals, and only then advances. onSkip always appends a result with no
     * results list and does not advance. Both set integral to the number of stored results.
     */
    private NevesView.OnNevesCompleteListener nevesListener = new NevesView.OnNevesCompleteListener() {
        @Override
        public void onAllComplete(NevesView.NevesExamInfo examInfo, long useTime, List<ResultBean> results) {
            NevesDataResult nevesResult = new NevesDataResult();
            nevesResult.examId = examInfo.examId;
            nevesResult.examType = examInfo.examType;
            nevesResult.useTime = useTime;
            nevesResult.completeState = 1;
            nevesResult.results = results;

            if (!nevesResults.contains(nevesResult)) {
                nevesResults.add(nevesResult);
                onlineQuestionInfo2.integral = nevesResults.size();
                gotoNextQuestion();
            }
        }

        @Override
        public void onSkip(NevesView.NevesExamInfo examInfo, long useTime) {
            NevesDataResult nevesResult = new NevesDataResult();
            nevesResult.examId = examInfo.examId;
            nevesResult.examType = examInfo.examType;
            nevesResult.useTime = useTime;
            nevesResult.results = null;
            nevesResults.add(nevesResult);
            onlineQuestionInfo2.integral = nevesResults.size();
        }
    };

    /**
     * Confirms a sudoku submit. With blanks left, the dialog names the count; for example, 3 warns
     * of 3 empty cells. With none left, it offers to check first. The first confirm records the
     * answer and advances; isFirstClick blocks a second record.
     */
    @Override
    protected void onSudokuSubmit(int sudokuListSize) {
        if (submitConfirmDialog != null) {
            if (submitConfirmDialog.isShown()) {
                submitConfirmDialog.dismiss();
            }
        }

        String content = "";
        String buttonLeft = "确定";
        String buttonRight = "取消";

        if (sudokuListSize > 0) {
            content = "你还有" + sudokuListSize + "空未作答，确定提交？";
        } else {
            content = "提交后将不能返回修改本题答案，是否检查?";
            buttonLeft = "直接提交";
            buttonRight = "检查一下";
        }


        submitConfirmDialog = DialogUtils.showNewCommonDialog(getActivity(), "提示", content, buttonLeft, buttonRight, new CommonDialogUtils.OnDialogButtonClickListener() {
            boolean isFirstClick = true;

            @Override
            public void onButtonClick(FrameDialog dialog, int which) {
                if (which == 0 && isFirstClick) {
                    String answer = questionView.getAnswer();
                    boolean isRight = questionView.isRight();
                    int answerScore = questionView.getCorrectScore();
                    LogUtil.d("asmith", "isRight: " + isRight);
                    if (isRight) {
                        getUIFragmentHelper().setBgAudio("music/coins_collect_01.mp3", false);
                    } else {
                        getUIFragmentHelper().setBgAudio("music/golden_haus_drop_02.mp3", false);
                    }
                    long curr = SystemClock.elapsedRealtime();
                    long cost = curr - questionStartTime - answerPauseTime;
                    // A confirm within 1000 ms of the question start returns before dismiss, so
                    // nothing is recorded and the dialog stays open.
                    if (curr - questionStartTime < 1000) {
                        return;
                    }
                    isFirstClick = false;
                    Map<String, String> customMap = new HashMap<>();
                    customMap.put("current_time", "" + curr);
                    customMap.put("cost", "" + cost);
                    customMap.put("answerStartTs", "" + questionStartTime);
                    customMap.put("answerPauseDuration", "" + answerPauseTime);
                    questionStartTime = curr;
                    if (!recordAnswer(currentIndex, answer, isRight, cost, answerScore)) {
                        gotoNextQuestion();
                    }
                }

                dialog.dismiss();
            }
        });
        submitConfirmDialog.setCanceledOnTouchOutside(false);
        if (submitConfirmDialog.getRootView() != null) {
            submitConfirmDialog.getRootView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
        submitConfirmDialog.show(this);
    }

    /**
     * Confirms ending early. Summer-holiday data gets text chosen by `active`; otherwise the star
     * count is the current question's idiomInfo base plus current stars, so that info must exist.
     * Confirming releases the question view, records idiom answers for idiom views and finishes
     * with auto set to false.
     */
    @Override
    protected void onExitStateChanged(boolean active) {
        if (exitDialog != null) {
            if (exitDialog.isShown()) {
                exitDialog.dismiss();
            }
        }

        String content = "";
        if (onlineQuestionInfo2 != null) {
            if (onlineQuestionInfo2.dataSummerHoliday) {
                content = active ? "退出后无法再次闯关\n是否确认退出？" : "\n确认提前提交？";
            } else {
                int score = getQuestionInfo(currentIndex).idiomInfo.currentStarBase + getQuestionInfo(currentIndex).idiomInfo.currentStar;
                content = "已获得" + score + "颗星，确认提前\n结束并提交吗？";
            }
        }


        exitDialog = DialogUtils.showNewCommonDialog(getActivity(), "", content, "确定", "取消", new CommonDialogUtils.OnDialogButtonClickListener() {
            @Override
            public void onButtonClick(FrameDialog dialog, int which) {
                if (which == 0) {
                    questionView.release();
                    String answer = questionView.getAnswer();
                    boolean isRight = questionView.isRight();
                    int answerScore = questionView.getCorrectScore();
                    long curr = SystemClock.elapsedRealtime();
                    long cost = curr - questionStartTime - answerPauseTime;
                    questionStartTime = curr;
                    if (questionView instanceof IdiomQuestionView) {
                        recordIdiomAnswers(currentIndex, answer, isRight, cost, answerScore);
                    }
                    onFinishStateChanged(false);
                }
                dialog.dismiss();
            }
        });
        exitDialog.show(this);
    }

    /**
     * After the base shows the question, any stored answer is put back into the view. A parent of
     * type 66 also sets the title to its lesson name.
     */
    @Override
    protected void showQuestion(int index) {
        super.showQuestion(index);
        QuestionInfo info = getQuestionInfo(index);
        if (index < questionList.size()) {
            questionView.setAnswer(answers.get(info.questionId));
        }
        progressLayout.setVisibility(View.VISIBLE);

        if (onlineQuestionInfo2.questions.get(this.currentIndex) != null && onlineQuestionInfo2.questions.get(this.currentIndex).parentQuestion != null) {
            if (onlineQuestionInfo2.questions.get(this.currentIndex).parentQuestion.questionType == 66) {
                titleView.setText(onlineQuestionInfo2.questions.get(this.currentIndex).parentQuestion.lessonName);
            }
        }
    }

    /**
     * Stores the total duration and, for a sudoku view, the partial answer with only its id and
     * text, then queues an asynchronous save, notifies other screens and pauses playback.
     * quitSafely in onDestroyViewImpl lets that queued save still run.
     */
    final void saveAndExit() {
        if (restoreInfo != null)
            restoreInfo.answerDuration = (int) getAnswerDuration() + (int) timeOffset;
        if (questionView instanceof SudokuQuestionView && null != restoreInfo) {
            RestoreAnswerInfo answerInfo = new RestoreAnswerInfo();
            answerInfo.answer = questionView.getAnswer();
            answerInfo.questionId = getQuestionInfo(currentIndex).questionId;
            restoreInfo.addAnswer(answerInfo);
        }
        workHandler.removeMessages(1);
        Message message = workHandler.obtainMessage(1);
        message.sendToTarget();
        notifyFriendsDataChange();
        pausePlayback();
    }

    /**
     * Sends the "hw_new_submit" analytics event under a title chosen by mode, with revise checked
     * first. A failure adds "<title>-reason" and "total-fail", built from the server fields or
     * "client-obj-null" when no response object exists. Every call adds "from-<title>" and
     * "total"; for example, an exam failure sets "exam-reason" and "from-exam" = fail.
     */
    private void reportSubmitResult(boolean success, BaseObject baseObject) {
        String title = null;
        if (isFromRevise()) {
            if (subjectType == 0||subjectType == 10 ){
                title = "reverse";
            }else {
                title = "redohw";
            }
        } else if (isExamMode()) {
            title = "exam";
        } else if (isWrongMode()) {
            title = "wrong";
        } else if (subjectType == 0) {
            if (onlineQuestionInfo2.summerHolidayFlag) {
                title = "summerholi";
            }else {
                title = "hwresult";
            }
        }else if (subjectType == 10) {
            title = "hwresult";
        }else {
            title = "submithw";
        }

        HashMap<String, String> values = new HashMap<>();
        String reason = null;
        if (!success) {
            if (baseObject != null) {
                reason = "server-" + baseObject.getRawResult() + ", statusCode-"
                        + baseObject.getStatusCode() + ", errorCode-" + baseObject.getErrorCode();
            } else if (baseObject != null) {
                reason = "client-" + baseObject.getErrorCode();
            } else {
                reason = "client-obj-null";
            }
            values.put(title + "-reason", reason);
            values.put("total-fail", reason);
        }
        values.put("from-" + title, success ? "success" : "fail");
        values.put("total", success ? "success" : "fail");

        UMengUtils.reportEventWithParams("hw_new_submit", values);

        LogUtil.e("jdoe", "onEvent: hw_new_submit");
    }

    /**
     * When playback of a listening question ends, the audio error dialog is offered.
     */
    @Override
    protected void onListenQuestionReady(final ListenQuestionView view) {
        view.setPlayStatusListener(new ListenQuestionView.PlayStatusListener() {
            @Override
            public void onPlayEnded() {
                showAudioLoadError(view);
            }
        });
    }

    /**
     * Replaces any audio error dialog already showing with one that cannot be cancelled: retry
     * reloads the listening view, and the other button saves and exits.
     */
    protected void showAudioLoadError(final ListenQuestionView view) {
        if (audioErrorDialog != null && audioErrorDialog.isShown()) {
            audioErrorDialog.dismiss();
            audioErrorDialog = null;
        }
        audioErrorDialog = FrameDialog.createCenterDialog((Activity) getContext(), NewCommonDialog.class, 0);
        audioErrorDialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_SCALE);
        audioErrorDialog.setDialogData("音频文件下载失败，请点击重试！", "", "重试", "退出", -1, new CommonDialogUtils.OnDialogButtonClickListener() {
            @Override
            public void onButtonClick(FrameDialog dialog, int which) {
                if (which == 0) {
                    view.updateListenView();
                } else {
                    saveAndExit();
                }
                dialog.dismiss();
            }
        });
        audioErrorDialog.setCancelable(false);
        audioErrorDialog.show(this);
    }

    /**
     * Back goes through finish(); the draft button opens the draft pad with its clear and close
     * controls; close hides them again and brings back the draft button.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.ib_play_homework_back) {
                finish();
            } else if (id == R.id.tv_play_homework_draft) {
                draftButton.setVisibility(View.GONE);
                draftPaperView.setVisibility(View.VISIBLE);
                draftClearView.setVisibility(View.VISIBLE);
                draftCloseView.setVisibility(View.VISIBLE);
            } else if (id == R.id.tv_play_homework_draft_clear) {
                draftPaperView.clear();
            } else if (id == R.id.iv_play_homework_draft_close) {
                draftButton.setVisibility(View.VISIBLE);
                TextUtils.isEmpty(onlineQuestionInfo2.questions.get(currentIndex).videoUrl);
                draftPaperView.setVisibility(View.GONE);
                draftClearView.setVisibility(View.GONE);
                draftCloseView.setVisibility(View.GONE);
            }
        }
    };

}
