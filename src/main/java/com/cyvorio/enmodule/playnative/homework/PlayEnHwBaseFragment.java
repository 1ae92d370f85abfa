/*
 * Runs an English homework-style answering session on top of PlayNativeFragment: it reads launch
 * arguments, restores saved progress, records each answer and its time, and submits everything to
 * a server endpoint picked by entry mode. onCreateViewImpl reads the arguments and filters the
 * question list. onViewCreatedImpl then wires the views, starts a background IO handler, restores
 * progress and calls setQuestionList. Each graded answer flows through onGetQuestionResult,
 * updateScoreAndSave and saveRestoreAnswer, which queues a save on the IO handler. On submit, the
 * type-0 branch of onProcess builds the JSON body, and onGet or onFail handles the reply.
 */
package com.cyvorio.enmodule.playnative.homework;

import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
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
import com.cyvorio.enmodule.widgets.web.VoiceHelpWebFragment;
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

@Scene("PlayEnHwBaseFragment")
public class PlayEnHwBaseFragment extends PlayNativeFragment {

    /**
     * Argument keys read once in onCreateViewImpl; the caller must put them in the fragment's
     * arguments before it is shown.
     */
    public static final String BUNDLE_ARGS_HOMEWORK_ID = "bundle_args_homeworkId";
    public static final String BUNDLE_ARGS_SUBJECT_TYPE = "bundle_args_subject_type";
    public static final String BUNDLE_ARGS_QUESTION_TYPE = "bundle_args_question_type";

    /**
     * The only message code handled by handleIoMessageImpl; every sender removes pending copies
     * first, so bursts of answers collapse into one save.
     */
    protected static final int MSG_SAVE_ANSWER = 1;

    /**
     * Per-question right/wrong bar, shown only outside wrong-question mode; all annotated views
     * stay null until EnUtils.injectViews runs in onViewCreatedImpl.
     */
    @AttachViewStrId("sib_play_homework_progress")
    public ScoreInfoBar mScoreBar;

    /**
     * Shown only in wrong-question mode; it starts at its maximum (mTotal) and is animated by
     * updateScoreAndSave on each wrong answer.
     */
    @AttachViewStrId("spb_play_homework_progress")
    public ScoreProgressBar mSpbProgress;

    @AttachViewStrId("tv_play_homework_progress")
    public TextView mTvProgress;

    @AttachViewStrId("ib_play_homework_back")
    public View mBackBtn;

    /**
     * Shows elapsed time in normal modes and a countdown in wrong-question mode; onRefresh updates
     * it.
     */
    @AttachViewStrId("tv_play_homework_cost_time")
    public TextView mTvCost;

    @AttachViewStrId("tv_play_homework_draft")
    public View mDraftBtn;

    @AttachViewStrId("iv_play_homework_draft_close")
    public View mDraftCloseBtn;

    @AttachViewStrId("tv_play_homework_draft_clear")
    public TextView mDraftClearBtn;

    @AttachViewStrId("dpv_play_homework")
    public DraftPaperView mDpvDraftPaper;

    /**
     * Right/wrong popup that playAnswerHint scales in and hides again.
     */
    @AttachViewStrId("rl_play_homework_result")
    public View mRlResultPanel;

    @AttachViewStrId("iv_play_homework_right")
    public ImageView mPlayHomeworkIcon;
    @AttachViewStrId("rl_play_homework_right")
    public View mIvRight;

    @AttachViewStrId("iv_play_homework_wrong")
    public View mIvWrong;

    @AttachViewStrId("tv_play_homework_integral")
    public TextView mTvIntegral;

    @AttachViewStrId("tv_play_homework_integral_text")
    public TextView mTvIntegralText;

    @AttachViewStrId("tv_play_homework_level")
    public TextView mTvLevel;

    @AttachViewStrId("tv_play_homework_wrong_level")
    public TextView mTvWrongLevel;

    @AttachViewStrId("ll_last_time")
    public LinearLayout mLlLastTime;

    @AttachViewStrId("tcdv")
    public TimerCountDownView mTimerCountDownView;

    /**
     * Holiday-only values; onCreateViewImpl fills them only when isSummerHoliday is set, and
     * buildSubmitData copies them into the holiday payload.
     */
    protected String courseSectionId;
    protected int challengeType;
    protected int levelNum;
    protected String unLockDay;
    protected boolean isSummerHoliday;

    /**
     * 作业Id
     */
    protected String mHomeworkId;

    /*当前请求URL*/
    protected String mCurrentUrl, mCurrentParam;

    protected int mSubjectType;

    /**
     * 题目类型
     */
    protected String mQuestionType;

    protected EnExitDialog mExitDialog;

    protected QuestionRestoreService mRestoreService;

    /**
     * Saved progress for this homework; it stays null in wrong-question mode and in the teacher
     * app, and every save path checks for null first.
     */
    protected RestoreHomeworkInfo mRestoreHomeworkIf;
    /**
     * Time spent in earlier sessions, in the same unit as getDuration(); onRefresh divides by 1000
     * to show seconds. It is added to each stored and displayed total.
     */
    protected long mOldCostTime;
    /**
     * Part of the earlier time that belongs to no saved answer, i.e. time already spent on the
     * question being resumed; restoreStartTime uses it.
     */
    protected long mSingleOldCostTime;

    protected CommonDialog mTimeoutDialog;

    /**
     * Handler on a private HandlerThread so restore-info writes stay off the UI thread; its looper
     * is quit in onDestroyViewImpl.
     */
    protected Handler mIoHandler;

    /**
     * Question count reported by the server info; it sets the maximum of both progress bars.
     */
    protected int mTotal;
    /**
     * 做题相关信息
     */
    protected OnlineNewEnQuestionInfo mOnlineQuestionIf;

    /**
     * Preference keys that record whether a one-time guide has been shown; -1 (absent) means not
     * yet shown.
     */
    private final String TYPE_MATCH_GUIDE = "type_match_gduide";
    private final String TYPE_MATH_READING_GUIDE = "type_math_reading_guide";

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // getArguments() must be non-null here, since every read below dereferences it.
        mHomeworkId = getArguments().getString(BUNDLE_ARGS_HOMEWORK_ID);
        mSubjectType = getArguments().getInt(BUNDLE_ARGS_SUBJECT_TYPE);
        mQuestionType = getArguments().getString(BUNDLE_ARGS_QUESTION_TYPE);
        isSummerHoliday = getArguments().getBoolean("bundle_args_summer_holiday", false);
        if (isSummerHoliday) {
            challengeType = getArguments().getInt("bundle_args_challenge_type");
            courseSectionId = getArguments().getString("bundle_args_course_section_id");
            levelNum = getArguments().getInt("bundle_args_level_num");
            unLockDay = getArguments().getString("bundle_args_unlock_day");
        }

        // Filtering has to run after mOnlineQuestionIf is assigned, because removeUnselectedItem
        // reads its homeworkId to build the preference key.
        mOnlineQuestionIf = (OnlineNewEnQuestionInfo) getArguments().getSerializable("bundle_args_question_info");
        if (mOnlineQuestionIf != null) {
            removeUnselectedItem(mOnlineQuestionIf.questions);
        }
        return View.inflate(getContext(), R.layout.layout_play_en_homework_native, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // Must run before any annotated view field is touched below.
        EnUtils.injectViews(PlayEnHwBaseFragment.class, this);
        UMengUtils.reportEvent("English_dohomework_active");
        BoxLogUtils.logEventWithParams("1278", null, false);
        mTotal = mOnlineQuestionIf.questionCount;
        // Exactly one of the two bars is visible: the score bar in normal modes and the progress
        // bar in wrong-question mode.
        mScoreBar.setVisibility(isFromWrong() ? View.GONE : View.VISIBLE);
        mScoreBar.setMaxValue(mTotal);

        mSpbProgress.setVisibility(isFromWrong() ? View.VISIBLE : View.GONE);
        mSpbProgress.setProgressColor(getResources().getColor(R.color.color_main));
        mSpbProgress.setBackgroundColor(Color.WHITE);
        mSpbProgress.setIsLeft2Right(true);
        mSpbProgress.setMaxValue(mTotal);
        mSpbProgress.setProgress(mTotal);


        mTvProgress.setVisibility(isFromWrong() ? View.VISIBLE : View.GONE);

        mRestoreService = (QuestionRestoreService) getUIFragmentHelper().getService("com.cyvorio.rc.service_questionRestore");
        mBackBtn.setOnClickListener(mClickListener);

        // Draft paper is offered only for subject type 0; other subjects hide the button.
        if (mSubjectType == 0) {
            mDraftBtn.setVisibility(View.VISIBLE);
        } else {
            mDraftBtn.setVisibility(View.GONE);
        }
        mDraftBtn.setOnClickListener(mClickListener);
        mDraftClearBtn.setOnClickListener(mClickListener);
        mDraftCloseBtn.setOnClickListener(mClickListener);
        // Dedicated IO thread; each message it gets is handed to handleIoMessageImpl, which
        // subclasses may extend.
        HandlerThread handlerThread = new HandlerThread("handler_homework");
        handlerThread.start();
        mIoHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleIoMessageImpl(msg);
            }
        };


        // Dims the clear button when the draft paper reports nothing to clear.
        mDpvDraftPaper.setDraftPaperListener(new DraftPaperView.DraftPaperListener() {
            @Override
            public void onDrawStateChanged(boolean canChange) {
                mDraftClearBtn.setTextColor(canChange ? getResources().getColor(R.color.color_white_100) :
                        getResources().getColor(R.color.color_white_50));
            }
        });

        // Restore must come before setQuestionList so the answer maps and start index are filled.
        // restoreStartTime must follow it because it uses mSingleOldCostTime computed during the
        // restore. The restore itself may call onSubmit(true) when every question was already
        // answered.
        mStartIndex = restoreHomework();

        setQuestionList(mStartIndex, mOnlineQuestionIf.questions);
        restoreStartTime();
        // Background music is paused for the whole session and resumed in onDestroyViewImpl.
        getUIFragmentHelper().pauseBgAudio();
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Questions for which isCustmoziedView returns true get a subclass-built view that replaces
     * whatever was in the "none" panel. The delayed invalidate forces one more redraw 200 ms after
     * the view is added, and the fixed id lets the view be found as the common question view.
     */
    @Override
    protected void addQuestionView(IQuestionView lessonView, QuestionInfo questionInfo) {
        if (!isCustmoziedView(questionInfo)) {
            super.addQuestionView(lessonView, questionInfo);
        } else {
            // Without the panel there is nowhere to place a customized view, so the question is
            // silently not shown.
            if (mRlQuestionViewNonePanel == null) {
                return;
            }

            mRlQuestionViewNonePanel.removeAllViews();

            View questionView = buildQuestionView(lessonView, questionInfo);
            if (questionView == null) {
                return;
            }
            questionView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    questionView.invalidate();
                }
            }, 200);

            questionView.setId(R.id.common_id_question);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            mRlQuestionViewNonePanel.addView(questionView, layoutParams);
        }
    }

    /**
     * Drops adaptive questions of type 6 that the user did not select; the selection is a string
     * list stored under "selected_question" + homeworkId + user id. With no stored list, nothing
     * is removed. Example: adaptive type-6 questions A and B, a type-4 question C, and a stored
     * selection [A] leave A and C. Removal happens in a second pass so the list is not changed
     * while it is being iterated.
     */
    private void removeUnselectedItem(List<QuestionInfo> questionList) {
        List<String> selectedQuestionIdList = AppPreferences.getStringList("selected_question" + mOnlineQuestionIf.homeworkId + Utils.getCurrentUserId());
        if (selectedQuestionIdList == null || selectedQuestionIdList.isEmpty())
            return;

        List<QuestionInfo> removeQuestionList = new ArrayList<>();
        for (QuestionInfo questionInfo : questionList) {
            if (questionInfo.questionType == 6 && questionInfo.isAdapt) {
                if (!selectedQuestionIdList.contains(questionInfo.questionId)) {
                    removeQuestionList.add(questionInfo);
                }
            }
        }

        for (QuestionInfo questionInfo : removeQuestionList) {
            questionList.remove(questionInfo);
        }
    }

    /**
     * The base returns null, which makes addQuestionView leave the panel empty; subclasses that
     * return true from isCustmoziedView must override this.
     */
    protected View buildQuestionView(IQuestionView lessonView, QuestionInfo questionInfo) {

        return null;
    }


    /**
     * quitSafely still delivers messages already due, so a save queued just before leaving is
     * written before the IO thread stops.
     */
    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        if (mIoHandler != null) {
            mIoHandler.getLooper().quitSafely();
        }
        getUIFragmentHelper().resumeBgAudio();
        mTimerCountDownView.cancelCountDown();
    }

    /**
     * In wrong-question mode mOldCostTime is 0 (restoreHomework returns before loading it), so
     * costTime - mOldCostTime is this session's duration. That is subtracted from the time limit,
     * which defaults to 180 s. Example: a limit of 180 and a duration of 175000 leave 5 s, so the
     * text flashes. At 180000 the count reaches 0, the answers are auto-submitted and false is
     * returned. In other modes the display is total elapsed time, e.g. 60000 from before plus 5000
     * now shows 65 s.
     */
    @Override
    protected boolean onRefresh() {
        if (mOnlineQuestionIf == null) {
            return false;
        }

        long costTime = getDuration() + mOldCostTime;
        if (isFromWrong()) {
            if (mOnlineQuestionIf.matchTime <= 0) {
                mOnlineQuestionIf.matchTime = 180;
            }

            int currentTime = mOnlineQuestionIf.matchTime - (int) ((costTime - mOldCostTime) / 1000);
            mTvCost.setText(DateUtil.formatMinutesSeconds(currentTime));


            if (currentTime <= 10) {
                // Alternates between two colours every 500 ms, since costTime / 500 flips parity
                // twice a second.
                mTvCost.setTextColor(costTime / 500 % 2 == 1 ? 0xffffa200 : 0xfff9f7ea);
            }

            if (currentTime <= 0) {
                onSubmit(true);
                return false;
            }

        } else {
            long time = costTime / 1000;
            mTvCost.setText(DateUtil.formatMinutesSeconds((int) time));
        }

        return true;
    }


    /**
     * The teacher app only leaves without submitting. Otherwise open dialogs are closed and the
     * custom question panel is cleared before the submit request starts, so neither can act during
     * submission.
     */
    @Override
    protected void onSubmit(boolean autoSubmit) {
        super.onSubmit(autoSubmit);
        if (EnUtils.isTeacherApp()) {
            doExit();
            return;
        }
        UMengUtils.reportEvent("English_richang_tijiao_click");
        BoxLogUtils.logEventWithParams("1193", buildParams(), false);
        getUIFragmentHelper().pauseBgAudio();

        if (mExitDialog != null) {
            mExitDialog.dismiss();
        }

        if (mTimeoutDialog != null) {
            mTimeoutDialog.dismiss();
        }
        if (mRlQuestionViewNonePanel != null) {
            mRlQuestionViewNonePanel.removeAllViews();
        }
        // The autoSubmit flag is passed on; onProcess reads it back from params[0].
        loadDefaultData(2, autoSubmit);
    }

    /**
     * The base returns null, so the submit log event carries no extra parameters unless a subclass
     * supplies them.
     */
    protected HashMap<String, String> buildParams() {
        return null;
    }

    /**
     * Returns false without calling super when the index has no question or a selection list
     * exists for this homework. Otherwise it shows at most one first-time guide: the match guide
     * for question types 11 and 26, or else the math-reading guide. Each guide is marked in
     * preferences before it is shown, so it appears once per install.
     */
    @Override
    protected boolean onQuestionIndexChange(int index) {

        QuestionInfo questionInfo = getQuestionIf(index);
        if (questionInfo == null) {
            return false;
        }
        List<String> selectedQuestionIdList = AppPreferences.getStringList("selected_question" + mOnlineQuestionIf.homeworkId + Utils.getCurrentUserId());
        if (selectedQuestionIdList != null && !selectedQuestionIdList.isEmpty()) {
            return false;
        }

        if (AppPreferences.getInt(TYPE_MATCH_GUIDE, -1) < 0 &&
                (questionInfo.questionType == 11 || questionInfo.questionType == 26)) {
            AppPreferences.setValue(TYPE_MATCH_GUIDE, 1);

            FullWindowGuideFragment guideFragment = newFragment(getActivity(), FullWindowGuideFragment.class);
            guideFragment.setImages(new int[]{R.drawable.guide_match_1,
                    R.drawable.guide_match_2,
                    R.drawable.guide_match_3,
                    R.drawable.guide_match_4,
                    R.drawable.guide_match_5});
            showFragment(guideFragment);
        } else if (AppPreferences.getInt(TYPE_MATH_READING_GUIDE, -1) < 0 && questionInfo.mathReadingType == QuestionInfo.mathReadingCode) {
            AppPreferences.setValue(TYPE_MATH_READING_GUIDE, 1);
            FullWindowGuideFragment guideFragment = newFragment(getActivity(), FullWindowGuideFragment.class);
            guideFragment.setImages(new int[]{R.drawable.guide_math_reading});
            showFragment(guideFragment);
        }
        return super.onQuestionIndexChange(index);
    }

    protected boolean isCustmoziedView(QuestionInfo infoIf) {
        return false;
    }

    /**
     * The base class handles the result first; this override always returns false, whatever super
     * returned.
     */
    @Override
    protected boolean onGetQuestionResult(int index, String result, boolean isRight, long costTime, int answerStage) {
        super.onGetQuestionResult(index, result, isRight, costTime, answerStage);
        updateScoreAndSave(index, isRight, costTime);
        return false;
    }

    /**
     * Wrong-question mode plays the hint and shrinks the progress bar on a wrong answer. Other
     * modes mark the score-bar slot first. In wrong-question mode the save call returns at once,
     * because there is no restore info.
     */
    protected void updateScoreAndSave(int index, boolean isRight, long costTime) {
        QuestionInfo questionIf = getQuestionIf(index);
        if (isFromWrong()) {
            playAnswerHint(isRight, questionIf);
            if (!isRight) {
                mSpbProgress.animateProgress(getResources().getColor(R.color.color_main_50), 500, 1);
            }
        } else {
            updateSingelScoreBar(index, isRight);
            playAnswerHint(isRight, questionIf);
        }

        if (questionIf != null) {
            saveRestoreAnswer(questionIf, costTime, isRight);
        }
    }

    /**
     * Marks the slot at index and plays a coin sound for right or a drop sound for wrong.
     */
    protected void updateSingelScoreBar(int index, boolean isRight) {
        mScoreBar.setResult(index, isRight);
        getUIFragmentHelper().setBgAudio("music/" + (isRight ? "coins_collect_01.mp3"
                : "golden_haus_drop_02.mp3"), false);
    }

    /**
     * A throwaway non-adaptive QuestionInfo makes getScore return 1, so "+1" is shown for
     * sub-question feedback unless it is a holiday session.
     */
    @Override
    protected void onSubQuestionChanged(boolean isRight) {
        QuestionInfo questionInfo = new QuestionInfo();
        questionInfo.isAdapt = false;
        playAnswerHint(isRight, questionInfo);
    }

    @Override
    public BaseObject onProcess(int type, int what, Object... params) {
        if (type == 0) {
            boolean autoSubmit = params != null && params.length > 0 && params[0] != null ? (boolean) params[0] : false;
            String param = mCurrentParam = buildSubmitData(autoSubmit);
            LogUtil.d("SummerRC", "data： " + param);
            // buildSubmitData returns "" on any exception, so a failed build yields null here and
            // nothing is posted.
            if (TextUtils.isEmpty(param)) {
                return null;
            }

            if (isFromRevise()) {

                if (isSummerHoliday && "46".equals(mQuestionType)) {
                    mCurrentUrl = EnOnlineServices.getEnglishHolidayCommitRedoAnswerUrl();
                    return new DataAcquirer<EnThroughResultInfo>().post(mCurrentUrl, param, new EnThroughResultInfo());
                } else {
                    String url = EnOnlineServices.getPutHomeworkRedoAnswerBatchUrl();
                    return new DataAcquirer<EnThroughResultInfo>().post(url, param, new EnThroughResultInfo());
                }
            } else if (isFromWrong()) {
                mCurrentUrl = EnOnlineServices.getCleanupCommitUrl();
                return new DataAcquirer<>().post(mCurrentUrl, param, new EnThroughResultInfo());
            } else if (mOnlineQuestionIf.isMatch) {
                mCurrentUrl = EnOnlineServices.getPutMatchAnswerBatchUrl();
                return new DataAcquirer<ThroughResultInfo>().post(mCurrentUrl, param, new ThroughResultInfo());
            } else {
                if (isSummerHoliday) {
                    if ("46".equals(mQuestionType)) {
                        mCurrentUrl = EnOnlineServices.getEnglishHolidayCommitAnswerUrl();
                        return new DataAcquirer<EnThroughResultInfo>().post(mCurrentUrl, param, new EnThroughResultInfo());
                    } else {
                        mCurrentUrl = EnOnlineServices.getHolidayCommitAnswerUrl();
                        return new DataAcquirer<SummerHolidayResultInfo>().post(mCurrentUrl, param, new SummerHolidayResultInfo());
                    }
                } else {
                    mCurrentUrl = EnOnlineServices.getPutHomeworkAnswerBatchUrl();
                    return new DataAcquirer<EnThroughResultInfo>().post(mCurrentUrl, param, new EnThroughResultInfo());
                }

            }
        }
        return super.onProcess(type, what, params);
    }

    @Override
    public void onGet(int type, int what, BaseObject result, Object... params) {
        super.onGet(type, what, result, params);
        if (type == 0) {
            // After a successful submit, the stored progress is cleared on the IO
            // thread so the next entry starts fresh.
            clearRestoreInfo();
            if (isSummerHoliday) {
                if (isFromRevise()) {
                    getUIFragmentHelper().notifyFriendsAction(EnActionUtils.homeworkChangeAction, null);
                }
                if (result instanceof SummerHolidayResultInfo) {
                    setWelfarePreferences((SummerHolidayResultInfo) result);
                } else if (result instanceof EnThroughResultInfo) {
                    setWelfarePreferences((EnThroughResultInfo) result);
                }
                notifySubmitted(result);

            } else {
                ThroughResultInfo resultInfo = (ThroughResultInfo) result;
                AppPreferences.setValue("bundle.key.new.card", resultInfo.card);
                setWelfarePreferences(resultInfo);
                notifySubmitted(result);
                if (!isFromExam()) {
                    AppPreferences.setValue("hw_gold_coins", resultInfo.homeworkCoin);
                }
                ((IntegralService) getUIFragmentHelper().getService("com.cyvorio.wb_integral")).getObserver()
                        .notifyIntegralChanged(resultInfo.userIntegral, 0, resultInfo.gradeId, resultInfo.gradeName, resultInfo.levelUpgrade);

                if (isFromWrong()) {
                    getUIFragmentHelper().refreshPower();
                    getUIFragmentHelper().notifyFriendsAction(EnActionUtils.wrongCountChangeAction, null);
                } else {
                    EnActionUtils.notifyIntegralChanged(this, mHomeworkId, "done", resultInfo.rightRate, resultInfo.addIntegral);
                }
            }
        }
    }

    /** Clears the stored progress on the IO thread. */
    private void clearRestoreInfo() {
        mIoHandler.post(new Runnable() {
            @Override
            public void run() {
                // The service can be null if the lookup failed. The key
                // ("submitExam"/"submitHomework" plus homeworkId + user id) matches the one
                // restoreHomework loads with.
                if (mRestoreService != null) {
                    mRestoreService.clearRestoreInfo(isFromExam() ? "submitExam" : "submitHomework",
                            mHomeworkId + Utils.getCurrentUserId());
                }
            }
        });
    }

    @Override
    public void onFail(int type, int what, BaseObject result, Object... params) {

        doFailLog();
        if (result != null && TextUtils.equals("99999", result.getRawResult())) {
            notifySubmitted(result);
            return;
        }

        super.onFail(type, what, result, params);
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        showContent();

        if (result != null) {
            String errorCode = result.getRawResult();
            if ("20013".equals(errorCode)
                    || "20025".equals(errorCode)
                    || "20094".equals(errorCode) || "20098".equals(errorCode)
                    || "20000".equals(errorCode) || "20096".equals(errorCode)
                    ) {
                if ("20096".equals(errorCode)) {
                    getUIFragmentHelper().notifyFriendsAction(EnActionUtils.homeworkChangeAction, null);
                }
                String errorMsg = ErrorManager.getInstance().getErrorHint(errorCode, result.getErrorDescription());
                ToastUtils.showShortToast(getActivity(), errorMsg);

                clearRestoreInfo();
                doExit();
                return;
            }
        }
        showTimeoutDialog();
    }

    @Override
    protected boolean isFromRevise() {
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
        if (getArguments() == null) {
            return false;
        }
        return "params_from_holiday".equals(getArguments().getString("bundle_args_from"));
    }


    /**
     * Appends one answer, looked up by question id in mAnswerMap, with its time and correctness to
     * the restore info. It then replaces any pending save with a single new one, so the write
     * happens on the IO thread. It does nothing without restore info, i.e. in wrong-question mode
     * or the teacher app.
     */
    protected void saveRestoreAnswer(QuestionInfo questionInfo, long costTime, boolean isRight) {
        if (mRestoreHomeworkIf == null || mAnswerMap == null) {
            return;
        }

        String answer = mAnswerMap.get(questionInfo.questionId);
        RestoreAnswerInfo answerIf = new RestoreAnswerInfo();
        answerIf.questionId = questionInfo.questionId;
        answerIf.redoAnswerId = questionInfo.redoAnswerId;
        answerIf.answer = answer;
        answerIf.cost = costTime;
        answerIf.isRight = isRight;
        mRestoreHomeworkIf.addAnswer(answerIf);
        // The stored cost is this session's duration plus earlier sessions (mOldCostTime).
        mRestoreHomeworkIf.costTime = (int) getDuration() + (int) mOldCostTime;
        mIoHandler.removeMessages(MSG_SAVE_ANSWER);
        mIoHandler.obtainMessage(MSG_SAVE_ANSWER).sendToTarget();

    }

    @Override
    protected void showQuestion(int index) {
        super.showQuestion(index);
        if (index >= mQuestionIfList.size()) {
            return;
        }
    }


    /**
     * Runs on the IO thread and writes the whole restore info on each save message.
     */
    protected void handleIoMessageImpl(Message msg) {
        switch (msg.what) {
            case MSG_SAVE_ANSWER:
                if (mRestoreHomeworkIf != null) {
                    mRestoreHomeworkIf.save();
                }
                break;
        }
    }

    /**
     * For each question, an answer missing from mAnswerMap falls back to the restored copy. Normal
     * questions are sent when they have both answer and time, or when they are type 21, whose time
     * defaults to 0. Audio questions are sent per sub-item. The restored fallback for these is
     * found by a group key of section ids and sub-group name, and the sub-answer at the same index
     * j is used. The envelope keys depend on mode; "homeworkId" and "version" are always added.
     * Any throwable gives "".
     */
    protected String buildSubmitData(boolean autoSubmit) {
        try {
            JSONObject result = EnOnlineServices.buildCommonJsonParams();
            JSONArray optionList = new JSONArray();
            if (mOnlineQuestionIf != null && mOnlineQuestionIf.questions != null) {
                for (int i = 0; i < mOnlineQuestionIf.questions.size(); ++i) {
                    QuestionInfo questionIf = mOnlineQuestionIf.questions.get(i);

                    if (!isAudioQuestion(questionIf)) {
                        String questionId = questionIf.questionId;
                        Long costTime = mCostTsMap.get(questionId);
                        String answer = mAnswerMap.get(questionId);
                        if (TextUtils.isEmpty(answer) && mRestoreHomeworkIf != null) {
                            RestoreAnswerInfo restoreAnswerInfo = mRestoreHomeworkIf.findAnswer(questionId);
                            if (restoreAnswerInfo != null) {
                                answer = restoreAnswerInfo.answer;
                                costTime = restoreAnswerInfo.cost;
                            }
                        }

                        if (isWithoutAnswer(questionIf) || (answer != null && costTime != null)) {
                            // This branch covers only non-audio questions, so the last argument is
                            // always false here.
                            optionList.put(buildSubmitData(questionIf, questionId, answer, costTime == null ? 0L : costTime, isAudioQuestion(questionIf)));
                        }
                    } else {
                        // Non-EnQuestionInfo questions keep an empty group key, so their restored
                        // lookup uses "".
                        String groupKey = "";
                        if (questionIf instanceof EnQuestionInfo) {
                            EnQuestionInfo enQuestionInfo = (EnQuestionInfo) questionIf;
                            groupKey += enQuestionInfo.thirdSectionId;
                            groupKey += enQuestionInfo.fourthSectionId;
                            groupKey += enQuestionInfo.subGroupName;
                        }

                        for (int j = 0; j < questionIf.subItems.size(); j++) {
                            QuestionInfo subQuestionInfo = questionIf.subItems.get(j);
                            String questionId = subQuestionInfo.questionId;
                            Long costTime = mCostTsMap.get(questionId);
                            String answer = mAnswerMap.get(questionId);
                            if (TextUtils.isEmpty(answer) && mRestoreHomeworkIf != null) {
                                RestoreAnswerInfo restoreAnswerInfo = mRestoreHomeworkIf.findAnswer(groupKey);
                                if (restoreAnswerInfo != null) {
                                    answer = restoreAnswerInfo.subAnswers.get(j).answer;
                                    costTime = restoreAnswerInfo.subAnswers.get(j).cost;
                                }
                            }
                            // Unlike normal questions, sub-items are sent only when both answer
                            // and time exist; there is no type-21 exemption.
                            if (answer != null && costTime != null) {
                                optionList.put(buildSubmitData(subQuestionInfo, questionId, answer, costTime, isAudioQuestion(subQuestionInfo)));
                            }
                        }
                    }
                }
            }
            // Exam mode sends "examId", "isAutoSubmit" as 1/0 and "list". Wrong-question mode
            // takes the homework id from the question info, not from the arguments.
            if (isFromRevise()) {
                result.put("transaction", "submitForRevise");
                result.put("homeworkID", mHomeworkId);
                result.put("answerList", optionList);
            } else if (isFromExam()) {
                result.put("examId", mHomeworkId);
                result.put("isAutoSubmit", autoSubmit ? 1 : 0);
                result.put("list", optionList);
            } else if (isFromWrong()) {
                result.put("transaction", "submitCtbHomework");
                result.put("homeworkID", mOnlineQuestionIf.homeworkId);
                result.put("answerList", optionList);
            } else if (isSummerHoliday) {
                result.put("challengeType", challengeType);
                result.put("courseSectionId", courseSectionId);
                result.put("levelNum", levelNum);
                result.put("unLockDay", unLockDay);
                result.put("answerList", optionList);
            } else {
                result.put("homeworkID", mHomeworkId);
                result.put("answerList", optionList);
            }
            result.put("homeworkId", mOnlineQuestionIf.homeworkId);
            result.put("version", VersionUtils.getVersionName(BaseApp.getAppContext()));
            return result.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Question types 4, 6, 18, 19 and 20 have JSON answers (audio URL, scores and notes) and are
     * grouped into sub-items when submitted.
     */
    protected boolean isAudioQuestion(QuestionInfo questionIf) {
        return questionIf.questionType == 4
                || questionIf.questionType == 6
                || questionIf.questionType == 18
                || questionIf.questionType == 19
                || questionIf.questionType == 20
                ;
    }

    /**
     * Type 21 is submitted even with no answer.
     */
    protected boolean isWithoutAnswer(QuestionInfo questionIf) {
        return questionIf.questionType == 21;
    }

    /**
     * Builds one answer entry; the id is written under both "questionId" and "questionID". Audio
     * answers are parsed as JSON. The audio URL becomes "answer", and the audio score replaces a
     * question score of 0. colorNote is sent raw for subject 2, and otherwise prefixed with the
     * MD5 of the question text stripped of line breaks. Other answers are sent as plain text with
     * type 0. On a JSONException the partly filled object is still returned.
     */
    protected JSONObject buildSubmitData(QuestionInfo questionInfo, String questionId, String answer, long costTime, boolean isAudioQuestion) {
        JSONObject submitObject = new JSONObject();
        try {
            submitObject.put("questionId", questionId);
            submitObject.put("questionID", questionId);

            submitObject.put("isAdapt", questionInfo.isAdapt ? 1 : 0);
            submitObject.put("redoAnswerID", questionInfo.redoAnswerId == null ? "" : questionInfo.redoAnswerId);
            submitObject.put("spendTime", costTime);
            submitObject.put("type", 1);
            submitObject.put("answer", "");
            submitObject.put("score", questionInfo.score);
            if (isAudioQuestion) {
                submitObject.put("analysis", "");
                JSONObject answerObject = new JSONObject(answer);
                submitObject.put("answer", answerObject.optString("audioUrl"));
                String colorNote = answerObject.optString("colorNote");
                if (questionInfo.subject == 2) {
                    submitObject.put("colorNote", colorNote);
                } else {
                    String originQuestion = questionInfo.shortQuestion;
                    originQuestion = QuestionInfo.stripLineBreaks(originQuestion);
                    submitObject.put("colorNote", MD5Util.md5(originQuestion) + colorNote);
                }
                submitObject.put("appraise", answerObject.optString("appraise"));
                submitObject.put("answerStage", answerObject.optInt("answerStage"));

                if (questionInfo.score == 0) {
                    submitObject.put("score", answerObject.optInt("audioScore"));
                } else {
                    submitObject.put("score", questionInfo.score);
                }
                submitObject.put("stepQuestionList", answerObject.optJSONArray("stepQuestionList"));
                submitObject.put("type", 1);
                // spellScore is copied only when present, and as a string form of the array rather
                // than the array itself.
                if (answerObject.has("spellScore")) {
                    submitObject.put("spellScore", answerObject.optJSONArray("spellScore").toString());
                }
            } else {
                submitObject.put("answer", TextUtils.isEmpty(answer) ? "" : answer);
                submitObject.put("type", 0);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return submitObject;
    }

    /**
     * Any visible retry dialog is replaced. The first button resubmits through loadDefaultData(2)
     * without the autoSubmit flag; the other exits. The root touch listener consumes touches on
     * the dialog body, and outside taps cancel only outside exam mode.
     */
    public void showTimeoutDialog() {
        if (mTimeoutDialog != null && mTimeoutDialog.isShown()) {
            mTimeoutDialog.dismiss();
        }

        mTimeoutDialog = EnDialogUtils.showCommonDialog(getActivity(), "", "重新提交", "退出", "答题结果提交失败，请重试！", new CommonDialogUtils.OnDialogButtonClickListener() {
            @Override
            public void onButtonClick(FrameDialog dialog, int which) {

                if (which == 0) {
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
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
        mTimeoutDialog.setCanceledOnTouchOutside(!isFromExam());
        mTimeoutDialog.show(this);
    }

    /**
     * Back goes through finish, which asks for confirmation for students. The draft buttons switch
     * the paper, clear and close views together, so exactly one of the draft button or the open
     * draft set is visible.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            final int viewId = arg0.getId();
            if (viewId == R.id.ib_play_homework_back) {
                finish();
            } else if (viewId == R.id.tv_play_homework_draft) {

                mDraftBtn.setVisibility(View.GONE);
                mDpvDraftPaper.setVisibility(View.VISIBLE);
                mDraftClearBtn.setVisibility(View.VISIBLE);
                mDraftCloseBtn.setVisibility(View.VISIBLE);
            } else if (viewId == R.id.tv_play_homework_draft_clear) {
                mDpvDraftPaper.clear();
            } else if (viewId == R.id.iv_play_homework_draft_close) {
                mDraftBtn.setVisibility(View.VISIBLE);
                mDpvDraftPaper.setVisibility(View.GONE);
                mDraftClearBtn.setVisibility(View.GONE);
                mDraftCloseBtn.setVisibility(View.GONE);
            }
        }
    };

    /**
     * The dialog is rebuilt on every show, so its text reflects the current isDataFormat flag.
     */
    private void showExitDialog() {
        if (mExitDialog != null && mExitDialog.isShown()) {
            mExitDialog.dismiss();
        }

        initExitDialog();
        mExitDialog.show(this);
    }

    /**
     * Confirming (button 0) writes the total time into the restore info, queues a save, notifies
     * linked screens and exits. The save is queued before doExit, so the IO thread writes it
     * before quitSafely stops the looper.
     */
    protected void initExitDialog() {
        String title = "";
        String msg = "确定要放弃本次答题吗?\n下次进入可以继续作答";
        if (mOnlineQuestionIf.isDataFormat) {
            title = "退出考试吗？";
            msg = "别担心，答题进度将会保存";
        }

        mExitDialog = EnDialogUtils.createEnExitDialog(getActivity(), title, msg, "确定", "取消", new CommonDialogUtils.OnDialogButtonClickListener() {
            @Override
            public void onButtonClick(FrameDialog dialog, int which) {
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

    /**
     * Only sets the total time on the restore info; the caller must queue MSG_SAVE_ANSWER for it
     * to be written.
     */
    protected void saveDuration() {
        if (mRestoreHomeworkIf != null)
            mRestoreHomeworkIf.costTime = (int) getDuration() + (int) mOldCostTime;
    }

    @Override
    public void finish() {
        if (!EnUtils.isTeacherApp()) {
            showExitDialog();
        } else {
            doExit();
        }
    }

    /**
     * Moves the answer start time back by the time already spent on the resumed question, so its
     * measured time includes earlier sessions. Example: 90000 in total, with saved answers costing
     * 30000 and 40000, leaves 20000 to shift.
     */
    protected void restoreStartTime() {
        mAnswerStartTs -= mSingleOldCostTime;
    }

    /**
     * Wrong-question mode and the teacher app skip restoring, so mRestoreHomeworkIf stays null and
     * nothing is saved. Otherwise stored progress is loaded, or a fresh record is created whose
     * homeworkIdWithToken equals the lookup key. Its question list is replaced by the current
     * filtered list before the start index is computed.
     */
    protected int restoreHomework() {
        if (isFromWrong()) {
            return 0;
        }

        if (EnUtils.isTeacherApp()) {
            return 0;
        }
        mRestoreHomeworkIf = mRestoreService.getRestoreInfo(isFromExam() ? "submitExam"
                : "submitHomework", mHomeworkId + Utils.getCurrentUserId());

        if (mRestoreHomeworkIf == null) {
            mRestoreHomeworkIf = mRestoreService.createRestoreInfo(
                    isFromExam() ? "submitExam"
                            : "submitHomework", mOnlineQuestionIf, true);
            mRestoreHomeworkIf.homeworkIdWithToken = mRestoreHomeworkIf.homeworkId + Utils.getCurrentUserId();
        }

        mOldCostTime = mRestoreHomeworkIf.costTime;
        mRestoreHomeworkIf.questionList = mOnlineQuestionIf.questions;
        return calculateRestoreIndex();
    }

    /**
     * Replays each saved answer into the answer and time maps and the score bar; in exam mode
     * every slot is shown as right. The start index is the number of saved answers, e.g. 3 of 5
     * saved resumes at index 3. When every question already has an answer, it submits at once. The
     * sum of saved costs gives mSingleOldCostTime.
     */
    protected int calculateRestoreIndex() {
        if (isFromWrong()) {
            return 0;
        }
        int startIndex = 0;
        List<RestoreAnswerInfo> list = mRestoreHomeworkIf.answerList;
        if (list != null) {
            long answerTss = 0;
            String answer;
            long cost;
            for (int i = 0; i < list.size(); i++) {
                RestoreAnswerInfo restoreAnswerInfo = list.get(i);
                answer = restoreAnswerInfo.answer;
                cost = restoreAnswerInfo.cost;
                mAnswerMap.put(restoreAnswerInfo.questionId, answer);
                mCostTsMap.put(restoreAnswerInfo.questionId, cost);

                startIndex++;
                mScoreBar.setResult(startIndex - 1, isFromExam() ? true : restoreAnswerInfo.isRight);
                answerTss += cost;
            }
            mSingleOldCostTime = mOldCostTime - answerTss;

            startIndex = list.size();
            if (list.size() > 0 && startIndex == mRestoreHomeworkIf.questionList.size()) {
                onSubmit(true);
            }

        }
        return startIndex;
    }

    /**
     * Redraws the score bar from saved answers against a new total; it requires non-null restore
     * info.
     */
    protected void updateScoreBar(int total) {
        List<RestoreAnswerInfo> list = mRestoreHomeworkIf.answerList;
        if (list != null) {
            mScoreBar.setMaxValue(total);
            for (int i = 0; i < list.size(); i++) {
                RestoreAnswerInfo restoreAnswerInfo = list.get(i);
                mScoreBar.setResult(i, restoreAnswerInfo.isRight);
            }
        }
    }

    /**
     * Adaptive questions earn 0, all others 1; playAnswerHint uses this to show "+N".
     */
    public int getScore(QuestionInfo questionInfo) {
        if (questionInfo.isAdapt) {
            return 0;
        }

        return 1;
    }

    private void setWelfarePreferences(ThroughResultInfo result) {
    }

    private void setWelfarePreferences(SummerHolidayResultInfo result) {
    }

    /**
     * The "+N" text appears only for a positive score outside holiday sessions. The popup shows
     * the right or wrong icon, grows from scale 0 to 1 over 200 ms, and is hidden 400 ms after the
     * animation ends or is cancelled.
     */
    protected void playAnswerHint(boolean isRight, QuestionInfo questionInfo) {
        int score = getScore(questionInfo);
        if (score > 0 && !isSummerHoliday && !isHolidayHomework()) {
            mTvIntegral.setVisibility(View.VISIBLE);
            mTvIntegral.setText("+" + score);
            mTvIntegralText.setVisibility(View.VISIBLE);
        } else {
            mTvIntegral.setVisibility(View.GONE);
            mTvIntegralText.setVisibility(View.GONE);
        }

        mIvRight.setVisibility(isRight ? View.VISIBLE : View.GONE);
        mIvWrong.setVisibility(isRight ? View.GONE : View.VISIBLE);

        ViewHelper.setScaleX(mRlResultPanel, 0f);
        ViewHelper.setScaleY(mRlResultPanel, 0f);
        ViewPropertyAnimator.animate(mRlResultPanel).setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(200)
                .scaleX(1f)
                .scaleY(1f)
                .setListener(new Animator.AnimatorListener() {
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

    /**
     * For audio questions the level text comes from "audioScore" in the current view's answer
     * JSON. It falls back to the question's own score when there is no view, no answer, or the
     * JSON does not parse. Other questions hide both labels with INVISIBLE, so the layout keeps
     * their space.
     */
    protected void updateLevel(QuestionInfo questionInfo) {
        if (isAudioQuestion(questionInfo)) {
            if (mCurrentQuestionView != null) {
                String answer = mCurrentQuestionView.getAnswer();
                if (!TextUtils.isEmpty(answer)) {
                    try {
                        JSONObject jsonObject = new JSONObject(answer);
                        int score = jsonObject.optInt("audioScore");
                        mTvLevel.setText(ScoreUtils.getScoreLevelText(score));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mTvLevel.setText(ScoreUtils.getScoreLevelText(questionInfo.score));
                    }
                } else {
                    mTvLevel.setText(ScoreUtils.getScoreLevelText(questionInfo.score));
                }
            } else {
                mTvLevel.setText(ScoreUtils.getScoreLevelText(questionInfo.score));
            }
            mTvLevel.setVisibility(View.VISIBLE);
            mTvWrongLevel.setVisibility(View.VISIBLE);
        } else {
            mTvLevel.setVisibility(View.INVISIBLE);
            mTvWrongLevel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onFriendsDataChange(Intent intentData) {
        super.onFriendsDataChange(intentData);
        String action = intentData.getStringExtra(ActionUtils.friendAction);
        if (EnActionUtils.showExitDialogAction.equals(action)) {
            showExitDialog();
        }
    }

    @Override
    public String[] getFriendIds(Bundle bundle) {
        // Class names of the screens returned as this fragment's friends for action notifications.
        return new String[]{"com.cyvorio.rc.modules.main.MainHomeworkFragment",
                "com.cyvorio.rc.modules.homework.HWGatherDetailFragment",
                "com.cyvorio.rc.modules.homework.HWHolidayGatherNewFragment",
                "com.cyvorio.rc.modules.homework.HWRankFragment",
                "com.cyvorio.rc.modules.homework.overview.HomeworkNewOverviewFragment",
                "com.cyvorio.rc.modules.homework.overview.HomeworkDetailFragment",
                "com.cyvorio.rc.modules.parentreward.RewardFragment",
        };
    }


    /**
     * Voice questions stop their playing sub-views when the fragment pauses.
     */
    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        if (mCurrentQuestionView != null && mCurrentQuestionView instanceof EnglishVoiceQuestionView) {
            ((EnglishVoiceQuestionView) mCurrentQuestionView).stopAllSubViews();
        }
    }

    /**
     * Keyboard type 8 is replaced by 15 and the bottom shadow hidden; isMultiLetter then reports
     * true for 15.
     */
    @Override
    protected int getKeyBoardType(QuestionInfo questionInfo, int questionType) {
        int questionTyp = super.getKeyBoardType(questionInfo, questionType);
        if (questionTyp == 8) {
            questionTyp = 15;
            mLayoutBottomShadow.setVisibility(View.GONE);
        }
        return questionTyp;
    }

    @Override
    protected boolean isMultiLetter() {
        return super.isMultiLetter() || mCurrentKeyBoardType == 15;
    }

    @Override
    protected void updateNextBtn(QuestionInfo questionInfo, boolean isVisible) {
        super.updateNextBtn(questionInfo, isVisible);
    }

    /**
     * Records the last submit body and URL, with subject "2" and the user id, under event "8120".
     */
    private void doFailLog() {
        HashMap<String, String> map = new HashMap<>();
        map.put("postData", mCurrentParam);
        map.put("subject", "2");
        map.put("userId", BaseApp.getUserInfo().userId);
        map.put("url", mCurrentUrl);
        BoxLogUtils.logEventWithParams("8120", map, false);
    }

    protected boolean isShownHolidayHint;

    /**
     * Turns the draft button into a help button for type-36 questions and replaces its draft click
     * listener. The timer pauses while the help page is open and resumes when it closes.
     */
    protected void showVoiceHelp() {
        if (!canShowVoiceHelp()) {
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
                bundle.putBoolean("mFromPlayHelp", true);
                bundle.putString("title", "帮助");
                getUIFragmentHelper().openWebFragmentOfClass(bundle, null, null, VoiceHelpWebFragment.class, new EnUIFragmentHelper.SceneCloseListener() {
                    @Override
                    public void onSceneClosed(BaseObject bundle) {
                        resumeTimer();
                    }
                });
            }
        });
    }

    /**
     * A substring test, so any question type string containing "36" (e.g. "136") enables help.
     */
    public boolean canShowVoiceHelp() {
        return mQuestionType.contains("36");
    }


}
