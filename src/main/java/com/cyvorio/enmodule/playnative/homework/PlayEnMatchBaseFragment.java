/*
 * Runs a native English answering screen for homework, exams, wrong-question practice, revision
 * and holiday challenges, and submits all answers as one batch request. onCreateViewImpl reads the
 * launch arguments and filters the question list. onViewCreatedImpl binds the views, starts an IO
 * thread and calls restoreHomework, which loads or creates a saved progress record and replays
 * stored answers into mAnswerMap and mCostTsMap before the question list is set. Each graded
 * answer goes through onGetQuestionResult, updateScoreAndSave and saveRestoreAnswer, which queues
 * a save of that record on the IO thread. For request type 0, onProcess builds the body with
 * buildSubmitData and picks the endpoint from the "bundle_args_from" scene; onGet and onFail then
 * clear the record, notify other screens or offer a retry.
 */
package com.cyvorio.enmodule.playnative.homework;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseUIFragment;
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
import com.cyvorio.enmodule.R;
import com.cyvorio.enmodule.base.EnUIFragmentHelper;
import com.cyvorio.enmodule.base.bean.EnThroughResultInfo;
import com.cyvorio.enmodule.base.bean.OnlineNewEnQuestionInfo;
import com.cyvorio.enmodule.base.bean.SummerHolidayResultInfo;
import com.cyvorio.enmodule.playnative.base.PlayNativeFragment;
import com.cyvorio.enmodule.utils.EnActionUtils;
import com.cyvorio.enmodule.utils.EnDialogUtils;
import com.cyvorio.enmodule.utils.EnExitDialog;
import com.cyvorio.enmodule.utils.EnOnlineServices;
import com.cyvorio.enmodule.utils.EnUtils;
import com.cyvorio.enmodule.widgets.TimerCountDownView;
import com.cyvorio.rc.commons.bean.EnQuestionInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.bean.RestoreAnswerInfo;
import com.cyvorio.rc.commons.bean.RestoreHomeworkInfo;
import com.cyvorio.rc.commons.bean.ThroughResultInfo;
import com.cyvorio.rc.commons.player.question.EnglishVoiceQuestionView;
import com.cyvorio.rc.commons.player.question.IQuestionView;
import com.cyvorio.rc.commons.services.integral.IntegralService;
import com.cyvorio.rc.commons.services.restore.QuestionRestoreService;
import com.cyvorio.rc.commons.widgets.DraftPaperView;
import com.cyvorio.rc.commons.widgets.ScoreInfoBar;
import com.cyvorio.rc.commons.widgets.ScoreProgressBar;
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
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses adjust behaviour through the hook methods near the end: buildParams, addSubmitData,
 * isCustmoziedView and buildQuestionView.
 */
@Scene("PlayEnMatchBaseFragment")
public class PlayEnMatchBaseFragment extends PlayNativeFragment {

    /**
     * Argument keys read in onCreateViewImpl; the holiday, question-info and "bundle_args_from"
     * keys are used there and elsewhere as literal strings.
     */
    public static final String BUNDLE_ARGS_SUBJECT_TYPE = "bundle_args_subject_type";
    public static final String BUNDLE_ARGS_HOMEWORK_ID = "bundle_args_homeworkId";
    public static final String BUNDLE_ARGS_HOMEWORK_REMATCH = "bundle_args_homework_rematch";
    public static final String BUNDLE_ARGS_QUESTION_TYPE = "bundle_args_question_type";
    @AttachViewStrId("rl_play_homework_result")
    public View mRlResultPanel;
    @AttachViewStrId("iv_play_homework_right")
    public ImageView mPlayHomeworkIcon;
    @AttachViewStrId("rl_play_homework_right")
    public View mIvRight;
    @AttachViewStrId("iv_play_homework_wrong")
    public View mIvWrong;
    /**
     * A ViewStub can be inflated only once; onViewCreatedImpl inflates it a single time, keeps the
     * cover view and then hides the stub.
     */
    @AttachViewStrId("viewstub_bg")
    public ViewStub mMatchBg;
    @AttachViewStrId("ib_play_homework_back")
    public View mBackBtn;
    @AttachViewStrId("tv_play_homework_draft")
    public View mDraftBtn;
    @AttachViewStrId("tv_play_homework_draft_clear")
    public TextView mDraftClearBtn;
    @AttachViewStrId("iv_play_homework_draft_close")
    public View mDraftCloseBtn;
    @AttachViewStrId("dpv_play_homework")
    public DraftPaperView mDpvDraftPaper;
    /**
     * Used for the per-question right/wrong slots in every mode except wrong-question practice,
     * which shows mSpbProgress and mTvProgress instead.
     */
    @AttachViewStrId("sib_play_homework_progress")
    public ScoreInfoBar mScoreBar;
    @AttachViewStrId("spb_play_homework_progress")
    public ScoreProgressBar mSpbProgress;
    @AttachViewStrId("tv_play_homework_progress")
    public TextView mTvProgress;
    @AttachViewStrId("tv_play_homework_integral")
    public TextView mTvIntegral;
    @AttachViewStrId("tv_play_homework_integral_text")
    public TextView mTvIntegralText;

    @AttachViewStrId("tv_play_homework_level")
    public TextView mTvLevel;

    @AttachViewStrId("tv_play_homework_wrong_level")
    public TextView mTvWrongLevel;
    /**
     * onRefresh writes either the elapsed time or, in wrong-question mode, the remaining countdown
     * here.
     */
    @AttachViewStrId("tv_play_homework_cost_time")
    public TextView mTvCost;
    @AttachViewStrId("ll_last_time")
    public LinearLayout mLlLastTime;
    /**
     * The countdown is cancelled in onDestroyViewImpl.
     */
    @AttachViewStrId("tcdv")
    public TimerCountDownView mTimerCountDownView;

    /**
     * Found inside the layout inflated from mMatchBg, so it is null before onViewCreatedImpl.
     */
    public View mBgBottomCover;
    /**
     * showTimeoutDialog builds a new dialog on each call; onSubmit dismisses the current one
     * before resubmitting.
     */
    protected CommonDialog mTimeoutDialog;

    /**
     * The only message handled by handleIoMessageImpl. Senders remove any pending copy before
     * sending a new one, so a burst of answers leads to one queued save rather than one per
     * answer.
     */
    protected static final int MSG_SAVE_ANSWER = 1;

    protected boolean isSummerHoliday;//是否是暑假作业
    /**
     * unLockDay, challengeType, courseSectionId and levelNum are read only for holiday launches
     * and keep their defaults otherwise; they are sent in the holiday submit body.
     */
    protected String unLockDay;

    protected EnExitDialog mExitDialog;
    protected String mHomeworkId;
    protected String mQuestionType;

    protected String courseSectionId;
    protected int levelNum;
    protected int challengeType;

    /**
     * Taken from questionCount on the question bean, not from the size of the filtered question
     * list, and used as the maximum of both progress widgets.
     */
    protected int mTotal;
    /**
     * Only subject type 0 shows the draft-paper button.
     */
    protected int mSubjectType;
    /**
     * Total milliseconds spent in earlier sessions, copied from the restore record; it stays 0 in
     * wrong-question mode because no record is loaded there.
     */
    protected long mOldCostTime;
    /**
     * Time already spent on the first unanswered question: stored total minus the sum of stored
     * answer costs. For example, 90000 ms stored with answers of 30000 and 40000 ms gives 20000
     * ms.
     */
    protected long mSingleOldCostTime;

    /**
     * Comes from the arguments and must be non-null by onViewCreatedImpl, which reads
     * questionCount and questions without a null check.
     */
    protected OnlineNewEnQuestionInfo mOnlineQuestionIf;
    protected boolean isShownHolidayHint = false;

    protected QuestionRestoreService mRestoreService;
    /**
     * Saved progress for this homework and user; null in wrong-question mode, and written to
     * storage on the IO thread by handleIoMessageImpl.
     */
    protected RestoreHomeworkInfo mRestoreHomeworkIf;

    /**
     * Bound to the "handler_homework" thread started in onViewCreatedImpl; restore saves and
     * clears run on it in the order they are posted.
     */
    protected Handler mIoHandler = null;

    /**
     * The last submit body and URL, kept so that doFailLog can report them when a submit fails.
     */
    protected String mCurrentParam;
    protected String mCurrentUrl;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // getArguments() is dereferenced without a check, so this fragment must be created with an
        // arguments Bundle.
        mHomeworkId = getArguments().getString(BUNDLE_ARGS_HOMEWORK_ID);
        mSubjectType = getArguments().getInt(BUNDLE_ARGS_SUBJECT_TYPE);
        mQuestionType = getArguments().getString(BUNDLE_ARGS_QUESTION_TYPE);
        isSummerHoliday = getArguments().getBoolean("bundle_args_summer_holiday",false);
        // The challenge, section, level and unlock-day values are read only when the holiday flag
        // is set.
        if (isSummerHoliday){
            challengeType = getArguments().getInt("bundle_args_challenge_type");
            courseSectionId = getArguments().getString("bundle_args_course_section_id");
            levelNum = getArguments().getInt("bundle_args_level_num");
            unLockDay = getArguments().getString("bundle_args_unlock_day");
        }
        mOnlineQuestionIf = (OnlineNewEnQuestionInfo) getArguments().getSerializable("bundle_args_question_info");
        // Filtering happens here, before any view exists, so restore and display later work on the
        // reduced list held in mOnlineQuestionIf.questions.
        if (null != mOnlineQuestionIf) {
            removeUnselectedItem(mOnlineQuestionIf.questions);
        }
        return View.inflate(getContext(), R.layout.layout_play_en_match_native, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Injection must come before any access to the annotated view fields below.
        EnUtils.injectViews(PlayEnMatchBaseFragment.class, this);
        UMengUtils.reportEvent("English_dohomework_active");
        BoxLogUtils.logEventWithParams("1278",null,false);
        mTotal = mOnlineQuestionIf.questionCount;
        // The stub is inflated for its bottom cover view and then hidden straight away.
        View inflate = mMatchBg.inflate();
        mBgBottomCover = inflate.findViewById(R.id.bg_bottom_cover);
        mMatchBg.setVisibility(View.GONE);

        // Wrong-question mode hides the score bar and shows the progress bar and progress text;
        // other modes do the reverse.
        mScoreBar.setVisibility(isFromWrong() ? View.GONE : View.VISIBLE);
        mScoreBar.setMaxValue(mTotal);
        mSpbProgress.setVisibility(isFromWrong() ? View.VISIBLE : View.GONE);
        mSpbProgress.setProgressColor(getResources().getColor(R.color.color_main));
        mSpbProgress.setBackgroundColor(Color.WHITE);
        mSpbProgress.setIsLeft2Right(true);
        mSpbProgress.setMaxValue(mTotal);
        // The progress bar starts full at mTotal, and updateScoreAndSave animates it on each wrong
        // answer.
        mSpbProgress.setProgress(mTotal);
        mTvProgress.setVisibility(isFromWrong() ? View.VISIBLE : View.GONE);

        // The restore service is looked up by name; restoreHomework below dereferences it unless
        // the screen is in wrong-question mode.
        mRestoreService = (QuestionRestoreService) getUIFragmentHelper().getService("com.cyvorio.rc.service_questionRestore");
        mBackBtn.setOnClickListener(mClickListener);

        if(mSubjectType == 0) {
            mDraftBtn.setVisibility(View.VISIBLE);
        } else {
            mDraftBtn.setVisibility(View.GONE);
        }
        mDraftBtn.setOnClickListener(mClickListener);
        mDraftClearBtn.setOnClickListener(mClickListener);
        mDraftCloseBtn.setOnClickListener(mClickListener);

        // A dedicated looper thread keeps restore-record writes off the UI thread; it is stopped
        // in onDestroyViewImpl.
        HandlerThread ioThread = new HandlerThread("handler_homework");
        ioThread.start();
        mIoHandler = new Handler(ioThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleIoMessageImpl(msg);
            }
        };

        // The clear button is drawn at full white while the draft tools are shown and at half
        // white otherwise.
        mDpvDraftPaper.setDraftPaperListener(new DraftPaperView.DraftPaperListener() {
            @Override
            public void onDrawStateChanged(boolean showTools) {
                mDraftClearBtn.setTextColor(showTools ? getResources().getColor(R.color.color_white_100) : getResources().getColor(R.color.color_white_50));
            }
        });
        // Restoring must run before setQuestionList, because it fills the answer and cost maps and
        // returns the index to start from; if every question already has a stored answer it also
        // triggers an automatic submit.
        mStartIndex = restoreHomework();

        List<QuestionInfo> dataList = mOnlineQuestionIf.questions;
        setQuestionList(mStartIndex, dataList);
        // Shifts the answer start time back by the time already spent on the current question in
        // an earlier session.
        restoreStartTime();
        // Background audio stays paused for the whole screen and is resumed in onDestroyViewImpl.
        getUIFragmentHelper().pauseBgAudio();
    }

    @Override
    protected void addQuestionView(IQuestionView view, QuestionInfo questionIf) {
        // Questions that the isCustmoziedView hook marks as customised are not added by the base
        // class; their panel is emptied and filled with the view from buildQuestionView.
        if (!isCustmoziedView(questionIf)) {
            super.addQuestionView(view, questionIf);
        } else {
            // If the panel or the custom view is missing, the method returns before hiding the
            // bottom shadow, leaving it as it was.
            if (null == mRlQuestionViewNonePanel) {
                return;
            }
            mRlQuestionViewNonePanel.removeAllViews();
            final View customizeView = buildQuestionView(view, questionIf);
            if (null == customizeView) {
                return;
            }
            // Forces one more redraw of the custom view 200 ms after it is inserted.
            customizeView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    customizeView.invalidate();
                }
            }, 200);
            // The custom view takes the common question id and fills the whole panel.
            customizeView.setId(R.id.common_id_question);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mRlQuestionViewNonePanel.addView(customizeView, lp);
        }
        // The bottom shadow is hidden for both standard and custom question views.
        if (null != mLayoutBottomShadow) {
            mLayoutBottomShadow.setVisibility(View.GONE);
        }
    }

    /**
     * 过滤没用的选项
     */
    private void removeUnselectedItem(List<QuestionInfo> dataList) {
        // The preference key joins "selected_question", the homework id and the current user id.
        // When no list is stored for that key, no question is removed.
        List<String> dataID = AppPreferences.getStringList("selected_question" + mOnlineQuestionIf.homeworkId + Utils.getCurrentUserId());
        if (null == dataID || dataID.isEmpty()) {
            return;
        }
        List<QuestionInfo> removeList = new ArrayList<>();
        // Only questions with questionType 6 and isAdapt set are candidates; they are dropped when
        // their id is not in the stored list. For example, stored ids ["a"] with questions a(6,
        // adapt), b(6, adapt) and c(4) removes only b.
        for (QuestionInfo questionIf : dataList) {
            if (questionIf.questionType == 6 && questionIf.isAdapt) {
                if (!dataID.contains(questionIf.questionId)) {
                    removeList.add(questionIf);
                }
            }
        }
        // Removal happens in a second loop because removing while iterating the same list with
        // for-each would throw ConcurrentModificationException.
        for (QuestionInfo removeItem : removeList) {
            dataList.remove(removeItem);
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();

        if (mIoHandler != null) {
            // quitSafely lets messages that are already due, such as a queued save, run before the
            // IO looper stops.
            mIoHandler.getLooper().quitSafely();
        }
        getUIFragmentHelper().resumeBgAudio();

        mTimerCountDownView.cancelCountDown();
    }

    @Override
    protected boolean onRefresh() {
        // Without question data nothing is shown and false is returned.
        if (null == mOnlineQuestionIf) {
            return false;
        }
        // cost is the elapsed time of this session plus the time of earlier sessions, in
        // milliseconds.
        long cost = getDuration() + mOldCostTime;
        if (isFromWrong()) {
            // A missing or non-positive match time defaults to 180 seconds, and the default is
            // written back into the bean.
            if (mOnlineQuestionIf.matchTime <= 0) {
                mOnlineQuestionIf.matchTime = 180;
            }
            // Remaining seconds equal matchTime minus this session's elapsed seconds, because
            // mOldCostTime cancels out. For example, matchTime 180 with 175000 ms elapsed leaves
            // 5.
            int time = mOnlineQuestionIf.matchTime - (int) ((cost - mOldCostTime) / 1000);
            String last_time = DateUtil.formatMinutesSeconds(time);
            mTvCost.setText(last_time);
            // In the last 10 seconds cost / 500 % 2 flips every half second, so the text
            // alternates between the two colours.
            if (time <= 10) {
                int colorId = cost / 500 % 2 == 1 ? 0xffffa200 : 0xfff9f7ea;
                mTvCost.setTextColor(colorId);
            }

            // When time runs out the answers are submitted automatically and false is returned.
            if (time <= 0) {
                onSubmit(true);
                return false;
            }
        } else {
            // Outside wrong-question mode the display counts up. For example, 65000 ms total is
            // passed as 65 seconds.
            String last_time = DateUtil.formatMinutesSeconds((int) (cost / 1000));
            mTvCost.setText(last_time);
        }
        return true;
    }

    @Override
    protected void onSubmit(boolean isAutoSubmit) {
        super.onSubmit(isAutoSubmit);
        // The teacher app leaves the screen without sending anything.
        if (EnUtils.isTeacherApp()) {
            doExit();
            return;
        }
        UMengUtils.reportEvent("English_richang_tijiao_click");
        BoxLogUtils.logEventWithParams("1193",buildParams(),false);
        getUIFragmentHelper().pauseBgAudio();
        // Open exit or retry dialogs are dismissed before the submit starts, so neither stays on
        // screen over the loading state.
        if (mExitDialog != null) {
            mExitDialog.dismiss();
        }
        if (mTimeoutDialog != null) {
            mTimeoutDialog.dismiss();
        }
        if (null != mRlQuestionViewNonePanel) {
            mRlQuestionViewNonePanel.removeAllViews();
        }
        // Request type 2 carries the auto-submit flag; a retry from showTimeoutDialog calls the
        // same loader without it.
        loadDefaultData(2, isAutoSubmit);
    }

    @Override
    protected boolean onQuestionIndexChange(int index) {

        QuestionInfo questionIf = getQuestionIf(index);
        if (null == questionIf) {
            return false;
        }
        // While a selected-question list is stored for this homework and user, index changes
        // return false and the base handling is not run.
        List<String> dataID = AppPreferences.getStringList("selected_question" + mOnlineQuestionIf.homeworkId + Utils.getCurrentUserId());
        if (null != dataID && !dataID.isEmpty()) {
            return false;
        }
        return super.onQuestionIndexChange(index);
    }

    @Override
    protected boolean onGetQuestionResult(int index, String userAnswer, boolean isRight, long cost, final int usedCount) {
        super.onGetQuestionResult(index, userAnswer, isRight, cost, usedCount);
        updateScoreAndSave(index, isRight, cost);
        return false;
    }

    protected void updateScoreAndSave(int index, boolean isRight, long cost) {
        QuestionInfo questionIf = getQuestionIf(index);
        // Wrong-question mode shows the hint and, on a wrong answer, animates the progress bar in
        // the lighter main colour; other modes mark the score slot first and then show the hint.
        if (isFromWrong()) {
            playAnswerHint(isRight, questionIf);
            if (!isRight) {
                mSpbProgress.animateProgress(getResources().getColor(R.color.color_main_50), 500, 1);
            }
        } else {
            updateSingelScoreBar(index, isRight);
            playAnswerHint(isRight, questionIf);
        }

        // The answer is saved only when a question exists at that index.
        if(questionIf != null) {
            saveRestoreAnswer(questionIf, cost, isRight);
        }
    }

    protected void updateSingelScoreBar(int index, boolean isRight) {
        mScoreBar.setResult(index, isRight);
        // Plays the coin sound for a right answer and the drop sound for a wrong one.
        getUIFragmentHelper().setBgAudio(isRight ? "music/coins_collect_01.mp3" : "music/golden_haus_drop_02.mp3", false);
    }

    @Override
    protected void onSubQuestionChanged(boolean isRight) {
        // A throwaway question with isAdapt false makes getScore return 1, so a sub-question
        // result always shows "+1".
        QuestionInfo fakeQuestionIf = new QuestionInfo();
        fakeQuestionIf.isAdapt = false;
        playAnswerHint(isRight, fakeQuestionIf);
    }

    @Override
    public BaseObject onProcess(int type, int id, Object... params) {
        // Type 0 is the batch submit. params[0] is an optional Boolean for over-time submission
        // and defaults to false when absent or null.
        if (type == 0) {
            boolean isOverTime = false;
            if (params != null && params.length > 0 && params[0] != null) {
                isOverTime = (Boolean) params[0];
            }
            String subParam = buildSubmitData(isOverTime);
            // The body is stored before the empty check so that a failure log shows what was
            // attempted.
            mCurrentParam = subParam;
            LogUtil.d("SummerRC", "data： " + subParam);
            // An empty body means building the JSON threw, and returning null sends no request.
            if (TextUtils.isEmpty(subParam)) {
                return null;
            }
            // The scene checks run in order (revise, wrong, match, holiday, default), so the first
            // one that matches decides both the URL and the type of result bean.
            if (isFromRevise()) {
                if(TextUtils.equals(mQuestionType, "47")) {
                    mCurrentUrl = EnOnlineServices.getPutHomeworkRedoAnswerBatchUrl();
                } else {
                    mCurrentUrl = EnOnlineServices.getPutHomeworkRedoAnswerBatchUrl();
                }
                return new DataAcquirer<EnThroughResultInfo>().post(mCurrentUrl, subParam, new EnThroughResultInfo());
            } else if (isFromWrong()) {
                mCurrentUrl = EnOnlineServices.getCleanupCommitUrl();
                return new DataAcquirer<EnThroughResultInfo>().post(mCurrentUrl, subParam, new EnThroughResultInfo());
            } else if (mOnlineQuestionIf.isMatch) {
                mCurrentUrl = EnOnlineServices.getPutMatchAnswerBatchUrl();
                return new DataAcquirer<ThroughResultInfo>().post(mCurrentUrl, subParam, new ThroughResultInfo());
            } else if(isSummerHoliday){
                mCurrentUrl = EnOnlineServices.getHolidayCommitAnswerUrl();
                return new DataAcquirer<SummerHolidayResultInfo>().post(mCurrentUrl, subParam, new SummerHolidayResultInfo());
            } else {
                mCurrentUrl = EnOnlineServices.getPutHomeworkAnswerBatchUrl();
                return new DataAcquirer<EnThroughResultInfo>().post(mCurrentUrl, subParam, new EnThroughResultInfo());
            }
        }
        // Other request types are handled by the base class.
        return super.onProcess(type, id, params);
    }

    @Override
    public void onGet(int type, int id, BaseObject result, Object... params) {
        super.onGet(type, id, result, params);
        if (type == 0) {
            // The holiday branch passes the result on without clearing the restore record or
            // updating coins and integral.
            if(isSummerHoliday){
                SummerHolidayResultInfo info = ((SummerHolidayResultInfo)result);
                setWelfarePreferences(info);
                notifySubmitted(result);
            }else {
                // Clearing is posted to the IO handler so that it runs after any save already
                // queued on that thread.
                mIoHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mRestoreService != null) {
                            mRestoreService.clearRestoreInfo(isFromExam() ? "submitExam" : "submitHomework",
                                    mHomeworkId + Utils.getCurrentUserId());
                        }
                    }
                });

                // The result is cast to ThroughResultInfo for every non-holiday scene, so each
                // result bean chosen in onProcess must be of that type at runtime.
                ThroughResultInfo info = (ThroughResultInfo) result;
                AppPreferences.setValue("bundle.key.new.card", info.card);
                setWelfarePreferences(info);
                notifySubmitted(result);

                // Exams do not update the stored homework coin count.
                if (!isFromExam()) {
                    AppPreferences.setValue("hw_gold_coins", info.homeworkCoin);
                }

                ((IntegralService) getUIFragmentHelper().getService("com.cyvorio.wb_integral")).getObserver()
                        .notifyIntegralChanged(info.userIntegral, 0, info.gradeId, info.gradeName, info.levelUpgrade);
                // The integral observer has already been told about the new totals. Wrong-question
                // mode then refreshes power and broadcasts a wrong-count change, while other modes
                // report the integral change for this homework with the right rate.
                if (isFromWrong()) {
                    getUIFragmentHelper().refreshPower();
                    getUIFragmentHelper().notifyFriendsAction(EnActionUtils.wrongCountChangeAction, null);
                } else {
                    EnActionUtils.notifyIntegralChanged(this, mHomeworkId, "done", info.rightRate, info.addIntegral);
                }
            }
        }
    }

    @Override
    public void onFail(int type, int id, BaseObject result, Object... params) {
        // The failed request is logged before anything else, including the early return below.
        doFailLog();
        // A raw result of "99999" is handed to notifySubmitted like a success, and the base
        // failure handling is skipped.
        if (null != result && TextUtils.equals("99999", result.getRawResult())) {
            notifySubmitted(result);
            return;
        }

        super.onFail(type, id, result, params);
        // Nothing more is shown once the activity is gone or finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        showContent();
        if (result != null) {
            String code = result.getRawResult();
            // These six codes show the server's error hint, clear the saved progress and leave the
            // screen. Any other code, or a null result, offers a retry through showTimeoutDialog.
            if ("20013".equals(code) || "20025".equals(code) || "20094".equals(code) || "20098".equals(code) || "20000".equals(code) || "20096".equals(code)) {
                // Only "20096" also broadcasts the session-expired action to the friend screens.
                if ("20096".equals(code)) {
                    getUIFragmentHelper().notifyFriendsAction(EnActionUtils.sessionExpiredAction, null);
                }
                String errorMsg = ErrorManager.getInstance().getErrorHint(code, result.getErrorDescription());
                ToastUtils.showShortToast(getActivity(), errorMsg);
                mIoHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mRestoreService != null) {
                            mRestoreService.clearRestoreInfo(isFromExam() ? "submitExam" : "submitHomework",
                                    mHomeworkId + Utils.getCurrentUserId());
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

    @Override
    protected boolean isFromRevise() {
        // The scene checks isFromRevise, isFromExam, isFromWrong and isHolidayHomework compare the
        // same argument, so at most one of them is true.
        return "params_from_revise".equals(getArguments().getString("bundle_args_from"));
    }

    protected boolean isFromExam() {
        return "params_from_exam".equals(getArguments().getString("bundle_args_from"));
    }

    protected boolean isFromWrong() {
        return "params_from_wrong".equals(getArguments().getString("bundle_args_from"));
    }

    @Override
    protected String getFromScene() {
        return getArguments().getString("bundle_args_from");
    }

    protected boolean isHolidayHomework() {
        // Unlike the other scene checks, this one returns false when there are no arguments.
        if (getArguments() == null) {
            return false;
        }
        return "params_from_holiday".equals(getArguments().getString("bundle_args_from"));
    }

    protected void saveRestoreAnswer(QuestionInfo questionInfo, long time, boolean isRight) {
        // No record exists in wrong-question mode, so nothing is saved there.
        if (mRestoreHomeworkIf == null || mAnswerMap == null) {
            return;
        }

        // The answer is read from mAnswerMap under the question id, so it must already be stored
        // there when this runs.
        String userAnswer = mAnswerMap.get(questionInfo.questionId);
        RestoreAnswerInfo subRestoreAnswerInfo = new RestoreAnswerInfo();
        subRestoreAnswerInfo.questionId = questionInfo.questionId;
        subRestoreAnswerInfo.redoAnswerId = questionInfo.redoAnswerId;
        subRestoreAnswerInfo.answer = userAnswer;
        subRestoreAnswerInfo.cost = time;
        subRestoreAnswerInfo.isRight = isRight;
        mRestoreHomeworkIf.addAnswer(subRestoreAnswerInfo);
        // The stored total includes earlier sessions, matching what saveDuration stores on exit.
        mRestoreHomeworkIf.costTime = (int) getDuration() + (int) mOldCostTime;
        // Only one save is kept pending. The save writes the whole record, so the latest answers
        // are included in it.
        mIoHandler.removeMessages(MSG_SAVE_ANSWER);
        mIoHandler.obtainMessage(MSG_SAVE_ANSWER).sendToTarget();
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Back goes through finish(), which asks for confirmation except in the teacher app.
            // The two draft buttons swap visibility so that only one is shown at a time.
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

    @Override
    protected void showQuestion(int index) {
        super.showQuestion(index);
        if (index >= mQuestionIfList.size()) {
            return;
        }
    }

    protected void handleIoMessageImpl(Message msg) {
        // Runs on the IO thread; the save is skipped when there is no record. Subclasses can
        // extend this for other message codes.
        if (msg.what == MSG_SAVE_ANSWER && mRestoreHomeworkIf != null) {
            mRestoreHomeworkIf.save();
        }
    }

    protected String buildSubmitData(boolean isOverTime) {
        try {
            JSONObject jSonData = EnOnlineServices.buildCommonJsonParams();

            JSONArray jAnwserList = new JSONArray();

            if (mOnlineQuestionIf != null && mOnlineQuestionIf.questions != null) {

                // Each top-level question adds one entry, except audio questions, which add one
                // entry per sub-item.
                for (int i = 0; i < mOnlineQuestionIf.questions.size(); i++) {
                    QuestionInfo question = mOnlineQuestionIf.questions.get(i);

                    if (isAudioQuestion(question)) {
                        // The restore lookup key for an audio group joins thirdSectionId,
                        // fourthSectionId and subGroupName; the stored group answer is then read
                        // at the same position j as the sub-item.
                        String subQuestionGroupName = "";
                        if (question instanceof EnQuestionInfo) {
                            EnQuestionInfo enQuestionInfo = (EnQuestionInfo) question;
                            subQuestionGroupName = enQuestionInfo.thirdSectionId + enQuestionInfo.fourthSectionId
                                    + enQuestionInfo.subGroupName;
                        }

                        for (int j = 0; j < question.subItems.size(); j++) {
                            QuestionInfo subQuestionItem = question.subItems.get(j);
                            String id = subQuestionItem.questionId;
                            Long cost = mCostTsMap.get(id);
                            String answer = mAnswerMap.get(id);
                            // Answers missing from the live maps are taken from the restore
                            // record, so questions answered in an earlier session are still
                            // submitted.
                            if (TextUtils.isEmpty(answer) && mRestoreHomeworkIf != null) {
                                RestoreAnswerInfo restoreItem = mRestoreHomeworkIf.findAnswer(subQuestionGroupName);
                                if (restoreItem != null) {
                                    answer = restoreItem.subAnswers.get(j).answer;
                                    cost = restoreItem.subAnswers.get(j).cost;
                                }
                            }
                            // Sub-items that still have no answer or no cost are left out of the
                            // list.
                            if (answer == null || cost == null) {
                                continue;
                            }

                            jAnwserList.put(buildSubmitData(subQuestionItem, id, answer, cost,
                                    isAudioQuestion(subQuestionItem)));
                        }
                    } else {
                        String id = question.questionId;
                        Long cost = mCostTsMap.get(id);
                        String answer = mAnswerMap.get(id);
                        if (TextUtils.isEmpty(answer) && mRestoreHomeworkIf != null) {
                            RestoreAnswerInfo restoreItem = mRestoreHomeworkIf.findAnswer(id);
                            if (restoreItem != null) {
                                answer = restoreItem.answer;
                                cost = restoreItem.cost;
                            }
                        }

                        // Questions for which isWithoutAnswer is true pass this check even with no
                        // answer; any other question lacking an answer or cost is left out.
                        if (!isWithoutAnswer(question) && (answer == null || cost == null)) {
                            continue;
                        }
                        // For example, a non-audio question "q1" answered "B" in 4200 ms adds
                        // {"questionId":"q1","questionID":"q1","isAdapt":0,"answer":"B","type":0,"redoAnswerID":"","spendTime":4200}.
                        jAnwserList.put(buildSubmitData(question, id, answer, cost,
                                isAudioQuestion(question)));
                    }
                }
            }

            // Each scene uses its own keys. For example, exams send examId, isAutoSubmit as 1 or
            // 0, and "list" instead of "answerList".
            if (isFromRevise()) {
                jSonData.put("transaction", "submitForRevise");
                jSonData.put("homeworkID", mHomeworkId);
                jSonData.put("answerList", jAnwserList);
            } else if (isFromExam()) {
                jSonData.put("examId", mHomeworkId);
                jSonData.put("isAutoSubmit", isOverTime ? 1 : 0);
                jSonData.put("list", jAnwserList);
            } else if (isFromWrong()) {
                jSonData.put("transaction", "submitCtbHomework");
                jSonData.put("homeworkID", mOnlineQuestionIf.homeworkId);
                jSonData.put("answerList", jAnwserList);
            } else if(isSummerHoliday){
                jSonData.put("challengeType", challengeType);
                jSonData.put("courseSectionId", courseSectionId);
                jSonData.put("levelNum", levelNum);
                jSonData.put("unLockDay", unLockDay);
                jSonData.put("answerList", jAnwserList);
            }else {
                jSonData.put("homeworkID", mHomeworkId);
                jSonData.put("answerList", jAnwserList);
            }

            // Extra entries from addSubmitData replace earlier keys with the same name, because
            // JSONObject.put overwrites.
            HashMap<String, String> extraParams = addSubmitData();
            if (extraParams != null) {
                Set<Map.Entry<String, String>> sets = extraParams.entrySet();
                for (Map.Entry<String, String> entry : sets) {
                    jSonData.put(entry.getKey(), entry.getValue());
                }
            }
            // homeworkId and version are written last, so they always hold these values even if
            // the extras use the same keys.
            jSonData.put("homeworkId", mOnlineQuestionIf.homeworkId);
            jSonData.put("version", VersionUtils.getVersionName(BaseApp.getAppContext()));
            return jSonData.toString();
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    protected boolean isAudioQuestion(QuestionInfo questionIf) {
        // Questions of type 4 or 6 take the audio path both in submission and in the level
        // display.
        return questionIf.questionType == 4||questionIf.questionType ==
                6;
    }

    protected boolean isWithoutAnswer(QuestionInfo info) {
        // Only questionType 21 counts as a question without an answer.
        if (info.questionType == 21) {
            return true;
        }
        return false;
    }

    protected JSONObject buildSubmitData(QuestionInfo questionIf, String questionId, String userAnswer, long spendTime, boolean isAudioType) {
        JSONObject jUserAnwser = new JSONObject();
        try {
            jUserAnwser.put("questionId", questionId);
            // The id is sent under both spellings.
            jUserAnwser.put("questionID", questionId);
            jUserAnwser.put("isAdapt", questionIf.isAdapt ? 1 : 0);
            // For audio answers, userAnswer must be a JSON string. audioUrl becomes the answer,
            // and the other fields are copied from it.
            if (isAudioType) {
                jUserAnwser.put("analysis", "");
                JSONObject jsonAnswer = new JSONObject(userAnswer);
                jUserAnwser.put("answer", jsonAnswer.optString("audioUrl"));
                String colorNote = jsonAnswer.optString("colorNote");
                // Outside subject 2, the colour note is prefixed with the MD5 of the short
                // question text with its line breaks removed.
                if (questionIf.subject != 2) {
                    colorNote = MD5Util.md5(QuestionInfo.stripLineBreaks(questionIf.shortQuestion)) + colorNote;
                }
                jUserAnwser.put("colorNote", colorNote);
                jUserAnwser.put("appraise", jsonAnswer.optString("appraise"));
                jUserAnwser.put("answerStage", jsonAnswer.optInt("answerStage"));
                // A score of 0 on the question means the recognised audioScore from the answer is
                // sent instead.
                if (questionIf.score == 0) {
                    jUserAnwser.put("score", jsonAnswer.optInt("audioScore"));
                } else {
                    jUserAnwser.put("score", questionIf.score);
                }
                jUserAnwser.put("stepQuestionList", jsonAnswer.optJSONArray("stepQuestionList"));
                jUserAnwser.put("type", 1);

                // spellScore is sent as the string form of its array, and only when present.
                if (jsonAnswer.has("spellScore"))
                    jUserAnwser.put("spellScore", jsonAnswer.optJSONArray("spellScore").toString());
            } else {
                jUserAnwser.put("answer", TextUtils.isEmpty(userAnswer) ? "" : userAnswer);
                jUserAnwser.put("type", 0);
            }
            jUserAnwser.put("redoAnswerID", questionIf.redoAnswerId == null ? "" : questionIf.redoAnswerId);
            jUserAnwser.put("spendTime", spendTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jUserAnwser;
    }

    public void showTimeoutDialog() {
        // Any retry dialog still showing is dismissed before the new one is created.
        if (mTimeoutDialog != null && mTimeoutDialog.isShown()) {
            mTimeoutDialog.dismiss();
        }
        mTimeoutDialog = EnDialogUtils.showCommonDialog(getActivity(), "", "重新提交", "退出",
                "答题结果提交失败，请重试！", new CommonDialogUtils.OnDialogButtonClickListener() {
                    @Override
                    public void onButtonClick(FrameDialog dialog, int which) {
                        // Button 0 resubmits; any other button leaves the screen. The dialog is
                        // dismissed in both cases.
                        if (which == 0) {
                            loadDefaultData(2);
                        } else {
                            doExit();
                        }
                        mTimeoutDialog.dismiss();
                    }
                });
        if (mTimeoutDialog.getRootView() != null) {
            // The root view consumes every touch, so touches on it go no further.
            mTimeoutDialog.getRootView().setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
        // Outside the dialog, a touch can cancel it except during an exam.
        mTimeoutDialog.setCanceledOnTouchOutside(!isFromExam());
        mTimeoutDialog.show(this);
    }

    private void showExitDialog() {
        if (mExitDialog != null && mExitDialog.isShown()) {
            mExitDialog.dismiss();
        }
        initExitDialog();
        mExitDialog.show(this);
    }

    protected void initExitDialog() {
        final String title;
        final String msg;
        // Data-format sessions ask to leave the exam; others ask to give up the attempt and say
        // progress will be kept.
        if (mOnlineQuestionIf.isDataFormat) {
            title = "退出考试吗？";
            msg = "别担心，答题进度将会保存";

        } else {
            title = "";
            msg = "确定要放弃本次答题吗?\n下次进入可以继续作答";
        }
        mExitDialog = EnDialogUtils.createEnExitDialog(getActivity(), title, msg,
                "确定", "取消",
                new CommonDialogUtils.OnDialogButtonClickListener() {
                    @Override
                    public void onButtonClick(FrameDialog dialog, int which) {
                        // On confirm, the total time is stored in the record before the save is
                        // queued, so the saved record includes it; the screen then notifies
                        // friends and exits.
                        if (which == 0) {
                            UMengUtils.reportEvent("b_homework_back");
                            saveDuration();
                            mIoHandler.removeMessages(MSG_SAVE_ANSWER);
                            mIoHandler.obtainMessage(MSG_SAVE_ANSWER).sendToTarget();
                            notifyFriendsDataChange();
                            doExit();
                        }
                        dialog.dismiss();
                    }
                });
        mExitDialog.setCanceledOnTouchOutside(false);
        if (mExitDialog.getRootView() != null) {
            mExitDialog.getRootView().setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }

    protected void saveDuration() {
        if (mRestoreHomeworkIf != null) {
            // Stores the total in milliseconds, earlier sessions included, as an int.
            mRestoreHomeworkIf.costTime = (int) getDuration() + (int) mOldCostTime;
        }
    }

    @Override
    public void finish() {
        // The teacher app leaves at once; other apps show the exit confirmation first.
        boolean isRestrict = EnUtils.isTeacherApp();
        if (!isRestrict) {
            showExitDialog();
        } else {
            doExit();
        }
    }

    protected void restoreStartTime() {
        // Moves the start time back so the current question's timer resumes, for example with
        // 20000 ms already counted.
        mAnswerStartTs -= mSingleOldCostTime;
    }

    protected int restoreHomework() {
        // Wrong-question mode neither loads nor creates a record and always starts at the first
        // question.
        if (isFromWrong()) {
            return 0;
        }
        // The record is keyed by "submitExam" or "submitHomework" plus homework id and user id;
        // clearRestoreInfo in onGet and onFail uses the same key.
        mRestoreHomeworkIf = mRestoreService.getRestoreInfo(isFromExam() ?
                "submitExam" : "submitHomework", mHomeworkId + Utils.getCurrentUserId());
        if (mRestoreHomeworkIf == null) {
            mRestoreHomeworkIf = mRestoreService.createRestoreInfo(isFromExam() ?
                            "submitExam" : "submitHomework", mOnlineQuestionIf,
                    true);
            // A new record needs the same homework-plus-user key that the lookup and clearRestoreInfo
            // use, otherwise it could not be found again.
            mRestoreHomeworkIf.homeworkIdWithToken = mRestoreHomeworkIf.homeworkId + Utils.getCurrentUserId();
        }
        // The record's costTime becomes the time from earlier sessions used by onRefresh,
        // saveDuration and saveRestoreAnswer.
        mOldCostTime = mRestoreHomeworkIf.costTime;
        // The record's list is replaced with the current filtered list, so the completion check in
        // calculateRestoreIndex compares against it.
        mRestoreHomeworkIf.questionList = mOnlineQuestionIf.questions;
        return calculateRestoreIndex();
    }

    protected int calculateRestoreIndex() {
        if (isFromWrong()) {
            return 0;
        }
        // Each stored answer is replayed into mAnswerMap, mCostTsMap and the score-bar slot at its
        // position, so answers are assumed to be stored in question order.
        List<RestoreAnswerInfo> answerList = mRestoreHomeworkIf.answerList;
        if (answerList != null) {
            long costTime = 0;
            int index = 0;
            for (int i = 0; i < answerList.size(); i++) {
                RestoreAnswerInfo info = answerList.get(i);
                String answer = info.answer;
                long cost = info.cost;
                mAnswerMap.put(info.questionId, answer);
                mCostTsMap.put(info.questionId, cost);
                // In exam mode every replayed slot is shown as right, whatever result is stored.
                mScoreBar.setResult(index, isFromExam() ? true : info.isRight);

                ++index;
                costTime += cost;
            }
            // For example, a 90000 ms total with answers costing 70000 ms leaves 20000 ms for the
            // current question.
            mSingleOldCostTime = mOldCostTime - costTime;

            int nums = 0 + answerList.size();
            // When every question already has an answer, the submit starts right away during view
            // setup. For example, 5 of 5 answered submits and returns 5, while 3 of 5 returns 3 as
            // the start index.
            if (answerList.size() > 0 && nums == mRestoreHomeworkIf.questionList.size()) {
                onSubmit(true);
            }
            return nums;
        }
        return 0;
    }

    protected void updateScoreBar(int startIndex) {
        // Needs a loaded restore record. It sets the bar's maximum to startIndex and marks one
        // slot per stored answer with its stored result.
        List<RestoreAnswerInfo> answerList = mRestoreHomeworkIf.answerList;
        if (answerList != null) {
            mScoreBar.setMaxValue(startIndex);
            for (int i = 0; i < answerList.size(); i++) {
                RestoreAnswerInfo info = answerList.get(i);
                mScoreBar.setResult(i, info.isRight);
            }
        }
    }

    public int getScore(QuestionInfo questionIf) {
        // Adapted questions award 0 points and hide the "+n" hint; all others award 1.
        return questionIf.isAdapt ? 0 : 1;
    }

    protected void playAnswerHint(boolean isRight, QuestionInfo questionIf) {
        int score = getScore(questionIf);
        if (score <= 0) {
            mTvIntegral.setVisibility(View.GONE);
            mTvIntegralText.setVisibility(View.GONE);
        } else {
            mTvIntegral.setVisibility(View.VISIBLE);
            mTvIntegral.setText("+" + score);
            mTvIntegralText.setVisibility(View.VISIBLE);
        }
        mIvRight.setVisibility(isRight ? View.VISIBLE : View.GONE);
        mIvWrong.setVisibility(isRight ? View.GONE : View.VISIBLE);

        // The result panel grows from zero to full size in 200 ms, appears when the animation
        // starts, and is hidden 400 ms after it ends or is cancelled.
        ViewHelper.setScaleX(mRlResultPanel, 0.0f);
        ViewHelper.setScaleY(mRlResultPanel, 0.0f);
        ViewPropertyAnimator.animate(mRlResultPanel).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(200).scaleX(1).scaleY(1).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                UiThreadHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mRlResultPanel.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                UiThreadHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mRlResultPanel.setVisibility(View.GONE);
                    }
                }, 400);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                UiThreadHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mRlResultPanel.setVisibility(View.GONE);
                    }
                }, 400);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).start();
    }

    protected void updateResultPanel(int visibility) {
        mRlResultPanel.setVisibility(visibility);
    }

    protected void updateLevel(QuestionInfo questionIf) {
        // For audio questions the level text comes from audioScore in the current view's answer
        // JSON; it falls back to the question's own score when there is no view, no answer or
        // invalid JSON.
        if (isAudioQuestion(questionIf)) {
            QuestionInfo currentQuestionInfo = questionIf;
            if (mCurrentQuestionView != null) {
                String answer = mCurrentQuestionView.getAnswer();
                if (!TextUtils.isEmpty(answer)) {
                    try {
                        JSONObject jsonObject = new JSONObject(answer);
                        int audioScore = jsonObject.optInt("audioScore");
                        String text = ScoreUtils.getScoreLevelText(audioScore);
                        mTvLevel.setText(text);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mTvLevel.setText(ScoreUtils.getScoreLevelText(currentQuestionInfo.score));
                    }
                } else {
                    mTvLevel.setText(ScoreUtils.getScoreLevelText(currentQuestionInfo.score));
                }
            } else {
                mTvLevel.setText(ScoreUtils.getScoreLevelText(currentQuestionInfo.score));
            }
            mTvLevel.setVisibility(View.VISIBLE);
            mTvWrongLevel.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the space the level labels take in the layout.
            mTvLevel.setVisibility(View.INVISIBLE);
            mTvWrongLevel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle arg0) {
        return null;
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra(EnActionUtils.friendActionName);
        // Another screen can ask this one to show its exit confirmation by broadcasting this
        // action.
        if (EnActionUtils.showExitDialogAction.equals(action)) {
            showExitDialog();
        }
    }

    @Override
    public String[] getFriendIds(Bundle arg0) {
        // Class names returned as this fragment's friend ids for the framework's friend mechanism.
        return new String[]{"com.cyvorio.rc.modules.main.MainHomeworkFragment",
                "com.cyvorio.rc.modules.homework.HWGatherDetailFragment",
                "com.cyvorio.rc.modules.homework.HWHolidayGatherNewFragment",
                "com.cyvorio.rc.modules.homework.HWRankFragment",
                "com.cyvorio.rc.modules.homework.overview.HomeworkNewOverviewFragment",
                "com.cyvorio.rc.modules.homework.overview.HomeworkDetailFragment",
                "com.cyvorio.rc.modules.parentreward.RewardFragment"};
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        // When the fragment pauses, playback in all sub-views of an English voice question is
        // stopped.
        if (mCurrentQuestionView != null && mCurrentQuestionView instanceof EnglishVoiceQuestionView)
            ((EnglishVoiceQuestionView) mCurrentQuestionView).stopAllSubViews();
    }

    @Override
    protected int getKeyBoardType(QuestionInfo questionIf, int backUps) {
        int type = super.getKeyBoardType(questionIf, backUps);
        // Keyboard type 8 is replaced by 15 and the bottom shadow is hidden; isMultiLetter also
        // treats 15 as multi-letter.
        if (type == 8) {
            type = 15;
            mLayoutBottomShadow.setVisibility(View.GONE);
        }

        return type;
    }

    @Override
    protected boolean isMultiLetter() {
        return super.isMultiLetter() || mCurrentKeyBoardType == 15;
    }

    @Override
    protected void updateNextBtn(QuestionInfo questionIf, boolean isRight) {

        super.updateNextBtn(questionIf, isRight);
    }

    private void doFailLog() {
        HashMap<String, String> map = new HashMap<>();
        // The report holds the last body, the URL, the user id and a fixed subject of "2", so a
        // failed submit can be traced.
        map.put("postData", mCurrentParam);
        map.put("subject", "2");
        map.put("userId", BaseApp.getUserInfo().userId);
        map.put("url", mCurrentUrl);
        BoxLogUtils.logEventWithParams("8120",map,false);
    }

    /**
     * 提交日志的参数，子类重写
     *
     * @return HashMap<String,String>
     */
    protected HashMap<String,String> buildParams(){
        // Returning null sends the submit event with no extra parameters.
        return null;
    }

    /**
     * 提交作业和考试的参数，子类重写
     *
     * @return HashMap<String,String>
     */
    protected HashMap<String,String> addSubmitData(){
        // Returned entries are copied into the submit JSON after the scene keys, but before
        // homeworkId and version, which are written last.
        return null;
    }

    /**
     * 是否自定义绘制view,子类重写
     *
     * @return boolean
     */
    protected boolean isCustmoziedView(QuestionInfo questionInfo){
        // False keeps every question on the base class's standard view path.
        return false;
    }


    protected View buildQuestionView(IQuestionView view, QuestionInfo questionIf){
        // Returning null leaves the custom panel empty after it has been cleared.
        return null;
    }

    protected void showVoiceHelp() {
        // The draft button is reused as a help button, and its click listener is replaced, so it
        // no longer opens the draft paper.
        if (!canShowVoiceHelp()) {
            return;
        }
        mDraftBtn.setVisibility(View.VISIBLE);
        ((TextView) mDraftBtn).setText("帮助");
        mDraftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BoxLogUtils.logEventWithParams("dya04", null, false);
                // The timer is paused while the help page is open and resumed when that web scene
                // closes.
                pauseTimer();
                Bundle args = new Bundle();
                args.putString("weburl", EnOnlineServices.getWebApiUrl("/student/static-web/english-answer-skill.html"));
                getUIFragmentHelper().openWebFragment(args, null,
                        null, new EnUIFragmentHelper.SceneCloseListener() {
                            @Override
                            public void onSceneClosed(BaseObject emptyData) {
                                resumeTimer();
                            }
                        });
            }
        });

    }

    public boolean canShowVoiceHelp() {
        // A substring test on the question type string; it needs mQuestionType to be non-null.
        return mQuestionType.contains("41");
    }

    private void setWelfarePreferences(ThroughResultInfo info){

    }
    private void setWelfarePreferences(SummerHolidayResultInfo info){

    }
}
