/*
 * Runs a sequence of native interactive questions. It builds a view for each question by type,
 * swaps the on-screen keyboard as the user moves between blanks, records each answer with its
 * timing, and advances until the last question triggers submission. setQuestionList starts the
 * flow and needs onViewCreatedImpl to have run first, because that is where the main-thread
 * handler and panels are bound. showQuestion gets a view from getQuestionView and mounts it
 * through addQuestionView; the view then calls back through mIndexChangeListener and
 * mNextClickListener. nextClick collects the answer, plays feedback audio and passes the result to
 * onGetQuestionResult before nextClickImpl moves on. Answer times exclude pauses tracked by
 * pauseTimer and resumeTimer.
 */
package com.cyvorio.enmodule.playnative.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.enmodule.EnBaseUIFragment;
import com.cyvorio.enmodule.R;
import com.cyvorio.enmodule.playnative.base.question.ListenTextQuestionView;
import com.cyvorio.enmodule.playnative.homework.dictation.EnDictationPaperQuestionView;
import com.cyvorio.enmodule.playnative.homework.phonics.EnPhonicsExerciseReadQuestionView;
import com.cyvorio.enmodule.playnative.homework.phonics.EnPhonicsSkillQuestionView;
import com.cyvorio.enmodule.playnative.homework.phonics.EnPhonicsSortQuestionView;
import com.cyvorio.enmodule.playnative.homework.phonics.EnPhonicsWorldGameQuestionView;
import com.cyvorio.enmodule.playnative.utils.QuestionImageTask;
import com.cyvorio.enmodule.utils.EnUtils;
import com.cyvorio.rc.commons.bean.OnlineQuestionInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;
import com.cyvorio.rc.commons.player.keyboard.ArrangeKeyboardView;
import com.cyvorio.rc.commons.player.keyboard.HwrKeyBoard;
import com.cyvorio.rc.commons.player.keyboard.IKeyBoardView;
import com.cyvorio.rc.commons.player.keyboard.KeyBoardFactory;
import com.cyvorio.rc.commons.player.keyboard.VoiceKeyBoard;
import com.cyvorio.rc.commons.player.question.ArrangeQuestionView;
import com.cyvorio.rc.commons.player.question.BaseChPoetryView;
import com.cyvorio.rc.commons.player.question.BaseVoiceView;
import com.cyvorio.rc.commons.player.question.BasicQuestionView;
import com.cyvorio.rc.commons.player.question.ChoiceQuestionView;
import com.cyvorio.rc.commons.player.question.EnglishVoiceQuestionView;
import com.cyvorio.rc.commons.player.question.IQuestionView;
import com.cyvorio.rc.commons.player.question.IdiomQuestionView;
import com.cyvorio.rc.commons.player.question.ListenQuestionView;
import com.cyvorio.rc.commons.player.question.MatchQuestionView;
import com.cyvorio.rc.commons.player.question.PoemQuestionView;
import com.cyvorio.rc.commons.player.question.ReadQuestionView;
import com.cyvorio.rc.commons.player.question.ReadingArticleBrowseView;
import com.cyvorio.rc.commons.player.question.SelectWordsQuestionView;
import com.cyvorio.rc.commons.player.question.SelectedReadingView;
import com.cyvorio.rc.commons.player.question.SentenceQuestionView;
import com.cyvorio.rc.commons.player.question.SolveQuestionView;
import com.cyvorio.rc.commons.player.question.SortQuestionView;
import com.cyvorio.rc.commons.player.question.VoiceQuestionView;
import com.cyvorio.rc.commons.services.ChivoxService;
import com.cyvorio.rc.commons.services.engrole.EnAudioDownloadHelper;
import com.cyvorio.rc.commons.services.selectedreading.ITitleVisibleListener;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.FileUtils;
import com.cyvorio.rc.commons.xutils.QuestionUtils;
import com.cyvorio.rc.commons.xutils.Utils;
import com.cyvorio.rc.commons.xutils.en.oral.OralEvalServiceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * description: 支持原生互动的基类
 * <p>
 * 支持内嵌题型处理
 */
@Scene("PlayNativeFragment")
public class PlayNativeFragment extends EnBaseUIFragment {
    protected String mHomeworkId;

    //音频服务
    protected PlayerBusService mPlayerBusService;
    //排版
    protected CoreTextBlockBuilder.ParagraphStyle mParagraphStyle;
    //题目列表
    protected List<QuestionInfo> mQuestionIfList;
    //当前index
    protected int mCurrentIndex = 0;
    /**
     * Sub-position inside the current question, as last reported by the question view's
     * index-change callback.
     */
    protected int mCurrentSubIndex = 0;
    //当前答题View
    protected IQuestionView mCurrentQuestionView;
    /**
     * Type of the keyboard currently mounted; each blank's required type is compared with it so an
     * unchanged keyboard can be reused. Reset to 7 when a blank index of -1 clears the panel and
     * when a question of type 12 or 72 is shown.
     */
    protected int mCurrentKeyBoardType = 7;
    //当前键盘
    protected IKeyBoardView mCurrentKeyBoardView;
    /**
     * Container for the active question's content view; addQuestionView clears it before each
     * mount, and the click handler inspects its first child.
     */
    protected RelativeLayout mRlQuestionViewNonePanel;
    /**
     * Holds external keyboards only; inner keyboards are added to the question view instead.
     */
    protected RelativeLayout mRlKeyBoardViewPanel;
    protected TextView mTvNextBtn;
    protected TextView mTvPreviewBtn;
    protected ImageButton mHwrBtn;
    private OnlineQuestionInfo mOnlineQuestionInfo;
    protected BaseChPoetryView mBaseChPoetryView;

    //开始答题时间戳
    protected long mStartTs = SystemClock.elapsedRealtime();
    //开始做这题的时间戳
    protected long mAnswerStartTs;
    //答案
    protected HashMap<String, String> mAnswerMap = new HashMap<String, String>();
    //每道题答题时间
    protected HashMap<String, Long> mCostTsMap = new HashMap<String, Long>();
    //每道题得分
    protected HashMap<String, Integer> mCorrectScoreMap = new HashMap<String, Integer>();
    //每道题对错状态
    protected HashMap<String, Boolean> mAnswerStatus = new HashMap<String, Boolean>();
    /**
     * Created in onViewCreatedImpl on the main looper and null before that, so startRefresh must
     * not run earlier.
     */
    protected Handler mHandler = null;
    public static final int MSG_REFRESH = 1;

    /**
     * Preloads images for the questions from the start index onward; stopped when the view is
     * destroyed.
     */
    protected QuestionImageTask mImageTask = null;
    /**
     * True when the per-user keyboard preference read in onViewCreatedImpl equals 1.
     */
    protected boolean mIsUseGestureKeyBoard;
    protected boolean mIsKeyboardShowCity;

    protected View mDivideView;
    protected View mHwrDivideView;
    //记录书写次数
    private int mWriteCount;
    protected View mllPlayCommonNext;
    protected LinearLayout mLayoutBottomShadow;
    // Start index handed to the listen question view
    protected int mStartIndex;

    protected SelectedReadingView mSelectedReadingView;
    protected ReadingArticleBrowseView mReadingArticleBrowseView;
    protected IKeyBoardView mHwrKeyBoardView;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The handler uses the main looper, so refresh ticks reach handleMessageImpl on the UI
        // thread. It is created here, so setQuestionList and startRefresh need the view to exist
        // first.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleMessageImpl(msg);
            }
        };
        mRlQuestionViewNonePanel = (RelativeLayout) view.findViewById(R.id.rl_play_common_question_none);
        mRlKeyBoardViewPanel = (RelativeLayout) view.findViewById(R.id.rl_play_common_keyboard);

        mTvNextBtn = (TextView) view.findViewById(R.id.tv_play_common_next);
        mTvPreviewBtn = (TextView) view.findViewById(R.id.tv_play_common_preview);
        mHwrBtn = (ImageButton) view.findViewById(R.id.tv_play_common_hwr);
        mDivideView = view.findViewById(R.id.divide);
        mHwrDivideView = view.findViewById(R.id.hwr_divide);
        mTvNextBtn.setOnClickListener(mClickListener);
        mTvPreviewBtn.setOnClickListener(mClickListener);
        mHwrBtn.setOnClickListener(mClickListener);
        mHwrBtn.setSelected(true);
        mllPlayCommonNext = view.findViewById(R.id.ll_play_common_next);
        mLayoutBottomShadow = (LinearLayout) view.findViewById(R.id.ll_play_common_bottom_shadow);
        //创建前要取出当前用户键盘设置
        int keyboardType = AppPreferences.getInt("defaultKeyboard" + Utils.getCurrentUserId(), 0);
        // Keyboard preferences are stored per user by appending the current user id to the key. A
        // stored 1 selects the gesture keyboard; anything else, including the default 0, does not.
        mIsUseGestureKeyBoard = (keyboardType == 1);
        mIsKeyboardShowCity = AppPreferences.getBoolean("isKeyboardShowCity" + Utils.getCurrentUserId(), false);
        // Arguments are reported only after every panel and button is bound, so a listener that
        // loads questions at this point finds the views ready.
        if (mPlayListener != null) {
            mPlayListener.onArgumentsReady(getArguments());
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Pending refresh ticks are removed before teardown so handleMessageImpl does not run
        // against destroyed views.
        stopRefresh();
        if (mImageTask != null) {
            mImageTask.stop();
        }
        // Unregisters the play-status listener only if the service was obtained.
        destroyVoiceEngine();
    }

    protected void setParagraphStyle(CoreTextBlockBuilder.ParagraphStyle paragraphStyle) {
        mParagraphStyle = paragraphStyle;
    }

    /**
     * 从第几题开始做
     */
    protected void setQuestionList(int index, List<QuestionInfo> questionInfoList) {
        // A null list is ignored and leaves the previous list, timers and refresh loop untouched.
        if (questionInfoList == null) {
            return;
        }
        mQuestionIfList = questionInfoList;
        // Image preloading covers only the questions from index to the end. An index at or past
        // the size starts no task and no voice engine, and showQuestion then returns without
        // showing anything.
        if (index < mQuestionIfList.size()) {
            mImageTask = new QuestionImageTask(mQuestionIfList.subList(index, mQuestionIfList.size()));
            mImageTask.start();
        }
        if (index < questionInfoList.size()) {
            initVoiceEngine(questionInfoList);
        }
        showQuestion(index);
        // Both the per-answer clock and the whole-session clock restart here, after the first
        // question is mounted, so the value mStartTs got at construction is discarded.
        mAnswerStartTs = SystemClock.elapsedRealtime();
        mStartTs = mAnswerStartTs;
        // Starts the refresh loop; it ticks once and continues only while onRefresh returns true.
        startRefresh();
    }

    protected void setQuestionInfo(OnlineQuestionInfo questionInfo) {
        mOnlineQuestionInfo = questionInfo;
    }

    /**
     * 更新题目列表
     */
    protected void updateQuestionList(int index, List<QuestionInfo> questionInfoList) {
        // Swaps in a new list without restarting the image task, voice engine or timers, unlike
        // setQuestionList.
        if (questionInfoList == null) {
            return;
        }
        mQuestionIfList = questionInfoList;
        showQuestion(index);
        startRefresh();
    }

    protected QuestionInfo getQuestionIf(int index) {
        // An index past the end gives null; a negative index reaches List.get and throws
        // IndexOutOfBoundsException. A list must already be set.
        if (index >= mQuestionIfList.size()) {
            return null;
        }
        return mQuestionIfList.get(index);
    }

    protected void previousClick() {
        previousClickImpl();
    }

    protected void nextClick() {
        // Handwriting gesture counts gathered for single-blank questions are logged once per next
        // click and then reset, so each logged count covers one stretch of answering.
        if (mWriteCount > 0) {
            LogUtil.d("robinm", "BoxLogUtils.onEvent " + mWriteCount);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("androidCount", "" + mWriteCount);
            BoxLogUtils.logEventWithParams("1199", map, true);
            mWriteCount = 0;
        }

        // The click does nothing when there is no current view.
        if (mCurrentQuestionView != null) {
            try {
                // When next() returns true, the view has consumed the click itself, for example by
                // moving to another blank or step, and no answer is recorded here. Only the two
                // view types below get extra handling in that case.
                if (mCurrentQuestionView.next()) {
                    if (mCurrentQuestionView instanceof SolveQuestionView) {
                        SolveQuestionView solveQuestionView = (SolveQuestionView) mCurrentQuestionView;
                        // The subclass hook fires only when the solve view actually moved to a
                        // sub-step, and it receives the view's correctness flag.
                        if (solveQuestionView.isMovedToSubStep()) {
                            boolean isCorrect = solveQuestionView.wasAnswerCorrect();
                            onSubQuestionChanged(isCorrect);
                        }
                    } else if (mCurrentQuestionView instanceof EnglishVoiceQuestionView) {
                        EnglishVoiceQuestionView englishVoiceQuestionView = (EnglishVoiceQuestionView) mCurrentQuestionView;
                        // The voice view is released before completion is checked; the fragment
                        // advances only once every part has been answered.
                        mCurrentQuestionView.release();
                        boolean isAllCompleted = englishVoiceQuestionView.completeIfAllAnswered();
                        if (isAllCompleted) {
                            nextClickImpl();
                        }
                    }
                } else {
                    // Release happens before the answer, correctness and score are read, so the
                    // view must keep those readable after release.
                    mCurrentQuestionView.release();
                    String answer = mCurrentQuestionView.getAnswer();
                    boolean isRight = mCurrentQuestionView.isRight();
                    int score = mCurrentQuestionView.getCorrectScore();
                    long now = SystemClock.elapsedRealtime();
                    // Answer time excludes pauses during this question. For example,
                    // mAnswerStartTs 10000, now 25000 and 3000 ms paused give 12000 ms. The start
                    // stamp then moves to now for the next question.
                    long answerTime = now - mAnswerStartTs - mAnswerPauseDuration;
                    mAnswerStartTs = now;
                    LogUtil.d("samp", "isRight: " + isRight);

                    // Phonics views get remote right or wrong feedback audio, replaced by the
                    // cached local file when the download helper reports that it is present.
                    if (mCurrentQuestionView instanceof EnPhonicsSkillQuestionView
                            || mCurrentQuestionView instanceof EnPhonicsExerciseReadQuestionView
                            || mCurrentQuestionView instanceof EnPhonicsSortQuestionView
                            || mCurrentQuestionView instanceof EnPhonicsWorldGameQuestionView) {
                        String audioUrl;
                        if (isRight) {
                            audioUrl = "https://cdn.example/ss/enAudio/phonics_right_audio.mp3";
                        } else {
                            audioUrl = "https://cdn.example/ss/enAudio/phonics_wrong_audio.mp3";
                        }
                        String filePath = FileUtils.getCacheFilePath(audioUrl);
                        if (EnAudioDownloadHelper.getInstance().isAudioCached(filePath)) {
                            audioUrl = filePath;
                        }
                        getUIFragmentHelper().playAudio(audioUrl);
                    } else if (!(mCurrentQuestionView instanceof ListenQuestionView) && !(mCurrentQuestionView instanceof EnDictationPaperQuestionView)) {
                        if (isRight) {
                            getUIFragmentHelper().playAudio("music/coins_collect_01.mp3");
                        } else {
                            getUIFragmentHelper().playAudio("music/golden_haus_drop_02.mp3");
                        }
                    }

                    // The result hook decides navigation: false, the default, advances; true
                    // leaves the subclass in charge of what happens next.
                    if (!onGetQuestionResult(mCurrentIndex, answer, isRight, answerTime, score)) {
                        nextClickImpl();
                    }
                }
            } catch (Exception ex){
                // Any exception while reading or recording the answer still advances, so an
                // exception from a question view does not leave the user on it.
                nextClickImpl();
            }
        }
    }

    protected boolean isFromRevise() {
        // True when the launch arguments mark the revise flow; getArguments must not be null.
        return "params_from_revise".equals(getArguments().getString("bundle_args_from"));
    }

    protected void nextClickImpl() {
        // Past the last question the fragment submits instead of advancing, passing false for the
        // time-terminal flag.
        if (mCurrentIndex + 1 < mQuestionIfList.size()) {
            // A toast marks the point where pack-type-1 questions end and the next question has
            // another pack type; its wording depends on the revise flow. For example, with pack
            // types [1,1,0], moving from index 1 to 2 shows it and moving from 0 to 1 does not.
            if (mQuestionIfList.get(mCurrentIndex).questionPackType == 1 && mQuestionIfList.get(mCurrentIndex + 1).questionPackType != 1) {
                if (isFromRevise()) {
                    ToastUtils.showShortToast(getContext(), "视频精练订正完啦，开始订正其他练习啦！");
                } else {
                    ToastUtils.showShortToast(getContext(), "视频精练做完啦，开始做其他练习啦！");
                }
            }

            showQuestion(mCurrentIndex + 1);
        } else {
            onSubmit(false);
        }
    }

    protected void previousClickImpl() {
        // Does nothing on the first question.
        if (mCurrentIndex >= 1) {
            showQuestion(mCurrentIndex - 1);
        }
    }

    protected void showQuestion(int index) {
        // Out-of-range indexes are ignored without changing mCurrentIndex.
        if (index >= mQuestionIfList.size()) {
            return;
        }
        // The index is committed before the hook runs, so a subclass that returns true to take
        // over display still sees the new position. The default hook also clears the per-answer
        // pause total.
        mCurrentIndex = index;
        if (onQuestionIndexChange(index)) {
            return;
        }
        QuestionInfo qif = getQuestionIf(index);
        if (qif == null) {
            return;
        }

        // Types 12 and 72 reset the cached keyboard type to 7, so a blank that needs any other
        // type rebuilds the keyboard.
        if (qif.questionType == 12 || qif.questionType == 72) {
            mCurrentKeyBoardType = 7;
        }
        // The view is created, and the title set, before any button changes; it is mounted only at
        // the end.
        IQuestionView questionView = getQuestionView(qif);
        // Types 4 and 6 disable the next button and hide the preview button, divider and
        // handwriting button; type 21 hides the next button.
        if (qif.questionType != 4
                && qif.questionType != 6) {
            if (qif.questionType == 21) {
                mTvNextBtn.setVisibility(View.GONE);
            }
        } else {
            mTvNextBtn.setEnabled(false);
            mTvPreviewBtn.setVisibility(View.GONE);
            mDivideView.setVisibility(View.GONE);
            mHwrBtn.setVisibility(View.GONE);
        }
        // The preview button and divider are hidden for every question, whichever branch ran
        // above.
        mTvPreviewBtn.setVisibility(View.GONE);
        mDivideView.setVisibility(View.GONE);

        // The reading browse view, when present, is told whether the scene is the revise flow;
        // getFromScene returns an empty string in this class, so it passes false here.
        if (TextUtils.equals("params_from_revise", getFromScene())) {
            if (mReadingArticleBrowseView != null) mReadingArticleBrowseView.setIsRevise(true);
        } else {
            if (mReadingArticleBrowseView != null) mReadingArticleBrowseView.setIsRevise(false);
        }

        // Only the last question gets the submit label here; updateNextBtn later relabels the
        // button for each blank.
        if ((mCurrentIndex == mQuestionIfList.size() - 1)) {
            mTvNextBtn.setText("完成提交");
        }
        if (questionView != null) {
            // The previous view is released before it is replaced. If getQuestionView yields null,
            // the old view stays current and nothing new is mounted.
            if (mCurrentQuestionView != null) {
                mCurrentQuestionView.release();
            }
            mCurrentQuestionView = questionView;
            // Both listeners are wired before addQuestionView binds the question data.
            questionView.setIndexChangeListener(mIndexChangeListener);
            questionView.setNextClickListener(mNextClickListener);
            addQuestionView(questionView, qif);
        }
    }

    protected boolean isPureCalculatedQuestion() {
        // An empty or absent list does not count as pure.
        if (mQuestionIfList == null || mQuestionIfList.isEmpty()) {
            return false;
        }
        for (QuestionInfo question : mQuestionIfList) {
            // Each homeworkType is compared as a string, so a numeric 0 matches "0", and the first
            // other value returns false. For example, types [0,0,1] give false.
            if (!TextUtils.equals("" + question.homeworkType, "0")) {
                return false;
            }
        }

        return true;
    }

    protected void addQuestionView(IQuestionView questionView, QuestionInfo qif) {
        // Nothing is mounted until the panel has been bound in onViewCreatedImpl.
        if (mRlQuestionViewNonePanel == null) {
            return;
        }
        // Only one question view is shown at a time; the bottom shadow is shown again for each
        // mount.
        mRlQuestionViewNonePanel.removeAllViews();
        if (mLayoutBottomShadow != null) {
            mLayoutBottomShadow.setVisibility(View.VISIBLE);
        }


        View contentView;
        // Each branch casts to the class getQuestionView returns for that type and converts the
        // QuestionInfo with the matching QuestionUtils helper. A subclass that overrides
        // getQuestionView must keep these pairs consistent or the cast fails.
        if (qif.questionType == 12) {
            ArrangeQuestionView arrangeQuestionView = (ArrangeQuestionView) questionView;
            contentView = arrangeQuestionView.createView(QuestionUtils.toArrangeQuestionInfo(qif));
        } else if (qif.questionType == 1 || qif.questionType == 24) {
            ChoiceQuestionView choiceQuestionView = (ChoiceQuestionView) questionView;
            contentView = choiceQuestionView.bindQuestion(QuestionUtils.toChoiceQuestionInfo(qif));
        } else if (qif.questionType == 11
                || qif.questionType == 26) {
            MatchQuestionView matchQuestionView = (MatchQuestionView) questionView;
            contentView = matchQuestionView.loadQuestion(QuestionUtils.toMatchQuestionInfo(qif));
        } else if (qif.questionType == 2
                || qif.questionType == 28) {
            contentView = ((SelectWordsQuestionView) questionView).bindQuestion(QuestionUtils.toSelectWordsQuestionInfo(qif));
        } else if (qif.questionType == 3) {
            contentView = ((SentenceQuestionView) questionView).bindQuestion(QuestionUtils.toSentenceQuestionInfo(qif));
        } else if (qif.questionType == 4
                || qif.questionType == 6) {
            contentView = ((VoiceQuestionView) questionView).bindQuestion(QuestionUtils.toVoiceQuestionInfo(qif));
        } else if (qif.questionType == 16 || qif.questionType == 25 || qif.questionType == 17 || qif.questionType == 30) {
            // These types bind through the generic getView with the raw QuestionInfo.
            contentView = questionView.getView(qif);
        }  else if (21 == qif.questionType) {
            // Type 21 receives every type-21 question in the list, in list order, not just the
            // current one.
            contentView = ((ListenTextQuestionView) questionView).getView(getQuestionByType(21));
        }  else if (qif.questionType == 18
                || qif.questionType == 19
                || qif.questionType == 20) {
            EnglishVoiceQuestionView voiceQuestionView = (EnglishVoiceQuestionView) questionView;
            contentView = voiceQuestionView.bindQuestion(QuestionUtils.toEnVoiceQuestionInfo(qif));
            // The English voice view is handed the next button as its play-next source.
            voiceQuestionView.setPlayNextSource(mTvNextBtn);
        } else {
            // Any other type falls back to the basic view.
            contentView = ((BasicQuestionView) questionView).bindQuestion(QuestionUtils.toBasicQuestionInfo(qif));
        }

        // A null content view leaves the panel empty after the clear above.
        if (contentView == null) {
            return;
        }

        // A single redraw is scheduled 200 ms after the view is mounted.
        contentView.postDelayed(new Runnable() {

            @Override
            public void run() {
                contentView.invalidate();
            }
        }, 200);
        // Every content view gets the same fixed id; the panel holds only one at a time.
        contentView.setId(R.id.common_id_question);
        // There are three layouts. Without assist and with a type outside 11, 12, 13, 16, 18, 19,
        // 20, 25 and 26, the content wraps and is centred. With assist and a type outside that
        // set, it spans the width. Types in the set fill the panel. For example, type 3 without
        // assist is centred, type 3 with assist spans the width, and type 16 fills.
        if (!qif.hasAssist && qif.questionType != 12 && qif.questionType != 11 && qif.questionType != 26 && qif.questionType != 13 && qif.questionType != 16
                && qif.questionType != 25
                && qif.questionType != 18
                && qif.questionType != 19
                && qif.questionType != 20) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (qif.subject != 2) {
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
            }
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            mRlQuestionViewNonePanel.addView(contentView, params);
        } else if (qif.questionType != 12 && qif.questionType != 11
                && qif.questionType != 13
                && qif.questionType != 16
                && qif.questionType != 26
                && qif.questionType != 13
                && qif.questionType != 16
                && qif.questionType != 25
                && qif.questionType != 18
                && qif.questionType != 19
                && qif.questionType != 20) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            mRlQuestionViewNonePanel.addView(contentView, params);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mRlQuestionViewNonePanel.addView(contentView, params);
        }

    }

    public List<QuestionInfo> getQuestionByType(int type) {
        // Returns a new list on each call, in list order; it is empty when no question matches.
        List<QuestionInfo> questionInfoList = new ArrayList<>();
        for (int i = 0; i < mQuestionIfList.size(); i++) {
            QuestionInfo questionInfo = mQuestionIfList.get(i);
            if (questionInfo.questionType == type) {
                questionInfoList.add(questionInfo);
            }
        }
        return questionInfoList;
    }

    /**
     * 创建题型
     */
    protected IQuestionView getQuestionView(QuestionInfo questionIf) {
        // Setting the title is a side effect of creating the view.
        setTitle(questionIf);
        // Unlisted types, including 13 and 72, fall to BasicQuestionView.
        switch (questionIf.questionType) {
            case 1:
            case 24:
            case 63: {
                return new ChoiceQuestionView(getContext(), mParagraphStyle);
            }

            case 3: {
                return new SentenceQuestionView(getContext(), mParagraphStyle);
            }

            case 4:
            case 6: {
                // The voice view takes both dialog callbacks; both are empty here.
                VoiceKeyBoard.ShowDialog showDialog = new VoiceKeyBoard.ShowDialog() {
                    public void show() {

                    }
                };
                VoiceQuestionView.ShowDialog showDialog1 = new VoiceQuestionView.ShowDialog() {
                    @Override
                    public void show() {
                    }
                };
                VoiceQuestionView voiceQuestionView = new VoiceQuestionView(getContext(), mParagraphStyle, showDialog, showDialog1);
                // The voice view gets the next button as its submit view.
                voiceQuestionView.setSubmitView(mTvNextBtn);
                return voiceQuestionView;
            }

            case 11:
            case 26: {
                return new MatchQuestionView(getContext());
            }

            case 12: {
                return new ArrangeQuestionView(getContext());
            }

            case 2:
            case 28: {
                return new SelectWordsQuestionView(getContext(), mParagraphStyle);
            }
            case 17:
            case 30: {
                return new ReadQuestionView(getContext(), mParagraphStyle);
            }
            case 16:
            case 25: {
                return new SortQuestionView(getContext(), mParagraphStyle);
            }
            case 18:
            case 19:
            case 20: {
                return new EnglishVoiceQuestionView(getContext(), mParagraphStyle);
            }
            case 21: {
                // The listen view receives this fragment, the next button and mStartIndex, which
                // must be set before a type-21 question is shown.
                ListenTextQuestionView view = new ListenTextQuestionView(getContext(), this);
                view.setNextView(mTvNextBtn);
                view.setStartIndex(mStartIndex);
                return view;
            }

            default: {
                return new BasicQuestionView(getContext(), mParagraphStyle);
            }
        }
    }

    private void setTitle(QuestionInfo qif) {
        if (qif.subject == 1) {
            // Only subject 1 changes the title, using the section name; getTitleView returns null
            // in this class, so a subclass showing such questions must supply the view.
            getTitleView().setText(qif.sectionName);
        }
    }

    protected TextView getTitleView() {
        return null;
    }

    /**
     * 获取键盘类型
     */
    protected int getKeyBoardType(QuestionInfo questionIf, int subIndex) {
        // Delegates to the shared keyboard factory; the blank index selects the keyboard the
        // question needs at that position.
        return KeyBoardFactory.getInstance().getKeyboardTypeAt(questionIf, subIndex);
    }

    /**
     * 获取键盘
     *
     * @param type      键盘类型
     */
    protected IKeyBoardView getKeyBoardView(int type, QuestionInfo qif) {

        // Subclasses may override this; a null result leaves the keyboard panel empty after a
        // rebuild.
        return KeyBoardFactory.getInstance().createKeyBoard(getContext(), type, qif);
    }

    protected boolean isMultiLetter() {
        // Keyboard types in this set send keys with the single-letter flag off; see
        // mKeyDownListener.
        return mCurrentKeyBoardType == 5
                || mCurrentKeyBoardType == 1
                || mCurrentKeyBoardType == 10
                || mCurrentKeyBoardType == 8
                || mCurrentKeyBoardType == 11
                || mCurrentKeyBoardType == 12
                || mCurrentKeyBoardType == 13;
    }

    /**
     * 默认返回当前题,适用于普通的业务
     */
    protected QuestionInfo getCurrentQuestionInfo(int index, int subIndex) {
        // Both arguments are ignored; subclasses with nested questions can use them to pick a
        // sub-question.
        return getQuestionIf(mCurrentIndex);
    }

    /**
     * 是否是内嵌键盘
     */
    protected boolean isInnerKeyBoard(int type) {
        // The type is ignored and the current question view decides, so that view must not be
        // null.
        return mCurrentQuestionView.isInnerKeyBoard();
    }

    /**
     * 更新提交按钮
     */
    protected void updateNextBtn(QuestionInfo qif, boolean isPlayMode) {
        String finish = "完成提交";
        // Teacher builds use a shorter finish label.
        if(EnUtils.isTeacherApp()) {
            finish = "完成";
        }
        // Outside play mode the label is always the next-blank text. In play mode the last
        // question shows the finish label and every other question shows the next-question label.
        if (mCurrentIndex == mQuestionIfList.size() - 1) {
            mTvNextBtn.setText(isPlayMode ? finish : "下一空");
        } else {
            mTvNextBtn.setText(isPlayMode ? "下一题" : "下一空");
        }
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_play_common_next) {

                // While the first child is a reading, selected-reading or poetry view that has not
                // finished initialising, the next button rebuilds the current question instead of
                // advancing; the latter two also make the button visible again.
                if (mRlQuestionViewNonePanel.getChildAt(0) instanceof ReadingArticleBrowseView
                        && mReadingArticleBrowseView.isInitialized() == false) {
                    showQuestion(mCurrentIndex);
                } else if (mRlQuestionViewNonePanel.getChildAt(0) instanceof SelectedReadingView
                        && mSelectedReadingView.isInitialized() == false) {
                    showQuestion(mCurrentIndex);
                    showTitleAndBtn();
                }else if(mRlQuestionViewNonePanel.getChildAt(0) instanceof  BaseChPoetryView && !mBaseChPoetryView.isInitialized()){
                    showQuestion(mCurrentIndex);
                    showTitleAndBtn();
                }else if (mRlQuestionViewNonePanel.getChildAt(0) instanceof IdiomQuestionView) {
                    // Idiom questions with all hints used call the confirmation hook, which is
                    // empty here, instead of advancing.
                    if (((IdiomQuestionView) mCurrentQuestionView).isHintUsedUp()) {
                        showIdiomCommtiDialog();
                    } else {
                        nextClick();
                    }
                } else {
                    nextClick();
                }
            } else if (id == R.id.tv_play_common_preview) {
                // The preview button steps back one question.
                previousClick();
            }
        }
    };

    /**
     * 题号切换时调用，返回true时不再创建题目View
     */
    protected boolean onQuestionIndexChange(int index) {
        // Default hook: clears the per-answer pause total and lets showQuestion build the view.
        clearAnswerPauseTs();
        return false;
    }

    /**
     * 答题回调,在onQuestionIndexChange前调用
     */
    protected boolean onGetQuestionResult(int questionIndex, String answer, boolean isRight, long time, int score) {
        // Results are keyed by questionId, so answering the same question again overwrites the
        // earlier entries; a missing question records nothing. Returning false lets nextClick
        // advance.
        QuestionInfo questionInfo = getQuestionIf(questionIndex);
        if (questionInfo == null) {
            return false;
        }
        mCostTsMap.put(questionInfo.questionId, time);
        mAnswerMap.put(questionInfo.questionId, answer);
        mCorrectScoreMap.put(questionInfo.questionId, score);
        mAnswerStatus.put(questionInfo.questionId, isRight);
        return false;
    }

    /**
     * 答题回调,在onQuestionIndexChange前调用
     */
    protected boolean onGetIdiomQuestionResult(int questionIndex, String answer, boolean isRight, long time, int score) {
        QuestionInfo questionInfo = getQuestionIf(questionIndex);
        // A null question, missing idiom data or no answers records nothing.
        if (questionInfo == null || questionInfo.idiomInfo == null || questionInfo.idiomInfo.answers.size() == 0) {
            return false;
        }
        int answerSize = questionInfo.idiomInfo.answers.size();
        if (answerSize == 0) {
            answerSize = 1;
        }

        // The time is split evenly over the idiom's answers with integer division; for example,
        // 10000 ms over 3 answers gives 3333 ms each. Each answer id gets its own entries with the
        // shared score and correctness.
        long costOneTime = time / answerSize;
        questionInfo.spendTime = time;
        for (IdiomQuestionView.AnswerInfo answerInfo : questionInfo.idiomInfo.answers) {
            answerInfo.time = costOneTime;
            mCostTsMap.put(answerInfo.id, costOneTime);
            mAnswerMap.put(answerInfo.id, answerInfo.text);
            mCorrectScoreMap.put(answerInfo.id, score);
            mAnswerStatus.put(answerInfo.id, isRight);
        }
        // If another question follows, it inherits the hint count and current star, carrying them
        // across idiom questions; that next question must have idiom data.
        if (mCurrentIndex + 1 < mQuestionIfList.size()) {
            QuestionInfo questionInfo1 = getQuestionIf(questionIndex + 1);
            questionInfo1.idiomInfo.hintCount = questionInfo.idiomInfo.hintCount;
            questionInfo1.idiomInfo.currentStar = questionInfo.idiomInfo.currentStar;
        }
        return false;
    }

    /**
     * This hook and the two below it are empty here; subclasses override them.
     */
    protected void showNextDialog() {

    }

    protected void showIdiomCommtiDialog() {

    }

    protected void showSudokuNextDialog(int index) {

    }

    /**
     * 每次刷新时调用，返回true时继续刷新
     */
    protected boolean onRefresh() {
        // Defaults to false, so the refresh loop stops after its first tick.
        return false;
    }

    protected void handleMessageImpl(Message msg) {
        switch (msg.what) {
            case MSG_REFRESH:
                // Each tick posts the next one 500 ms later for as long as onRefresh keeps
                // returning true.
                if (onRefresh()) {
                    mHandler.sendEmptyMessageDelayed(MSG_REFRESH, 500);
                }
                break;
        }
    }

    /**
     * 开始定时刷新
     */
    protected void startRefresh() {
        // Posts the first tick immediately. Each call starts its own chain of ticks, so pair it
        // with stopRefresh to keep a single loop; mHandler must already exist.
        mHandler.obtainMessage(MSG_REFRESH).sendToTarget();
    }

    /**
     * 停止刷新
     */
    protected void stopRefresh() {
        // Does nothing before the handler exists.
        if (mHandler != null) {
            mHandler.removeMessages(MSG_REFRESH);
        }
    }

    /**
     * Called by nextClickImpl after the last question; empty here.
     */
    protected void onSubmit(boolean isTimeTerminal) {

    }

    /**
     * Called when a solve view moves to a sub-step; empty here.
     */
    protected void onSubQuestionChanged(boolean isAnswerCorrect) {
    }

    /**
     * Host callbacks for submission, exit and argument delivery.
     */
    public static interface PlayListener {
        public void onSubmitted(Bundle args, BaseObject data);

        public void onExit();

        public void onArgumentsReady(Bundle arguments);
    }

    protected PlayListener mPlayListener;

    public void setPlayListener(PlayListener playListener) {
        mPlayListener = playListener;
    }

    public void notifySubmitted(BaseObject data) {
        // Passes the fragment's arguments along with the submitted data; nothing happens without a
        // listener.
        if (mPlayListener != null) {
            mPlayListener.onSubmitted(getArguments(), data);
        }
    }

    public void doExit() {
        // The host is told first; the current view is then wound down according to its type.
        if (mPlayListener != null) {
            mPlayListener.onExit();
        }
        // Voice views run start, replay and stop on their voice input, in that order; listen-text
        // and poem views are released.
        if(mCurrentQuestionView != null && mCurrentQuestionView instanceof VoiceQuestionView){
            VoiceQuestionView voiceQuestionView = (VoiceQuestionView) mCurrentQuestionView;
            voiceQuestionView.startVoiceInput();
            voiceQuestionView.replayVoice();
            voiceQuestionView.stopVoiceInput();
        } else if (mCurrentQuestionView != null && mCurrentQuestionView instanceof ListenTextQuestionView) {
            ((ListenTextQuestionView) mCurrentQuestionView).release();
        } else if (mCurrentQuestionView != null && mCurrentQuestionView instanceof PoemQuestionView) {
            ((PoemQuestionView) mCurrentQuestionView).release();
        }
    }

    /**
     * 填空题切换监听
     */
    protected IQuestionView.IndexChangeListener mIndexChangeListener = new IQuestionView.IndexChangeListener() {
        @Override
        public void onIndexChanged(int index, int subIndex, boolean isPlayMode) {
            LogUtil.e("alexk","onIndexChange, index: " + index + ",subIndex: " + subIndex+", mCurrentIndex:"+mCurrentIndex);
            // Callbacks that arrive after the index has run past the list are ignored.
            if(mCurrentIndex >= mQuestionIfList.size())return;
            LogUtil.d("samp", "index: " + index);
            mCurrentSubIndex = subIndex;
            final QuestionInfo questionInfo = getCurrentQuestionInfo(mCurrentIndex, subIndex);
            // Play mode uses a white label on the play background; blank mode uses the main colour
            // on the blank background.
            if (isPlayMode) {
                mTvNextBtn.setTextColor(-1);
            } else {
                mTvNextBtn.setTextColor(getResources().getColor(R.color.color_main));
            }
            mTvNextBtn.setBackgroundResource(isPlayMode ? R.drawable.ic_play_common_next : R.drawable.ic_play_common_next_blank_bg);
            updateNextBtn(questionInfo, isPlayMode);
            // A blank index of -1 removes any keyboard and resets the cached type. It returns
            // before the blank listener, type-21 scoring and arrange wiring below.
            if (index == -1) {
                mRlKeyBoardViewPanel.removeAllViews();
                mCurrentKeyBoardType = 7;
                return;
            } else {

                int newKeyBoardType = getKeyBoardType(questionInfo, index);
                boolean isInnerKeyBoard = isInnerKeyBoard(newKeyBoardType);
                // The keyboard is rebuilt when the type changes, when it is inner, or for types 9
                // and 15 even when unchanged; otherwise the existing keyboard stays. For example,
                // moving from a type-3 blank to another type-3 blank keeps it.
                if (newKeyBoardType != mCurrentKeyBoardType || newKeyBoardType == 9 || isInnerKeyBoard || newKeyBoardType == 15) {
                    mRlKeyBoardViewPanel.removeAllViews();
                    mCurrentKeyBoardView = getKeyBoardView(newKeyBoardType, questionInfo);
                    // Any rebuild hides the handwriting button and its divider.
                    mHwrBtn.setVisibility(View.GONE);
                    mHwrDivideView.setVisibility(View.GONE);

                    if (mCurrentKeyBoardView != null) {
                        mCurrentKeyBoardView.setKeyDownListener(mKeyDownListener);
                        View keyboardView = mCurrentKeyBoardView.getView();
                        // Inner keyboards go into the question view; others fill the width of the
                        // keyboard panel.
                        if (isInnerKeyBoard) {
                            mCurrentQuestionView.addKeyBoard(keyboardView);
                        } else {
                            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            mRlKeyBoardViewPanel.addView(keyboardView, params);
                        }
                        // The cached type changes only when a keyboard was created, so a null
                        // result keeps the old type with an empty panel.
                        mCurrentKeyBoardType = newKeyBoardType;
                    }
                }

                // A listener registered through setIndexChangeListener hears every change except
                // index -1.
                if (mBlankIndexChangeListener != null) {
                    mBlankIndexChangeListener.onIndexChanged(index, subIndex, isPlayMode);
                }

                // Each time a handwriting keyboard becomes active, its strokes are cleared and the
                // write count restarts.
                if (mCurrentKeyBoardView != null && mCurrentKeyBoardView instanceof HwrKeyBoard) {
                    HwrKeyBoard hwrKeyBoardView = (HwrKeyBoard) mCurrentKeyBoardView;
                    hwrKeyBoardView.clearGesture();

                    mWriteCount = 0;
                    hwrKeyBoardView.setGesturePerformedListener(new HwrKeyBoard.OnGesturePerformedListener() {
                        @Override
                        public void onGesturePerformed2() {
                            // Gestures are counted only when the question has a single blank.
                            if (questionInfo.blankList.size() == 1) {
                                mWriteCount++;
                            }
                            LogUtil.d("robinm", "onGesturePerformed mWriteCount - " + mWriteCount);
                        }
                    });
                }
            }

            // For type 21, leaving play mode counts as answering: feedback plays, the result is
            // recorded with the same pause-excluded timing, and mCurrentIndex is incremented
            // directly without showQuestion, because one view holds all type-21 questions.
            if (questionInfo.questionType == 21) {
                if (!isPlayMode) {
                    String answer = mCurrentQuestionView.getAnswer();
                    boolean isRight = mCurrentQuestionView.isRight();
                    int score = mCurrentQuestionView.getCorrectScore();
                    if (isRight) {
                        getUIFragmentHelper().playAudio("music/coins_collect_01.mp3");
                    } else {
                        getUIFragmentHelper().playAudio("music/golden_haus_drop_02.mp3");
                    }
                    long now = SystemClock.elapsedRealtime();
                    long answerTime = now - mAnswerStartTs - mAnswerPauseDuration;
                    mAnswerStartTs = now;
                    onGetQuestionResult(mCurrentIndex, answer, isRight, answerTime, score);
                    mCurrentIndex++;
                }
            }

            // Arrange views forward their key input to the arrange keyboard, which selects the
            // matching key; the listener is set again on every index change.
            if (mCurrentQuestionView != null && mCurrentQuestionView instanceof ArrangeQuestionView) {
                ((ArrangeQuestionView) mCurrentQuestionView).setOnKeyboardChangeListener(new ArrangeQuestionView.OnKeyboardChangeListener() {
                    @Override
                    public void onKeyboardInput(String key) {
                        if (mCurrentKeyBoardView != null && mCurrentKeyBoardView instanceof ArrangeKeyboardView) {
                            ((ArrangeKeyboardView) mCurrentKeyBoardView).selectKey(key);
                        }
                    }
                });
            }
        }
    };

    /**
     * 点击下一题
     */
    protected IQuestionView.NextClickListener mNextClickListener = new IQuestionView.NextClickListener() {
        @Override
        public void onNextClick() {
            // Ignored once the fragment is no longer added, so late callbacks do not drive
            // navigation.
            if (isAdded()) {
                nextClick();
            }
        }
    };

    /**
     * 原生键盘按键
     */
    protected IKeyBoardView.KeyDownListener mKeyDownListener = new IKeyBoardView.KeyDownListener() {

        @Override
        public void onKeyDown(String letter) {
            if (mCurrentQuestionView != null) {
                boolean isMultiLetter = isMultiLetter();
                // Handwriting input is normalised for the current keyboard type and always sent
                // with the flag set; other keyboards set the flag only when their type is not
                // multi-letter.
                boolean isHwrKeyBoard = mCurrentKeyBoardView instanceof HwrKeyBoard;
                if (isHwrKeyBoard) {
                    letter = ((HwrKeyBoard) mCurrentKeyBoardView).normalizeSymbol(letter, mCurrentKeyBoardType);
                }
                mCurrentQuestionView.onKeyDown(letter, isHwrKeyBoard ? true : !isMultiLetter);
            }
        }
    };

    /**
     * -1 means no pause is in progress.
     */
    private long mPauseTs = -1;
    private long mTotalPauseDuration = 0;
    /**
     * Pause time within the current answer; it is subtracted from each answer's duration and
     * cleared on each question change.
     */
    protected long mAnswerPauseDuration = 0;
    private boolean mIsPause = false;

    protected void pauseTimer() {
        // Further pauses are ignored until resumeTimer runs, so the first pause stamp is kept.
        if (mIsPause) {
            return;
        }
        mIsPause = true;
        mPauseTs = SystemClock.elapsedRealtime();
        LogUtil.d("pauseTimer", "mPauseTs " + mPauseTs);
        stopRefresh();
    }

    protected void resumeTimer() {
        // Only a recorded pause adds time; for example, paused at 5000 and resumed at 8000 adds
        // 3000 to both totals. The refresh loop restarts even when no pause was recorded.
        if (mPauseTs > 0) {
            long pauseTs = SystemClock.elapsedRealtime() - mPauseTs;
            mTotalPauseDuration += pauseTs;
            mAnswerPauseDuration += pauseTs;
            LogUtil.d("resumeTimer", "mTotalPauseDuration" + mTotalPauseDuration);
        }
        mPauseTs = -1;
        mIsPause = false;
        startRefresh();
        LogUtil.d("resumeTimer", "resumeTimer");
    }

    public long getDuration() {
        // Session time since setQuestionList minus every completed pause; a pause still in
        // progress is counted.
        return SystemClock.elapsedRealtime() - mStartTs - mTotalPauseDuration;
    }

    protected void clearAnswerPauseTs() {
        LogUtil.d("clearAnswerPauseTs", "pauseTimer");
        // mPauseTs is cleared too, so a pause that spans a question change adds nothing when it is
        // resumed.
        mAnswerPauseDuration = 0;
        mPauseTs = -1;
    }

    private IQuestionView.IndexChangeListener mBlankIndexChangeListener;

    public void setIndexChangeListener(IQuestionView.IndexChangeListener indexChangeListener) {
        mBlankIndexChangeListener = indexChangeListener;
    }

    @SuppressLint("WrongConstant")
    public void initVoiceEngine(List<QuestionInfo> questionInfoList) {
        // The list argument is not used. The service is fetched from the activity, so the fragment
        // must be attached.
        mPlayerBusService = (PlayerBusService) getActivity().getSystemService("player_bus");
        // Registration is paired with destroyVoiceEngine in onDestroyViewImpl.
        mPlayerBusService.getObserver().addPlayStatusChangeListener(mPlayStatusChangeListener);
    }

    public void destroyVoiceEngine() {
        if (mPlayerBusService != null) {
            mPlayerBusService.getObserver().removePlayStatusChangeListener(mPlayStatusChangeListener);
        }
    }

    private PlayStatusChangeListener mPlayStatusChangeListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(Song song, int status) {
            // Only status 4 is handled. For voice views, a recording state triggers replay or
            // restarts recording, and a result state stops input unless the cloud engine is in
            // use.
            if (status == 4) {
                if (mCurrentQuestionView != null) {
                    if (mCurrentQuestionView instanceof VoiceQuestionView) {
                        VoiceQuestionView voiceQuestionView = (VoiceQuestionView) mCurrentQuestionView;
                        if (voiceQuestionView.getVoiceState() == ChivoxService.VoiceState.RECORDING) {
                            voiceQuestionView.replayVoice();
                        } else if (voiceQuestionView.getVoiceState() == ChivoxService.VoiceState.RESULT) {
                            if (!(OralEvalServiceHelper.getInstance().isCloudVoiceEngine())) {
                                voiceQuestionView.stopVoiceInput();
                            }
                        }
                    } else if (mCurrentQuestionView instanceof BaseVoiceView) {
                        BaseVoiceView voiceQuestionView = (BaseVoiceView) mCurrentQuestionView;
                        if (voiceQuestionView.getVoiceState() == ChivoxService.VoiceState.RECORDING) {
                            voiceQuestionView.startRecording();
                        } else if (voiceQuestionView.getVoiceState() == ChivoxService.VoiceState.RESULT) {
                            if (!(OralEvalServiceHelper.getInstance().isCloudVoiceEngine())) {
                                voiceQuestionView.stopRecording();
                            }
                        }
                    }
                }
            }
        }
    };

    protected String getFromScene() {
        // Returns an empty string in this class, so showQuestion treats the scene as not the
        // revise flow unless a subclass overrides this.
        return "";
    }

    /**
     * Maps title visibility changes to showing or hiding the next button.
     */
    private ITitleVisibleListener mTitleBtnListener = new ITitleVisibleListener() {
        @Override
        public void onTitleShown() {
            showTitleAndBtn();
        }

        @Override
        public void onTitleHidden() {
            hideTitleAndBtn();
        }
    };

    public void hideTitleAndBtn() {
        // Affects only the next button.
        mTvNextBtn.setVisibility(View.GONE);
    }


    public void showTitleAndBtn() {
        mTvNextBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        // Pauses the current view's player when one is present.
        if (mCurrentQuestionView != null && mCurrentQuestionView.getBuilder() != null && mCurrentQuestionView.getBuilder().getPlayer() != null) {
            mCurrentQuestionView.getBuilder().getPlayer().pause();
        }
        // Poetry views also pause the shared player service; any exception, including one raised
        // when the service was never obtained, is only printed.
        if(mCurrentQuestionView != null && mCurrentQuestionView instanceof BaseChPoetryView) {
            try {
                mPlayerBusService.pause();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        // Resumes only the view's player; the shared service paused for poetry views is not
        // resumed here.
        if (mCurrentQuestionView != null && mCurrentQuestionView.getBuilder() != null && mCurrentQuestionView.getBuilder().getPlayer() != null) {
            mCurrentQuestionView.getBuilder().getPlayer().resume();
        }
    }
}
