/*
 * Runs a timed English exam that can be resumed. It shows questions one by one, records each
 * answer and the time spent on it, and keeps a restore record so an interrupted exam can start
 * again where it stopped. onViewCreatedImpl downloads audio, loads that record, rebuilds the
 * answer and cost maps from it and picks the starting question. After that, each page turn saves
 * the current answer and queues a disk write on a private background thread. Past the last
 * question an overview fragment takes over and calls back here to reopen a question, save and
 * leave, or build the submit payload. A countdown derived from server times submits automatically
 * at zero, and the submit result either clears the record and exits or offers a retry.
 */
package com.cyvorio.enmodule.playnative.exam;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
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
import com.solsabex.framework.utils.VersionUtils;
import com.cyvorio.enmodule.R;
import com.cyvorio.enmodule.base.EnUIFragmentHelper;
import com.cyvorio.enmodule.base.bean.ExamTimeInfo;
import com.cyvorio.enmodule.base.bean.OnlineNewEnQuestionInfo;
import com.cyvorio.enmodule.playnative.base.PlayNativeFragment;
import com.cyvorio.enmodule.playnative.dialog.ExitMatchDialog;
import com.cyvorio.enmodule.playnative.guide.EnglishExamOverviewGuideComponent;
import com.cyvorio.enmodule.utils.EnActionUtils;
import com.cyvorio.enmodule.utils.EnOnlineServices;
import com.cyvorio.enmodule.utils.EnUtils;
import com.cyvorio.enmodule.widgets.TimerCountDownView;
import com.cyvorio.rc.commons.bean.EnQuestionInfo;
import com.cyvorio.rc.commons.bean.EnVoiceQuestionInfo;
import com.cyvorio.rc.commons.bean.ExamResultInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.bean.RestoreAnswerInfo;
import com.cyvorio.rc.commons.bean.RestoreHomeworkInfo;
import com.cyvorio.rc.commons.bean.ThroughResultInfo;
import com.cyvorio.rc.commons.player.question.BasicQuestionView;
import com.cyvorio.rc.commons.player.question.IQuestionView;
import com.cyvorio.rc.commons.services.engrole.EnAudioDownloadHelper;
import com.cyvorio.rc.commons.services.integral.IntegralService;
import com.cyvorio.rc.commons.services.restore.QuestionRestoreService;
import com.cyvorio.rc.commons.widgets.DraftPaperView;
import com.cyvorio.rc.commons.widgets.ScoreInfoBar;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.CommonDialog;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.DateUtil;
import com.cyvorio.rc.commons.xutils.FrameDialog;
import com.cyvorio.rc.commons.xutils.QuestionUtils;
import com.cyvorio.rc.commons.xutils.UMengUtils;
import com.cyvorio.rc.commons.xutils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base exam screen that subclasses can specialize through isCustmoziedView and buildQuestionView.
 * The question list, the answer and cost maps, the current index and the start timestamps it uses
 * are inherited from PlayNativeFragment.
 */
@Scene("PlayEnExamBaseFragment")
public class PlayEnExamBaseFragment extends PlayNativeFragment {
    /**
     * Argument keys read in onCreateViewImpl. The homework id read with them, joined with the
     * current user id, also forms the key of the restore record.
     */
    public static final String BUNDLE_ARGS_HOMEWORK_ID = "bundle_args_homeworkId";
    public static final String BUNDLE_ARGS_HOMEWORK_TYPE = "bundle_args_homework_type";
    public static final String BUNDLE_ARGS_SUBJECT_TYPE = "bundle_args_subject_type";
    /**
     * Preference key recording that the one-time guide pointing at the back button has been shown.
     */
    public static final String ENGLISH_EXAM_BACK_OVERVIEW_SHOW_GUIDE = "english_exam_back_overview_show_guide";
    /**
     * The only message the background handler acts on. Each save request removes any still-queued
     * one first, so several quick page turns produce a single write of the latest state.
     */
    protected static final int MSG_SAVE_ANSWER = 1;
    /**
     * Action code for the exam duration request in onProcess and onGet. Action 0 in those methods
     * is the answer submit.
     */
    private static final int ACTION_GET_EXAM_TIME = 1;

    @AttachViewStrId("tv_play_homework_cost_time")
    public TextView mTvCost;

    @AttachViewStrId("sib_play_homework_progress")
    public ScoreInfoBar mScoreBar;

    @AttachViewStrId("ib_play_homework_back")
    public View mBackBtn;

    @AttachViewStrId("tv_play_homework_index")
    public TextView mTvIndex;

    @AttachViewStrId("tv_play_homework_draft")
    public View mDraftBtn;

    @AttachViewStrId("dpv_play_homework")
    public DraftPaperView mDpvDraftPaper;

    @AttachViewStrId("tv_play_homework_draft_clear")
    public TextView mDraftClearBtn;

    @AttachViewStrId("iv_play_homework_draft_close")
    public View mDraftCloseBtn;

    @AttachViewStrId("layout_voice_time_count")
    public RelativeLayout voiceTimeCountLayout;

    @AttachViewStrId("tcdv_voice")
    public TimerCountDownView voiceTimeCountView;

    /**
     * Exam data passed in the arguments. onViewCreatedImpl dereferences it without a check, so the
     * fragment must be opened with it. Its matchTime and remainTime are raised in onGet when the
     * exam duration grows.
     */
    protected OnlineNewEnQuestionInfo mOnlineQuestionIf;
    /**
     * Time from earlier sessions that no saved answer accounts for: the restored total minus the
     * sum of saved per-answer costs. restoreStartTime moves mAnswerStartTs back by this amount, so
     * the time is billed to the question shown first.
     */
    protected long mSingleOldCostTime;
    /**
     * Total time stored by earlier sessions. exitSave and saveRestoreAnswer add it to this
     * session's duration before saving.
     */
    protected long mOldCostTime;
    /**
     * Restore record keyed by homework id plus user id. It is changed on the main thread and
     * written on the handler thread.
     */
    protected RestoreHomeworkInfo mRestoreHomeworkIf;
    protected QuestionRestoreService mRestoreService;
    /**
     * Handler on a private thread that performs restore writes and clears, keeping that work off
     * the UI thread.
     */
    protected Handler mIoHandler = null;
    /**
     * Retry dialog shown after a failed submit. It is kept so that a new dialog or a submit can
     * dismiss the old one.
     */
    private CommonDialog mTimeoutDialog;
    /**
     * Seconds left, as computed by getRemainTime. It is updated on each timer tick and passed to
     * the overview.
     */
    private long mRemainTime;
    private int mTotal;
    private int mSubjectType;
    /**
     * Set once the overview has sent the user back to a question. From then on, the back action
     * returns to the overview instead of offering to exit.
     */
    private boolean mIsFromPreview;
    private String mHomeworkId;
    /**
     * Handles the back button and the draft paper controls. Opening the draft hides its button and
     * shows the paper with its clear and close buttons; closing does the reverse.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ib_play_homework_back) {
                finish();
            } else if (id == R.id.tv_play_homework_draft) {
                mDraftBtn.setVisibility(View.GONE);
                mDpvDraftPaper.setVisibility(View.VISIBLE);
                mDraftClearBtn.setVisibility(View.VISIBLE);
                mDraftCloseBtn.setVisibility(View.VISIBLE);
            } else if (id == R.id.tv_play_homework_draft_clear) {
                mDpvDraftPaper.clear();
            } else if (id == R.id.iv_play_homework_draft_close) {
                mDraftBtn.setVisibility(View.VISIBLE);
                mDpvDraftPaper.setVisibility(View.GONE);
                mDraftClearBtn.setVisibility(View.GONE);
                mDraftCloseBtn.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Callbacks from the overview fragment, which reopens questions, saves progress and asks for
     * the submit payload through this object.
     */
    private EnglishExamOverviewFragment.OnDataChangedListener mDataChangedListener = new EnglishExamOverviewFragment.OnDataChangedListener() {
        @Override
        public void openQuestion(int index, int subIndex, List<QuestionInfo> questionList) {
            updateQuestionList(index, questionList);

            // The progress size counts each plain question once and each question with sub-items
            // once per sub-item. For example, three questions, one of them with four sub-items,
            // give 3 + (4 - 1) = 6.
            int count = questionList.size();
            for (QuestionInfo questionInfo : questionList) {
                if (questionInfo.subItems != null) {
                    count += questionInfo.subItems.size() - 1;
                }
            }

            // 更新一下进度
            updateScoreBar(index, count);

            //显示语音进度条进度
            if (questionList.size() > 0) {
                for (int i = 0; i < count; i++) {
                    EnQuestionInfo enQuestionInfo = (EnQuestionInfo) questionList.get(0);
                    boolean isVoice = enQuestionInfo.hasAudio;
                    if (enQuestionInfo.subItems != null) {
                        isVoice = ((EnQuestionInfo) enQuestionInfo.subItems.get(0)).hasAudio;
                    }
                    if (isVoice) {
                        mScoreBar.setResult(i, isVoice);
                    }
                }
            }

            // From here on, finish returns to the overview.
            mIsFromPreview = true;
            showGuide();
        }

        @Override
        public void saveProgress() {
            exitSave();
        }

        @Override
        public String buildExamParams(boolean isAutoSubmit) {
            // The overview's submit uses the same payload as the direct submit in onProcess.
            return buildSubmitData(isAutoSubmit);
        }
    };
    /**
     * Keeps the previous and next buttons in step when the question view changes its own position.
     */
    private IQuestionView.IndexChangeListener mIndexChangeListener = new IQuestionView.IndexChangeListener() {
        @Override
        public void onIndexChanged(int index, int count, boolean move) {
            setPreAndNextBtn();
        }
    };


    /**
     * Reads the homework id, subject type and exam data from the arguments before inflating the
     * layout. Without arguments, these stay unset.
     */
    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        if (getArguments() != null) {
            mHomeworkId = getArguments().getString(BUNDLE_ARGS_HOMEWORK_ID);
            mSubjectType = getArguments().getInt(BUNDLE_ARGS_SUBJECT_TYPE);
            mOnlineQuestionIf = (OnlineNewEnQuestionInfo) getArguments().getSerializable("bundle_args_question_info");
        }
        return View.inflate(getContext(), R.layout.layout_play_en_exam_native, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        EnUtils.injectViews(PlayEnExamBaseFragment.class, this);
        // The progress bar starts with one slot per question, using the count from the exam data.
        // openQuestion may later resize it to count sub-items.
        mTotal = mOnlineQuestionIf.questionCount;

        mScoreBar.setMaxValue(mTotal);
        // restoreHomework needs this service, so it is looked up here, well before restoreHomework
        // runs.
        mRestoreService = (QuestionRestoreService) getUIFragmentHelper().getService("com.cyvorio.rc.service_questionRestore");
        mBackBtn.setOnClickListener(mClickListener);
        mDraftBtn.setOnClickListener(mClickListener);
        mDraftBtn.setVisibility(View.GONE);
        mDraftClearBtn.setOnClickListener(mClickListener);
        mDraftCloseBtn.setOnClickListener(mClickListener);

        // The thread lives until onDestroyViewImpl quits its looper.
        HandlerThread thread = new HandlerThread("handler_homework");
        thread.start();
        mIoHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleIoMessageImpl(msg);
            }
        };

        mDpvDraftPaper.setDraftPaperListener(new DraftPaperView.DraftPaperListener() {
            @Override
            public void onDrawStateChanged(boolean clear) {
                // Switches the clear button between the two white colors according to the state
                // the draft view reports.
                mDraftClearBtn.setTextColor(clear ? getResources().getColor(R.color.color_white_100) : getResources().getColor(R.color.color_white_50));
            }
        });

        // Order matters here. restoreHomework fills the answer and cost maps and
        // mSingleOldCostTime, and restoreStartTime then uses that value to backdate the answer
        // clock.
        downloadAudios();
        int restoreIndex = restoreHomework();
        setQuestionList(restoreIndex, mOnlineQuestionIf.questions);
        restoreStartTime();
        // Background audio stays paused for the whole exam and resumes in onDestroyViewImpl.
        getUIFragmentHelper().pauseBgAudio();
        // When the restore index equals the question count, the overview opens at once. The
        // remaining time is computed first because the overview receives it.
        if (restoreIndex == mOnlineQuestionIf.questions.size()) {
            mRemainTime = getRemainTime();
            showEnExamOverviewFragment();
        }
    }

    /**
     * Collects the audio URLs of listening questions and passes them to the shared download helper
     * in one call. Nothing is requested when the exam data or its question list is missing or
     * empty.
     */
    private void downloadAudios() {
        if (mOnlineQuestionIf != null
                && mOnlineQuestionIf.questions != null && !mOnlineQuestionIf.questions.isEmpty()) {

            List<QuestionInfo> questions = mOnlineQuestionIf.questions;
            List<String> urls = new ArrayList<>();
            for (QuestionInfo questionInfo : questions) {
                EnVoiceQuestionInfo enVoiceQuestionInfo = null;
                // Type 39 is converted as one voice question. Types 37, 38 and 40 are converted as
                // a group: its first sub-question supplies the URL added below, and each
                // sub-question of type 38 or 40 adds its own through checkSubQuestionAudio.
                if (questionInfo.questionType == 39) {
                    enVoiceQuestionInfo = QuestionUtils.buildEnVoiceQuestionInfo(questionInfo);
                } else if (questionInfo.questionType == 37
                        || questionInfo.questionType == 40
                        || questionInfo.questionType == 38) {
                    EnVoiceQuestionInfo enVoiceGroupQuestionInfo = QuestionUtils.toEnVoiceQuestionInfo(questionInfo);
                    if (enVoiceGroupQuestionInfo.subQuestions != null && !enVoiceGroupQuestionInfo.subQuestions.isEmpty()) {
                        enVoiceQuestionInfo = enVoiceGroupQuestionInfo.subQuestions.get(0);
                        for (EnVoiceQuestionInfo subQuestion : enVoiceGroupQuestionInfo.subQuestions) {
                            checkSubQuestionAudio(subQuestion, urls);
                        }
                    }
                }

                //下载音频
                if (enVoiceQuestionInfo != null && !TextUtils.isEmpty(enVoiceQuestionInfo.examVoiceInfo.audioUrl)) {
                    // Only non-empty URLs are queued.
                    urls.add(enVoiceQuestionInfo.examVoiceInfo.audioUrl);
                }
            }

            EnAudioDownloadHelper.getInstance().downloadAudios(urls, null);
        }
    }

    /**
     * Adds a sub-question's URL only for types 38 and 40, and only when that sub-question has
     * voice info with a non-empty audio URL.
     */
    private void checkSubQuestionAudio(EnVoiceQuestionInfo enVoiceQuestionInfo, List<String> urls) {
        if ((enVoiceQuestionInfo.questionType == 40
                || enVoiceQuestionInfo.questionType == 38)
                && enVoiceQuestionInfo.examVoiceInfo != null
                && !TextUtils.isEmpty(enVoiceQuestionInfo.examVoiceInfo.audioUrl)) {
            urls.add(enVoiceQuestionInfo.examVoiceInfo.audioUrl);
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        if (mIoHandler != null) {
            // quitSafely still delivers messages that are already due. A save queued just before
            // leaving, as exitSave does, is therefore still written before the thread ends.
            mIoHandler.getLooper().quitSafely();
        }

        // Matches the pauseBgAudio in onViewCreatedImpl.
        getUIFragmentHelper().resumeBgAudio();
    }

    /**
     * Called on each timer tick. It shows the remaining time, blinks the text in the last ten
     * seconds and submits automatically at zero. Returns false when there is no exam data or time
     * is up, and true otherwise.
     */
    @Override
    protected boolean onRefresh() {
        if (mOnlineQuestionIf == null) {
            return false;
        }
        mRemainTime = getRemainTime();
        String cost = DateUtil.formatHms((int) mRemainTime);
        mTvCost.setText(cost);

        if (mRemainTime <= 10) {
            // The color flips every 500 ms. At 1250 ms elapsed, 1250 / 500 = 2 and 2 % 2 = 0,
            // which gives the second color; at 1750 ms the quotient is 3, which gives the first.
            boolean shown = SystemClock.elapsedRealtime() / 500 % 2l == 1;
            mTvCost.setTextColor(shown ? 0xffffa200 : 0xfff9f7ea);
        } else {
            int color = getResources().getColor(R.color.color_5e5e5e);
            mTvCost.setTextColor(color);
        }

        // At zero or below, the countdown stops and the exam is submitted with the automatic flag.
        // A negative value arises when the server times already place the exam past its allowed
        // time.
        if (mRemainTime <= 0) {
            stopRefresh();
            onSubmit(true);
            return false;
        }

        return true;
    }

    /**
     * Computes the remaining seconds. The server times are treated as seconds, and the local time
     * since mStartTs is converted from milliseconds. Usually the result is matchTime, minus the
     * server time since startTime, minus the local seconds; for example 3600 - (1000 - 400) -
     * 30000 / 1000 = 2970. When the server time has not passed examEndTime and that end comes
     * before startTime + matchTime, the end bounds the count instead: examEndTime - currentTime -
     * local seconds.
     */
    private long getRemainTime() {
        long passTime = SystemClock.elapsedRealtime() - mStartTs;
        long remainTime = 0;
        if (mOnlineQuestionIf.currentTime > mOnlineQuestionIf.examEndTime) {
            remainTime = mOnlineQuestionIf.matchTime - (mOnlineQuestionIf.currentTime - mOnlineQuestionIf.startTime) - passTime / 1000;
        } else {
            if (mOnlineQuestionIf.examEndTime - mOnlineQuestionIf.startTime < mOnlineQuestionIf.matchTime) {
                remainTime = mOnlineQuestionIf.examEndTime - mOnlineQuestionIf.currentTime - passTime / 1000;
            } else {
                remainTime = mOnlineQuestionIf.matchTime - (mOnlineQuestionIf.currentTime - mOnlineQuestionIf.startTime) - passTime / 1000;
            }
        }
        return remainTime;
    }

    /**
     * The teacher app leaves without submitting. Otherwise this pauses audio, closes any retry
     * dialog, empties the custom question panel, and then calls loadDefaultData with the automatic
     * flag.
     */
    @Override
    protected void onSubmit(boolean autoSubmit) {
        if (EnUtils.isTeacherApp()) {
            doExit();
            return;
        }
        getUIFragmentHelper().pauseBgAudio();
        if (mTimeoutDialog != null) {
            mTimeoutDialog.dismiss();
        }

        if (mRlQuestionViewNonePanel != null) {
            mRlQuestionViewNonePanel.removeAllViews();
        }
        loadDefaultData(2, autoSubmit);
    }

    @Override
    protected void addQuestionView(IQuestionView questionView, QuestionInfo questionType) {
        // Standard questions use the parent's layout. Customized ones replace the whole content of
        // mRlQuestionViewNonePanel with a full-size view from buildQuestionView. If the panel is
        // missing or that method returns null, the panel is left empty or untouched.
        if (!isCustmoziedView(questionType)) {
            super.addQuestionView(questionView, questionType);
        } else {
            if (mRlQuestionViewNonePanel == null) {
                return;
            }

            mRlQuestionViewNonePanel.removeAllViews();
            View view = buildQuestionView(questionView, questionType);
            if (view == null) {
                return;
            }
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.invalidate();
                }
            }, 200);

            view.setId(R.id.common_id_question);
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mRlQuestionViewNonePanel.addView(view, param);
        }
    }

    /**
     * After the parent shows the question, the buttons are relabelled and the index listener is
     * attached again.
     */
    @Override
    protected void showQuestion(int index) {
        super.showQuestion(index);
        setPreAndNextBtn();
        setIndexChangeListener(mIndexChangeListener);
    }

    /**
     * True on the last question. After nextClickImpl moves past the end, mCurrentIndex equals the
     * list size and this returns false.
     */
    protected boolean isLast() {
        return mCurrentIndex == mQuestionIfList.size() - 1;
    }


    @Override
    protected boolean onQuestionIndexChange(int index) {
        super.onQuestionIndexChange(index);
        EnQuestionInfo questionInfo = (EnQuestionInfo) getQuestionIf(index);
        if (questionInfo == null) {
            return false;
        }
        // The header shows the paper's own question number, not the list position. The method
        // returns false in every case.
        mTvIndex.setText("第" + questionInfo.paperQuestionNo + "题");
        return false;
    }

    /**
     * A next tap first moves within the page: if the view can move to a further editable blank, it
     * does so and nothing else happens. Only when the page is done are the answer saved, the coin
     * sound played, the progress slot marked, and the next page or the overview opened.
     */
    @Override
    protected void nextClick() {
        if (mCurrentQuestionView == null) {
            return;
        }
        if (mCurrentQuestionView instanceof BasicQuestionView && ((BasicQuestionView) mCurrentQuestionView).moveToNextEditable()) {
            return;
        }
        QuestionInfo questionInfo = getQuestionIf(mCurrentIndex);
        saveRestoreAnswer(questionInfo);

        getUIFragmentHelper().setBgAudio("music/coins_collect_01.mp3", false);

        // 设置完成进度
        mScoreBar.setResult(mCurrentIndex, true);

        nextClickImpl();
    }

    /**
     * Past the last question, the index is set one beyond the end, so it equals the list size, and
     * the overview opens. finish does the same when returning to the overview.
     */
    @Override
    protected void nextClickImpl() {
        if (mCurrentIndex + 1 < mQuestionIfList.size()) {
            showQuestion(mCurrentIndex + 1);
        } else {
            mCurrentIndex += 1;
            showEnExamOverviewFragment();
        }
    }

    @Override
    protected void updateNextBtn(QuestionInfo questionInfo, boolean answered) {
        String overview = "作答概览";
        // In the teacher app the last page's label is "完成" instead of the overview label. On any
        // page, an unanswered question shows "下一空".
        if (EnUtils.isTeacherApp()) {
            overview = "完成";
        }
        if (mCurrentIndex == mQuestionIfList.size() - 1) {
            // 最后一页
            mTvNextBtn.setText(answered ? overview : "下一空");
        } else {
            mTvNextBtn.setText(answered ? "下一题" : "下一空");
        }
    }

    /**
     * The answer is saved before moving back, so what was entered on this page is kept.
     */
    @Override
    protected void previousClick() {
        QuestionInfo info = getQuestionIf(mCurrentIndex);
        saveRestoreAnswer(info);
        super.previousClick();
    }

    /**
     * Adds the time since mAnswerStartTs to the time already stored for this question, then
     * restarts the clock. For example, 15000 ms stored plus 5000 ms now gives 20000. An empty
     * answer never overwrites a stored one. mCurrentQuestionView must be set. A null info saves
     * nothing but still restarts the clock.
     */
    protected void saveRestoreAnswer(QuestionInfo info) {
        String answer = mCurrentQuestionView.getAnswer();
        final long nowTs = SystemClock.elapsedRealtime();
        long costTs = nowTs - mAnswerStartTs;
        mAnswerStartTs = nowTs;
        if (info != null) {
            if (mCostTsMap.containsKey(info.questionId)) {
                costTs += mCostTsMap.get(info.questionId);
            }
            mCostTsMap.put(info.questionId, costTs);
            LogUtil.d("haoran", "cost=======" + costTs);
            if (!TextUtils.isEmpty(answer)) {
                mAnswerMap.put(info.questionId, answer);
            }
            // Every entry saved through this path is marked right.
            saveRestoreAnswer(info, costTs, true);
        }
    }

    /**
     * Logs the given event with the subject parameter fixed to "2".
     */
    private void boxlog(String event) {
        HashMap<String, String> map = new HashMap();
        map.put("subject", "2");
        BoxLogUtils.logEventWithParams(event, map, false);
    }

    /**
     * 打开题目概览
     */
    protected void showEnExamOverviewFragment() {
        // Passes the overview the exam data, the live answer and cost maps, and mRemainTime. That
        // value is only as recent as the last onRefresh or the caller's own update.
        boxlog("8098");

        EnglishExamOverviewFragment overviewFragment = BaseUIFragment.newFragment(getActivity(), EnglishExamOverviewFragment.class);
        Bundle args = new Bundle();
        args.putSerializable("bundle_args_question_info", mOnlineQuestionIf);
        args.putSerializable("question_answer_map", mAnswerMap);
        args.putSerializable("question_cost_map", mCostTsMap);
        args.putInt("bundle_args_scene", 21);
        args.putLong("left_exam_time", mRemainTime);
        overviewFragment.setArguments(args);
        overviewFragment.setPlayListener(mPlayListener);
        overviewFragment.setDataChangedListener(mDataChangedListener);
        // Lets the overview ask this fragment for an automatic submit.
        overviewFragment.setAutoSubmitCallback(new EnglishExamOverviewFragment.AutoSubmitCallback() {
            @Override
            public void onAutoSubmit() {
                onSubmit(true);
            }
        });
        showFragment(overviewFragment);
    }

    private void updateScoreBar(int index, int count) {
        mScoreBar.setMaxValue(count);
    }

    /**
     * Shows the guide over the back button only while the preference flag is unset, then sets the
     * flag so the guide does not appear again.
     */
    private void showGuide() {
        boolean hasShow = AppPreferences.getBoolean(ENGLISH_EXAM_BACK_OVERVIEW_SHOW_GUIDE, false);
        if (hasShow) return;
        new GuideBuilder(getActivity())
                .setAlpha(204).setAutoDismiss(true).setHighTargetPadding(10).setTargetView(mBackBtn)
                .addComponent(new EnglishExamOverviewGuideComponent(getContext(), true))
                .show(PlayEnExamBaseFragment.this);
        AppPreferences.setValue(ENGLISH_EXAM_BACK_OVERVIEW_SHOW_GUIDE, true);
    }

    /**
     * Nothing happens on the first question. Otherwise the previous page opens, and two progress
     * marks are cleared: at mCurrentIndex and the one after it, both read after showQuestion has
     * run.
     */
    @Override
    protected void previousClickImpl() {
        if (mCurrentIndex >= 1) {
            showQuestion(mCurrentIndex - 1);
            mScoreBar.setDecreaseProgress(mCurrentIndex);
            mScoreBar.setDecreaseProgress(mCurrentIndex + 1);

        }
    }

    @Override
    protected void onSubQuestionChanged(boolean isAdapet) {
        QuestionInfo questionInfo = new QuestionInfo();
        questionInfo.isAdapt = false;
    }

    /**
     * Runs the network request for an action. The exam duration is fetched by GET; the answers are
     * posted as the JSON from buildSubmitData; other actions go to the parent.
     */
    @Override
    public BaseObject onProcess(int action, int cancelable, Object... objects) {
        if (action == ACTION_GET_EXAM_TIME) {
            String exam_url = EnOnlineServices.getExamTimeUrl(mHomeworkId);
            return new DataAcquirer<ExamTimeInfo>().get(exam_url, new ExamTimeInfo());
        }
        if (action == 0) {
            // The first extra argument, when present and non-null, is the automatic-submit flag;
            // otherwise the flag is false.
            String examData = buildSubmitData(objects != null && objects.length > 0 && objects[0] != null ? (Boolean) objects[0] : false);
            // An empty payload returns null without making any request.
            if (TextUtils.isEmpty(examData)) {
                return null;
            }
            String exam_submit = EnOnlineServices.getExamSubmitUrl();
            return new DataAcquirer<ExamResultInfo>().post(exam_submit, examData, new ExamResultInfo());
        }
        return super.onProcess(action, cancelable, objects);
    }

    @Override
    public void onGet(int action, int cancelable, BaseObject result, Object... objects) {
        super.onGet(action, cancelable, result, objects);
        // The duration reply decides between extending and submitting. A duration equal to
        // matchTime or shorter submits at once. A longer one adds the difference to matchTime and
        // remainTime and restarts the countdown; for example, matchTime 3600 and examDuration 3900
        // give extra 300, so getRemainTime reports 300 more seconds.
        if (action == ACTION_GET_EXAM_TIME) {
            ExamTimeInfo examTimeInfo = (ExamTimeInfo) result;
            if (examTimeInfo != null && examTimeInfo.examDuration == mOnlineQuestionIf.matchTime) {
                stopRefresh();
                onSubmit(true);
            } else {
                int extra = examTimeInfo.examDuration - mOnlineQuestionIf.matchTime;
                if (extra > 0) {
                    mOnlineQuestionIf.matchTime = examTimeInfo.examDuration;
                    mOnlineQuestionIf.remainTime += extra;
                    ToastUtils.showShortToast(getActivity(), "已延长评测时间，不要着急~");
                    startRefresh();
                } else {
                    stopRefresh();
                    onSubmit(true);
                }
            }
        } else if (action == 0) {
            // After a successful submit, the saved progress is cleared on the background thread
            // under the same key restoreHomework reads.
            mIoHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mRestoreService != null) {
                        mRestoreService.clearRestoreInfo("submitExam", mHomeworkId + Utils.getCurrentUserId());
                    }
                }
            });
            // The result is read as ThroughResultInfo. Its card goes to preferences, and its
            // integral, grade and right-rate fields go to the integral service observer and the
            // friend notification.
            ThroughResultInfo resultInfo = (ThroughResultInfo) result;
            AppPreferences.setValue("bundle.key.new.card", resultInfo.card);
            setWelfarePreferences(resultInfo);
            notifySubmitted(result);
            ((IntegralService) getUIFragmentHelper().getService("com.cyvorio.wb_integral")).getObserver()
                    .notifyIntegralChanged(resultInfo.userIntegral, 0, resultInfo.gradeId, resultInfo.gradeName, resultInfo.levelUpgrade);
            EnActionUtils.notifyIntegralChanged(this, mHomeworkId, "done", resultInfo.rightRate, resultInfo.addIntegral);
        }
    }

    @Override
    public void onFail(int action, int cancelable, BaseObject error, Object... objects) {
        super.onFail(action, cancelable, error, objects);
        // Nothing is done once the activity is gone or finishing.
        if (getActivity() == null || getActivity().isFinishing()) return;
        // A failed duration request still submits the exam.
        if (action == ACTION_GET_EXAM_TIME) {
            onSubmit(true);
        } else {
            showContent();
            if (error != null) {
                String errorCode = error.getRawResult();
                // These error codes end the exam here. A hint from ErrorManager is shown, the
                // saved progress is cleared in the background, and the screen exits; 20096 also
                // sends examInvalidAction to friends. Any other code, or no error object at all,
                // shows the retry dialog and keeps the saved progress.
                if ("20013".equals(errorCode) || "20025".equals(errorCode) || "20094".equals(errorCode)
                        || "20098".equals(errorCode) || "20000".equals(errorCode) || "20096".equals(errorCode)) {
                    if ("20096".equals(errorCode)) {
                        getUIFragmentHelper().notifyFriendsAction(EnActionUtils.examInvalidAction, null);
                    }
                    String errorInfo = ErrorManager.getInstance().getErrorHint(errorCode, error.getErrorDescription());
                    ToastUtils.showShortToast(getActivity(), errorInfo);
                    mIoHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mRestoreService != null) {
                                mRestoreService.clearRestoreInfo("submitExam", mHomeworkId + Utils.getCurrentUserId());
                            }
                        }
                    });
                    doExit();
                } else {
                    showTimeoutDialog();
                }
            } else {
                showTimeoutDialog();
            }
        }
    }

    /**
     * Button labels by position. A single-question exam shows only the overview label. The last
     * page shows the overview label and the previous button. The first page hides the previous
     * button and the divider. Middle pages show both with page labels. Text color and background
     * are reset whenever the list is non-empty.
     */
    private void setPreAndNextBtn() {
        boolean isLast = isLast();
        if (mQuestionIfList == null || mQuestionIfList.isEmpty()) {
            return;
        }
        if (mQuestionIfList.size() == 1) {
            mTvNextBtn.setText("作答概览");
        } else {
            if (isLast) {
                mTvNextBtn.setText("作答概览");
                mDivideView.setVisibility(View.VISIBLE);
                mTvPreviewBtn.setVisibility(View.VISIBLE);
            } else {
                if (mCurrentIndex == 0) {
                    mTvPreviewBtn.setVisibility(View.GONE);
                    mDivideView.setVisibility(View.GONE);
                    mTvNextBtn.setText("下一页");
                } else {
                    mTvPreviewBtn.setVisibility(View.VISIBLE);
                    mDivideView.setVisibility(View.VISIBLE);
                    mTvPreviewBtn.setText("上一页");
                    mTvNextBtn.setText("下一页");
                }
            }
        }
        mTvNextBtn.setTextColor(Color.WHITE);
        mTvNextBtn.setBackgroundResource(com.cyvorio.enmodule.R.drawable.ic_en_exam_play_common_next);
    }

    /**
     * Writes the answer from mAnswerMap, with its cost, into the restore record, sets the record's
     * total time, and queues one background save. Does nothing until restoreHomework has created
     * the record.
     */
    protected void saveRestoreAnswer(QuestionInfo questionInfo, long usedTs, boolean right) {
        if (mRestoreHomeworkIf == null || mAnswerMap == null) {
            return;
        }

        final String questionId = questionInfo.questionId;
        final String answer = mAnswerMap.get(questionId);
        RestoreAnswerInfo answerInfo = new RestoreAnswerInfo();
        answerInfo.questionId = questionInfo.questionId;
        answerInfo.redoAnswerId = questionInfo.redoAnswerId;
        answerInfo.answer = answer;
        answerInfo.cost = usedTs;
        answerInfo.isRight = right;
        mRestoreHomeworkIf.addAnswer(answerInfo);
        // The stored total includes earlier sessions, matching what exitSave stores.
        mRestoreHomeworkIf.costTime = (int) getDuration() + (int) mOldCostTime;

        // Removing first collapses saves. If the handler has not yet run the previous request,
        // only one write of the latest record happens.
        mIoHandler.removeMessages(MSG_SAVE_ANSWER);
        mIoHandler.obtainMessage(MSG_SAVE_ANSWER).sendToTarget();
    }

    /**
     * Runs on the handler thread and writes the whole restore record.
     */
    private void handleIoMessageImpl(Message msg) {
        switch (msg.what) {
            case MSG_SAVE_ANSWER:
                if (mRestoreHomeworkIf != null) {
                    mRestoreHomeworkIf.save();
                }
                break;
        }
    }

    /**
     * Builds the submit JSON: the common parameters plus examId, isAutoSubmit as 1 or 0, the app
     * version code, and the list of answer entries. Answers come from the in-memory maps first,
     * and from the restore record when a map has none. A missing cost becomes 0. Any exception
     * yields "", which onProcess treats as nothing to send.
     */
    protected String buildSubmitData(boolean isAutoSubmit) {
        try {
            JSONObject obj = EnOnlineServices.buildCommonJsonParams();
            JSONArray array = new JSONArray();
            if (mOnlineQuestionIf != null && mOnlineQuestionIf.questions != null) {
                int n = mOnlineQuestionIf.questions.size();
                for (int i = 0; i < n; i++) {
                    QuestionInfo question = mOnlineQuestionIf.questions.get(i);
                    if (isAudioQuestion(question)) {
                        String key = "";
                        if (question instanceof EnQuestionInfo) {
                            key = ((EnQuestionInfo) question).questionTitle2;    //使用questionTitle2作为key
                        }
                        // Each sub-item becomes its own entry. The restore fallback takes the
                        // saved sub-answer at the same position j as the sub-item.
                        if (question.subItems != null && question.subItems.size() > 0) {
                            for (int j = 0; j < question.subItems.size(); j++) {
                                QuestionInfo subQuestion = question.subItems.get(j);
                                String subQuesId = subQuestion.questionId;
                                Long costTs = mCostTsMap.get(subQuesId);
                                String answer = mAnswerMap.get(subQuesId);
                                if (TextUtils.isEmpty(answer) && mRestoreHomeworkIf != null) {
                                    RestoreAnswerInfo ansInfo = mRestoreHomeworkIf.findAnswer(key);
                                    if (ansInfo != null && ansInfo.subAnswers != null) {
                                        answer = ansInfo.subAnswers.get(j).answer;
                                        costTs = ansInfo.subAnswers.get(j).cost;
                                    }
                                }
                                if (costTs == null) {
                                    costTs = 0l;
                                }
                                JSONObject ansSubObj = EnOnlineServices.buildAnswerObject(
                                        subQuestion, subQuesId, answer, costTs, isAudioQuestion(subQuestion));
                                array.put(ansSubObj);
                            }
                        } else {
                            Long costTs = mCostTsMap.get(question.questionId);
                            String answer = mAnswerMap.get(question.questionId);
                            if (TextUtils.isEmpty(answer) && mRestoreHomeworkIf != null) {
                                RestoreAnswerInfo ansInfo = mRestoreHomeworkIf.findAnswer(key);
                                if (ansInfo != null) {
                                    answer = ansInfo.answer;
                                    costTs = ansInfo.cost;
                                }
                            }
                            if (costTs == null) {
                                costTs = 0l;
                            }
                            JSONObject ansObj = EnOnlineServices.buildAnswerObject(
                                    question, question.questionId, answer, costTs, isAudioQuestion(question));
                            array.put(ansObj);
                        }
                    } else {
                        // Other questions are looked up by their own id. Questions that
                        // isWithoutAnswer reports are left out of the list entirely.
                        String questionId = question.questionId;
                        Long costTs = mCostTsMap.get(questionId);
                        String answer = mAnswerMap.get(questionId);
                        if (TextUtils.isEmpty(answer) && mRestoreHomeworkIf != null) {
                            RestoreAnswerInfo ansInfo = mRestoreHomeworkIf.findAnswer(questionId);
                            if (ansInfo != null) {
                                answer = ansInfo.answer;
                                costTs = ansInfo.cost;
                            }
                        }
                        if (costTs == null) {
                            costTs = 0l;
                        }

                        if (!isWithoutAnswer(question)) {
                            JSONObject ansObj = EnOnlineServices.buildAnswerObject(
                                    question, questionId, answer, costTs, isAudioQuestion(question));

                            array.put(ansObj);
                        }
                    }
                }
            }
            obj.put("examId", mHomeworkId);
            obj.put("isAutoSubmit", isAutoSubmit ? 1 : 0);
            obj.put("version", VersionUtils.getVersionCode(BaseApp.getAppContext()));
            obj.put("list", array);
            return obj.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds one answer entry. For audio, the answer is parsed as JSON and its fields are copied.
     * colorNote gets the MD5 of the stripped short question as a prefix unless the subject is 2.
     * The score is the question's own score when non-zero, otherwise the audio score. Unanswered
     * audio gets empty values. A non-JSON answer throws, is caught, and leaves the entry without
     * every field from that point on, including redoAnswerID and spendTime.
     */
    protected JSONObject buildSubSubmitData(QuestionInfo question, String questionId, String answer, long costTs, boolean isAudioQuestion) {
        JSONObject ansObj = new JSONObject();
        try {
            ansObj.put("questionId", questionId);
            ansObj.put("questionID", questionId);
            ansObj.put("isAdapt", question.isAdapt ? 1 : 0);
            if (isAudioQuestion) {
                ansObj.put("type", 1);
                ansObj.put("analysis", "");
                if (!TextUtils.isEmpty(answer)) {
                    JSONObject object = new JSONObject(answer);
                    ansObj.put("answer", object.optString("audioUrl"));
                    String colorNote = object.optString("colorNote");
                    if (question.subject != 2) {
                        ansObj.put("colorNote", MD5Util.md5(QuestionInfo.stripLineBreaks(question.shortQuestion)) + colorNote);
                    } else {
                        ansObj.put("colorNote", colorNote);
                    }
                    ansObj.put("appraise", object.optString("appraise"));
                    ansObj.put("answerStage", object.optInt("answerStage"));
                    if (question.score == 0) {
                        ansObj.put("score",  object.optInt("audioScore"));
                    } else {
                        ansObj.put("score", question.score);
                    }
                    ansObj.put("stepQuestionList", object.optJSONArray("stepQuestionList"));
                    ansObj.put("type", 1);
                    if (object.has("spellScore")) {
                        ansObj.put("spellScore", object.optJSONArray("spellScore").toString());
                    }
                } else {
                    ansObj.put("answer", "");
                    ansObj.put("colorNote", "");
                    ansObj.put("appraise", "");
                    ansObj.put("answerStage", 0);
                    ansObj.put("score", 0);
                }

            } else {
                ansObj.put("type", 0);
                ansObj.put("answer", answer);
            }
            // A null redo id is sent as an empty string.
            ansObj.put("redoAnswerID", question.redoAnswerId == null ? "" : question.redoAnswerId);
            ansObj.put("spendTime", costTs);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ansObj;
    }

    /**
     * Question types 4 and 6 count as audio when building the payload.
     */
    protected boolean isAudioQuestion(QuestionInfo question) {
        return question.questionType == 4
                || question.questionType == 6;
    }

    /**
     * Questions of type 21 send no answer entry.
     */
    protected boolean isWithoutAnswer(QuestionInfo question) {
        return question.questionType == 21;
    }

    /**
     * Hook for customized views. The base returns null, so addQuestionView adds nothing for a
     * customized question unless this is overridden.
     */
    protected View buildQuestionView(IQuestionView questionView, QuestionInfo info) {
        return null;
    }

    /**
     * Replaces any visible retry dialog. The first button calls loadDefaultData(2) and any other
     * button exits. The dialog cannot be dismissed by touching outside, and its root view consumes
     * every touch.
     */
    public void showTimeoutDialog() {
        if (mTimeoutDialog != null && mTimeoutDialog.isShown()) {
            mTimeoutDialog.dismiss();
        }

        mTimeoutDialog = CommonDialogUtils.showCommonDialog(getActivity(), "", "重新提交",
                "退出", "答题结果提交失败，请重试！", new CommonDialogUtils.OnDialogButtonClickListener() {
                    @Override
                    public void onButtonClick(FrameDialog dialog, int index) {
                        if (index == 0) {
                            loadDefaultData(2);
                        } else {
                            doExit();
                        }
                        mTimeoutDialog.dismiss();
                    }
                });

        if (mTimeoutDialog.getRootView() != null) {
            mTimeoutDialog.getRootView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    return true;
                }
            });
        }
        mTimeoutDialog.setCanceledOnTouchOutside(false);
        mTimeoutDialog.show(this);
    }

    protected void showExitDialog() {
        initExitDialog();
    }

    /**
     * Only a confirmed close saves and exits. Cancelling without confirming keeps the exam
     * running.
     */
    protected void initExitDialog() {
        final ExitMatchDialog exitDialog = FrameDialog.createCenterDialog(
                getActivity(), ExitMatchDialog.class, 20);
        exitDialog.setOnCancelListener(new DialogFragment.OnCancelListener() {
            @Override
            public void onCancel(DialogFragment<?> dialogFragment) {
                if (exitDialog.isConfirmed()) {
                    UMengUtils.reportEvent("b_homework_back");
                    exitSave();
                    notifyFriendsDataChange();
                }
            }
        });
        exitDialog.show(this);
    }

    /**
     * Stores the total time (this session plus earlier ones) before queuing the final background
     * save, so the write includes it. Then it notifies friends and exits. The write still happens
     * because quitSafely delivers messages that are already due.
     */
    protected void exitSave() {
        if (mRestoreHomeworkIf != null) {
            mRestoreHomeworkIf.costTime = (int) getDuration() + (int) mOldCostTime;
        }
        mIoHandler.removeMessages(MSG_SAVE_ANSWER);
        mIoHandler.obtainMessage(MSG_SAVE_ANSWER).sendToTarget();
        notifyFriendsDataChange();
        doExit();
    }

    /**
     * Back first saves the current answer. After the overview has been visited, it returns there
     * with the index past the end. Otherwise the student app asks for confirmation, and the
     * teacher app exits directly.
     */
    @Override
    public void finish() {
        QuestionInfo info = getQuestionIf(mCurrentIndex);
        saveRestoreAnswer(info);
        if (mIsFromPreview) {
            mCurrentIndex = mOnlineQuestionIf.questions.size();
            showEnExamOverviewFragment();
        } else {
            if (!EnUtils.isTeacherApp()) {
                showExitDialog();
            } else {
                doExit();
            }
        }
    }

    /**
     * Backdates the answer clock by the unattributed earlier time, so the first question shown is
     * billed for it.
     */
    private void restoreStartTime() {
        mAnswerStartTs -= mSingleOldCostTime;
    }

    /**
     * Loads the saved progress for this homework and user, or creates a fresh record. The record's
     * question list is replaced by the current exam data. Returns the index to start at.
     */
    protected int restoreHomework() {
        mRestoreHomeworkIf = mRestoreService.getRestoreInfo("submitExam", mHomeworkId + Utils.getCurrentUserId());
        if (mRestoreHomeworkIf == null) {
            mRestoreHomeworkIf = mRestoreService.createRestoreInfo("submitExam", mOnlineQuestionIf, true);
            mRestoreHomeworkIf.homeworkIdWithToken = mRestoreHomeworkIf.homeworkId + Utils.getCurrentUserId();
        }
        mOldCostTime = mRestoreHomeworkIf.costTime;
        mRestoreHomeworkIf.questionList = mOnlineQuestionIf.questions;

        return calculateRestoreIndex();
    }

    /**
     * Copies every saved answer and cost into the maps and marks its progress slot, then starts
     * after the last saved answer. For example, three saved answers costing 10, 20 and 30 with a
     * stored total of 100 give mSingleOldCostTime 40 and index 3; with three questions in the exam
     * the index drops to 2, the last one. With no saved list, the index is 0.
     */
    protected int calculateRestoreIndex() {
        int index = 0;
        List<RestoreAnswerInfo> answerList = mRestoreHomeworkIf.answerList;
        if (answerList != null) {
            long answerCostTs = 0;
            for (index = 0; index < answerList.size(); index++) {
                RestoreAnswerInfo info = answerList.get(index);
                final String ans = info.answer;
                final long costTs = info.cost;
                mAnswerMap.put(info.questionId, ans);
                mCostTsMap.put(info.questionId, costTs);
                mScoreBar.setResult(index, true);
                answerCostTs += costTs;
            }
            mSingleOldCostTime = mOldCostTime - answerCostTs;
            index = answerList.size();

            // 已全部作答时停留在最后一题
            if (answerList.size() > 0 && index == mRestoreHomeworkIf.questionList.size()) {
                index -= 1;
            }
        }
        return index;
    }

    /**
     * A showExitDialogAction from a friend opens the exit dialog.
     */
    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra(EnActionUtils.friendActionName);
        if (EnActionUtils.showExitDialogAction.equals(action)) {
            showExitDialog();
        }
    }

    /**
     * Fixed class names used for this fragment's friend notifications.
     */
    @Override
    public String[] getFriendIds(Bundle data) {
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

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle data) {
        return null;
    }


    /**
     * 显示语音帮助按钮
     */
    protected void showVoiceHelp(QuestionInfo questionInfo) {
        // Turns the draft button into a help button, replacing the draft click listener; when
        // canShowVoiceHelp is false the button is hidden. The timer pauses while the help page is
        // open and resumes when it closes.
        if (!canShowVoiceHelp(questionInfo)) {
            mDraftBtn.setVisibility(View.GONE);
            return;
        }
        mDraftBtn.setVisibility(View.VISIBLE);
        ((TextView) mDraftBtn).setText("帮助");
        mDraftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BoxLogUtils.logEventWithParams("dya04", null, false);
                pauseTimer();
                Bundle bundle = new Bundle();
                bundle.putString("weburl", EnOnlineServices.getWebApiUrl("/student/static-web/english-answer-skill.html"));
                getUIFragmentHelper().openWebFragment(bundle, null, null, new EnUIFragmentHelper.SceneCloseListener() {
                    @Override
                    public void onSceneClosed(BaseObject baseObject) {
                        resumeTimer();
                    }
                });
            }
        });
    }

    /**
     * Only type 40 hides the help button.
     */
    public boolean canShowVoiceHelp(QuestionInfo questionInfo) {
        return questionInfo.questionType != 40;
    }


    /**
     * The base returns false, so every question uses the parent's layout.
     */
    protected boolean isCustmoziedView(QuestionInfo questionType) {
        return false;
    }

    private void setWelfarePreferences(ThroughResultInfo maxWelfareInfo) {
    }
}
