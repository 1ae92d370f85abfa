/*
 * Runs a timed online exam screen that shows questions one at a time while a countdown ticks. It
 * reads the exam id and questions from the arguments and reloads any saved answers from the
 * question-restore service. Each confirmed answer goes into the inherited answer maps and is
 * copied into a restore record. A background HandlerThread writes that record, keeping at most one
 * save message queued. onProcess handles two server calls: action 1 fetches the exam time and
 * action 0 posts the answers as JSON. onGet and onFail react to the results, and some outcomes
 * delete the saved progress.
 */
package com.cyvorio.mathmodule.playnative.exam;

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
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.VersionUtils;
import com.cyvorio.mathmodule.R;
import com.cyvorio.mathmodule.base.bean.ExamTimeInfo;
import com.cyvorio.mathmodule.playnative.base.PlayNativeFragment;
import com.cyvorio.mathmodule.playnative.utils.DialogUtils;
import com.cyvorio.mathmodule.playnative.utils.MathExitDialog;
import com.cyvorio.mathmodule.playnative.utils.OnlineServices;
import com.cyvorio.mathmodule.utils.MathActionUtils;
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
import com.cyvorio.rc.commons.xutils.CommonDialog;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.DateUtil;
import com.cyvorio.rc.commons.xutils.FrameDialog;
import com.cyvorio.rc.commons.xutils.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayExamFragment extends PlayNativeFragment {

    @AttachViewStrId("ib_play_homework_back")
    View backButton;
    @AttachViewStrId("tv_play_homework_cost_time")
    TextView costTimeView;
    @AttachViewStrId("tv_play_homework_draft")
    View draftButton;
    @AttachViewStrId("dpv_play_homework")
    DraftPaperView draftPaperView;
    @AttachViewStrId("tv_play_homework_draft_clear")
    TextView draftClearView;
    @AttachViewStrId("iv_play_homework_draft_close")
    View draftCloseView;
    @AttachViewStrId("sib_play_homework_progress")
    ScoreInfoBar progressBar;
    @AttachViewStrId("tv_play_homework_index")
    TextView indexView;

    /**
     * Looked up by service name in onViewCreatedImpl before restoreProgress runs, because
     * restoreProgress calls it without a null check; the worker-thread clears do check it for
     * null.
     */
    protected QuestionRestoreService questionRestoreService;

    private String homeworkId;

    @SuppressWarnings("unused")
    private int subjectType;

    private boolean submitted;
    /**
     * Saved record, keyed by homeworkId plus the current user id, that mirrors every recorded
     * answer. It is set in restoreProgress and set to null after a successful submit, which turns
     * later save messages into no-ops.
     */
    private RestoreHomeworkInfo restoreHomeworkInfo;
    /**
     * Total cost time already stored in the record when the screen opened; each save adds this
     * session's answer duration to it.
     */
    private long previousCostTime;
    /**
     * Part of previousCostTime that no saved answer accounts for. For example, a stored total of
     * 90000 with answers costing 70000 leaves 20000, which adjustStartTime charges to the next
     * recorded answer.
     */
    private long unaccountedTime;
    /**
     * Last countdown value in seconds, refreshed on each timer tick and before an immediate
     * finish.
     */
    private long remainingSeconds;
    private CommonDialog retryDialog;
    private MathExitDialog exitDialog;

    private OnlineQuestionInfo examInfo;

    private final String matchGuideKey = "type_match_guide";

    private final String readingGuideKey = "type_math_reading_guide";

    private final String previewGuideKey = "from_preview_guide_show";
    /**
     * Bound to the "handler_homework" thread; a message with what == 1 means "write
     * restoreHomeworkInfo".
     */
    private Handler workerHandler = null;


    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // The exam id, subject type and question payload come from these bundle keys.
        if (getArguments() != null) {
            homeworkId = getArguments().getString("bundle_args_homeworkId");
            subjectType = getArguments().getInt("bundle_args_subject_type");
            examInfo = (OnlineQuestionInfo) getArguments().getSerializable("bundle_args_question_info");
        }
        return View.inflate(getContext(), R.layout.layout_play_math_exam_native, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // One progress slot per question, so indexes passed to setResult range from 0 to size - 1.
        progressBar.setMaxValue(examInfo.questions.size());

        questionRestoreService = (QuestionRestoreService) getUIFragmentHelper().getService("com.cyvorio.rc.service_questionRestore");

        backButton.setOnClickListener(clickListener);
        draftButton.setOnClickListener(clickListener);
        draftClearView.setOnClickListener(clickListener);
        draftCloseView.setOnClickListener(clickListener);
        // Restore saves run on this thread; onDestroyViewImpl quits its looper.
        HandlerThread handlerThread = new HandlerThread("handler_homework");
        handlerThread.start();
        workerHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                onWorkerMessage(msg);
            }
        };

        draftPaperView.setDraftPaperListener(new DraftPaperView.DraftPaperListener() {
            @Override
            public void onDrawStateChanged(boolean enableClear) {
                draftClearView.setTextColor(enableClear ? getResources().getColor(R.color.color_white_100) : getResources().getColor(R.color.color_white_50));
            }
        });

        // restoreProgress fills the answer maps and progress bar and picks the starting index, so
        // it must run before setQuestions shows that question.
        int lastQuestion = restoreProgress();
        setQuestions(lastQuestion, examInfo.questions);

        // Moves questionStartTime back by unaccountedTime, so the first answer recorded in this
        // session absorbs the stored time that no saved answer covered.
        adjustStartTime();

        getUIFragmentHelper().pauseBgAudio();
        //题目已全部做完，且题目数大于1
        boolean canFinishQuestion = restoreHomeworkInfo.answerList != null
                && restoreHomeworkInfo.answerList.size() == examInfo.questions.size() && examInfo.questions.size() != 1;
        // Every question already has a saved answer and there are more than one, so the exam goes
        // straight to finishing; remainingSeconds is refreshed first.
        if (canFinishQuestion) {
            remainingSeconds = getRemainingSeconds();
            onExamFinished();
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        if (workerHandler != null) {
            // Quitting the looper safely ends the worker thread after any save message still queued.
            workerHandler.getLooper().quitSafely();
        }
        getUIFragmentHelper().releaseBgAudio();
    }

    @Override
    protected boolean isTimerEnabled() {

        if (examInfo == null) {
            return false;
        }

        remainingSeconds = getRemainingSeconds();

        String text = DateUtil.formatHms(((int) remainingSeconds));
        costTimeView.setText(text);
        if (remainingSeconds <= 10) {
            // elapsedRealtime / 500 % 2 flips every 500 ms, for example 1250 ms gives 0 and 1600
            // ms gives 1, so the text blinks between two colors in the last ten seconds.
            int elapsed = (int) (SystemClock.elapsedRealtime() / 500 % 2);
            costTimeView.setTextColor(elapsed == 1 ? 0xFFFFA200 : 0xFFF9F7EA);
        } else {
            costTimeView.setTextColor(getResources().getColor(R.color.color_5e5e5e));
        }

        // Timer messages are removed before finishing so that no later tick can start a second
        // finish.
        if (remainingSeconds <= 0) {
            removeTimerMessages();
            onFinishStateChanged(true);
            return false;
        }
        return true;
    }

    /**
     * Works in seconds: examInfo times are combined with answerDuration / 1000, where
     * answerDuration is milliseconds since startElapsedTime. When currentTime is past examEndTime,
     * or the window from startTime to examEndTime is at least matchTime, the result is matchTime
     * minus the time already used. Otherwise the remaining window until examEndTime is used.
     * Example: matchTime 600, startTime 1000, currentTime 1100 and 30 s elapsed give 470 when
     * examEndTime is 2000, but 370 when examEndTime is 1500.
     */
    private long getRemainingSeconds() {
        long restSeconds = 0;
        long answerDuration = (SystemClock.elapsedRealtime() - startElapsedTime);
        if (examInfo.currentTime > examInfo.examEndTime){
            restSeconds = examInfo.matchTime - (examInfo.currentTime - examInfo.startTime) - answerDuration / 1000;
        }else {
            if (examInfo.examEndTime - examInfo.startTime < examInfo.matchTime){
                restSeconds = examInfo.examEndTime - examInfo.currentTime - answerDuration / 1000;
            }else{
                restSeconds = examInfo.matchTime - (examInfo.currentTime - examInfo.startTime) - answerDuration / 1000;
            }
        }
       return restSeconds;
    }

    @Override
    protected void onFinishStateChanged(boolean finished) {
        getUIFragmentHelper().pauseBgAudio();
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
        if (retryDialog != null) {
            retryDialog.dismiss();
        }
        if (questionContainer != null) {
            questionContainer.removeAllViews();
        }
        loadDefaultData(2, finished);
    }

    @Override
    protected void showQuestion(int showIndex) {
        super.showQuestion(showIndex);
        updateNavButtons(isAnswerOverviewAvailable());
        setIndexChangeListener(indexChangeListener);
        if (showIndex < questionList.size()) {
            String answer = answers.get(getQuestionInfo(showIndex).questionId);
            questionView.setAnswer(answer);
        }
    }

    /**
     * True when the current view has at most one editable blank, or focus is on its last blank.
     * Only then does the next button move to another question instead of the next blank; views of
     * other types count as 0 blanks and so always return true.
     */
    private boolean isAnswerOverviewAvailable() {
        int count = 0;
        boolean flag = false;
        if (questionView instanceof BasicQuestionView) {
            count = ((BasicQuestionView) questionView).getEditableCount();
            flag = ((BasicQuestionView) questionView).isLastEditable();
        }
        if (questionView instanceof VerticalCalculationQuestionView) {
            count = ((VerticalCalculationQuestionView) questionView).getEditableCount();
            flag = ((VerticalCalculationQuestionView) questionView).isLastBlankFocused();
        }
        return count <= 1 || flag;
    }

    private IQuestionView.IndexChangeListener indexChangeListener = new IQuestionView.IndexChangeListener() {
        @Override
        public void onIndexChanged(int current, int total, boolean isLast) {
            updateNavButtons(isAnswerOverviewAvailable());
        }
    };

    @Override
    protected boolean prepareQuestion(int showIndex) {
        super.prepareQuestion(showIndex);
        QuestionInfo data = getQuestionInfo(showIndex);
        if (data == null) {
            return false;
        }
        indexView.setText("第" + questionList.get(showIndex).sourceIndex + "题");
        return false;
    }

    @Override
    protected void submitAndNext() {
        if (questionView != null) {

            if (questionView instanceof BasicQuestionView) {
                if (((BasicQuestionView) questionView).moveToNextEditable()) {
                    return;
                }
            }
            if (questionView instanceof VerticalCalculationQuestionView) {
                if (((VerticalCalculationQuestionView) questionView).focusNextBlank()) {
                    return;
                }
            }

            recordCurrentAnswer();
            getUIFragmentHelper().playAudio("music/coins_collect_01.mp3");
            progressBar.setResult(currentIndex, true);
            gotoNextQuestion();
        }
    }

    @Override
    protected void gotoNextQuestion() {
        if (currentIndex + 1 < questionList.size()) {
            showQuestion(currentIndex + 1);
        } else {
            onExamFinished();
        }
    }


    private void onExamFinished() {
    }

    @Override
    protected void onPreviewClick() {
        // Records the current answer first so the overview includes it.
        recordCurrentAnswer();
        super.onPreviewClick();
    }


    /**
     * Charges the time since questionStartTime to the current question, then resets the start so
     * no span is counted twice. A revisited question adds to its earlier cost, for example 40000 +
     * 15000 = 55000 ms. An empty answer leaves any earlier answer in place, but the score,
     * correctness and a restore save are still written.
     */
    private void recordCurrentAnswer() {
        String answerObject = questionView.getAnswer();
        long current = SystemClock.elapsedRealtime();
        long cost = current - questionStartTime;
        questionStartTime = current;

        QuestionInfo qInfo = getQuestionInfo(currentIndex);
        if (qInfo != null) {
            String qId = qInfo.questionId;
            if (answerTimes.containsKey(qId)) {
                cost += answerTimes.get(qId);
            }
            answerTimes.put(qId, cost);
            LogUtil.d("exam_debug", "cost=======" + cost);
            if (answerObject != null && !TextUtils.isEmpty(answerObject)) {
                answers.put(qId, answerObject);
            }
            answerScores.put(qId, questionView.getCorrectScore());
            answerRight.put(qId, questionView.isRight());
            saveRestoreRecord(qInfo, cost, questionView.isRight(), questionView.getCorrectScore());
        }
    }

    @Override
    protected void gotoPreviousQuestion() {
        if (currentIndex >= 1) {
            showQuestion(currentIndex - 1);
            progressBar.setDecreaseProgress(currentIndex);
            progressBar.setDecreaseProgress(currentIndex + 1);
        }
    }

    /**
     * The single question and the last one label the next button as the answer overview, and the
     * first one hides the preview button and divider. Middle questions reuse the preview button as
     * "previous question". isEnable also switches the next button between its question and blank
     * colors and backgrounds.
     */
    private void updateNavButtons(boolean isEnable) {
        if (null == questionList || questionList.isEmpty()) {
            return;
        }

        if (questionList.size() == 1) {
            nextButton.setText(isEnable ? "作答概览" : "下一空");
        } else {
            if (currentIndex == questionList.size() - 1) {
                nextButton.setText(isEnable ? "作答概览" : "下一空");
                divider.setVisibility(View.VISIBLE);
                previewButton.setVisibility(View.VISIBLE);
            } else if (currentIndex == 0) {
                previewButton.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                nextButton.setText(isEnable ? "下一题" : "下一空");
            } else {
                previewButton.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                previewButton.setText("上一题");
                nextButton.setText(isEnable ? "下一题" : "下一空");
            }
        }
        nextButton.setTextColor(isEnable ? Color.WHITE : getResources().getColor(R.color.color_5ebaff));
        nextButton.setBackgroundResource(isEnable ? R.drawable.ic_play_common_next : R.drawable.ic_play_common_next_blank_bg);
    }


    @Override
    protected void onKeyboardStateChanged(boolean isOpen) {
        new QuestionInfo().isAdapt = false;
    }

    @Override
    public BaseObject onProcess(int action, int resourceType, Object... params) {
        switch (action) {
            case 1:
                String infoUrl = OnlineServices.getExamTimeUrl(homeworkId);
                DataAcquirer<ExamTimeInfo> infoAcquirer = new DataAcquirer<ExamTimeInfo>();
                return infoAcquirer.get(infoUrl, new ExamTimeInfo());
            case 0:
                boolean forceSubmit = false;
                if (params != null && params.length > 0 && params[0] != null) {
                    forceSubmit = (Boolean) params[0];
                }
                String data = buildExamJson(forceSubmit);
                // buildExamJson returns "" when building fails, and this then returns null instead
                // of posting.
                if (TextUtils.isEmpty(data)) {
                    return null;
                }
                // 提交
                String answerUrl = OnlineServices.getExamSubmitUrl();
                DataAcquirer<ExamResultInfo> answerAcquirer = new DataAcquirer<ExamResultInfo>();
                return answerAcquirer.post(answerUrl, data, new ExamResultInfo());
        }

        return super.onProcess(action, resourceType, params);
    }

    @Override
    public void onGet(int action, int resourceType, BaseObject result, Object... params) {
        super.onGet(action, resourceType, result, params);
        if (action == 1) {
            ExamTimeInfo timeInfo = ((ExamTimeInfo) result);
            if (timeInfo != null && timeInfo.examDuration == examInfo.matchTime) {
                removeTimerMessages();
                onFinishStateChanged(true);
            } else {
                int subTime = (timeInfo
                        .examDuration - examInfo.matchTime);
                if (subTime > 0) {
                    examInfo.matchTime = timeInfo.examDuration;
                    examInfo.remainTime += subTime;
                    ToastUtils.showShortToast(getActivity(), "已延长评测时间，不要着急~");
                    sendTimerMessage();
                } else {
                    removeTimerMessages();
                    onFinishStateChanged(true);
                }
            }
        } else if (action == 0) {
            // After a successful submit the saved progress is deleted on the worker thread, using
            // the same homeworkId+userId key restoreProgress reads; the record is let go so a later
            // exit cannot save it again.
            restoreHomeworkInfo = null;
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (questionRestoreService != null) {
                        questionRestoreService.clearRestoreInfo("submitExam", homeworkId + Utils.getCurrentUserId());
                    }
                }
            });
            // The result is read as ThroughResultInfo for the raw result, integral, grade and
            // right-rate fields used below.
            ThroughResultInfo homeworkResult = (ThroughResultInfo) result;
            handleRawResult(homeworkResult.rawResult);
            handleResult(homeworkResult);
            notifyPlayResult(result);
            ((IntegralService) getUIFragmentHelper().getService("com.cyvorio.wb_integral")).getObserver()
                    .notifyIntegralChanged(homeworkResult.userIntegral, 0, homeworkResult.gradeId, homeworkResult.gradeName, homeworkResult.levelUpgrade);
            MathActionUtils.notifyFriendsAddIntegral(this, homeworkId, "done", homeworkResult.rightRate,
                    homeworkResult.addIntegral);
        }
    }


    private void handleResult(ThroughResultInfo homeworkResult) {
    }

    private void handleRawResult(String rawResult) {
    }

    @Override
    public void onFail(int action, int resourceType, BaseObject result, Object... params) {
        super.onFail(action, resourceType, result, params);
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (action == 1) {
            onFinishStateChanged(true);
        } else {
            showContent();
            if (result != null) {
                String errorCode = result.getRawResult();
                if ("20013".equals(errorCode) ||
                        "20025".equals(errorCode) || "20094".equals(errorCode) || "20098".equals(errorCode)
                        || "20000".equals(errorCode) || "20096".equals(errorCode)
                        ) {
                    // Only this code also notifies friends that the submit failed.
                    if ("20096".equals(errorCode)) {
                        getUIFragmentHelper().notifyFriendsAction(MathActionUtils.actionSubmitFailed, null);
                    }
                    String errorMessage = ErrorManager.getInstance().getErrorHint(errorCode, result.getErrorDescription());

                    ToastUtils.showShortToast(getActivity(), errorMessage);
                    workerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (questionRestoreService != null) {
                                questionRestoreService.clearRestoreInfo("submitExam", homeworkId + Utils.getCurrentUserId());
                            }
                        }
                    });
                    pausePlayback();
                } else {
                    updateSlashState();
                }
            } else {
                updateSlashState();
            }
        }
    }

    /**
     * Runs on the worker thread and reads the field once, so the null check and the save use the
     * same object even if the UI thread sets it to null meanwhile.
     */
    private void onWorkerMessage(Message msg) {
        if (msg.what == 1) {
            RestoreHomeworkInfo info = restoreHomeworkInfo;
            if (info != null) {
                info.save();
            }
        }
    }

    /**
     * 保存
     */
    private void saveRestoreRecord(QuestionInfo qInfo, long cost, boolean right, int correctScore) {
        // Builds an answer entry from the answers map, so an empty input keeps the earlier answer.
        // It then updates the record's total cost time, drops any pending save message and queues
        // one, so a burst of answers causes a single write.
        if (null == restoreHomeworkInfo || null == answers) {
            return;
        }
        String answerObject = answers.get(qInfo.questionId);
        RestoreAnswerInfo restoreAnswerInfo = new RestoreAnswerInfo();
        restoreAnswerInfo.questionId = qInfo.questionId;
        restoreAnswerInfo.redoAnswerId = qInfo.redoAnswerId;
        restoreAnswerInfo.answer = answerObject;
        restoreAnswerInfo.costTime = cost;
        restoreAnswerInfo.isRight = right;
        restoreAnswerInfo.correctScore = correctScore;
        restoreHomeworkInfo.addAnswer(restoreAnswerInfo);
        restoreHomeworkInfo.costTime = (int) getAnswerDuration() + (int) previousCostTime;
        workerHandler.removeMessages(1);
        workerHandler.obtainMessage(1).sendToTarget();
    }

    /**
     * 构建提交评测答案的JSON
     */
    private String buildExamJson(boolean userBack) {
        try {
            JSONObject dataObject = OnlineServices.buildCommonJsonParams();
            JSONArray answerObject = new JSONArray();
            if (examInfo != null && examInfo.questions != null) {
                for (int i = 0; i < examInfo.questions.size(); i++) {
                    QuestionInfo qInfo = examInfo.questions.get(i);
                    String qId = qInfo.questionId;
                    Long cost = answerTimes.get(qId);
                    String answer = answers.get(qId);
                    Boolean right = answerRight.get(qId);
                    if (answer != null && cost != null) {
                        JSONObject otherObject = new JSONObject();
                        otherObject.put("questionId", qId);
                        otherObject.put("questionID", qId);
                        otherObject.put("answer", qInfo.questionType == 10 ? "" : answer);
                        otherObject.put("isAdapt", qInfo.isAdapt ? 1 : 0);
                        otherObject.put("redoAnswerID", TextUtils.isEmpty(qInfo.redoAnswerId) ? "" : qInfo.redoAnswerId);
                        otherObject.put("spendTime", cost);
                        if (qInfo.questionType == 10) {
                            JSONObject subQustionObject = new JSONObject(answer);
                            otherObject.put("answerStage", subQustionObject.optInt("answerStage"));
                            otherObject.put("stepQuestionList", subQustionObject.optJSONArray("stepQuestionList"));
                        }
                        if(qInfo.questionType == 29 || qInfo.questionType == 70) {
                            Integer correctScore = answerScores.get(qId);
                            otherObject.put("correctScore", correctScore != null ? correctScore.intValue() : 0);
                        }
                        if (qInfo.questionType == 15 || qInfo.questionType == 69) {
                            if (right != null)
                                otherObject.put("isRight", right ? "Y" : "N");
                        }
                        answerObject.put(otherObject);
                    }
                }
                LogUtil.d("exam_debug", "Solve Problem answerObject: " + answerObject.toString());
            }
            dataObject.put("examId", homeworkId);
            dataObject.put("isAutoSubmit", userBack ? 1 : 0);
            dataObject.put("version", VersionUtils.getVersionName(getContext()));
            dataObject.put("list", answerObject);
            return dataObject.toString();
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Replaces any visible retry dialog. Button 0 loads with action 2 again and any other button
     * leaves playback. Touches on the root view are consumed and outside taps do not cancel it.
     */
    public void updateSlashState() {
        if (retryDialog != null && retryDialog.isShown()) {
            retryDialog.dismiss();
        }
        retryDialog = CommonDialogUtils.showCommonDialog(getActivity(), "", "重新提交", "退出", "答题结果提交失败，请重试！",
                new CommonDialogUtils.OnDialogButtonClickListener() {
                    @Override
                    public void onButtonClick(FrameDialog dialog, int type) {
                        if (type == 0) {
                            loadDefaultData(2);
                        } else {
                            pausePlayback();
                        }
                        retryDialog.dismiss();
                    }
                });
        if (retryDialog.getRootView() != null) {
            retryDialog.getRootView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
        retryDialog.setCanceledOnTouchOutside(false);
        retryDialog.show(this);
    }

    /**
     * Back goes through finish; the draft buttons show or hide the draft paper together with its
     * clear and close controls.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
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
                draftPaperView.setVisibility(View.GONE);
                draftClearView.setVisibility(View.GONE);
                draftCloseView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * A fresh exit dialog is built each time after any visible one is dismissed.
     */
    protected void showExitConfirm() {
        if (exitDialog != null && exitDialog.isShown()) {
            exitDialog.dismiss();
        }
        createExitDialog();
        exitDialog.show(this);
    }


    protected void createExitDialog() {
        exitDialog = DialogUtils.showExitDialog(getActivity(), "暂时离开吗", "将保留答题进度", "确定", "取消", new CommonDialogUtils.OnDialogButtonClickListener() {
            @Override
            public void onButtonClick(FrameDialog dialog, int type) {
                // Only the confirm button, type 0, saves and exits; both buttons close the dialog.
                if (type == 0) {
                    saveAndExit();
                }
                dialog.dismiss();
            }
        });

        exitDialog.setCanceledOnTouchOutside(false);
        if (exitDialog.getRootView() != null) {
            exitDialog.getRootView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }

    /**
     * The save is queued even when the record is null, since onWorkerMessage skips a null record.
     * The record's cost time is updated before the save message so the write sees the new total.
     */
    protected void saveAndExit() {
        if (restoreHomeworkInfo != null) {
            restoreHomeworkInfo.costTime = (int) getAnswerDuration() + (int) previousCostTime;
        }
        workerHandler.removeMessages(1);
        workerHandler.obtainMessage(1).sendToTarget();
        notifyFriendsDataChange();
        pausePlayback();
    }

    @Override
    public void finish() {
        if (submitted) {
            recordCurrentAnswer();
            onExamFinished();
        } else {
            showExitConfirm();
        }
    }


    @Override
    public void onFriendsDataChange(Intent data) {
        super.onFriendsDataChange(data);
        String action = data.getStringExtra(MathActionUtils.friendAction2);
        if (MathActionUtils.actionShowExitDialog.equals(action)) {
            showExitConfirm();
        }
    }

    /**
     * 保留调整开始时间改变题目耗时
     */
    private void adjustStartTime() {
        questionStartTime -= unaccountedTime;
    }

    /**
     * Loads the record stored under homeworkId plus user id, or creates one with that restore key,
     * and refills the answer maps and progress slots. The returned index is the first unanswered
     * question: 3 saved answers out of 5 give index 3. When all are answered it returns the last
     * one, so 5 of 5 give 4.
     */
    private int restoreProgress() {
        int showIndex = 0;
        restoreHomeworkInfo = questionRestoreService.getRestoreInfo("submitExam",
                homeworkId + Utils.getCurrentUserId());
        if (restoreHomeworkInfo == null) {
            restoreHomeworkInfo = questionRestoreService.createRestoreInfo("submitExam", examInfo, true);
            restoreHomeworkInfo.restoreKey = restoreHomeworkInfo.homeworkId + Utils.getCurrentUserId();
        }

        previousCostTime = restoreHomeworkInfo.costTime;
        restoreHomeworkInfo.questionList = examInfo.questions;
        List<RestoreAnswerInfo> answerInfos = restoreHomeworkInfo.answerList;
        if (answerInfos != null) {
            long costTimesTotal = 0;
            for (int i = 0; i < answerInfos.size(); i++) {
                RestoreAnswerInfo aInfo = answerInfos.get(i);
                String answerObject = aInfo.answer;
                long cost = aInfo.costTime;
                int correctScore = aInfo.correctScore;
                boolean right = aInfo.isRight;
                answers.put(aInfo.questionId, answerObject);
                answerTimes.put(aInfo.questionId, cost);
                answerRight.put(aInfo.questionId, right);
                answerScores.put(aInfo.questionId, correctScore);
                progressBar.setResult(i, true);
                costTimesTotal += cost;
            }
            unaccountedTime = previousCostTime - costTimesTotal;
            showIndex = answerInfos.size();
            if (answerInfos.size() > 0 && showIndex == restoreHomeworkInfo.questionList.size()) {
                showIndex = showIndex - 1;
            }
        }
        return showIndex;
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle bundle) {
        return new Class[0];
    }
}
