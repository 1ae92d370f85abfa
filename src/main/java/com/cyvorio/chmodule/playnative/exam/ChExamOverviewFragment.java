/*
 * Shows an answer overview for an exam in progress: it reads the question set, the answer,
 * time-cost, score and status maps and the remaining time from the fragment arguments, parses each
 * stored answer into its question, and lists unanswered questions ahead of answered ones. A
 * main-thread handler counts the remaining time down in the title bar about once per second.
 * Tapping a row passes the row's position within its group to the OnDataChangedListener and closes
 * the page. The submit button leads through loadData(1, ...) to onProcess, which builds and posts
 * a JSON payload; onGet or onFail then handle the outcome, and a worker thread clears saved
 * restore data after a successful submit.
 */
package com.cyvorio.chmodule.playnative.exam;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.VersionUtils;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.chmodule.ChBaseUIFragment;
import com.cyvorio.chmodule.R;
import com.cyvorio.chmodule.dialog.NewChCommonDialog;
import com.cyvorio.chmodule.playnative.base.PlayChNativeFragment;
import com.cyvorio.chmodule.utils.ChActionUtils;
import com.cyvorio.chmodule.utils.ChDateUtil;
import com.cyvorio.chmodule.utils.ChDialogUtils;
import com.cyvorio.chmodule.utils.ChOnlineServices;
import com.cyvorio.rc.commons.bean.AnswerInfo;
import com.cyvorio.rc.commons.bean.ExamResultInfo;
import com.cyvorio.rc.commons.bean.OnlineQuestionInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.services.restore.QuestionRestoreService;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.commons.xutils.CommonDialog;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;
import com.cyvorio.rc.commons.xutils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChExamOverviewFragment extends ChBaseUIFragment {

    /**
     * Looked up in onViewCreatedImpl; after a successful submit its entry keyed by examId plus the
     * current user id is cleared on the worker thread.
     */
    protected QuestionRestoreService questionRestoreService;

    @AttachViewStrId("id_question_lv")
    private ListView questionListView;

    @AttachViewStrId("id_submit")
    private View submitView;

    @AttachViewStrId("id_status_tv")
    private TextView statusTextView;

    private ChExamOverviewAdapter adapter;

    private OnlineQuestionInfo questionInfo;
    private String examId;
    private CommonDialog submitDialog;
    private NewChCommonDialog confirmDialog;
    private GuideBuilder guideBuilder;
    private PlayChNativeFragment.PlayListener playListener;
    /**
     * Keyed by questionId; onCreateImpl replaces these maps with the argument maps, and
     * buildSubmitJson sends only questions that have both an answer and a cost entry.
     */
    private HashMap<String, String> answerMap = new HashMap<>();
    private HashMap<String, Long> costMap = new HashMap<>();
    protected HashMap<String, Integer> correctScoreMap = new HashMap<>();
    protected HashMap<String, Boolean> answerStatusMap = new HashMap<>();
    /**
     * Counted in whole seconds and reduced by tickCountdown from measured wall-clock time.
     */
    private long leftExamTime = 0L;
    private Handler mainHandler = null;
    private Handler workHandler = null;
    /**
     * Wall-clock milliseconds of the previous tick; 0 means no tick has run yet, so the first tick
     * subtracts nothing.
     */
    private long lastTickTime = 0L;
    /**
     * Filled by classifyQuestions; sortedList is the adapter's data with the unfinished block
     * first, so row i below unfinishedList.size() is unfinished and later rows map to finishedList
     * at i - unfinishedList.size().
     */
    private ArrayList<QuestionInfo> unfinishedList = new ArrayList<>();
    private ArrayList<QuestionInfo> finishedList = new ArrayList<>();
    private ArrayList<QuestionInfo> sortedList = new ArrayList<>();

    public void setOnDataChangedListener(OnDataChangedListener onDataChangedListener) {
        this.onDataChangedListener = onDataChangedListener;
    }

    /**
     * 数据发生变化的监听器
     */
    public OnDataChangedListener onDataChangedListener;

    @Override
    public void onCreateImpl(Bundle bundle) {
        questionInfo = (OnlineQuestionInfo) getArguments().getSerializable("bundle_args_question_info");
        // examId is the question set's homeworkId and becomes part of the restore key cleared in
        // onGet.
        examId = questionInfo.homeworkId;
        answerMap = (HashMap<String, String>) getArguments().getSerializable("question_answer_map");
        costMap = (HashMap<String, Long>) getArguments().getSerializable("question_cost_map");
        correctScoreMap = (HashMap<String, Integer>) getArguments().getSerializable("question_correctscore_map");
        answerStatusMap = (HashMap<String, Boolean>) getArguments().getSerializable("question_answer_status_map");
        // Remaining exam time in seconds, as fed to ChDateUtil.formatMinutesSeconds each tick; defaults to
        // 0, which stops the timer on its first tick.
        leftExamTime = getArguments().getLong("left_exam_time", 0);
        super.onCreateImpl(bundle);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        getUIFragmentHelper().getTitleBar().setTitle("作答概览");
        getUIFragmentHelper().getTitleBar().setTitleBgColor(getResources().getColor(R.color.white));
        getUIFragmentHelper().getTitleBar().setTitleColor(getResources().getColor(R.color.color_405D74));
        getUIFragmentHelper().getTitleBar().setMenuTextColor(getResources().getColor(R.color.color_728CA3));
        // Placeholder text until the first timer tick replaces it with the formatted remaining
        // time.
        getUIFragmentHelper().getTitleBar().setMenuText("00:00:00", null);
        // The back button opens the leave dialog instead of closing the page directly.
        getUIFragmentHelper().getTitleBar().setBackButton(R.drawable.math_exam_overview_back, UIUtils.dip2px(38), new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                showLeaveDialog();
            }
        });
        return View.inflate(getActivity(), R.layout.layout_ch_exam_overview, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        questionRestoreService = (QuestionRestoreService) getUIFragmentHelper().getService("com.cyvorio.rc.service_questionRestore");
        // Timer ticks arrive as message 1 on the main looper, so title-bar updates happen on the
        // UI thread.
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleTimerMessage(msg);
            }
        };
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Asks for confirmation when any question is unfinished or the finished count
                // differs from the total; before the delayed classifyQuestions has run both lists
                // are empty, so 0 finished against, say, 10 questions also opens the dialog.
                if (unfinishedList.size() > 0 || finishedList.size() != questionInfo.questions.size()) {
                    showUnfinishedDialog();
                } else {
                    submitExam(false);
                }
            }
        });

        adapter = new ChExamOverviewAdapter(getActivity());
        questionListView.setAdapter(adapter);
        questionListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // The header names the group of the first visible row, e.g. with 3 unfinished
                // questions a first visible row of 3 or more shows the finished label.
                if (i > unfinishedList.size() - 1) {
                    statusTextView.setText("已完成题目");
                } else {
                    statusTextView.setText("未完成题目");
                }
            }
        });

        questionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                VdsAgent.onItemClick(this, adapterView, view, i, l);
                // Answered rows sit after the unfinished block, so the index is shifted into
                // finishedList, e.g. 2 unfinished and a tap on row 3 reports position 1; the page
                // closes whichever group was tapped.
                if (ChExamUtils.isAnswered((QuestionInfo) adapter.getItem(i))) {
                    if (onDataChangedListener != null) {
                        onDataChangedListener.onQuestionSelected(i - unfinishedList.size(), finishedList);
                    }
                } else {
                    if (onDataChangedListener != null) {
                        onDataChangedListener.onQuestionSelected(i, unfinishedList);
                    }
                }
                finish();
            }
        });

        // Background thread for clearing restore data; its looper is quit in onDestroyViewImpl.
        HandlerThread workThread = new HandlerThread("handler_homework");
        workThread.start();
        workHandler = new Handler(workThread.getLooper());

        // Classification and list filling run 500 ms after view creation, and the first header
        // label comes from the first question in the original order, not the sorted list.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                classifyQuestions(questionInfo.questions);
                adapter.setItems(sortedList);
                QuestionInfo question = questionInfo.questions.get(0);
                if (question != null) {
                    statusTextView.setText(ChExamUtils.isAnswered(question) ? "已完成题目" : "未完成题目");
                }
                showGuide();
            }
        }, 500);

        // Sends the first tick at once; each later tick is rescheduled from handleTimerMessage.
        startTimer();
    }

    @Override
    public BaseObject onProcess(int what, int type, Object... params) {
        // Request 1 is the submit: isAuto comes from the first param (false when absent), and an
        // empty payload, which buildSubmitJson returns after any exception, makes the request
        // return null without posting.
        switch (what) {
            case 1:
                boolean isAuto = false;
                if (params != null && params.length > 0 && params[0] != null) {
                    isAuto = (Boolean) params[0];
                }
                String data = buildSubmitJson(isAuto);
                LogUtil.d("tester", "data： " + data);
                if (TextUtils.isEmpty(data)) {
                    return null;
                }
                String url = ChOnlineServices.getExamSubmitUrl();
                return new DataAcquirer<ExamResultInfo>().post(url, data, new ExamResultInfo());
        }
        return super.onProcess(what, type, params);
    }

    @Override
    public void onGet(int what, int type, BaseObject baseObject, Object... params) {
        super.onGet(what, type, baseObject, params);
        // On a successful submit the restore entry is cleared off the main thread, the play
        // listener gets the arguments and result, friend pages are told the exam was submitted,
        // and the page closes.
        switch (what) {
            case 1:
                workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (questionRestoreService != null) {
                            questionRestoreService.clearRestoreInfo("submitExam", examId + Utils.getCurrentUserId());
                        }
                    }
                });

                notifyPlayListener(baseObject);
                getUIFragmentHelper().notifyFriendsAction(ChActionUtils.examSubmittedAction, null);
                finish();
                break;
        }
    }

    @Override
    public void onFail(final int what, int type, BaseObject baseObject, Object... params) {
        showContent();
        if (baseObject != null) {
            // The raw result is compared as an error code; the listed codes show the server hint
            // and close the page, and 20096 also broadcasts the submitted action first.
            String errorCode = baseObject.getRawResult();
            if ("20013".equals(errorCode) || "20025".equals(errorCode)
                    || "20094".equals(errorCode) || "20098".equals(errorCode) || "20000".equals(errorCode) || "20096".equals(errorCode)) {
                if ("20096".equals(errorCode)) {
                    getUIFragmentHelper().notifyFriendsAction(ChActionUtils.examSubmittedAction, null);
                }

                String errorStr = ErrorManager.getInstance().getErrorHint("" + errorCode, baseObject.getErrorDescription());
                ToastUtils.showShortToast(getActivity(), errorStr);
                finish();
            } else {
                // Any other code, or a null result, offers a retry through the submit-fail dialog.
                showSubmitFailDialog();
            }
        } else {
            showSubmitFailDialog();
        }

        super.onFail(what, type, baseObject, params);
    }

    private void handleTimerMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Rescheduling stops as soon as tickCountdown reports that time is up.
                if (tickCountdown()) {
                    mainHandler.sendEmptyMessageDelayed(1, 1000);
                }
                break;
        }
    }

    /**
     * Subtracts the whole seconds elapsed since the previous tick, e.g. a 2500 ms gap takes off 2
     * seconds, then returns false once the remaining time reaches zero; it does not submit the
     * exam.
     */
    private boolean tickCountdown() {
        if (lastTickTime != 0) {
            leftExamTime -= (System.currentTimeMillis() - lastTickTime) / 1000;
        }
        lastTickTime = System.currentTimeMillis();
        if (leftExamTime <= 0) {
            getUIFragmentHelper().getTitleBar().setMenuText(ChDateUtil.formatMinutesSeconds(0), null);

            stopTimer();
            return false;
        } else {
            getUIFragmentHelper().getTitleBar().setMenuText(ChDateUtil.formatMinutesSeconds((int) leftExamTime), null);
            return true;
        }
    }

    /**
     * Open dialogs are dismissed before loadData(1, 2, isAuto) starts the request handled by
     * onProcess.
     */
    private void submitExam(boolean isAuto) {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        if (submitDialog != null) {
            submitDialog.dismiss();
        }
        loadData(1, 2, isAuto);
    }

    /**
     * Starts from the common JSON params and adds one list entry for each question with a recorded
     * answer and cost; type 10 sends an empty answer, type 29 adds correctScore (0 when missing),
     * and type 15 adds isRight only when a status is known.
     */
    private String buildSubmitJson(boolean isAuto) {
        try {
            /**
             {
             "examId":"",
             "list":"[{
             "questionID": "23",
             "questionId":"23",
             "answer": "3=2",
             "spendTime": "2815",
             "correctScore": "2",
             "isAdapt":"0|1:适应题",
             "isRight":"Y|N"
             }]"
             }
             */

            JSONObject obj = ChOnlineServices.buildCommonJsonParams();
            JSONArray array = new JSONArray();
            if (questionInfo != null && questionInfo.questions != null) {
                for (int i = 0; i < questionInfo.questions.size(); i++) {
                    // This local shadows the field of the same name, which is why the field is
                    // reached through this.
                    QuestionInfo questionInfo =this. questionInfo.questions.get(i);
                    String id = questionInfo.questionId;
                    Long cost = costMap.get(id);
                    String answer = answerMap.get(id);
                    Boolean ansStatus = answerStatusMap.get(id);
                    if (answer != null && cost != null ) {
                        JSONObject object = new JSONObject();
                        object.put("questionId", id);
                        object.put("questionID", id);
                        if (questionInfo.questionType == 10) {
                            object.put("answer", "");
                        } else {
                            object.put("answer", answer);
                        }

                        object.put("isAdapt", questionInfo.isAdapt ? 1 : 0);
                        object.put("redoAnswerID", TextUtils.isEmpty(questionInfo.redoAnswerId) ? "" : questionInfo.redoAnswerId);
                        object.put("spendTime", cost);
                        if (questionInfo.questionType == 29) {
                            Integer score = correctScoreMap.get(id);
                            object.put("correctScore", score != null ? score : 0);
                        }
                        if (questionInfo.questionType == 15) {
                            if (ansStatus != null) {
                                object.put("isRight", ansStatus ? "Y" : "N");
                            }
                        }
                        array.put(object);
                    }
                }
            }
            // The loop variable is out of scope here, so questionInfo is the field again.
            obj.put("examId", questionInfo.homeworkId);
            obj.put("isAutoSubmit", isAuto ? 1 : 0);
            obj.put("version", VersionUtils.getVersionName(BaseApp.getAppContext()));
            obj.put("list", array);
            return obj.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Any exception while building the payload yields "", which onProcess treats as nothing to
        // send.
        return "";

    }

    private void startTimer() {
        // Message 1 is routed through mainHandler to handleTimerMessage.
        Message msg = mainHandler.obtainMessage(1);
        msg.sendToTarget();
    }

    private void stopTimer() {
        if (mainHandler != null) {
            // Drops pending ticks so the countdown stops; a later startTimer would begin again
            // from the stored lastTickTime.
            mainHandler.removeMessages(1);
        }
    }

    /**
     * Replaces any visible submit dialog; button 0 resubmits with loadData(1, 2), which sends no
     * isAuto param, so onProcess uses false, and the other button closes the page.
     */
    public void showSubmitFailDialog() {
        if (submitDialog != null && submitDialog.isShown()) {
            submitDialog.dismiss();
        }

        submitDialog = ChDialogUtils.showCommonDialog(getActivity(), "", "重新提交", "退出", "答题结果提交失败，请重试！", new CommonDialogUtils.OnDialogButtonClickListener() {
            @Override
            public void onButtonClick(FrameDialog frameDialog, int one) {
                if (one == 0) {
                    loadData(1, 2);
                } else {
                    finish();
                }
                submitDialog.dismiss();
            }
        });
        if (submitDialog.getRootView() != null) {
            // Consuming every touch on the dialog root keeps taps from passing through it.
            submitDialog.getRootView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
        }
        submitDialog.setCanceledOnTouchOutside(false);
        submitDialog.show(this);
    }

    /**
     * Confirming (button 0) reports onLeave, notifies friend pages and closes; either button
     * dismisses the dialog.
     */
    private void showLeaveDialog() {
        if (confirmDialog != null && confirmDialog.isShown()) {
            confirmDialog.dismiss();
        }

        confirmDialog = ChDialogUtils.createNewChCommonDialog(getActivity(), "暂时离开吗？", "将保留答题进度", "确定", "取消", new CommonDialogUtils.OnDialogButtonClickListener() {
            @Override
            public void onButtonClick(FrameDialog frameDialog, int i) {
                if (i == 0) {
                    if (onDataChangedListener != null) {
                        onDataChangedListener.onLeave();
                    }
                    notifyFriendsDataChange();
                    finish();
                }
                frameDialog.dismiss();
            }
        });

        if (confirmDialog.getRootView() != null) {
            confirmDialog.getRootView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
        }
        confirmDialog.show(this);
    }

    private void showUnfinishedDialog() {
        if (confirmDialog != null && confirmDialog.isShown()) {
            confirmDialog.dismiss();
        }

        // Confirming submits as a manual submit (isAuto false).
        confirmDialog = ChDialogUtils.createNewChCommonDialog(getActivity(), "有未完成题目，确定交卷吗？", "", "确定", "取消", new CommonDialogUtils.OnDialogButtonClickListener() {
            @Override
            public void onButtonClick(FrameDialog frameDialog, int i) {
                if (i == 0) {
                    submitExam(false);
                }
                frameDialog.dismiss();
            }
        });

        if (confirmDialog.getRootView() != null) {
            confirmDialog.getRootView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
        }
        confirmDialog.show(this);
    }


    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Removing all callbacks also cancels the delayed list setup if it has not run yet;
        // quitSafely lets a restore-clear task that is already queued run before the worker stops.
        stopTimer();
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (workHandler != null) {
            workHandler.getLooper().quitSafely();
        }

        if (guideBuilder != null) {
            guideBuilder.dismiss();
        }
    }

    @Override
    public void onFriendsDataChange(Intent data) {
        super.onFriendsDataChange(data);
        String action = data.getStringExtra(ChActionUtils.friendAction);
        // The shown-exit-dialog action opens the same leave dialog as the back button, and the
        // finish-page action closes without asking.
        if (ChActionUtils.showExitDialogAction.equals(action)) {
            showLeaveDialog();
        } else if (ChActionUtils.finishPageAction.equals(action)) {
            finish();
        }
    }

    @Override
    public String[] getFriendIds(Bundle data) {
        // Friend actions are exchanged with this one page.
        return new String[]{"com.cyvorio.rc.modules.main.MainHomeworkFragment"};
    }

    /**
     * 数据发生变化的回调方法
     *
     * @param currposition 当前选中的题目位置
     */
    public interface OnDataChangedListener {
        void onLeave();

        /**
         * currposition is an index into the passed list, which onItemClick sets to either the
         * unfinished or the finished group, not the sorted adapter order.
         */
        void onQuestionSelected(int currposition, List<QuestionInfo> list);
    }

    public void setPlayListener(PlayChNativeFragment.PlayListener playListener) {
        this.playListener = playListener;

    }

    public void notifyPlayListener(BaseObject object) {
        if (playListener != null) {
            // Passes the fragment's original arguments together with the submit result.
            playListener.onDataResult(getArguments(), object);
        }
    }

    /**
     * Rebuilds all three lists from scratch and writes parsed answers into the shared QuestionInfo
     * objects before isAnswered reads them, so parsing must come before classification.
     */
    private void classifyQuestions(List<QuestionInfo> questions) {
        finishedList.clear();
        unfinishedList.clear();
        sortedList.clear();
        for (QuestionInfo questionInfo : questions) {
            String answer = answerMap.get(questionInfo.questionId);
            parseAnswers(questionInfo, answer, questionInfo.questionType);
            if (ChExamUtils.isAnswered(questionInfo)) {
                finishedList.add(questionInfo);
            } else {
                unfinishedList.add(questionInfo);
            }
        }

        sortedList.addAll(unfinishedList);
        sortedList.addAll(finishedList);
    }

    private void showGuide() {
        // The guide is shown at most once; the preference flag is set right after the first
        // showing and is never cleared here.
        if (!AppPreferences.getBoolean("math_exam_show_guide", false)) {
            guideBuilder = new GuideBuilder(getActivity());
            // Both guide steps point at the title bar's menu text view, which holds the countdown.
            guideBuilder.setAlpha(204)
                    .setOverlayTarget(true)
                    .setHighTargetCorner(30)
                    .setTargetView(getUIFragmentHelper().getTitleBar().getFatherMenuTextView())
                    .addComponent(new ChExamOverviewGuideComponent())
                    .addComponent(new ChExamSecondOverviewGuideComponent())
                    .show(getActivity());
            AppPreferences.setValue("math_exam_show_guide", true);
        }
    }

    /**
     * 解析题目答案内容
     *
     * @param value       题目答案字符串
     * @param questionType 题目类型
     */
    private void parseAnswers(QuestionInfo question, String value, int questionType) {
        List<AnswerInfo> answers = new ArrayList<>();
        // An empty or missing answer leaves the question's answer fields untouched, so it stays
        // unanswered unless they were already set.
        if (TextUtils.isEmpty(value)) {
            return;
        }

        switch (questionType) {
            case 5:
            case 75:
                question.textAnswer = value;
                break;
            case 12:
            case 72:
                question.answerString = value;
                break;
            case 0:
            case 8:
            case 11:
            case 71:
            case 15:
                // Each array element becomes one AnswerInfo whose blank_id defaults to 1;
                // answerList is assigned only after the whole array parses, so malformed JSON
                // leaves it unchanged.
                try {
                    JSONArray jsonArray = new JSONArray(value);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        AnswerInfo answerInfo = new AnswerInfo();
                        answerInfo.blankId = jsonObj.optInt("blank_id", 1);
                        answerInfo.content = jsonObj.optString("content");
                        answers.add(answerInfo);
                    }

                    question.answerList = answers;
                } catch (Throwable ignored) {
                }
                break;
            // Type 1 reads the choice field instead of content.
            case 1:
                try {
                    JSONArray jsonArray = new JSONArray(value);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        AnswerInfo answerInfo = new AnswerInfo();
                        answerInfo.blankId = jsonObj.optInt("blank_id", 1);
                        answerInfo.choice = jsonObj.optString("choice");
                        answers.add(answerInfo);
                    }

                    question.answerList = answers;
                } catch (Throwable ignored) {
                }
                break;
            // Only the first element's content is used, split on '=' with empty parts dropped,
            // e.g. "3=2" gives two answers and "=5" gives one; answerList is set only when content
            // is non-empty.
            case 29:
                try {
                    JSONArray jsonArray = new JSONArray(value);

                    JSONObject jsonObj = jsonArray.getJSONObject(0);
                    String content = jsonObj.optString("content");
                    if (!TextUtils.isEmpty(content)) {
                        String[] answer = content.split("=");
                        for (int i = 0; i < answer.length; i++) {
                            if (!TextUtils.isEmpty(answer[i])) {
                                AnswerInfo answerInfo = new AnswerInfo();
                                answerInfo.content = answer[i];
                                answers.add(answerInfo);
                            }

                        }
                        question.answerList = answers;
                    }
                } catch (Throwable ignored) {
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and opens the leave dialog instead of closing the page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showLeaveDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
