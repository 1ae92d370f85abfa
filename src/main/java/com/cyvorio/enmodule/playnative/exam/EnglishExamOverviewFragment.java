/*
 * Shows an exam's answer overview with a countdown in the title bar. The arguments supply the
 * questions, the answer and cost maps, and the remaining seconds. parseList splits sub-questions
 * into unanswered and answered by their hasAudio flag, and the list shows unanswered ones first.
 * Tapping a row hands the matching grouped list to the host through OnDataChangedListener and
 * closes the page. Submitting goes through loadData with UPLOAD_EXAM_ANSWER: onProcess posts the
 * host's parameters, onGet clears the saved progress and notifies listeners, and onFail either
 * ends the page or offers a retry. When the countdown reaches zero it submits automatically.
 */
package com.cyvorio.enmodule.playnative.exam;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.enmodule.EnBaseUIFragment;
import com.cyvorio.enmodule.R;
import com.cyvorio.enmodule.playnative.base.PlayNativeFragment;
import com.cyvorio.enmodule.playnative.guide.EnglishExamOverviewGuideComponent;
import com.cyvorio.enmodule.utils.EnActionUtils;
import com.cyvorio.enmodule.utils.EnDialogUtils;
import com.cyvorio.enmodule.utils.EnExitDialog;
import com.cyvorio.enmodule.utils.EnOnlineServices;
import com.cyvorio.enmodule.utils.EnUtils;
import com.cyvorio.rc.commons.bean.EnQuestionInfo;
import com.cyvorio.rc.commons.bean.ExamResultInfo;
import com.cyvorio.rc.commons.bean.OnlineQuestionInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.player.adapter.EnglishExamOverviewAdapter;
import com.cyvorio.rc.commons.services.restore.QuestionRestoreService;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.CommonDialog;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.DateUtil;
import com.cyvorio.rc.commons.xutils.FrameDialog;
import com.cyvorio.rc.commons.xutils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Scene("EnglishExamOverviewFragment")
public class EnglishExamOverviewFragment extends EnBaseUIFragment {

    /**
     * Request type used with loadData and checked in onProcess and onGet. It shares the value 1
     * with MSG_REFRESH, but that one is a Handler message code, so the two never meet.
     */
    private static final int UPLOAD_EXAM_ANSWER = 1;

    /**
     * Filled by EnUtils.injectViews in onViewCreatedImpl, like the other annotated views, so it is
     * null before that call.
     */
    @AttachViewStrId("tv_english_overview_status")
    private TextView statusTv;

    @AttachViewStrId("lv_english_overview_question")
    private ListView questionLv;

    @AttachViewStrId("id_submit")
    private View submit;

    /**
     * Set from the arguments in onCreateImpl. Its homeworkId keys the restore info, and its
     * questions feed parseList.
     */
    private OnlineQuestionInfo onlineQuestionInfo;

    private EnExitDialog mExitDialog;

    private CommonDialog mTimeoutDialog;

    /**
     * The initializer is overwritten in onCreateImpl by the argument value, which is null if the
     * argument is absent.
     */
    private HashMap<String, String> mAnswerMap = new HashMap<String, String>();

    private HashMap<String, Long> mCostTsMap = new HashMap<String, Long>();

    /**
     * Argument keys read in onCreateImpl. LEFT_EXAM_TIME is in seconds, since onRefresh subtracts
     * whole elapsed seconds from it and formats it with formatHms.
     */
    public static final String QUESTION_ANSWER_MAP = "question_answer_map";

    public static final String QUESTION_COST_MAP = "question_cost_map";

    public static final String LEFT_EXAM_TIME = "left_exam_time";

    /**
     * Implemented by the host. saveProgress runs when the user leaves through the exit dialog.
     * buildExamParams supplies the POST body, and an empty result skips the upload. openQuestion
     * receives a group index, a sub-question index and the grouped list to open.
     */
    public interface OnDataChangedListener {

        public void saveProgress();

        public String buildExamParams(boolean isAutoSubmit);

        public void openQuestion(int position,int subPosition, List<QuestionInfo> items);
    }

    /**
     * When set, a countdown timeout calls this and finishes, instead of uploading from this
     * fragment.
     */
    public interface AutoSubmitCallback {

        public void onAutoSubmit();
    }

    public void setDataChangedListener(OnDataChangedListener dataChangedListener) {
        this.mDataChangedListener = dataChangedListener;
    }

    /**
     * Must be set before any submit, because onProcess calls buildExamParams on it without a null
     * check.
     */
    public OnDataChangedListener mDataChangedListener;

    /**
     * Remaining seconds, reduced by onRefresh on each tick.
     */
    private long leftTime = 0;

    /**
     * Main-looper handler that carries the MSG_REFRESH ticks.
     */
    private Handler mHandler = null;

    /**
     * Runs on a background HandlerThread created in onViewCreatedImpl, and is used only for the
     * restore cleanup in onGet.
     */
    private Handler mIoHandler = null;

    private static final int MSG_REFRESH = 1;

    /**
     * Wall-clock milliseconds up to which elapsed time has already been counted; 0 means the
     * countdown has not started.
     */
    private long lastTime = 0;

    private String mHomeworkId;

    private EnglishExamOverviewAdapter mEnglishExamOverviewAdapter;

    /**
     * Flat lists of sub-questions. totalQuestionInfos holds all unfinished entries followed by all
     * finished ones, and it is the order the adapter shows.
     */
    private ArrayList<QuestionInfo> unFinishedQuestionInfos = new ArrayList<QuestionInfo>();

    private ArrayList<QuestionInfo> finishedQuestionInfos = new ArrayList<QuestionInfo>();

    private ArrayList<QuestionInfo> totalQuestionInfos = new ArrayList<QuestionInfo>();

    //未答题
    private ArrayList<QuestionInfo> mUnFinishedQuestion = new ArrayList<QuestionInfo>();

    //已答题
    private ArrayList<QuestionInfo> mFinishedQuestion = new ArrayList<QuestionInfo>();

    /**
     * Set through setAutoSubmitCallback and used only when submit is called with reason true.
     */
    private AutoSubmitCallback mAutoSubmitCallBack;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        // The question info argument is required, because homeworkId is read from it straight
        // away.
        onlineQuestionInfo = (OnlineQuestionInfo) getArguments().getSerializable("bundle_args_question_info");
        mHomeworkId = onlineQuestionInfo.homeworkId;
        mAnswerMap = (HashMap<String, String>) getArguments().getSerializable(QUESTION_ANSWER_MAP);
        mCostTsMap = (HashMap<String, Long>) getArguments().getSerializable(QUESTION_COST_MAP);
        leftTime = getArguments().getLong(LEFT_EXAM_TIME, 0);
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getUIFragmentHelper().getTitleBar().setTitle("作答概览");
        getUIFragmentHelper().getTitleBar().setTitleBgColor(getResources().getColor(R.color.white));
        getUIFragmentHelper().getTitleBar().setTitleColor(getResources().getColor(R.color.color_405D74));
        getUIFragmentHelper().getTitleBar().setMenuTextColor(getResources().getColor(R.color.color_728CA3));
        // Placeholder for the countdown until the first tick replaces it.
        getUIFragmentHelper().getTitleBar().setMenuText("00:00:00", null);
        // The custom back button opens the exit dialog, the same path the hardware back key takes
        // in onKeyDown.
        getUIFragmentHelper().getTitleBar().setBackButton(R.drawable.math_exam_overview_back, UIUtils.dip2px(38), new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                showExitDialog();
            }
        });
        return View.inflate(getActivity(), R.layout.layout_english_exam_overview, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The service may be absent; onGet checks it for null before clearing restore info.
        mRestoreService = (QuestionRestoreService) getUIFragmentHelper().getService("com.cyvorio.rc.service_questionRestore");
        // Has to run before the listeners below are attached, because submit, questionLv and
        // statusTv are only assigned here.
        EnUtils.injectViews(EnglishExamOverviewFragment.class, this);
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(final Message msg) {
                super.handleMessage(msg);
                handleMessageImpl(msg);
            }
        };
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Asks for confirmation when any sub-question is unfinished or the finished count
                // differs from the total. For example, 3 total, 3 finished and 0 unfinished
                // submits directly.
                if (unFinishedQuestionInfos.size() > 0 || finishedQuestionInfos.size() != totalQuestionInfos.size()) {
                    showSubmitDialog();
                } else {
                    submit(false);
                }
                // Logged after either branch, whether or not the dialog was confirmed.
                boxlog("8101");
            }
        });
        mEnglishExamOverviewAdapter = new EnglishExamOverviewAdapter(getActivity());
        // Taps from the adapter's own callback and row clicks on the ListView both end up in
        // onItemClickCallback.
        mEnglishExamOverviewAdapter.setOnClickCallback(new EnglishExamOverviewAdapter.OnClickCallback() {
            @Override
            public void onQuestionClick(int position) {
                onItemClickCallback(position);
            }
        });
        questionLv.setAdapter(mEnglishExamOverviewAdapter);
        questionLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Unfinished rows come first, so a first visible index past the last unfinished
                // index means an answered row is at the top. With 2 unfinished, index 2 shows the
                // finished header. With 0 unfinished the bound is -1, so every index shows it.
                if (firstVisibleItem > unFinishedQuestionInfos.size() - 1) {
                    statusTv.setText("已完成题目");
                } else {
                    statusTv.setText("未完成题目");
                }
            }
        });
        questionLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                onItemClickCallback(position);
            }
        });

        // Background thread for restore cleanup. Its looper is quit in onDestroyViewImpl.
        HandlerThread handlerThread = new HandlerThread("handler_homework");
        handlerThread.start();
        mIoHandler = new Handler(handlerThread.getLooper());
        // After 500 ms on the main thread, the lists are built, handed to the adapter, and the
        // guide is offered.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                parseList(onlineQuestionInfo.questions);
                mEnglishExamOverviewAdapter.addItems(totalQuestionInfos);
                EnQuestionInfo enQuestionInfo = (EnQuestionInfo)onlineQuestionInfo.questions.get(0);
                // The first question sets the initial header only if it has sub-items. Otherwise
                // the layout's own text stays.
                if(enQuestionInfo != null && enQuestionInfo.subItems != null && enQuestionInfo.subItems.size() > 0) {
                    statusTv.setText(enQuestionInfo.hasAudio ? "已完成题目" : "未完成题目");
                }
                showGuide();
            }
        }, 500);

        // Sends the first tick at once, which only records the start time.
        startRefresh();
        boxlog("8099");
    }

    /**
     * Logs the given event id with subject "2".
     */
    private void boxlog(String ei) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("subject", "2");
        BoxLogUtils.logEventWithParams(ei, map, false);
    }

    /**
     * The row's hasAudio picks the unfinished or finished grouped list. transferIndex finds the
     * group, and getSubIndex marks and locates the sub-question inside it. The tap is then logged
     * with isFinished 1 or 0, and the page closes.
     */
    private void onItemClickCallback(int position) {
        EnQuestionInfo enQuestionInfo = (EnQuestionInfo)mEnglishExamOverviewAdapter.getItem(position);
        if(!enQuestionInfo.hasAudio) {
            if(mDataChangedListener != null) {
                int pos = transferIndex(enQuestionInfo, mUnFinishedQuestion);
                mDataChangedListener.openQuestion(pos, getSubIndex(enQuestionInfo, mUnFinishedQuestion.get(pos).subItems), mUnFinishedQuestion);
            }
        } else {
            if(mDataChangedListener != null) {
                int pos = transferIndex(enQuestionInfo, mFinishedQuestion);
                mDataChangedListener.openQuestion(pos, getSubIndex(enQuestionInfo, mFinishedQuestion.get(pos).subItems), mFinishedQuestion);
            }
        }

        HashMap map = new HashMap<>();
        map.put("subject", "2");
        map.put("isFinished", Integer.toString(enQuestionInfo.hasAudio ? 1 : 0));
        BoxLogUtils.logEventWithParams("8100", map, false);
        finish();
    }

    /**
     * 在分组列表中查找同组题目的下标
     */
    private int transferIndex(EnQuestionInfo questionInfo, ArrayList<QuestionInfo> mFinishedQuestion) {
        // Returns 0 both for a null list and when no groupId matches, so a miss opens the first
        // group.
        if(mFinishedQuestion == null) {
            return 0;
        }
        int index = 0;
        for(int i = 0; i < mFinishedQuestion.size(); i++) {
            EnQuestionInfo info = (EnQuestionInfo)mFinishedQuestion.get(i);
            if(TextUtils.equals(questionInfo.groupId, info.groupId)) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Marks only the sub-question whose questionId matches and clears isMarked on all others. For
     * ids [a, b, c] and target b, it returns 1 and only b is marked. With no match it returns 0
     * and nothing is marked.
     */
    private int getSubIndex(EnQuestionInfo enQuestionInfo, List<QuestionInfo> questions) {
        if(questions == null) {
            return 0;
        }
        int i = 0;
        for(int j = 0; j < questions.size(); j++) {
            EnQuestionInfo temp = (EnQuestionInfo)questions.get(j);
            if(TextUtils.equals(enQuestionInfo.questionId, temp.questionId)) {
                temp.isMarked = true;
                i = j;
            } else {
                temp.isMarked = false;
            }
        }

        return i;
    }

    /**
     * Last request body and URL, kept for doFailLog.
     */
    protected String mCurrentParam;
    protected String mCurrentUrl;
    protected QuestionRestoreService mRestoreService;

    @Override
    public BaseObject onProcess(int type, int progresstype, Object... params) {
        if (type == UPLOAD_EXAM_ANSWER) {
            boolean isAutoSubmit = false;
            // params[0] is the flag passed by submit. A retry from the timeout dialog passes no
            // params, so it uploads with isAutoSubmit false.
            if (params != null && params.length > 0 && params[0] != null) {
                isAutoSubmit = (boolean) params[0];
            }
            String param = mDataChangedListener.buildExamParams(isAutoSubmit);
            mCurrentParam = param;
            if (TextUtils.isEmpty(param)) {
                return null;
            }
            String url = EnOnlineServices.getExamSubmitUrl();
            mCurrentUrl = url;
            DataAcquirer<ExamResultInfo> resultInfoDataAcquirer = new DataAcquirer<ExamResultInfo>();
            // Posts the body to the submit URL and parses the reply into an ExamResultInfo.
            return resultInfoDataAcquirer.post(url, param, new ExamResultInfo());
        }
        return super.onProcess(type, progresstype, params);
    }

    @Override
    public void onGet(int type, int progresstype, BaseObject data, Object... params) {
        super.onGet(type, progresstype, data, params);
        if (type == UPLOAD_EXAM_ANSWER) {
            mIoHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mRestoreService != null) {
                        // Clears saved progress on the background thread, keyed by homework id
                        // plus the current user id.
                        mRestoreService.clearRestoreInfo("submitExam", mHomeworkId + Utils.getCurrentUserId());
                    }
                }
            });
            // Notifies the play listener, then the friend fragments, before closing.
            notifySubmitted(data);
            getUIFragmentHelper().notifyFriendsAction(EnActionUtils.homeworkChangeAction, null);
            finish();
        }
    }

    @Override
    public void onFail(int type, int progresstype, BaseObject feedbackData, Object... params) {
        // Logs the failed request and restores the content view. The listed error codes show the
        // server hint as a toast and close the page, and 20096 also notifies the friend fragments.
        // Any other code, or a null feedback, offers a retry through the timeout dialog.
        doFailLog();
        showContent();
        if (feedbackData != null) {
            String errorCode = feedbackData.getRawResult();
            if ("20013".equals(errorCode) || "20025".equals(errorCode) || "20094".equals(errorCode) || "20098".equals(errorCode) || "20000".equals(errorCode) || "20096".equals(errorCode)) {
                if ("20096".equals(errorCode)) {
                    getUIFragmentHelper().notifyFriendsAction(EnActionUtils.homeworkChangeAction, null);
                }
                String errorDescription = feedbackData.getErrorDescription();
                String errorMsg = ErrorManager.getInstance().getErrorHint(errorCode, errorDescription);
                ToastUtils.showShortToast(getActivity(), errorMsg);
                finish();
            } else {
                showTimeoutDialog();
            }
        } else {
            showTimeoutDialog();
        }
        super.onFail(type, progresstype, feedbackData, params);
    }


    private void handleMessageImpl(final Message msg) {
        switch (msg.what) {
            case MSG_REFRESH:
                // Reschedules one second later only while onRefresh reports that time remains.
                if (onRefresh()) {
                    mHandler.sendEmptyMessageDelayed(MSG_REFRESH, 1000);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Counts whole seconds only, and moves lastTime forward by exactly the counted seconds so the
     * leftover fraction carries into the next tick. For example, with lastTime 1000 and now 3700,
     * 2 seconds are counted, leftTime drops by 2 and lastTime becomes 3000. The first call only
     * records now.
     */
    private boolean onRefresh() {
        long now = System.currentTimeMillis();
        if (lastTime != 0) {
            long elapsedSeconds = (now - lastTime) / 1000;
            leftTime -= elapsedSeconds;
            lastTime += elapsedSeconds * 1000;
        } else {
            lastTime = now;
        }
        // At zero or below it shows a zero time, stops ticking and submits automatically. It
        // returns false so the handler does not reschedule.
        if (leftTime <= 0) {
            String leftTimeStr = DateUtil.formatHms((int) (0));
            getUIFragmentHelper().getTitleBar().setMenuText(leftTimeStr, null);
            stopRefresh();
            submit(true);
            return false;
        }
        String leftTimeStr = DateUtil.formatHms((int) (leftTime));
        getUIFragmentHelper().getTitleBar().setMenuText(leftTimeStr, null);
        return true;
    }

    /**
     * Closes any open dialog first. A timeout with an AutoSubmitCallback hands off to it and
     * finishes. Otherwise the flag goes to loadData, where onProcess reads it as params[0].
     */
    private void submit(boolean reason) {
        if (mExitDialog != null) {
            mExitDialog.dismiss();
        }
        if (mTimeoutDialog != null) {
            mTimeoutDialog.dismiss();
        }
        if (reason && mAutoSubmitCallBack != null) {
            mAutoSubmitCallBack.onAutoSubmit();
            finish();
        } else {
            loadData(UPLOAD_EXAM_ANSWER, 2, reason);
        }
    }

    private void startRefresh() {
        mHandler.obtainMessage(MSG_REFRESH).sendToTarget();
    }

    /**
     * Removing pending ticks stops the countdown, because each tick schedules the next.
     */
    private void stopRefresh() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_REFRESH);
        }
    }

    /**
     * Replaces any dialog already showing. Button type 0 retries the upload and any other button
     * closes the page. Touching outside does not dismiss it.
     */
    public void showTimeoutDialog() {
        if (mTimeoutDialog != null && mTimeoutDialog.isShown()) {
            mTimeoutDialog.dismiss();
        }
        mTimeoutDialog = EnDialogUtils.showCommonDialog(getActivity(), "", "重新提交", "退出", "答题结果提交失败，请重试！", new CommonDialogUtils.OnDialogButtonClickListener() {
            @Override
            public void onButtonClick(FrameDialog dialog, int type) {
                if (type == 0) {
                    loadData(UPLOAD_EXAM_ANSWER, 2);
                } else {
                    finish();
                }
                mTimeoutDialog.dismiss();
            }
        });
        mTimeoutDialog.setCanceledOnTouchOutside(false);
        mTimeoutDialog.show(this);
    }

    /**
     * Confirming (type 0) saves progress through the listener, notifies the friend fragments and
     * closes the page. The dialog is dismissed for either button. It shares mExitDialog with the
     * submit dialog, so opening one dismisses the other if it is showing.
     */
    private void showExitDialog() {
        if (mExitDialog != null && mExitDialog.isShown()) {
            mExitDialog.dismiss();
        }
        mExitDialog = EnDialogUtils.createEnExitDialog(getActivity(), "暂时离开吗？", "将保留答题进度", "确定", "取消", new CommonDialogUtils.OnDialogButtonClickListener() {
            @Override
            public void onButtonClick(FrameDialog dialog, int buttonType) {
                if (buttonType == 0) {
                    if(mDataChangedListener != null) {
                        mDataChangedListener.saveProgress();
                    }
                    notifyFriendsDataChange();
                    finish();
                }
                dialog.dismiss();
            }
        });
        mExitDialog.show(this);
    }

    private void showSubmitDialog() {
        if (mExitDialog != null && mExitDialog.isShown()) {
            mExitDialog.dismiss();
        }
        mExitDialog = EnDialogUtils.createEnExitDialog(getActivity(), "有未完成题目，确定交卷吗？", "", "确定", "取消", new CommonDialogUtils.OnDialogButtonClickListener() {
            @Override
            public void onButtonClick(FrameDialog dialog, int buttonType) {
                if (buttonType == 0) {
                    submit(false);
                    boxlog("8102");
                }
                dialog.dismiss();
            }
        });
        mExitDialog.show(this);
    }

    /**
     * Stops the ticks and quits the background looper. quitSafely still runs tasks already queued,
     * such as a pending restore cleanup. It also dismisses the guide if one was created.
     */
    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        stopRefresh();
        if (mIoHandler != null) {
            mIoHandler.getLooper().quitSafely();
        }
        if (mBuilder != null) {
            mBuilder.dismiss();
        }
    }

    /**
     * Friend fragments can ask this page to open the exit dialog through a broadcast action.
     */
    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String type = intent.getStringExtra(EnActionUtils.friendActionName);
        if (EnActionUtils.showExitDialogAction.equals(type)) {
            showExitDialog();
        }
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle arguments) {
        return null;
    }

    @Override
    public String[] getFriendIds(Bundle args) {
        // The homework list fragment is the friend that receives the change notifications.
        return new String[]{"com.cyvorio.rc.modules.main.MainHomeworkFragment"};
    }

    /**
     * Preference key that records that the guide has been shown once.
     */
    public static final String ENGLISH_EXAM_SHOW_GUIDE = "english_exam_show_guide";

    private GuideBuilder mBuilder;

    private PlayNativeFragment.PlayListener mPlayListener;

    public void setPlayListener(PlayNativeFragment.PlayListener listener) {
        this.mPlayListener = listener;
    }

    public void notifySubmitted(BaseObject data) {
        if (mPlayListener != null) {
            mPlayListener.onSubmitted(getArguments(), data);
        }
    }

    public void doExit() {
        if (mPlayListener != null) {
            mPlayListener.onExit();
        }
    }

    /**
     * Rebuilds every list from scratch. Each grouped question gets two shells, one for unanswered
     * and one for answered sub-items, and each sub-item goes into one shell by hasAudio. A shell
     * joins its grouped list once, and sub-items that are not EnQuestionInfo are skipped. A group
     * with A (no audio), B (audio) and C (no audio) gives unfinished [A, C], finished [B] and
     * total [A, C, B]. Ungrouped questions go into the lists directly, and their isAnswered is
     * set.
     */
    private void parseList(List<QuestionInfo> nativeQuestion) {

        finishedQuestionInfos.clear();
        unFinishedQuestionInfos.clear();
        totalQuestionInfos.clear();
        mUnFinishedQuestion.clear();
        mFinishedQuestion.clear();

        for (QuestionInfo question : nativeQuestion) {
            if (question.subItems != null && question.subItems.size() > 0) {
                EnQuestionInfo enQuestionInfo = (EnQuestionInfo) question;
                //用于做未完成题目的分组
                EnQuestionInfo unFinishedQuestionInfo = buildEnquestionInfo(enQuestionInfo);

                // 用于做已完成题目的分组
                EnQuestionInfo enFinishedQuestionInfo = buildEnquestionInfo(enQuestionInfo);

                for (QuestionInfo subQuestion : question.subItems) {
                    if(subQuestion instanceof EnQuestionInfo) {
                        if(!((EnQuestionInfo)subQuestion).hasAudio) {
                            //未完成题目
                            unFinishedQuestionInfos.add(subQuestion);
                            unFinishedQuestionInfo.isAnswered = false;
                            unFinishedQuestionInfo.subItems.add(subQuestion);
                            if(!mUnFinishedQuestion.contains(unFinishedQuestionInfo)) {
                                mUnFinishedQuestion.add(unFinishedQuestionInfo);
                            }
                        } else {
                            finishedQuestionInfos.add(subQuestion);
                            enFinishedQuestionInfo.isAnswered = true;
                            enFinishedQuestionInfo.subItems.add(subQuestion);
                            if(!mFinishedQuestion.contains(enFinishedQuestionInfo)) {
                                mFinishedQuestion.add(enFinishedQuestionInfo);
                            }

                        }
                    }
                }
            } else {
                if (!((EnQuestionInfo) question).hasAudio) {
                    //未完成题目
                    unFinishedQuestionInfos.add(question);
                    mUnFinishedQuestion.add(question);
                    question.isAnswered = false;
                } else {
                    //已完成题目列表
                    finishedQuestionInfos.add(question);
                    mFinishedQuestion.add(question);
                    question.isAnswered = true;
                }
            }
        }
        totalQuestionInfos.addAll(unFinishedQuestionInfos);
        totalQuestionInfos.addAll(finishedQuestionInfos);
    }

    /**
     * Copies the group's identifying fields into a new shell with an empty subItems list. The
     * original's sub-items are not copied.
     */
    private EnQuestionInfo buildEnquestionInfo(EnQuestionInfo enQuestionInfo) {
        EnQuestionInfo unFinishedQuestionInfo = new EnQuestionInfo();
        unFinishedQuestionInfo.groupId = enQuestionInfo.groupId;
        unFinishedQuestionInfo.questionType = enQuestionInfo.questionType;
        unFinishedQuestionInfo.subItems = new ArrayList<QuestionInfo>();
        unFinishedQuestionInfo.hasAudio = enQuestionInfo.hasAudio;
        unFinishedQuestionInfo.paperQuestionNo = enQuestionInfo.paperQuestionNo;
        unFinishedQuestionInfo.questionId = enQuestionInfo.questionId;
        return unFinishedQuestionInfo;
    }

    private void showGuide() {
        // The guide is shown only while the flag is false. The flag is set even when there is no
        // activity, so the guide is never retried.
        boolean isFirstEnterExam = AppPreferences.getBoolean(ENGLISH_EXAM_SHOW_GUIDE, false);
        if (!isFirstEnterExam){
            if(getActivity() != null) {
                mBuilder = new GuideBuilder(getActivity());
                mBuilder.setAlpha(204).setOverlayTarget(true).setHighTargetCorner(10)
                        .setTargetView(getUIFragmentHelper().getTitleBar().getFatherMenuTextView())
                        .addComponent(new EnglishExamOverviewGuideComponent(getContext(), false))
                        .show(this);
            }
            AppPreferences.setValue(ENGLISH_EXAM_SHOW_GUIDE, true);
        }
    }

    /**
     * 捕获返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key and opens the exit dialog instead of leaving.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Records the last request body, URL and user id with the failure event.
     */
    private void doFailLog() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("postData", mCurrentParam);
        map.put("subject", "2");
        map.put("userId", BaseApp.getUserInfo().userId);
        map.put("url", mCurrentUrl);
        BoxLogUtils.logEventWithParams("8120", map, false);
    }

    /**
     * Makes countdown timeouts call this callback instead of uploading from here.
     */
    public void setAutoSubmitCallback(AutoSubmitCallback callback) {
        this.mAutoSubmitCallBack = callback;
    }
}
