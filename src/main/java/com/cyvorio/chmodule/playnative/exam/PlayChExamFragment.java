/*
 * Runs a timed online exam on top of the shared native play fragment, showing one question at a
 * time and then an overview screen where answers are reviewed and submitted. On view creation it
 * restores saved progress into the base answer, duration, correctness and score maps, starts the
 * questions, and shifts the question clock by the unaccounted restored time. Each step forward
 * saves the answer into those maps and into a restore record, which a background HandlerThread
 * writes to storage. A countdown is recomputed from server times on every timer tick and ends the
 * exam at zero. Submission builds a JSON list from the maps, and the outcome is handled in onGet
 * or onFail.
 */
package com.cyvorio.chmodule.playnative.exam;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.VersionUtils;
import com.cyvorio.chmodule.R;
import com.cyvorio.chmodule.dialog.NewChCommonDialog;
import com.cyvorio.chmodule.playnative.base.PlayChNativeFragment;
import com.cyvorio.chmodule.playnative.base.bean.ExamTimeInfo;
import com.cyvorio.chmodule.playnative.homework.FullWindowGuideFragment;
import com.cyvorio.chmodule.utils.ChActionUtils;
import com.cyvorio.chmodule.utils.ChDateUtil;
import com.cyvorio.chmodule.utils.ChDialogUtils;
import com.cyvorio.chmodule.utils.ChOnlineServices;
import com.cyvorio.rc.commons.bean.ExamResultInfo;
import com.cyvorio.rc.commons.bean.OnlineQuestionInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.bean.RestoreAnswerInfo;
import com.cyvorio.rc.commons.bean.RestoreHomeworkInfo;
import com.cyvorio.rc.commons.bean.ThroughResultInfo;
import com.cyvorio.rc.commons.player.question.BasicQuestionView;
import com.cyvorio.rc.commons.player.question.IQuestionView;
import com.cyvorio.rc.commons.player.question.VerticalCalculationQuestionView;
import com.cyvorio.rc.commons.services.integral.IntegralService;
import com.cyvorio.rc.commons.services.restore.QuestionRestoreService;
import com.cyvorio.rc.commons.widgets.DraftPaperView;
import com.cyvorio.rc.commons.widgets.ScoreInfoBar;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.commons.xutils.CommonDialog;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;
import com.cyvorio.rc.commons.xutils.UMengUtils;
import com.cyvorio.rc.commons.xutils.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Exam player that adds a countdown, saved progress, a draft pad and an overview hand-off to the
 * base question flow.
 */
public class PlayChExamFragment extends PlayChNativeFragment {
    private String examId;
    private int subjectType;
    private OnlineQuestionInfo questionInfo;
    private CommonDialog submitFailDialog;
    private NewChCommonDialog leaveDialog;
    protected QuestionRestoreService restoreService;
    private GuideBuilder guideBuilder;

    @AttachViewStrId("ib_play_homework_back")
    View backView;
    @AttachViewStrId("tv_play_homework_cost_time")
    TextView costTimeView;
    @AttachViewStrId("sib_play_homework_progress")
    ScoreInfoBar progressBar;
    @AttachViewStrId("tv_play_homework_draft")
    View draftToggleView;
    @AttachViewStrId("tv_play_homework_draft_clear")
    TextView draftClearView;
    @AttachViewStrId("iv_play_homework_draft_close")
    View draftCloseView;
    @AttachViewStrId("dpv_play_homework")
    DraftPaperView draftPaperView;
    @AttachViewStrId("tv_play_homework_index")
    TextView indexView;

    /**
     * Set once the overview has sent the user back to a question. finish then reopens the overview
     * instead of asking to leave.
     */
    private boolean allAnswered;

    /**
     * Restore record for this exam and user. It collects each saved answer and the total cost time
     * and is written to storage on the worker thread.
     */
    private RestoreHomeworkInfo restoreInfo;

    /**
     * Restored cost time that no saved answer accounts for, computed in restoreProgress and
     * subtracted from mQuestionStartTs.
     */
    private long timeOffset;
    private long restoredCostTime;

    /**
     * Remaining exam time in seconds, refreshed on each timer tick and passed to the overview.
     */
    private long leftExamTime;

    /**
     * Handler on a private HandlerThread, so restore records are saved off the main thread.
     */
    private Handler workHandler = null;

    private final String matchGuideKey = "type_match_guide";
    private final String mathReadingGuideKey = "type_math_reading_guide";
    private final String previewGuideKey = "from_preview_guide_show";

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Reads the exam id, subject type and question set. questionInfo is used without a null
        // check in onViewCreatedImpl, so the arguments must carry it.
        if (getArguments() != null) {
            examId = getArguments().getString("bundle_args_homeworkId");
            subjectType = getArguments().getInt("bundle_args_subject_type");
            questionInfo = (OnlineQuestionInfo) getArguments().getSerializable("bundle_args_question_info");
        }
        return View.inflate(getContext(), R.layout.layout_play_ch_exam_native, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // One progress slot per question in the original set.
        progressBar.setMaxValue(questionInfo.questions.size());
        restoreService = (QuestionRestoreService) getUIFragmentHelper().getService("com.cyvorio.rc.service_questionRestore");
        backView.setOnClickListener(clickListener);
        draftToggleView.setOnClickListener(clickListener);
        draftClearView.setOnClickListener(clickListener);
        draftCloseView.setOnClickListener(clickListener);

        // Worker thread that serializes restore saves. Its looper is quit in onDestroyViewImpl.
        HandlerThread thread = new HandlerThread("handler_homework");
        thread.start();
        workHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleWorkMessage(msg);
            }
        };

        draftPaperView.setDraftPaperListener(new DraftPaperView.DraftPaperListener() {
            @Override
            public void onDrawStateChanged(boolean paintColor) {
                draftClearView.setTextColor(paintColor ? getResources().getColor(R.color.color_white_100) : getResources().getColor(R.color.color_white_50));
            }
        });

        // restoreProgress must run before startQuestions so the maps are filled when the first
        // question appears, and applyTimeOffset must run after it.
        int currentQuestionIndex = restoreProgress();
        startQuestions(currentQuestionIndex, questionInfo.questions);
        applyTimeOffset();
        getUIFragmentHelper().pauseBgAudio();

        // A resumed multi-question exam that lands on the last question jumps straight to the
        // overview. For example, with 5 questions and 4 or 5 saved answers the index is 4, so the
        // overview opens at once.
        if ((currentQuestionIndex + 1) == questionInfo.questions.size() && questionInfo.questions.size() != 1) {
            leftExamTime = calcLeftTime();
            openOverview();
        }

    }


    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Quitting the looper stops the worker thread that saves restore records.
        if (workHandler != null) {
            workHandler.getLooper().quit();
        }
        getUIFragmentHelper().releaseBgAudio();
    }

    /**
     * Recomputes the countdown on every tick, and returns false to stop ticking once time is up or
     * before questions are loaded.
     */
    @Override
    protected boolean isTimerEnabled() {
        if (questionInfo == null) {
            return false;
        }
        leftExamTime = calcLeftTime();

        //设置考试时间
        String costTime = ChDateUtil.formatMinutesSeconds((int) leftExamTime);
        costTimeView.setText(costTime);
        if (leftExamTime <= 10) {
            // 最后10秒每500毫秒切换一次颜色
            long leftTime = SystemClock.elapsedRealtime() / 500L;
            if (leftTime % 2 == 1) {
                costTimeView.setTextColor(0xFFFFA200);
            } else {
                costTimeView.setTextColor(0xFFF9F7EA);
            }

        } else {
            costTimeView.setTextColor(getResources().getColor(R.color.color_5e5e5e));
        }


        // At zero or below, the timer message is removed and the finish path runs with isTimeTo
        // set to true.
        if (leftExamTime <= 0) {
            removeTimerMessage();
            onFinishStateChanged(true);
            return false;
        }
        return true;
    }

    /**
     * Returns the remaining exam time in seconds. The server times (currentTime, startTime,
     * endTime) and examDuration are in seconds, and diff is the milliseconds since mStartTs,
     * turned into whole seconds. For example, with examDuration 1800, currentTime − startTime 300
     * and 45000 ms elapsed, the result is 1800 − 300 − 45 = 1455.
     */
    private long calcLeftTime() {
        long currectTime = SystemClock.elapsedRealtime();
        long leftTime;
        long diff = currectTime - mStartTs;

        // Past the exam end time, the full matchTime counts down from the start time.
        if (questionInfo.currentTime > questionInfo.examEndTime) {
            leftTime = questionInfo.matchTime - (questionInfo.currentTime - questionInfo.startTime) - diff / 1000;
        } else if (questionInfo.examEndTime - questionInfo.startTime < questionInfo.matchTime) {
            leftTime = questionInfo.examEndTime - questionInfo.currentTime - diff / 1000;
        } else {
            leftTime = questionInfo.matchTime - (questionInfo.currentTime - questionInfo.startTime) - diff / 1000;
        }
        return leftTime;
    }

    @Override
    protected void onFinishStateChanged(boolean isTimeTo) {
        getUIFragmentHelper().pauseBgAudio();
        if (leaveDialog != null) {
            leaveDialog.dismiss();
        }

        if (submitFailDialog != null) {
            submitFailDialog.dismiss();
        }

        if (mQuestionParent != null) {
            mQuestionParent.removeAllViews();
        }
        loadDefaultData(2, isTimeTo);
    }

    @Override
    protected void showQuestion(int index) {
        super.showQuestion(index);
        // The button labels depend on whether the newly shown question already counts as complete.
        updateNavButtons(isAnswerComplete());
        setIndexChangeListener(indexChangeListener2);
        // The answer is restored only for indexes inside mQuestionList, since the overview position
        // can equal the list size.
        if (index < mQuestionList.size())
            mCurrentQuestionView.setAnswer(mAnswerMap.get(getQuestionInfo(index).questionId));
    }

    /**
     * Counts a question as complete when it has at most one editable blank or all blanks are
     * filled. Views of other types leave blankCount at 0, so they always count as complete. For
     * example, a basic question with 3 blanks and one empty returns false.
     */
    private boolean isAnswerComplete() {
        int blankCount = 0;
        boolean hasInputted = false;
        if (mCurrentQuestionView instanceof BasicQuestionView) {
            blankCount = ((BasicQuestionView) mCurrentQuestionView).getEditableCount();
            hasInputted = ((BasicQuestionView) mCurrentQuestionView).isAllFilledExcept(-1);
        }
        if (mCurrentQuestionView instanceof VerticalCalculationQuestionView) {
            blankCount = ((VerticalCalculationQuestionView) mCurrentQuestionView).getEditableCount();
            hasInputted = ((VerticalCalculationQuestionView) mCurrentQuestionView).isAllBlanksFilled();
        }
        if (blankCount <= 1 || hasInputted) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean onBeforeShowQuestion(int index) {
        super.onBeforeShowQuestion(index);
        QuestionInfo questionInfo = getQuestionInfo(index);
        if (questionInfo == null) {
            return false;
        }
        indexView.setText("第" + (mQuestionList.get(index)).sourceIndex + "题");
        setTitleText(questionInfo);
        return false;
    }

    /**
     * Shows a full-window image guide the first time a matching question type or math-reading
     * content appears, storing 1 under the guide key so it is not shown again.
     */
    private void setTitleText(QuestionInfo questionInfo) {
        if (AppPreferences.getInt(matchGuideKey, 0) < 0 && (questionInfo.questionType == 11 || questionInfo.questionType == 71)) {
            AppPreferences.setValue(matchGuideKey, 1);
            FullWindowGuideFragment fragment = FullWindowGuideFragment
                    .newFragment(getActivity(), FullWindowGuideFragment.class);
            fragment.setImageResIds(new int[]{R.drawable.guide_match_1, R.drawable.guide_match_2,
                    R.drawable.guide_match_3, R.drawable.guide_match_4, R.drawable.guide_match_5});
            showFragment(fragment);
        } else if (AppPreferences.getInt(mathReadingGuideKey, 0) < 0 && questionInfo.contentType == QuestionInfo.CONTENT_TYPE_MATH_READING) {
            AppPreferences.setValue(mathReadingGuideKey, 1);
            FullWindowGuideFragment fragment = FullWindowGuideFragment
                    .newFragment(getActivity(), FullWindowGuideFragment.class);
            fragment.setImageResIds(new int[]{R.drawable.guide_math_reading});
            showFragment(fragment);
        }
    }

    @Override
    protected void onNextClicked() {
        if (mCurrentQuestionView == null) {
            return;
        }

        if (mCurrentQuestionView instanceof BasicQuestionView &&
                ((BasicQuestionView) mCurrentQuestionView).moveToNextEditable()) {
            return;
        }
        if (mCurrentQuestionView instanceof VerticalCalculationQuestionView &&
                ((VerticalCalculationQuestionView) mCurrentQuestionView).focusNextBlank()) {
            return;
        }

        saveCurrentAnswer();
        getUIFragmentHelper().setBgAudio("music/coins_collect_01.mp3", false);
        progressBar.setResult(mCurrentIndex, true);
        moveToNextQuestion();
    }

    @Override
    protected void moveToNextQuestion() {
        // After the last question the overview opens instead of a new question.
        if ((mCurrentIndex + 1) < mQuestionList.size()) {
            showQuestion(mCurrentIndex + 1);
        } else {
            openOverview();
        }
    }

    @Override
    protected void goToPreviousQuestion() {
        // Saving before moving back keeps the time and answer of the question being left.
        saveCurrentAnswer();
        super.goToPreviousQuestion();
    }

    /**
     * Adds the time spent since mQuestionStartTs to the question's running total, then restarts
     * the clock. Revisiting a question therefore adds to its cost instead of replacing it.
     */
    private void saveCurrentAnswer() {
        String answer = mCurrentQuestionView.getAnswer();
        long time = SystemClock.elapsedRealtime();
        // mQuestionStartTs is reset before the null check, so the elapsed time is used up even
        // when no question info is found.
        long cost = time - mQuestionStartTs;
        mQuestionStartTs = time;
        QuestionInfo info = getQuestionInfo(mCurrentIndex);
        if (info == null) {
            return;
        }
        // For example, 30000 ms already stored plus 12000 ms now gives 42000.
        if (mDurationMap.containsKey(info.questionId)) {
            cost += mDurationMap.get(info.questionId);
        }
        mDurationMap.put(info.questionId, cost);
        LogUtil.d("lanxi", "cost=======" + cost);
        // An empty answer does not overwrite a previously stored one, but the score and
        // correctness are still replaced.
        if (!TextUtils.isEmpty(answer)) {
            mAnswerMap.put(info.questionId, answer);
        }
        mScoreMap.put(info.questionId, mCurrentQuestionView.getCorrectScore());
        mCorrectMap.put(info.questionId, mCurrentQuestionView.isRight());
        saveAnswerRecord(info, cost, mCurrentQuestionView.isRight(), mCurrentQuestionView.getCorrectScore());
    }

    /**
     * The overview receives the answer, cost, score and status maps together with the remaining
     * time. It reports back through mPlayListener and dataChangedListener.
     */
    private void openOverview() {
        ChExamOverviewFragment newFragment = newFragment(
                getActivity(), ChExamOverviewFragment.class);

        Bundle args = new Bundle();
        args.putSerializable("bundle_args_question_info", questionInfo);
        args.putSerializable("question_answer_map", mAnswerMap);
        args.putSerializable("question_cost_map", mDurationMap);
        args.putSerializable("question_correctscore_map", mScoreMap);
        args.putSerializable("question_answer_status_map", mCorrectMap);
        // Passes the exam's question info, the four base maps and the remaining time to the
        // overview in one bundle.
        args.putInt("bundle_args_scene", 20);
        args.putLong("left_exam_time", leftExamTime);
        newFragment.setArguments(args);
        newFragment.setPlayListener(mPlayListener);
        newFragment.setOnDataChangedListener(dataChangedListener);
        showFragment(newFragment);
    }

    /**
     * Resets the bar to count slots and marks the first index of them as done. For example, index
     * 3 marks slots 0, 1 and 2.
     */
    private void updateProgress(int index, int count) {
        progressBar.setMaxValue(count);
        for (int i = 0; i < index; i++) {
            progressBar.setResult(i, true);
        }
    }

    @Override
    protected void moveToPreviousQuestion() {
        // Nothing happens on the first question. Otherwise the previous question is shown and two
        // progress slots around mCurrentIndex are cleared.
        if (mCurrentIndex >= 1) {
            showQuestion(mCurrentIndex - 1);
            progressBar.setDecreaseProgress(mCurrentIndex);
            progressBar.setDecreaseProgress(mCurrentIndex + 1);
        }
    }

    @Override
    protected void onSubmitStateChanged(boolean isTimeTo) {
        new QuestionInfo().isAdapt = false;
    }

    @Override
    public BaseObject onProcess(int stage, int type, Object... items) {
        if (stage == 1) {
            String url = ChOnlineServices.getExamTimeUrl(examId);
            return new DataAcquirer<ExamTimeInfo>().get(url, new ExamTimeInfo());
        } else if (stage == 0) {
            boolean isAuto = (items != null && items.length > 0 && items[0] != null) ? (boolean) items[0] : false;
            String json = buildSubmitJson(isAuto);
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            String url = ChOnlineServices.getExamSubmitUrl();
            DataAcquirer<ExamResultInfo> acquirer = new DataAcquirer<>();
            return acquirer.post(url, json, new ExamResultInfo());
        }
        return super.onProcess(stage, type, items);
    }

    @Override
    public void onGet(int stage, int type, BaseObject result, Object... items) {
        super.onGet(stage, type, result, items);
        if (stage == 1) {
            ExamTimeInfo info = (ExamTimeInfo) result;
            // The examDuration returned by the server is compared with the local duration. An equal
            // value ends the exam. A larger value extends both matchTime and remainTime by the
            // difference and restarts the timer. A smaller value also ends the exam.
            if (info != null && info.examDuration == questionInfo.matchTime) {
                removeTimerMessage();
                onFinishStateChanged(true);
            } else {
                // For example, a server duration of 2100 against a local 1800 gives a delay of
                // 300, so both times grow by 300 and the timer restarts.
                int delay = info.examDuration - questionInfo.matchTime;
                if (delay > 0) {
                    questionInfo.matchTime = info.examDuration;
                    questionInfo.remainTime = questionInfo.remainTime + delay;
                    ToastUtils.showShortToast(getActivity(), "已延长评测时间，不要着急~");
                    sendTimerMessage();
                } else {
                    removeTimerMessage();
                    onFinishStateChanged(true);
                }
            }
        } else if (stage == 0) {
            // After a successful submit the saved progress is no longer needed, so it is cleared
            // on the worker thread.
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (restoreService != null) {
                        restoreService.clearRestoreInfo("submitExam",
                                examId + Utils.getCurrentUserId());
                    }
                }
            });
            ThroughResultInfo resultInfo = (ThroughResultInfo) result;
            // The result's card and welfare fields go to preferences, and the integral service and
            // homework listeners are notified of the new score.
            AppPreferences.setValue("bundle.key.new.card", resultInfo.card);
            saveWelfareInfo(resultInfo);
            notifyPlayData(result);
            IntegralService integralService = (IntegralService) getUIFragmentHelper().getService("com.cyvorio.wb_integral");
            integralService.getObserver().notifyIntegralChanged(resultInfo.userIntegral, 0, resultInfo.addIntegral,
                    resultInfo.gradeName, ((ThroughResultInfo) result).levelUpgrade);
            ChActionUtils.notifyHomeworkChangeWithIntegral(this, examId, "done", resultInfo.rightRate, resultInfo.addIntegral);
            ChActionUtils.notifyHomeworkChange(this);
        }
    }

    @Override
    public void onFail(int stage, int type, BaseObject result, Object... items) {
        super.onFail(stage, type, result, items);
        // A failure that arrives after the activity is gone is ignored.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // If fetching the exam time fails, the exam ends as if time had run out.
        if (stage == 1) {
            onFinishStateChanged(true);
        } else {
            showContent();
            if (result != null) {
                String errorCode = result.getRawResult();
                // This fixed set of error codes ends the attempt: a hint is shown, saved progress
                // is cleared and the voice released, with no retry offered. One of the codes also
                // tells listeners that the exam is invalid. Any other code, or a null result,
                // opens the retry dialog.
                if ("20013".equals(errorCode) || "20025".equals(errorCode) || "20094".equals(errorCode)
                        || "20098".equals(errorCode) || "20000".equals(errorCode) || "20096".equals(errorCode)) {
                    if ("20096".equals(errorCode)) {
                        getUIFragmentHelper().notifyFriendsAction(ChActionUtils.examInvalidAction, null);
                    }
                    String error = ErrorManager.getInstance().getErrorHint(errorCode, result.getErrorDescription());
                    ToastUtils.showShortToast(getActivity(), error);
                    workHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (restoreService != null) {
                                restoreService.clearRestoreInfo("submitExam",
                                        examId + Utils.getCurrentUserId());
                            }
                        }
                    });
                    releaseVoice();
                } else {
                    showSubmitFailDialog();
                }
            } else {
                showSubmitFailDialog();
            }
        }
    }

    /**
     * Stores the welfare fields from the submit result in preferences.
     */
    private void saveWelfareInfo(ThroughResultInfo thr) {
        AppPreferences.setValue("key_welfare_img_url", thr.welfareImgUrl);
        AppPreferences.setValue("key_welfare_jump_url", thr.welfareJumpUrl);
        AppPreferences.setValue("key_welfare_head_frame", thr.welfareHeadFrame);
        AppPreferences.setValue("key_welfare_star", thr.welfareStar);
    }


    /**
     * Rechecks the button state whenever focus moves between blanks inside a question.
     */
    private IQuestionView.IndexChangeListener indexChangeListener2 = new IQuestionView.IndexChangeListener() {
        @Override
        public void onIndexChanged(int index, int number, boolean isShowResult) {
            updateNavButtons(isAnswerComplete());
        }
    };

    /**
     * Sets the next-button label and style from the completeness flag. On the last question, or
     * when there is only one question, a complete answer leads to the overview. The previous
     * button is hidden only on the first question of a multi-question list.
     */
    private void updateNavButtons(boolean enabled) {
        if (mQuestionList == null || mQuestionList.isEmpty()) {
            return;
        }
        if (mQuestionList.size() == 1) {
            mNextButton.setText(enabled ? "作答概览" : "下一空");
        } else if (mCurrentIndex == mQuestionList.size() - 1) {
            mNextButton.setText(enabled ? "作答概览" : "下一空");
            mPrevNextDivide.setVisibility(View.VISIBLE);
            this.mPreviewButton.setVisibility(View.VISIBLE);
        } else {
            if (mCurrentIndex == 0) {
                this.mPreviewButton.setVisibility(View.GONE);
                mPrevNextDivide.setVisibility(View.GONE);
                mNextButton.setText(enabled ? "下一题" : "下一空");
            } else {
                this.mPreviewButton.setVisibility(View.VISIBLE);
                mPrevNextDivide.setVisibility(View.VISIBLE);
                this.mPreviewButton.setText("上一题");
                mNextButton.setText(enabled ? "下一题" : "下一空");
            }
        }

        //按当前题是否作答完毕设置按钮样式
        mNextButton.setTextColor(enabled ? 0xFFFFFFFF : getResources().getColor(R.color.color_5ebaff));
        mNextButton.setBackgroundResource(enabled ? R.drawable.ic_play_common_next : R.drawable.ic_play_common_next_blank_bg);

    }

    private ChExamOverviewFragment.OnDataChangedListener dataChangedListener = new ChExamOverviewFragment.OnDataChangedListener() {
        @Override
        public void onQuestionSelected(int position, List<QuestionInfo> holder) {
            updateQuestionList(position, holder);
            updateProgress(position, holder.size());
            allAnswered = true;
            showPreviewGuide();
        }

        @Override
        public void onLeave() {
            exitAndSave();
        }
    };

    /**
     * Adds the answer to the restore record and queues one save. Removing pending message 1 first
     * means a burst of answers leads to a single write of the latest state.
     */
    private void saveAnswerRecord(QuestionInfo info, long cost, boolean result, int correctScore) {
        if (restoreInfo != null && mAnswerMap != null) {
            String answer = mAnswerMap.get(info.questionId);
            RestoreAnswerInfo ansInfo = new RestoreAnswerInfo();
            ansInfo.questionId = info.questionId;
            ansInfo.redoAnswerId = info.redoAnswerId;
            ansInfo.answer = answer;
            ansInfo.cost = cost;
            ansInfo.isRight = result;
            ansInfo.correctScore = correctScore;
            restoreInfo.addAnswer(ansInfo);
            // The record's total cost is this session's elapsed time plus the cost restored at
            // start.
            restoreInfo.costTime = (int) getElapsedTime() + (int) restoredCostTime;
            workHandler.removeMessages(1);
            workHandler.obtainMessage(1).sendToTarget();
        }
    }

    /**
     * Runs on the worker thread, and message 1 writes the restore record to storage.
     */
    private void handleWorkMessage(Message message) {
        switch (message.what) {
            case 1:
                if (restoreInfo != null) {
                    restoreInfo.save();
                }
                break;
        }
    }

    private String buildSubmitJson(boolean autojudge) {
        JSONArray answerObject;
        try {
            JSONObject json = ChOnlineServices.buildCommonJsonParams();

            answerObject = new JSONArray();
            // Questions are sent in the order of the original set. Any question without both a
            // stored answer and a cost is left out, so unanswered questions are absent from the
            // list.
            if (questionInfo != null && questionInfo.questions != null) {
                for (int i = 0; i < questionInfo.questions.size(); i++) {
                    QuestionInfo info = questionInfo.questions.get(i);
                    String questionId = info.questionId;
                    Long cost = mDurationMap.get(questionId);
                    String answer = mAnswerMap.get(questionId);
                    Boolean correct = mCorrectMap.get(questionId);

                    if (answer == null || cost == null) {
                        continue;
                    }

                    JSONObject object = new JSONObject();
                    object.put("questionId", questionId);
                    // The question id and redo answer id are written under two key spellings each.
                    object.put("questionID", questionId);
                    object.put("answer", info.questionType != 10 ? answer : "");
                    object.put("isAdapt", info.isAdapt ? 1 : 0);
                    object.put("redoAnswerID", TextUtils.isEmpty(info.redoAnswerId) ? "" : info.redoAnswerId);
                    object.put("spendTime", cost);
                    // For this type the stored answer is parsed as JSON. A parse error jumps to
                    // the catch, which returns an empty string, so the whole submit is skipped.
                    if (info.questionType == 10) {
                        // 该题型的答案本身是JSON，分阶段提交
                        JSONObject answerJson = new JSONObject(answer);
                        object.put("answerStage", answerJson.optInt("answerStage"));
                        object.put("stepQuestionList", answerJson.optJSONArray("stepQuestionList"));
                    }
                    // A stored score for this type is sent, defaulting to 0 when none is stored.
                    if (info.questionType == 29) {
                        Integer correctScore = mScoreMap.get(questionId);
                        object.put("correctScore", correctScore != null ? correctScore : 0);
                    }
                    if (info.questionType == 15 && correct != null) {
                        object.put("isRight", correct ? "Y" : "N");
                    }
                    answerObject.put(object);
                }
                LogUtil.d("lanxi", "Solve Problem answerObject: " + answerObject.toString());
            }
            json.put("examId", examId);
            json.put("isAutoSubmit", autojudge ? 1 : 0);
            String version = VersionUtils.getVersionName(BaseApp.getAppContext());
            json.put("version", version);
            json.put("list", answerObject);
            return json.toString();
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    public void showSubmitFailDialog() {
        // An already shown dialog is dismissed first, so only one copy is visible.
        if (submitFailDialog != null && submitFailDialog.isShown()) {
            submitFailDialog.dismiss();
        }
        submitFailDialog = ChDialogUtils.showCommonDialog(getActivity(), "", "重新提交",
                "退出", "答题结果提交失败，请重试！", new CommonDialogUtils.OnDialogButtonClickListener() {
                    @Override
                    public void onButtonClick(FrameDialog dialog, int which) {
                        // The first button retries the load. The other releases the voice. Both
                        // close the dialog.
                        if (which == 0) {
                            loadDefaultData(2);
                        } else {
                            releaseVoice();
                        }
                        submitFailDialog.dismiss();
                    }
                });
        if (submitFailDialog.getRootView() != null) {
            // Consuming every touch on the root view keeps taps from reaching the views beneath
            // the dialog.
            submitFailDialog.getRootView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
        submitFailDialog.setCanceledOnTouchOutside(false);
        submitFailDialog.show(this);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Back goes through finish, and the draft buttons swap between the toggle and the pad
            // with its clear and close controls.
            if (id == R.id.ib_play_homework_back) {
                finish();
            } else if (id == R.id.tv_play_homework_draft) {
                draftToggleView.setVisibility(View.GONE);
                draftPaperView.setVisibility(View.VISIBLE);
                draftClearView.setVisibility(View.VISIBLE);
                draftCloseView.setVisibility(View.VISIBLE);
            } else if (id == R.id.tv_play_homework_draft_clear) {
                draftPaperView.clear();
            } else if (id == R.id.iv_play_homework_draft_close) {
                draftToggleView.setVisibility(View.VISIBLE);
                draftPaperView.setVisibility(View.GONE);
                draftClearView.setVisibility(View.GONE);
                draftCloseView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Asks whether to leave for now while keeping progress. Only the confirm button saves and
     * exits, and any button closes the dialog.
     */
    private void showLeaveDialog() {

        if (leaveDialog != null && leaveDialog.isShown()) {
            leaveDialog.dismiss();
        }
        leaveDialog = ChDialogUtils.createNewChCommonDialog(getActivity(), "暂时离开吗", "将保留答题进度", "确定", "取消", new CommonDialogUtils.OnDialogButtonClickListener() {
            @Override
            public void onButtonClick(FrameDialog dialog, int which) {
                if (which == 0) {
                    UMengUtils.reportEvent("b_homework_back");
                    exitAndSave();
                }
                dialog.dismiss();
            }
        });
        leaveDialog.setCanceledOnTouchOutside(false);
        if (leaveDialog.getRootView() != null) {
            leaveDialog.getRootView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
        leaveDialog.show(this);
    }

    /**
     * Updates the record's total cost, queues a save on the worker thread, tells listening
     * fragments that data changed and releases the voice.
     */
    private void exitAndSave() {
        if (restoreInfo != null) {
            restoreInfo.costTime = (int) getElapsedTime() + (int) restoredCostTime;
        }
        workHandler.removeMessages(1);
        workHandler.obtainMessage(1).sendToTarget();
        notifyFriendsDataChange();
        releaseVoice();
    }

    @Override
    public void finish() {
        if (allAnswered) {
            saveCurrentAnswer();
            openOverview();
        } else {
            showLeaveDialog();
        }
    }

    /**
     * Moves mQuestionStartTs back by timeOffset, so the next saved cost also carries the restored
     * time no answer accounted for. It must run after startQuestions, which is where
     * mQuestionStartTs is set.
     */
    private void applyTimeOffset() {
        // For example, a restored costTime of 300 with saved answer costs summing to 250 gives an
        // offset of 50, which the next saved cost then includes.
        mQuestionStartTs -= timeOffset;
    }

    /**
     * Loads the saved progress for this exam, keyed by examId plus the user id, or creates a
     * new record when none exists. Saved answers are replayed into the answer, duration,
     * correctness and score maps. Returns the index of the question to show first.
     */
    private int restoreProgress() {
        // The lookup key is examId followed by the current user id, matching the key set on a
        // newly created record.
        restoreInfo = restoreService.getRestoreInfo("submitExam", examId + Utils.getCurrentUserId());
        if (restoreInfo == null) {
            restoreInfo = restoreService.createRestoreInfo("submitExam", questionInfo, true);
            restoreInfo.restoreKey = restoreInfo.homeworkId + Utils.getCurrentUserId();
        }
        restoredCostTime = restoreInfo.costTime;
        restoreInfo.questionList = questionInfo.questions;
        List<RestoreAnswerInfo> answerInfoList = restoreInfo.answerList;
        if (answerInfoList != null) {
            long totalCost = 0;
            for (int i = 0; i < answerInfoList.size(); i++) {
                RestoreAnswerInfo info = answerInfoList.get(i);
                String answer = info.answer;
                long cost = info.cost;
                int correctScore = info.correctScore;
                boolean correct = info.isRight;
                mAnswerMap.put(info.questionId, answer);
                mDurationMap.put(info.questionId, cost);
                mCorrectMap.put(info.questionId, correct);
                mScoreMap.put(info.questionId, correctScore);
                // Progress slots are marked by position in the saved list, not by the question's
                // index.
                progressBar.setResult(i, true);
                totalCost += cost;
            }
            // The restored total minus the sum of the per-answer costs is the time not tied to any
            // answer.
            timeOffset = restoredCostTime - totalCost;
            int currentQuestionIndex = answerInfoList.size();
            // Resumes at the first unanswered question. When every question has a saved answer, it
            // returns the last index instead. For example, 3 of 10 saved gives 3, and 5 of 5 gives
            // 4.
            return answerInfoList.size() > 0 && currentQuestionIndex == restoreInfo.questionList.size() ? currentQuestionIndex - 1 : currentQuestionIndex;
        }
        // Without a saved answer list the exam starts at question 0, and timeOffset stays at its
        // default.
        return 0;
    }

    @Override
    public void onFriendsDataChange(android.content.Intent intent) {
        super.onFriendsDataChange(intent);

        String action = intent.getStringExtra(ChActionUtils.friendAction);
        // A broadcast asking for the exit dialog shows the same leave dialog as the back button.
        if (ChActionUtils.showExitDialogAction.equals(action)) {
            showLeaveDialog();
        }
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle args) {
        // The overview fragment is registered as a friend so its broadcasts reach
        // onFriendsDataChange.
        return new Class[]{ChExamOverviewFragment.class};
    }

    @Override
    public String[] getFriendIds(Bundle args) {
        // Fragments named here are the ones tied to this one through friend notifications.
        return new String[]{
                "com.cyvorio.rc.modules.main.MainHomeworkFragment",
                "com.cyvorio.rc.modules.homework.HWGatherDetailFragment",
                "com.cyvorio.rc.modules.homework.HWHolidayGatherNewFragment",
                "com.cyvorio.rc.modules.homework.HWRankFragment",
                "com.cyvorio.rc.modules.homework.overview.HomeworkNewOverviewFragment",
                "com.cyvorio.rc.modules.homework.overview.HomeworkDetailFragment",
                "com.cyvorio.rc.modules.parentreward.RewardFragment"
        };
    }

    /**
     * Shows the overview guide once, highlighting the back button, and then stores a flag so it is
     * not shown again.
     */
    private void showPreviewGuide() {
        if (!AppPreferences.getBoolean(previewGuideKey, false)) {
            guideBuilder = new GuideBuilder(getActivity());
            guideBuilder.setAlpha(204).setOverlayTarget(true).setHighTargetPadding(30).setTargetView(backView)
                    .addComponent(new ChExamThirdOverviewGuideComponent()).show(getActivity());
            AppPreferences.setValue(previewGuideKey, true);
        }
    }
}
