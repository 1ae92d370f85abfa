/*
 * Runs a session of question screens one at a time. startQuestions stores the list, preloads
 * images, subscribes to the player bus and shows the first question. showQuestion builds a view
 * with createQuestionView, sets up the shared bottom buttons and mounts the view through
 * addQuestionView. The view reports blank changes to mExListener, which relabels the next button
 * and swaps keyboards, and key presses return through mKeyDownListener. onNextClicked records
 * answer, duration, score and correctness in four maps keyed by question id, then advances with
 * moveToNextQuestion; durations subtract pauses tracked by pauseTimer and resumeTimer.
 */
package com.cyvorio.chmodule.playnative.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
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

import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.chmodule.ChBaseUIFragment;
import com.cyvorio.chmodule.R;
import com.cyvorio.chmodule.playnative.homework.utils.QuestionImageTask;
import com.cyvorio.chmodule.playnative.question.ListenTextQuestionView;
import com.cyvorio.chmodule.playnative.question.LiteraryKnowledgeQuestionView;
import com.cyvorio.chmodule.utils.ChDialogUtils;
import com.cyvorio.rc.commons.bean.OnlineQuestionInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;
import com.cyvorio.rc.commons.player.keyboard.ArrangeKeyboardView;
import com.cyvorio.rc.commons.player.keyboard.HwrKeyBoard;
import com.cyvorio.rc.commons.player.keyboard.IKeyBoardView;
import com.cyvorio.rc.commons.player.keyboard.KeyBoardFactory;
import com.cyvorio.rc.commons.player.keyboard.VoiceKeyBoard;
import com.cyvorio.rc.commons.player.question.ArrangeQuestionView;
import com.cyvorio.rc.commons.player.question.AudioReadView;
import com.cyvorio.rc.commons.player.question.BaseChPoetryView;
import com.cyvorio.rc.commons.player.question.BaseVoiceView;
import com.cyvorio.rc.commons.player.question.BasicQuestionView;
import com.cyvorio.rc.commons.player.question.ChPoetryListenView;
import com.cyvorio.rc.commons.player.question.ChPoetryReadView;
import com.cyvorio.rc.commons.player.question.ChPoetrySpeakView;
import com.cyvorio.rc.commons.player.question.ChoiceQuestionView;
import com.cyvorio.rc.commons.player.question.DegenerationQuestionView;
import com.cyvorio.rc.commons.player.question.IQuestionView;
import com.cyvorio.rc.commons.player.question.IdiomQuestionView;
import com.cyvorio.rc.commons.player.question.ListenQuestionView;
import com.cyvorio.rc.commons.player.question.MatchQuestionView;
import com.cyvorio.rc.commons.player.question.PoemQuestionView;
import com.cyvorio.rc.commons.player.question.PoemReadQuestionView;
import com.cyvorio.rc.commons.player.question.ReadQuestionView;
import com.cyvorio.rc.commons.player.question.ReadingArticleBrowseView;
import com.cyvorio.rc.commons.player.question.RiddleQuestionView;
import com.cyvorio.rc.commons.player.question.SelectWordsQuestionView;
import com.cyvorio.rc.commons.player.question.SelectedReadingView;
import com.cyvorio.rc.commons.player.question.SentenceQuestionView;
import com.cyvorio.rc.commons.player.question.SolveQuestionView;
import com.cyvorio.rc.commons.player.question.SortQuestionView;
import com.cyvorio.rc.commons.player.question.SpellQuestionView;
import com.cyvorio.rc.commons.player.question.SpellVoiceQuestionView;
import com.cyvorio.rc.commons.player.question.SudokuQuestionView;
import com.cyvorio.rc.commons.player.question.TwentyFourQuestionView;
import com.cyvorio.rc.commons.player.question.VerticalCalculationQuestionView;
import com.cyvorio.rc.commons.player.question.VoiceQuestionView;
import com.cyvorio.rc.commons.player.question.WordQuestionView;
import com.cyvorio.rc.commons.services.ChivoxService;
import com.cyvorio.rc.commons.services.selectedreading.ITitleVisibleListener;
import com.cyvorio.rc.commons.services.voxeval.VoxEvalService;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.QuestionUtils;
import com.cyvorio.rc.commons.xutils.Utils;
import com.cyvorio.rc.commons.xutils.en.oral.OralEvalServiceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The base hooks are defaults: isTimerEnabled returns false, getFromType returns an empty string,
 * and getTitleView returns null. bindTitle calls setText on the title view, so a subclass must
 * override getTitleView before any question is shown.
 */
public class PlayChNativeFragment extends ChBaseUIFragment {

    /**
     * Every index-based method assumes this list is non-null, so none of them may run before
     * startQuestions or updateQuestionList has set it.
     */
    protected List<QuestionInfo> mQuestionList;

    /**
     * Holds one question view at a time, because every mount clears it first. The click handler
     * checks child 0 to tell a preview screen from the question itself.
     */
    protected RelativeLayout mQuestionParent;
    /**
     * Cleared whenever the keyboard is replaced, when the question view reports index -1, and when
     * a preview opens; each clear resets mCurrentKeyBoardType to 7.
     */
    protected RelativeLayout mKeyBoardParent;
    /**
     * Several question views receive this button in createQuestionView, so they can change its
     * text, enabled state and visibility as well as this class.
     */
    protected TextView mNextButton;
    protected TextView mPreviewButton;
    protected View mPrevNextDivide;
    /**
     * Selected state mirrors whether the handwriting keyboard is active; shown only when the gates
     * in mExListener allow switching.
     */
    protected ImageButton mSwitchButton;
    protected View mHwrDivide;
    /**
     * Handed to the idiom and poem views together with the next button.
     */
    protected View mNextBtnParent;

    /** 当前题目view */
    protected IQuestionView mCurrentQuestionView;
    /** 当前keyboard */
    protected IKeyBoardView mCurrentKeyBoardView;
    /** 手写键盘 */
    protected IKeyBoardView mHwrKeyBoardView;

    /**
     * Position in mQuestionList of the question on screen. showQuestion sets it, and mExListener
     * also increments it directly while type 21 questions are answered.
     */
    protected int mCurrentIndex = 0;
    /**
     * Last sub-index reported by the question view; updateNextButtonText uses it to look up the
     * current solving step for type 10.
     */
    protected int mCurrentSubIndex = 0;
    /**
     * Type of the keyboard now mounted. mExListener rebuilds only when the reported type differs,
     * is 9, or the view hosts its own keyboard, so resetting this value forces a rebuild.
     */
    protected int mCurrentKeyBoardType = 7;
    /**
     * Session start; getElapsedTime measures from here minus total paused time.
     */
    protected long mStartTs = SystemClock.elapsedRealtime();
    /**
     * Start of the current answer's timing. It moves forward each time an answer is recorded, so
     * each duration runs from the previous recording.
     */
    protected long mQuestionStartTs;

    /**
     * Passed to ListenTextQuestionView as its start index when a type 21 view is built.
     */
    protected int startIndex ;
    /**
     * The four result maps share keys: a question id, or an idiom answer id for idiom questions.
     * Recording the same id again overwrites the earlier entry.
     */
    protected HashMap<String, String> mAnswerMap = new HashMap<String, String>();
    protected HashMap<String, Long> mDurationMap = new HashMap<>();
    protected HashMap<String, Integer> mScoreMap = new HashMap<>();
    protected HashMap<String, Boolean> mCorrectMap = new HashMap<>();
    /**
     * Optional observer: gets onInit with the fragment arguments after views are bound,
     * onDataResult from notifyPlayData, and onRelease from releaseVoice.
     */
    protected PlayListener mPlayListener;
    /**
     * Read by showQuestion for type 47 and passed into the listen question info, so it must be set
     * before a type 47 question is shown.
     */
    private OnlineQuestionInfo onlineQuestionInfo;

    protected LinearLayout mBottomShadow;

    protected CoreTextBlockBuilder.ParagraphStyle mParagraphStyle;

    /**
     * External listener, called after mExListener has finished its own button and keyboard
     * handling.
     */
    private IQuestionView.IndexChangeListener mIndexListener;
    /**
     * The type 43 view currently in use. It is replaced each time a type 43 question is created,
     * and the preview reuses it when it exists.
     */
    protected BaseChPoetryView mPoetryView;

    /**
     * Created in onViewCreatedImpl; sendTimerMessage needs it, so timer calls must come after view
     * creation.
     */
    protected Handler mHandler = null;
    protected String homeworkId;

    /**
     * Preloads images from the start index onward; stopped when the view is destroyed.
     */
    protected QuestionImageTask mQuestionImageTask = null;

    /**
     * Whether handwriting is preferred. It is loaded from preferences and flipped by the switch
     * button, and the flip only updates this field.
     */
    protected boolean mUseHwr;
    /**
     * Counts handwriting gestures on single-answer questions. Reset when a handwriting keyboard is
     * set up for a new blank and after each next click.
     */
    private int writeCount;
    /**
     * Preference gate that must be true before the handwriting switch can appear.
     */
    protected boolean mShowHwrButton;

    /**
     * Created for readingType 3 reading questions; addQuestionView binds through this field, and
     * the preview reuses it.
     */
    protected SelectedReadingView selectedReadingView;

    /**
     * Created for other reading questions; the revise flag is pushed to it on every showQuestion,
     * and the preview reuses it.
     */
    protected ReadingArticleBrowseView readingArticleView;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // A main-looper handler runs timer ticks on the UI thread; every message it receives goes
        // to onTimerTick, and only what == 1 is acted on.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                onTimerTick(msg);
            }
        };
        mQuestionParent = (RelativeLayout) view.findViewById(R.id.rl_play_common_question_none);
        mKeyBoardParent = (RelativeLayout) view.findViewById(R.id.rl_play_common_keyboard);
        mNextButton = (TextView) view.findViewById(R.id.tv_play_common_next);
        mPreviewButton = (TextView) view.findViewById(R.id.tv_play_common_preview);
        mSwitchButton = (ImageButton) view.findViewById(R.id.tv_play_common_hwr);
        mPrevNextDivide = view.findViewById(R.id.divide);
        mHwrDivide = view.findViewById(R.id.hwr_divide);
        mNextBtnParent = view.findViewById(R.id.ll_play_common_next);
        mBottomShadow = (LinearLayout) view.findViewById(R.id.ll_play_common_bottom_shadow);

        mNextButton.setOnClickListener(mOnClickListener);
        mPreviewButton.setOnClickListener(mOnClickListener);
        mSwitchButton.setOnClickListener(mOnClickListener);
        // Starts selected; mExListener sets the real state once a keyboard is chosen.
        mSwitchButton.setSelected(true);

        // Both preferences are stored per user by appending the user id; a stored defaultKeyboard
        // of 1 means handwriting is preferred, and any other value or a missing entry means it is
        // not.
        mUseHwr=AppPreferences.getInt("defaultKeyboard" + Utils.getCurrentUserId(), 0) == 1;
        mShowHwrButton = AppPreferences.getBoolean("isKeyboardShowCity" + Utils.getCurrentUserId(), false);

        // Called last so the listener can use the views bound above.
        if (mPlayListener != null) {
            mPlayListener.onInit(getArguments());
        }
    }


    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Pending ticks are removed first so no tick runs after the views are gone;
        // releaseServices then unsubscribes from the player bus and stops voice recording.
        removeTimerMessage();
        if (mQuestionImageTask != null) {
            mQuestionImageTask.stop();
        }
        releaseServices();
    }

    /**
     * A null list is ignored entirely. With index 2 of 5, the image task preloads entries 2 to 4.
     * With an index at or past the end, preload and player registration are skipped, and
     * showQuestion returns without changing the screen.
     */
    protected void startQuestions(int index, List<QuestionInfo> questionList) {
        if (questionList == null) {
            return;
        }
        mQuestionList = questionList;

        if (index < mQuestionList.size()) {
            mQuestionImageTask = new QuestionImageTask(mQuestionList.subList(index, mQuestionList.size()));
            mQuestionImageTask.start();
        }

        if (index < questionList.size()){
            registerPlayStatus(questionList);
        }
        showQuestion(index);
        //记录进入第一题的时间
        mStartTs=mQuestionStartTs = SystemClock.elapsedRealtime();
        // A tick is posted even when the timer is disabled; onTimerTick then declines to
        // reschedule, so only one tick runs.
        sendTimerMessage();
    }

    protected void setOnlineQuestionInfo(OnlineQuestionInfo onlineQuestionInfo) {
        this.onlineQuestionInfo = onlineQuestionInfo;
    }

    /**
     * Replaces the list and shows the given index, but keeps the existing timestamps, image
     * preload and player-bus subscription.
     */
    protected void updateQuestionList(int index, List<QuestionInfo> questionList) {
        if (questionList == null) {
            return;
        }
        mQuestionList = questionList;
        showQuestion(index);
        sendTimerMessage();
    }

    /**
     * Returns null for an index at or past the end; a negative index is passed to List.get and
     * throws.
     */
    protected QuestionInfo getQuestionInfo(int index) {
        if (index >= mQuestionList.size()) {
            return null;
        }
        return mQuestionList.get(index);
    }

    /**
     * 离开当前题目，返回之前题目
     */
    protected void goToPreviousQuestion() {
        moveToPreviousQuestion();
    }

    /**
     * 点击"下一题"按钮，下一题或者提交当前答案
     */
    protected void onNextClicked() {
        //我们判断有没有写，如果writeCount>0，说明在这个题中写字了。
        if (writeCount > 0) {
            LogUtil.d("tag_hwr", "BoxLogUtils.onEvent " + writeCount);
            HashMap<String, String> hm = new HashMap<>();
            hm.put("androidCount", "" + writeCount);
            writeCount = 0;
        }

        // next() returning false means the view has no inner step left, so its answer is final and
        // gets recorded. True means the view moved within itself, and only the type-specific
        // follow-ups below run.
        if (mCurrentQuestionView != null) {
            try {
                if (!mCurrentQuestionView.next()) {
                    mCurrentQuestionView.release();
                    String userAnswer = mCurrentQuestionView.getAnswer();
                    boolean isRight = mCurrentQuestionView.isRight();
                    int score = mCurrentQuestionView.getCorrectScore();

                    long currentTs = SystemClock.elapsedRealtime();
                    //扣除暂停时长
                    long pause = pauseDuration;
                    // Example: the question timer started at 10,000 ms, now is 25,000 ms and 3,000
                    // ms were paused, giving 12,000 ms. pauseDuration is cleared by
                    // resetPauseState when the next question is shown.
                    long duration = currentTs - mQuestionStartTs - pause;
                    mQuestionStartTs = currentTs;
                    // Idiom answers are stored per idiom answer entry, with no feedback sound.
                    if (mCurrentQuestionView instanceof IdiomQuestionView) {
                        if (!recordIdiomAnswer(mCurrentIndex, userAnswer, isRight, duration, score)) {
                            moveToNextQuestion();
                        }
                    } else {
                        LogUtil.d("tag_play", "isRight: " + isRight);
                        // Listen and poem views get no right or wrong sound here.
                        if (!(mCurrentQuestionView instanceof ListenQuestionView) && !(mCurrentQuestionView instanceof PoemQuestionView)) {
                            if (isRight) {
                                getUIFragmentHelper().playAudio("music/coins_collect_01.mp3");
                            } else {
                                getUIFragmentHelper().playAudio("music/golden_haus_drop_02.mp3");
                            }
                        }

                        // The session advances only when recordAnswer returns false; a subclass
                        // that returns true keeps the user on this question.
                        if (!recordAnswer(mCurrentIndex, userAnswer, isRight, duration, score)) {
                            moveToNextQuestion();
                        }
                    }
                } else {
                    if (mCurrentQuestionView instanceof SolveQuestionView) {
                        SolveQuestionView solveQuestionView = (SolveQuestionView) mCurrentQuestionView;
                        // Submit state is reported only after the solve view has moved to a
                        // sub-step, passing whether that answer was correct.
                        if (solveQuestionView.isMovedToSubStep()) {
                            onSubmitStateChanged(solveQuestionView.wasAnswerCorrect());
                        }

                    } else if (mCurrentQuestionView instanceof DegenerationQuestionView) {
                        onDegenerationNext();

                    } else if (mCurrentQuestionView instanceof SudokuQuestionView) {
                        // The sudoku view's count of empty blanks is passed to the subclass hook.
                        onDegenerationStep(((SudokuQuestionView) mCurrentQuestionView).countEmptyBlanks());
                    } else if (mCurrentQuestionView instanceof IdiomQuestionView) {
                        IdiomQuestionView idiomQuestionView = (IdiomQuestionView) mCurrentQuestionView;
                        idiomQuestionView.useHint();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                moveToNextQuestion();
            }
        }
    }

    /**
     * Decides revise mode from the fragment arguments, so getArguments must be non-null; the label
     * logic uses getFromType instead.
     */
    protected boolean isReviseMode() {
        return "params_from_revise".equals(getArguments().getString("bundle_args_from"));
    }

    /**
     * 记录用户答案
     *
     * @param index       题目的index
     * @param userAnswer  题目的用户答案
     * @param isRight     是否答对
     * @param duration    答题时长
     * @param correctRate 做对的百分比
     * @return 返回true时不自动进入下一题
     */
    protected boolean recordAnswer(int index, String userAnswer, boolean isRight, long duration, int correctRate) {
        // An index past the end records nothing and still returns false, so the caller advances.
        QuestionInfo question = getQuestionInfo(index);
        if (question == null) {
            return false;
        }
        mDurationMap.put(question.questionId, duration);
        mAnswerMap.put(question.questionId, userAnswer);
        mScoreMap.put(question.questionId, correctRate);
        mCorrectMap.put(question.questionId, isRight);
        return false;
    }

    /**
     * 成语题记录得分
     */
    protected boolean recordIdiomAnswer(int index, String userAnswer, boolean isRight, long duration, int correctRate) {
        QuestionInfo question = getQuestionInfo(index);
        if (question == null && question.idiomInfo == null && question.idiomInfo.answers.size() == 0) {
            return false;
        }
        // The duration is split evenly using integer division: 10,000 ms across 3 answers gives
        // 3,333 ms each. With no answers, size becomes 1 so the division cannot fail, the loop
        // records nothing, and spendTime still receives the full duration.
        int size = question.idiomInfo.answers.size();
        if (size == 0) {
            size = 1;
        }
        long perDuration = duration / size;
        question.spendTime = duration;
        for (IdiomQuestionView.AnswerInfo info : question.idiomInfo.answers) {
            info.time = perDuration;
            mDurationMap.put(info.id, perDuration);
            // The stored text comes from each answer entry, not from the userAnswer argument.
            mAnswerMap.put(info.id, info.text);
            mScoreMap.put(info.id, correctRate);
            mCorrectMap.put(info.id, isRight);
        }

        // Carries the hint count and star count forward so they persist across idiom questions;
        // the next question must have idiomInfo. From onNextClicked, index equals mCurrentIndex,
        // so both checks refer to the same neighbour.
        if (mCurrentIndex + 1 < mQuestionList.size()) {
            QuestionInfo nextQuestion = getQuestionInfo(index + 1);
            nextQuestion.idiomInfo.hintCount = question.idiomInfo.hintCount;
            nextQuestion.idiomInfo.currentStar = question.idiomInfo.currentStar;
        }
        return false;
    }

    /**
     * While isTimerEnabled is true, each tick queues the next one 500 ms later; subclasses
     * override the check and add per-tick work.
     */
    protected void onTimerTick(Message msg) {
        if (msg.what == 1) {
            if (isTimerEnabled()) {
                mHandler.sendEmptyMessageDelayed(1, 500);
            }
        }
    }

    protected void sendTimerMessage() {
        // Posts tick 1 at once; mHandler must already exist.
        Message msg = mHandler.obtainMessage(1);
        msg.sendToTarget();
    }

    protected void removeTimerMessage() {
        // Null-safe, so it can run from onDestroyViewImpl or pauseTimer before the handler is
        // created.
        if (mHandler != null) {
            mHandler.removeMessages(1);
        }
    }

    protected boolean isTimerEnabled() {
        return false;
    }

    /**
     * On the last question nothing new is shown and onFinishStateChanged(false) is called instead.
     */
    protected void moveToNextQuestion() {
        if (mCurrentIndex + 1 < mQuestionList.size()) {
            // A toast appears only when moving from a videoPractice question to one that is not
            // videoPractice; its wording depends on revise mode.
            if (mQuestionList.get(mCurrentIndex).videoPractice == 1 && mQuestionList.get(mCurrentIndex + 1).videoPractice != 1) {
                if (isReviseMode()) {
                    ToastUtils.showShortToast(getContext(), "视频精练订正完啦，开始订正其他练习啦！");
                } else {
                    ToastUtils.showShortToast(getContext(), "视频精练做完啦，开始做其他练习啦！");
                }
            }
            showQuestion(mCurrentIndex + 1);
        } else {
            onFinishStateChanged(false);
        }
        //手写、点击完下一题时在日志中记录一次
        if (mCurrentKeyBoardView instanceof HwrKeyBoard) {
            HashMap<String, String> params = new HashMap<>();
            params.put("homeworkId", homeworkId);
            BoxLogUtils.logEventWithParams("979", params, true);
        }
    }

    protected void moveToPreviousQuestion() {
        // Has no effect on the first question.
        if (mCurrentIndex >= 1) {
            showQuestion(mCurrentIndex - 1);
        }
    }

    public void hideNextButton() {
        mNextButton.setVisibility(View.GONE);
    }

    public void showNextButton() {
        mNextButton.setVisibility(View.VISIBLE);
    }

    protected void onFinishStateChanged(boolean canFinish) {

    }

    protected void showQuestion(int index) {

        // Out-of-range indexes are ignored before mCurrentIndex changes.
        if (index >= mQuestionList.size()) {
            return;
        }
        // The index is updated before the hook runs, so the hook sees the new question. If the
        // hook returns true, the index stays changed but the old view remains on screen.
        mCurrentIndex = index;
        if (onBeforeShowQuestion(index)) {
            return;
        }

        QuestionInfo question = getQuestionInfo(index);
        if (question == null) {
            return;
        }
        // Types 12 and 72 reset the stored keyboard type so their first index change rebuilds the
        // keyboard, unless it reports type 7.
        if (question.questionType == 12 ||
                question.questionType == 72) {
            mCurrentKeyBoardType = 7;
        }
        // Builds the view, and sets the title, before any button state is changed.
        IQuestionView questionView = createQuestionView(question);

        // These types start with next disabled and with preview, divider and handwriting switch
        // hidden; their views were given the next button in createQuestionView.
        if (question.questionType == 4
                || question.questionType == 6
                || question.questionType == 22
                || question.questionType == 54
                || question.questionType == 115
                || question.questionType == 116) {
            mNextButton.setEnabled(false);
            mPreviewButton.setVisibility(View.GONE);
            mPrevNextDivide.setVisibility(View.GONE);
            mSwitchButton.setVisibility(View.GONE);

        } else if (question.questionType == 34) {
            mNextButton.setEnabled(false);
        } else if (question.questionType == 43) {
            if (question.poetryMode == 3) {
                mNextButton.setEnabled(true);
            } else {
                mNextButton.setEnabled(false);
            }
        } else if (question.questionType == 21) {
            mNextButton.setVisibility(View.GONE);
        } else if (question.questionType == 47) {
            // Type 47 reads gapTime: -1 disables the next button, and any other value hides it.
            if (onlineQuestionInfo.gapTime == -1) {
                mNextButton.setEnabled(false);
            } else {
                mNextButton.setVisibility(View.GONE);
            }
        }

        // For children of reading parents, the preview button and divider follow the next button's
        // visibility, so a hidden next button also hides preview.
        if (question.parentQuestion != null && (question.parentQuestion.questionType == 13
                || question.parentQuestion.questionType == 36
                || question.parentQuestion.questionType == 44
                || question.parentQuestion.questionType == 56)) {
            mPreviewButton.setVisibility(mNextButton.getVisibility() == View.VISIBLE ?
                    View.VISIBLE : View.GONE);
            mPrevNextDivide.setVisibility(mNextButton.getVisibility() == View.VISIBLE ?
                    View.VISIBLE : View.GONE);
        } else if (question.parentQuestion != null && question.parentQuestion.questionType == 43 && question.poetryMode
                == 0) {
            mPreviewButton.setVisibility(mNextButton.getVisibility() == View.VISIBLE ?
                    View.VISIBLE : View.GONE);
            mPrevNextDivide.setVisibility(mNextButton.getVisibility() == View.VISIBLE ?
                    View.VISIBLE : View.GONE);
        } else {
            mPreviewButton.setVisibility(View.GONE);
            mPrevNextDivide.setVisibility(View.GONE);
        }

        if (TextUtils.equals("params_from_revise", getFromType())) {
            if (readingArticleView != null) {
                readingArticleView.setIsRevise(true);
            }
        } else {
            if (readingArticleView != null) {
                readingArticleView.setIsRevise(false);
            }
        }

        // The last question gets the submit label at once; later blank changes relabel the button
        // through updateNextButtonText.
        if (index == mQuestionList.size() - 1) {
            mNextButton.setText("完成提交");
        }

        // A null view leaves the previous view and its listeners in place. Otherwise the old view
        // is released first, and listeners are attached before mounting so the new view's first
        // index report is handled.
        if (questionView != null) {
            if (mCurrentQuestionView != null) {
                mCurrentQuestionView.release();
            }
            mCurrentQuestionView = questionView;
            questionView.setIndexChangeListener(mExListener);
            questionView.setNextClickListener(mNextClickListener);
            addQuestionView(questionView, question);
        }
    }

    /***
     *手写开关是否展示以及选中非选中，默认为选中状态
     */
    protected boolean isAllUnscored() {
        if (mQuestionList == null || mQuestionList.isEmpty()) {
            return false;
        }

        for (QuestionInfo info : mQuestionList) {
            if (!TextUtils.equals("" + info.score, "0")) {
                return false;
            }
        }

        return true;
    }

    protected void addQuestionView(IQuestionView questionView, QuestionInfo questionInfo) {

        if (mQuestionParent == null) {
            return;
        }

        // Always clears the container, so a later early return leaves it empty.
        mQuestionParent.removeAllViews();
        RelativeLayout.LayoutParams params;
        View questionTemp;
        if (mBottomShadow != null) {
            //以下题目没有底部阴影。
            if (questionInfo.questionType == 32
                    || questionInfo.questionType == 31
                    || questionInfo.questionType == 41
                    || questionInfo.questionType == 48
                    || questionInfo.questionType == 49) {
                mBottomShadow.setVisibility(View.GONE);
            } else {
                mBottomShadow.setVisibility(View.VISIBLE);
            }

        }
        // Each case casts questionView to the class createQuestionView builds for that type. An
        // override that returns another class for a type would throw ClassCastException here.
        switch (questionInfo.questionType) {
            case 13:
            case 36:
            case 44:
            case 56:
                // readingType 3 binds through the selectedReadingView field, not through the
                // questionView argument.
                if (questionInfo.readingType == 3){
                    questionTemp = selectedReadingView.bindQuestion(questionInfo);
                }else {
                    questionTemp = ((ReadingArticleBrowseView) questionView).bindInfo(QuestionUtils.toReadingArticleBrowseInfo(questionInfo));
                }
                break;
            case 12:
            case 72:
                questionTemp = ((ArrangeQuestionView) questionView).createView(QuestionUtils.toArrangeQuestionInfo(questionInfo));
                break;
            case 1:
            case 24:
            case 57:
            case 63:
                questionTemp = ((ChoiceQuestionView) questionView).bindQuestion(QuestionUtils.toChoiceQuestionInfo(questionInfo));
                break;
            case 11:
            case 26:
            case 71:
                questionTemp = ((MatchQuestionView) questionView).loadQuestion(QuestionUtils.toMatchQuestionInfo(questionInfo));
                break;
            case 15:
                questionTemp = ((VerticalCalculationQuestionView) questionView).createView(QuestionUtils.toVerticalCalculationQuestionInfo(questionInfo));
                break;
            case 2:
            case 28:
            case 64:
                questionTemp = ((SelectWordsQuestionView) questionView).bindQuestion(QuestionUtils.toSelectWordsQuestionInfo(questionInfo));
                break;
            case 3:
            case 74:
                questionTemp = ((SentenceQuestionView) questionView).bindQuestion(QuestionUtils.toSentenceQuestionInfo(questionInfo));
                break;
            case 4:
            case 6:
                questionTemp = ((VoiceQuestionView) questionView).bindQuestion(QuestionUtils.toVoiceQuestionInfo(questionInfo));
                break;
            case 22:
                questionTemp = ((WordQuestionView) questionView).setQuestionInfo(QuestionUtils.toVoiceQuestionInfo(questionInfo));
                break;
            case 10:
                questionTemp = ((SolveQuestionView) questionView).bindQuestion(QuestionUtils.toSolveQuestionInfo(questionInfo));
                break;
            case 16:
            case 17:
            case 25:
            case 30:
            case 73:
                questionTemp = questionView.getView(questionInfo);
                break;
            case 21:
                // Type 21 binds every type 21 question in the list at once, not only the current
                // one.
                questionTemp = ((ListenTextQuestionView) questionView).getView(getQuestionsByType(21));
                break;
            case 34:
                questionTemp = ((RiddleQuestionView) questionView).bindQuestion(QuestionUtils.toRiddleQuestionInfo(questionInfo));
                break;
            case 41:
                questionTemp = ((IdiomQuestionView) questionView).bindQuestion(questionInfo.idiomInfo);
                break;
            case 43:   //语文诗词
                if (questionInfo.poetryMode == 1) {
                    // Poetry binds through mPoetryView; the cast matches the class chosen for the
                    // same poetryMode in createQuestionView.
                    questionTemp = (ChPoetryListenView) mPoetryView.bindInfo(QuestionUtils.toChPoetryInfo(questionInfo));
                } else if (questionInfo.poetryMode == 2) {
                    questionTemp = (ChPoetrySpeakView) mPoetryView.bindInfo(QuestionUtils.toChPoetryInfo(questionInfo));
                } else {
                    questionTemp = (ChPoetryReadView) mPoetryView.bindInfo(QuestionUtils.toChPoetryInfo(questionInfo));
                }
                break;
            case 47:
                // The listen view also gets the list size, the current index and the online
                // question info.
                questionTemp = ((ListenQuestionView) questionView).bindQuestion(QuestionUtils.toListenQuestionInfo(questionInfo, mQuestionList.size(), mCurrentIndex, onlineQuestionInfo));
                break;
            case 48:
            case 67:
            case 77:
                questionTemp = ((PoemQuestionView) questionView).loadPoem(questionInfo.poemModule);
                break;
            case 49:
                questionTemp = ((PoemReadQuestionView) questionView).setQuestionInfo(QuestionUtils.toVoiceQuestionInfo(questionInfo));
                break;
            case 54:
                questionTemp = ((AudioReadView) questionView).bindQuestion(QuestionUtils.toAudioReadQuestionInfo(questionInfo));
                break;
            case 68:
                questionTemp = ((LiteraryKnowledgeQuestionView) questionView).showQuestion(questionInfo);
                break;
            case 115:
                if (questionInfo.spellMode == 1) {
                    questionTemp = ((SpellQuestionView) questionView).renderQuestion(QuestionUtils.toVoiceQuestionInfo(questionInfo));
                } else if (questionInfo.spellMode == 2) {
                    questionTemp = ((SpellVoiceQuestionView) questionView).setQuestionInfo(QuestionUtils.toVoiceQuestionInfo(questionInfo));
                } else {
                    questionTemp = ((BasicQuestionView) questionView).bindQuestion(QuestionUtils.toBasicQuestionInfo(questionInfo));
                }
                break;
            case 116:
                questionTemp = ((SpellVoiceQuestionView) questionView).setQuestionInfo(QuestionUtils.toVoiceQuestionInfo(questionInfo));
                break;
            default:
                questionTemp = ((BasicQuestionView) questionView).bindQuestion(QuestionUtils.toBasicQuestionInfo(questionInfo));
                break;
        }
        // A view that binds to null is not mounted, and the container stays empty.
        if (questionTemp == null) {
            return;
        }
        final View finalQuestionTemp = questionTemp;
        // Schedules one extra redraw 200 ms after binding.
        questionTemp.postDelayed(new Runnable() {
            @Override
            public void run() {
                finalQuestionTemp.invalidate();
            }
        }, 200L);
        // The fixed id identifies the mounted question view in the layout.
        questionTemp.setId(R.id.common_id_question);

        // 普通题目居中显示
        if (!questionInfo.fullLayout && questionInfo.questionType != 12 && questionInfo.questionType != 72
                && questionInfo.questionType != 11 && questionInfo.questionType != 71
                && questionInfo.questionType != 26 && questionInfo.questionType != 13
                && questionInfo.questionType != 36 && questionInfo.questionType != 44
                && questionInfo.questionType != 16 && questionInfo.questionType != 73
                && questionInfo.questionType != 25 && questionInfo.questionType != 18
                && questionInfo.questionType != 19 && questionInfo.questionType != 20
                && questionInfo.questionType != 29 && questionInfo.questionType != 56
                && questionInfo.questionType != 68) {
            params = new RelativeLayout.LayoutParams(-2, -2);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            mQuestionParent.addView(questionTemp, params);
        } else if (questionInfo.questionType != 12 && questionInfo.questionType != 72
                && questionInfo.questionType != 11 && questionInfo.questionType != 71
                && questionInfo.questionType != 13 && questionInfo.questionType != 36
                && questionInfo.questionType != 44 && questionInfo.questionType != 26
                && questionInfo.questionType != 16 && questionInfo.questionType != 73
                && questionInfo.questionType != 25 && questionInfo.questionType != 18
                && questionInfo.questionType != 19 && questionInfo.questionType != 20
                && questionInfo.questionType != 29 && questionInfo.questionType != 34
                && questionInfo.questionType != 41 && questionInfo.questionType != 43
                && questionInfo.questionType != 47 && questionInfo.questionType != 56) {
            params = new RelativeLayout.LayoutParams(-1, -2);
            mQuestionParent.addView(questionTemp, params);
        } else {
            params = new RelativeLayout.LayoutParams(-1, -1);
            mQuestionParent.addView(questionTemp, params);
        }
    }

    /**
     * Keeps list order and returns a new list, which is empty when no question has the type.
     */
    public List<QuestionInfo> getQuestionsByType(int type) {
        List<QuestionInfo> questionInfos = new ArrayList<QuestionInfo>();
        for (int i = 0; i < mQuestionList.size(); i++) {
            QuestionInfo questionInfo = mQuestionList.get(i);
            if (questionInfo.questionType == type) {
                questionInfos.add(questionInfo);
            }
        }
        return questionInfos;
    }

    protected IQuestionView createQuestionView(QuestionInfo questionInfo) {
        IQuestionView questionView = null;
        // The title is set before the view is built, using the question title or the parent's poem
        // title.
        bindTitle(questionInfo);
        switch (questionInfo.questionType) {
            case 1:
            case 24:
            case 57:
            case 63:
                questionView = new ChoiceQuestionView(getContext(), mParagraphStyle);
                break;
            case 2:
            case 28:
            case 64:
                questionView = new SelectWordsQuestionView(getContext(), mParagraphStyle);
                break;
            case 3:
            case 74:
                questionView = new SentenceQuestionView(getContext(), mParagraphStyle);
                break;
            case 4:
            case 6:
                VoiceKeyBoard.ShowDialog showDialog = new VoiceKeyBoard.ShowDialog() {

                };
                // The read tip appears once per user: the per-user flag is saved as true before
                // the dialog is shown, so it will not show again even if the dialog is dismissed.
                VoiceQuestionView.ShowDialog showQuestionDialog = new VoiceQuestionView.ShowDialog() {
                    @Override
                    public void show() {
                        // 朗读提示只展示一次
                        String key = Utils.getCurrentUserId() + "pref_read_tip";
                        AppPreferences.getPreferences();
                        boolean showTybTip = AppPreferences.getBoolean(key, false);

                        if (!showTybTip) {
                            AppPreferences.getPreferences();
                            AppPreferences.setValue(key, true);
                            Dialog readTipDialog = ChDialogUtils.showReadTipDialog(getActivity());
                            readTipDialog.show();
                        }
                    }
                };
                questionView = new VoiceQuestionView(getContext(), mParagraphStyle, showDialog, showQuestionDialog);
                ((VoiceQuestionView) questionView).setSubmitView(mNextButton);
                break;
            case 11:
            case 26:
            case 71:
                questionView = new MatchQuestionView(getContext());
                break;
            case 12:
            case 72:
                questionView = new ArrangeQuestionView(getContext());
                break;
            case 13:
            case 36:
            case 44:
            case 56:
                if (questionInfo.readingType == 3){
                    // The reading view gets the whole question list and is stored in the field
                    // that addQuestionView and the preview read.
                    selectedReadingView = new SelectedReadingView(getContext(), mTitleVisibleListener);
                    selectedReadingView.setIsInit(true);
                    selectedReadingView.setQuestionList(mQuestionList);
                    questionView = selectedReadingView;
                }else {
                    readingArticleView = new ReadingArticleBrowseView(getContext());
                    readingArticleView.setIsInit(true);
                    questionView = readingArticleView;
                }

                break;
            case 15:
                questionView = new VerticalCalculationQuestionView(getContext(), mParagraphStyle);
                break;
            case 16:
            case 25:
            case 73:
                questionView = new SortQuestionView(getContext(), mParagraphStyle);
                break;
            case 17:
            case 30:
                questionView = new ReadQuestionView(getContext(), mParagraphStyle);
                break;
            case 21:
                // The list-text view gets this fragment, the next button and startIndex.
                ListenTextQuestionView ltqv = new ListenTextQuestionView(getContext(), this);
                ltqv.setNextView(mNextButton);
                ltqv.setStartIndex(startIndex);
                questionView = ltqv;
                break;
            case 22:
                VoiceKeyBoard.ShowDialog dialog = new VoiceKeyBoard.ShowDialog() {

                };
                VoiceQuestionView.ShowDialog readDialog = new VoiceQuestionView.ShowDialog() {
                    @Override
                    public void show() {
                    }
                };
                questionView = new WordQuestionView(this, dialog, readDialog);
                ((WordQuestionView) questionView).setAnswerView(mNextButton);
                break;
            case 29:
                questionView = new DegenerationQuestionView(getContext(), mParagraphStyle);
                break;
            case 31://数独题
                questionView = new SudokuQuestionView(getContext(), mParagraphStyle);
                break;
            case 32://24点
                questionView = new TwentyFourQuestionView(getContext(), mParagraphStyle);
                break;
            case 34:
                RiddleQuestionView view = new RiddleQuestionView(getContext(), mParagraphStyle);
                view.setNextView(mNextButton);
                questionView = view;
                break;
            case 41://成语题
                IdiomQuestionView idiomQuestionView = new IdiomQuestionView(getContext(), mParagraphStyle);
                idiomQuestionView.bindHintView(mNextButton, mNextBtnParent);
                questionView = idiomQuestionView;
                break;
            case 43://语文诗词
                // poetryMode 1 builds the listen view, 2 the speak view, and any other value the
                // read view; addQuestionView makes the same choice when binding.
                if (questionInfo.poetryMode == 1) {
                    mPoetryView = new ChPoetryListenView(getActivity(), mParagraphStyle);
                } else if (questionInfo.poetryMode == 2) {
                    mPoetryView = new ChPoetrySpeakView(getActivity(), mParagraphStyle);
                } else {
                    mPoetryView = new ChPoetryReadView(getActivity(), mParagraphStyle);
                }
                mPoetryView.setIsInit(true);
                mPoetryView.setTitleView(mNextButton);
                questionView = mPoetryView;
                break;
            case 47:
                ListenQuestionView listenQuestionView = new ListenQuestionView(getContext());
                listenQuestionView.setNextButton(mNextButton);
                questionView = listenQuestionView;
                // The hook runs after the listen view is created and before it is bound.
                onListenQuestionShown(listenQuestionView);
                break;
            case 48:
            case 67:
            case 77:
                PoemQuestionView poemQuestionView = new PoemQuestionView(getActivity(), mParagraphStyle);
                // The poem view gets the next button, its parent and the title view from
                // getTitleView.
                poemQuestionView.bindViews(mNextButton, mNextBtnParent, this.getTitleView());
                questionView = poemQuestionView;
                break;
            case 49:
                VoiceKeyBoard.ShowDialog showDialog1 = new VoiceKeyBoard.ShowDialog() {
                };

                VoiceQuestionView.ShowDialog showQDialog = new VoiceQuestionView.ShowDialog() {
                    @Override
                    public void show() {

                    }
                };
                PoemReadQuestionView poemReadQuestionView = new PoemReadQuestionView(this, showDialog1, showQDialog);
                poemReadQuestionView.setAnswerView(mNextButton);
                poemReadQuestionView.paragraphStyle = mParagraphStyle;
                questionView = poemReadQuestionView;
                break;
            case 54:
                AudioReadView audioReadView = new AudioReadView(getContext(), mParagraphStyle);
                audioReadView.setRecordButton(mNextButton);
                questionView = audioReadView;
                break;
            case 68:
                questionView = new LiteraryKnowledgeQuestionView(getContext());
                break;
            case 115:

                // spellMode 1 builds the spelling view with the next button; any other mode builds
                // the spell-voice view, which gets the button as its answer view.
                if (questionInfo.spellMode == 1) {
                    SpellQuestionView spellQuestionView = new SpellQuestionView(getActivity());
                    spellQuestionView.setNextView(mNextButton);
                    questionView = spellQuestionView;
                } else {
                    VoiceKeyBoard.ShowDialog showTrueFalseDialog = new VoiceKeyBoard.ShowDialog() {
                    };

                    VoiceQuestionView.ShowDialog showTrueFalseDialog1 = new VoiceQuestionView.ShowDialog() {
                        @Override
                        public void show() {
                        }
                    };
                    SpellVoiceQuestionView spellVoiceQuestionView = new SpellVoiceQuestionView(this, showTrueFalseDialog, showTrueFalseDialog1);
                    spellVoiceQuestionView.setAnswerView(mNextButton);
                    questionView = spellVoiceQuestionView;
                }
                break;
            case 116:
                VoiceKeyBoard.ShowDialog showTrueFalseDialog = new VoiceKeyBoard.ShowDialog() {
                };

                VoiceQuestionView.ShowDialog showTrueFalseDialog1 = new VoiceQuestionView.ShowDialog() {
                    @Override
                    public void show() {
                    }
                };
                SpellVoiceQuestionView spellVoiceQuestionView = new SpellVoiceQuestionView(this, showTrueFalseDialog, showTrueFalseDialog1);
                spellVoiceQuestionView.setAnswerView(mNextButton);
                questionView = spellVoiceQuestionView;
                break;
            default:
                questionView = new BasicQuestionView(getContext(), mParagraphStyle);
                break;
        }
        return questionView;
    }

    /**
     * The parent's poem title replaces the question title only when the parent is type 48, has a
     * poem module and has a non-empty title.
     */
    private void bindTitle(QuestionInfo questionInfo) {
        getTitleView().setText(questionInfo.title);
        if (questionInfo.parentQuestion != null && questionInfo.parentQuestion.poemModule != null && questionInfo.parentQuestion.questionType == 48) {
            TextView titleView = getTitleView();
            if (!TextUtils.isEmpty(questionInfo.parentQuestion.poemModule.title)) {
                titleView.setText(questionInfo.parentQuestion.poemModule.title);
            }
        }
    }

    public void setPlayListener(PlayListener listener) {
        mPlayListener = listener;
    }

    public void notifyPlayData(BaseObject result) {
        // Forwards a data result with the fragment arguments; nothing happens without a listener.
        if (mPlayListener != null) {
            mPlayListener.onDataResult(getArguments(), result);
        }
    }


    public void releaseVoice() {
        // The listener is told first. Then only the first branch whose class matches the current
        // view runs its voice or recording calls, in the order written.
        if (mPlayListener != null) {
            mPlayListener.onRelease();
        }
        if (mCurrentQuestionView != null && mCurrentQuestionView instanceof VoiceQuestionView) {
            VoiceQuestionView view = (VoiceQuestionView) mCurrentQuestionView;
            view.startVoiceInput();
            view.replayVoice();
            view.stopVoiceInput();
        } else if (mCurrentQuestionView != null && mCurrentQuestionView instanceof ChPoetrySpeakView) {
            ChPoetrySpeakView speakView = (ChPoetrySpeakView) mCurrentQuestionView;
            speakView.startRecording();
            speakView.cancelRecording();
            speakView.stopRecording();
        } else if (mCurrentQuestionView != null && mCurrentQuestionView instanceof ListenTextQuestionView) {
            ListenTextQuestionView view = (ListenTextQuestionView) mCurrentQuestionView;
            view.release();
        } else if (mCurrentQuestionView != null && mCurrentQuestionView instanceof PoemQuestionView) {
            PoemQuestionView view = (PoemQuestionView) mCurrentQuestionView;
            view.release();
        }
    }

    protected void onListenQuestionShown(ListenQuestionView questionView) {

    }

    /**
     * Callbacks for the host: setup after the view is created, data delivery, and voice release.
     */
    public interface PlayListener {
        public void onRelease();

        public void onInit(Bundle bundle);

        public void onDataResult(Bundle bundle, BaseObject result);
    }

    protected int getKeyBoardType(QuestionInfo questionInfo, int index) {
        // Delegates to the keyboard factory singleton, which maps a question and blank index to a
        // keyboard type.
        return KeyBoardFactory.getInstance().getKeyboardTypeAt(questionInfo, index);
    }

    protected QuestionInfo getQuestionAt(int index, int subIndex) {
        return getQuestionInfo(mCurrentIndex);
    }

    protected IKeyBoardView createKeyBoard(int type, QuestionInfo questionInfo) {
        // Builds a fresh keyboard from the factory each call; only the handwriting keyboard is
        // cached.
        return KeyBoardFactory.getInstance().createKeyBoard(getContext(), type, questionInfo);
    }

    protected boolean hasInnerKeyBoard(int type) {
        // Asks the current question view whether it hosts the keyboard itself, so a question view
        // must already be set.
        return mCurrentQuestionView.isInnerKeyBoard();
    }

    protected boolean isInputKeyBoardType() {
        // Keyboard types 1, 5, 8, 10, 11, 12 and 13 count as input keyboards; mKeyDownListener
        // uses this to build the flag it passes to the view.
        return mCurrentKeyBoardType == 5 || mCurrentKeyBoardType == 1
                || mCurrentKeyBoardType == 10 || mCurrentKeyBoardType == 8
                || mCurrentKeyBoardType == 11 || mCurrentKeyBoardType == 12
                || mCurrentKeyBoardType == 13;
    }

    public void setIndexChangeListener(IQuestionView.IndexChangeListener listener) {
        mIndexListener = listener;
    }

    protected void updateNextButtonText(QuestionInfo question, boolean isLast) {
        // Labels the button for the last question and for earlier ones. On the last question, the
        // final blank shows "完成提交" and other blanks "下一空". For example, the last question of type
        // 31 with isLast false shows "下一空". Reading parents, spelling mode 1 and poetry mode 3
        // show a revise or answer label instead.
        if (mCurrentIndex == mQuestionList.size() - 1) {
            if (question.questionType == 10) {
                // Needs mCurrentSubIndex to be a valid step key of problemSolvingInfo.
                if (question.problemSolvingInfo.stepQuestions.get(mCurrentSubIndex).isEnd) {
                    mNextButton.setText(isLast ? "完成提交" : "下一空");
                } else {
                    mNextButton.setText(isLast ? "下一问" : "下一空");
                }
            } else if (question.questionType == 13 ||
                    question.questionType == 56 ||
                    question.questionType == 36 ||
                    question.questionType == 44 ||
                    (question.questionType == 115 && question.spellMode == 1)) {
                if (TextUtils.equals("params_from_revise", getFromType())) {
                    mNextButton.setText("订正题目");
                } else {
                    mNextButton.setText("作答题目");
                }
            } else if (question.questionType == 31) {
                mNextButton.setText(isLast ? "完成提交" : "下一空");
            } else if (question.questionType == 43 && question.poetryMode == 3) {
                if (TextUtils.equals("params_from_revise", getFromType())) {
                    mNextButton.setText("订正题目");
                } else {
                    mNextButton.setText("作答题目");
                }
            } else {
                mNextButton.setText(isLast ? "完成提交" : "下一空");
            }
        } else {
            if (question.questionType == 10) {
                if (question.problemSolvingInfo.stepQuestions.get(mCurrentSubIndex).isEnd) {
                    mNextButton.setText(isLast ? "下一题" : "下一空");
                } else {
                    mNextButton.setText(isLast ? "下一问" : "下一空");
                }
            } else if (question.questionType == 13 ||
                    question.questionType == 56 ||
                    question.questionType == 36 ||
                    question.questionType == 44) {
                if (TextUtils.equals("params_from_revise", getFromType())) {
                    mNextButton.setText("订正题目");
                } else {
                    mNextButton.setText("作答题目");
                }
            } else if (question.questionType == 43 && question.poetryMode == 3) {
                if (TextUtils.equals("params_from_revise", getFromType())) {
                    mNextButton.setText("订正题目");
                } else {
                    mNextButton.setText("作答题目");
                }
            } else if ("1007".equals(getArguments().getString("bundle_args_question_type"))
                    || "1000".equals(getArguments().getString("bundle_args_question_type"))
                    || "1008".equals(getArguments().getString("bundle_args_question_type"))) {
                QuestionInfo parent = question.parentQuestion;
                if (parent != null && parent.poemModule != null && parent.poemModule.questions != null && parent.poemModule.questions.indexOf(question) == parent.poemModule.questions.size() - 1) {
                    mNextButton.setText(isLast ? "下一关" : "下一空");
                } else {
                    mNextButton.setText(isLast ? "下一题" : "下一空");
                }
            } else if (question.questionType == 115) {
                // On earlier questions, type 115 ignores isLast: spelling mode 1 shows "开始答题" and
                // other modes show "下一题".
                if (question.spellMode == 1) {
                    mNextButton.setText("开始答题");
                } else {
                    mNextButton.setText("下一题");
                }
            } else {
                mNextButton.setText(isLast ? "下一题" : "下一空");
            }
        }
    }

    protected void showKeyBoard(View newView) {
        // Replaces any keyboard in the container and adds the new one at full width and
        // wrap-content height.
        mKeyBoardParent.removeAllViews();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -2);
        mKeyBoardParent.addView(newView, params);

    }

    /**
     * Makes pauseTimer idempotent, so a second pause keeps the first pause start time.
     */
    private boolean isPaused = false;

    protected void pauseTimer() {
        if (isPaused) {
            return;
        }
        isPaused = true;
        // The pause start is stored so resumeTimer can measure the gap; ticks stop until resume.
        mPauseTs = SystemClock.elapsedRealtime();
        LogUtil.d("pauseTimer", "mPauseTs " + mPauseTs);
        removeTimerMessage();
    }

    protected void resumeTimer() {
        // Example: paused at 50,000 ms and resumed at 58,000 ms adds 8,000 ms to both the session
        // total and the current question's pause. Without a recorded pause start (-1), nothing is
        // added, but a tick is still posted.
        long current = 0;
        if (mPauseTs > 0) {
            current = SystemClock.elapsedRealtime() - mPauseTs;
            mTotalPauseDuration += current;
            pauseDuration += current;
            LogUtil.d("resumeTimer", "mTotalPauseDuration" + mTotalPauseDuration);
        }
        mPauseTs = -1;
        isPaused = false;
        sendTimerMessage();
        LogUtil.d("resumeTimer", "resumeTimer");
    }

    private long mPauseTs = -1;
    private long mTotalPauseDuration = 0;
    protected long pauseDuration = 0;

    public long getElapsedTime() {
        // Example: started at 1,000 ms, now 61,000 ms, 5,000 ms paused, giving 55,000 ms.
        return SystemClock.elapsedRealtime() - mStartTs - mTotalPauseDuration;
    }

    protected boolean onBeforeShowQuestion(int index) {
        // Each question starts with no per-question pause. An override should call super, or
        // resetPauseState, so earlier pauses do not reduce the new question's duration; returning
        // true stops showQuestion.
        resetPauseState();
        return false;
    }

    protected void resetPauseState() {
        // Clears the per-question pause and any pending pause start; the session total is kept for
        // getElapsedTime.
        LogUtil.d("clearAnswerPauseTs", "pauseTimer");
        pauseDuration = 0;
        mPauseTs = -1;
    }

    protected String getFromType() {
        // Compared with "params_from_revise" for the revise labels and reading-view flags; the
        // base value never matches.
        return "";
    }

    protected IQuestionView.IndexChangeListener mExListener = new IQuestionView.IndexChangeListener() {
        @Override
        public void onIndexChanged(int index, int subIndex, boolean isLast) {
            LogUtil.e("tag_index", "onIndexChange, index: " + index + ",subIndex: " + subIndex + ", mCurrentIndex:" + mCurrentIndex);
            // Ignores reports after mCurrentIndex has moved past the list, for example after type
            // 21 answers have advanced it.
            if (mCurrentIndex >= mQuestionList.size()) {
                return;
            }
            LogUtil.d("tag_play", "index: " + index);
            mCurrentSubIndex = subIndex;
            QuestionInfo question = getQuestionAt(mCurrentIndex, subIndex);
            // Idiom questions keep their own button styling. Others show white text on the filled
            // background for the last blank, and the main colour on the blank background
            // otherwise.
            if (question.questionType != 41) {
                mNextButton.setTextColor(isLast ? 0xffffffff : getResources().getColor(R.color.color_main));
                mNextButton.setBackgroundResource(isLast ? R.drawable.ic_play_common_next : R.drawable.ic_play_common_next_blank_bg);
            }

            updateNextButtonText(question, isLast);
            // Index -1 means no input position: the keyboard is removed and the type reset so the
            // next valid index rebuilds it.
            if (index == -1) {
                mKeyBoardParent.removeAllViews();
                mCurrentKeyBoardType = 7;
                return;
            }
            int keyBoardType = getKeyBoardType(question, index);
            boolean hasInner = hasInnerKeyBoard(keyBoardType);
            // A keyboard is rebuilt when its type changes, always for type 9, and always when the
            // question view hosts the keyboard itself.
            if (keyBoardType != mCurrentKeyBoardType || keyBoardType == 9 || hasInner) {
                mKeyBoardParent.removeAllViews();
                mCurrentKeyBoardView = createKeyBoard(keyBoardType, question);
                // The switch appears only if every question is unscored, the question allows
                // handwriting, the preference allows it, and the type is 3, 4 or 5. With
                // handwriting preferred, a single cached type 14 keyboard replaces the factory
                // keyboard and is reused on later questions.
                if (isAllUnscored() && question.handwritingEnabled && mShowHwrButton &&
                        (keyBoardType == 3 || keyBoardType == 4 || keyBoardType == 5)) {
                    if (mUseHwr){
                        if (mHwrKeyBoardView == null) {
                            mHwrKeyBoardView = KeyBoardFactory.getInstance().createKeyBoard(getContext(), 14, question);
                        }
                        mCurrentKeyBoardView = mHwrKeyBoardView;
                        mSwitchButton.setSelected(true);
                    } else {
                        mSwitchButton.setSelected(false);
                    }
                    mSwitchButton.setVisibility(View.VISIBLE);
                    mHwrDivide.setVisibility(View.VISIBLE);
                } else {
                    mSwitchButton.setVisibility(View.GONE);
                    mHwrDivide.setVisibility(View.GONE);
                }

                // The type is stored only when a keyboard was created. The keyboard is mounted
                // inside the question view when it hosts one, otherwise in the bottom container.
                if (mCurrentKeyBoardView != null) {
                    mCurrentKeyBoardView.setKeyDownListener(mKeyDownListener);
                    View keyboardView = mCurrentKeyBoardView.getView();
                    if (hasInner) {
                        mCurrentQuestionView.addKeyBoard(keyboardView);
                    } else {
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -2);
                        mKeyBoardParent.addView(keyboardView, params);
                    }
                    mCurrentKeyBoardType = keyBoardType;
                }
            }
            if (mIndexListener != null) {
                mIndexListener.onIndexChanged(index, subIndex, isLast);
            }
            //手写键盘：重置并统计书写次数
            if (mCurrentKeyBoardView != null && mCurrentKeyBoardView instanceof HwrKeyBoard) {
                final QuestionInfo finalQuestion = question;
                HwrKeyBoard hwrKeyBoard = (HwrKeyBoard) mCurrentKeyBoardView;
                ((HwrKeyBoard) mCurrentKeyBoardView).clearGesture();
                writeCount = 0;
                hwrKeyBoard.setGesturePerformedListener(new HwrKeyBoard.OnGesturePerformedListener() {
                    @Override
                    public void onGesturePerformed2() {
                        if (finalQuestion.answerList.size() == 1) {
                            writeCount++;
                        }
                        LogUtil.d("tag_hwr", "onGesturePerformed mWriteCount - " + writeCount);
                    }
                });
            }

            // Keys chosen inside the arrange view are highlighted on the arrange keyboard, when
            // that keyboard is mounted.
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

            // The type 21 view covers all type 21 questions at once, so each non-final index
            // change records the entry at mCurrentIndex and steps to the next entry without
            // showQuestion. Example: type 21 entries at 3, 4 and 5; the first such report records
            // 3 and moves to 4. Per-question pause is cleared here as well.
            if (question.questionType == 21 && !isLast) {
                String userAnswer = mCurrentQuestionView.getAnswer();
                boolean isRight = mCurrentQuestionView.isRight();
                int score = mCurrentQuestionView.getCorrectScore();
                if (isRight) {
                    getUIFragmentHelper().playAudio("music/coins_collect_01.mp3");
                } else {
                    getUIFragmentHelper().playAudio("music/golden_haus_drop_02.mp3");
                }
                long currentTs = SystemClock.elapsedRealtime();
                long duration = currentTs - mQuestionStartTs - pauseDuration;
                mQuestionStartTs = currentTs;
                pauseDuration = 0;
                recordAnswer(mCurrentIndex, userAnswer, isRight, duration, score);
                mCurrentIndex++;
            }
        }
    };

    protected void onDegenerationNext() {

    }

    protected void onDegenerationStep(int step) {

    }

    protected void onNextStateChanged(boolean isEnable) {

    }

    protected void onSubmitStateChanged(boolean isEnable) {

    }

    protected IKeyBoardView.KeyDownListener mKeyDownListener = new IKeyBoardView.KeyDownListener() {
        @Override
        public void onKeyDown(String key) {
            if (mCurrentQuestionView == null) {
                return;
            }
            // The second argument is true for handwriting or for keyboards outside the input set.
            // Example: type 5 typed gives false; type 5 by handwriting gives true after the symbol
            // is normalized.
            boolean isCustomKeyBoard = isInputKeyBoardType();
            boolean isHwrKeyBoard = false;
            if (mCurrentKeyBoardView instanceof HwrKeyBoard) {
                isHwrKeyBoard = true;
                key = ((HwrKeyBoard) mCurrentKeyBoardView).normalizeSymbol(key, mCurrentKeyBoardType);
            }
            mCurrentQuestionView.onKeyDown(key, isHwrKeyBoard || !isCustomKeyBoard);
        }
    };

    protected IQuestionView.NextClickListener mNextClickListener = new IQuestionView.NextClickListener() {
        @Override
        public void onNextClick() {
            // Clicks that arrive after the fragment is detached are ignored.
            if (isAdded()) {
                onNextClicked();
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_play_common_next) {
                //预览状态下，先回到当前题目
                if (mQuestionParent.getChildAt(0) instanceof ReadingArticleBrowseView) {
                    if (!readingArticleView.isInitialized()) {
                        showQuestion(mCurrentIndex);
                        return;
                    }
                } else if (mQuestionParent.getChildAt(0) instanceof SelectedReadingView){
                    if (!selectedReadingView.isInitialized()){
                        showQuestion(mCurrentIndex);
                        showNextButton();
                        return;
                    }
                } else if (mQuestionParent.getChildAt(0) instanceof BaseChPoetryView) {
                    if (!mPoetryView.isInitialized()) {
                        showQuestion(mCurrentIndex);
                        showNextButton();
                        return;
                    }
                } else if (mQuestionParent.getChildAt(0) instanceof IdiomQuestionView) {
                    // Idiom next continues only while hints remain; otherwise the subclass is told
                    // next is unavailable.
                    IdiomQuestionView idiomQuestionView = (IdiomQuestionView) mCurrentQuestionView;
                    if (!idiomQuestionView.isHintUsedUp()) {
                        onNextClicked();
                    } else {
                        onNextStateChanged(false);
                    }
                    return;
                }
                onNextClicked();

            } else if (id == R.id.tv_play_common_preview) {
                QuestionInfo questionInfo = getQuestionInfo(mCurrentIndex);
                // Reading children replace the question with the parent article. The keyboard is
                // removed and the type reset so the question's keyboard is rebuilt on return. The
                // button becomes enabled with a revise or answer label, and preview is hidden.
                if (questionInfo != null && questionInfo.parentQuestion != null &&
                        (questionInfo.parentQuestion.questionType == 13 ||
                                questionInfo.parentQuestion.questionType == 36
                                || questionInfo.parentQuestion.questionType == 44
                                || questionInfo.parentQuestion.questionType == 56)) {
                    if (mQuestionParent == null) {
                        return;
                    }
                    mQuestionParent.removeAllViews();
                    mKeyBoardParent.removeAllViews();
                    mCurrentKeyBoardType = 7;
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);

                    //进入一道阅读预习的时候，实例化一个阅读预习的view
                    if (questionInfo.parentQuestion.readingType == 3) {
                        // Created once if missing, then reused; it is marked not initialized so
                        // the next button recognises the preview.
                        if (selectedReadingView == null){
                            selectedReadingView = new SelectedReadingView(getContext(), mTitleVisibleListener);
                            selectedReadingView.setQuestionList(mQuestionList);

                        }
                        selectedReadingView.setIsInit(false);
                        if (TextUtils.equals("params_from_revise", getFromType())) {
                            selectedReadingView.setIsRevise(true);
                        } else {
                            selectedReadingView.setIsRevise(false);
                        }
                        mQuestionParent.addView(selectedReadingView.bindQuestion(getQuestionInfo(mCurrentIndex).parentQuestion), params);
                        LogUtil.d("updateQuestionList", "tv_play_common_preview");
                    }else {
                        if (readingArticleView ==null){
                            readingArticleView = new ReadingArticleBrowseView(getContext());
                        }
                        readingArticleView.setIsInit(false);
                        if (TextUtils.equals("params_from_revise", getFromType())) {
                            readingArticleView.setIsRevise(true);
                        } else {
                            readingArticleView.setIsRevise(false);
                        }
                        // The article preview is built from the parent's fields, and its question
                        // count is the number of child questions.
                        ReadingArticleBrowseView.ReadingArticleBrowseInfo info = new ReadingArticleBrowseView.ReadingArticleBrowseInfo();
                        QuestionInfo child = getQuestionInfo(mCurrentIndex);
                        QuestionInfo parent = child.parentQuestion;
                        info.content = parent.question;
                        info.subtitle = parent.readingSummary;
                        info.index = parent.extraType;
                        info.imageUrl = parent.readingPicture;
                        info.type = parent.readingTag;
                        info.title = parent.readingTitle;
                        info.questionCount = parent.childQuestions.size();
                        mQuestionParent.addView(readingArticleView.bindInfo(info), params);
                    }
                    mNextButton.setTextColor(0xffffffff);
                    mNextButton.setBackgroundResource(R.drawable.bg_play_common_next_question);
                    mNextButton.setEnabled(true);
                    mPreviewButton.setVisibility(View.GONE);
                    mPrevNextDivide.setVisibility(View.GONE);
                    if (TextUtils.equals("params_from_revise", getFromType())) {
                        mNextButton.setText("订正题目");
                    } else {
                        mNextButton.setText("作答题目");
                    }
                } else if (questionInfo != null && questionInfo.parentQuestion != null &&
                        questionInfo.parentQuestion.questionType == 43) {
                    if (mQuestionParent == null) {
                        return;
                    }
                    mQuestionParent.removeAllViews();
                    mKeyBoardParent.removeAllViews();
                    mCurrentKeyBoardType = 7;
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
                    // An existing poetry view is reused; otherwise one is built from the current
                    // question's poetryMode.
                    if (mPoetryView == null) {
                        if (questionInfo.poetryMode == 1) {
                            mPoetryView = new ChPoetryListenView(getActivity(), mParagraphStyle);
                        } else if (questionInfo.poetryMode == 2) {
                            mPoetryView = new ChPoetrySpeakView(getActivity(), mParagraphStyle);
                        } else {
                            mPoetryView = new ChPoetryReadView(getActivity(), mParagraphStyle);
                        }
                    }
                    mPoetryView.setIsInit(false);
                    mPoetryView.setTitleView(mNextButton);
                    if (TextUtils.equals("params_from_revise", getFromType())) {
                        mPoetryView.setIsRevise(true);
                    } else {
                        mPoetryView.setIsRevise(false);
                    }
                    QuestionInfo child = getQuestionInfo(mCurrentIndex);
                    QuestionInfo parent = child.parentQuestion;
                    mQuestionParent.addView(mPoetryView.bindInfo(QuestionUtils.toChPoetryInfo(parent)), params);
                    mNextButton.setTextColor(0xffffffff);
                    mNextButton.setBackgroundResource(R.drawable.bg_play_common_next_question);
                    mNextButton.setEnabled(true);
                    mPreviewButton.setVisibility(View.GONE);
                    mPrevNextDivide.setVisibility(View.GONE);
                    if (TextUtils.equals("params_from_revise", getFromType())) {
                        mNextButton.setText("订正题目");
                    } else {
                        mNextButton.setText("作答题目");
                    }

                }
                else {
                    goToPreviousQuestion();
                }
            } else if (id == R.id.tv_play_common_hwr) {
                // Toggles between handwriting and a fresh factory keyboard for the stored type,
                // and logs either event. The choice lives only in mUseHwr. The cached handwriting
                // keyboard is created without a question here.
                if (mCurrentKeyBoardView instanceof HwrKeyBoard) {
                    mCurrentKeyBoardView = createKeyBoard(mCurrentKeyBoardType, getQuestionInfo(mCurrentIndex));
                    mSwitchButton.setSelected(false);
                    mUseHwr = false;
                    BoxLogUtils.logEventWithParams("977", null, true);
                } else {
                    if (mHwrKeyBoardView == null) {
                        mHwrKeyBoardView = KeyBoardFactory.getInstance().createKeyBoard(getContext(), 14, null);
                    }
                    mCurrentKeyBoardView = mHwrKeyBoardView;
                    mSwitchButton.setSelected(true);
                    mUseHwr = true;
                    BoxLogUtils.logEventWithParams("976", null, true);
                }

                // The key listener is attached again and the keyboard goes into the bottom
                // container through showKeyBoard.
                mCurrentKeyBoardView.setKeyDownListener(mKeyDownListener);
                showKeyBoard(mCurrentKeyBoardView.getView());
            }
        }
    };

    @SuppressLint("WrongConstant")
    public void registerPlayStatus(List<QuestionInfo> list) {
        // Looks up the player bus by service name from the activity and subscribes;
        // releaseServices unsubscribes.
        mPlayerBusService = (PlayerBusService) getActivity().getSystemService("player_bus");
        mPlayerBusService.getObserver().addPlayStatusChangeListener(mPlayStatusListener);
    }

    protected PlayerBusService mPlayerBusService;

    private PlayStatusChangeListener mPlayStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(Song song, int playState) {
            // Only state 4 is handled. The first matching view class acts according to its voice
            // state: one call while recording, and another when showing a result with no oral
            // evaluation running.
            if (playState == 4) {
                if (mCurrentQuestionView != null) {
                    if (mCurrentQuestionView != null && mCurrentQuestionView instanceof VoiceQuestionView) {
                        VoiceQuestionView view = (VoiceQuestionView) mCurrentQuestionView;
                        if (view.getVoiceState() == ChivoxService.VoiceState.RECORDING) {
                            ((VoiceQuestionView) mCurrentQuestionView).replayVoice();
                        } else if (view.getVoiceState() == ChivoxService.VoiceState.RESULT &&
                                !OralEvalServiceHelper.getInstance().isEvaluating()) {
                            ((VoiceQuestionView) mCurrentQuestionView).stopVoiceInput();
                        }
                    } else if (mCurrentQuestionView != null && mCurrentQuestionView instanceof BaseVoiceView) {
                        BaseVoiceView view = (BaseVoiceView) mCurrentQuestionView;
                        if (view.getVoiceState() == ChivoxService.VoiceState.RECORDING) {
                            ((BaseVoiceView) mCurrentQuestionView).startRecording();
                        } else if (view.getVoiceState() == ChivoxService.VoiceState.RESULT &&
                                !OralEvalServiceHelper.getInstance().isEvaluating()) {
                            ((BaseVoiceView) mCurrentQuestionView).stopRecording();
                        }
                    } else if (mCurrentQuestionView != null && mCurrentQuestionView instanceof ChPoetrySpeakView) {
                        ChPoetrySpeakView view = (ChPoetrySpeakView) mCurrentQuestionView;
                        if (view.getVoiceState() == ChivoxService.VoiceState.RECORDING) {
                            ((ChPoetrySpeakView) mCurrentQuestionView).cancelRecording();
                        } else if (view.getVoiceState() == ChivoxService.VoiceState.RESULT &&
                                !OralEvalServiceHelper.getInstance().isEvaluating()) {
                            ((ChPoetrySpeakView) mCurrentQuestionView).stopRecording();
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        // The question's own player is paused only when both its builder and player exist.
        if (mCurrentQuestionView != null && mCurrentQuestionView.getBuilder() != null && mCurrentQuestionView.getBuilder().getPlayer() != null) {
            mCurrentQuestionView.getBuilder().getPlayer().pause();
        }
        // Poetry views also pause the player bus; any exception, including one from an unset
        // service, is caught and printed.
        if (mCurrentQuestionView!=null && mCurrentQuestionView instanceof BaseChPoetryView){
            try {
                mPlayerBusService.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        // Only the question's own player resumes; the player bus is not resumed here.
        if (mCurrentQuestionView != null && mCurrentQuestionView.getBuilder() != null && mCurrentQuestionView.getBuilder().getPlayer() != null) {
            mCurrentQuestionView.getBuilder().getPlayer().resume();
        }
    }

    public void releaseServices() {
        // Unsubscribes only if registration happened, then stops any voice evaluation recording
        // found by service name.
        if (mPlayerBusService != null) {
            mPlayerBusService.getObserver().removePlayStatusChangeListener(mPlayStatusListener);
        }
        VoxEvalService service = (VoxEvalService) getSystemService("vox_eval_srv");
        if (service != null) {
            service.stopRecord();
        }
    }

    /**
     * Given to the reading view so the next button follows the title's visibility.
     */
    private ITitleVisibleListener mTitleVisibleListener = new ITitleVisibleListener() {
        @Override
        public void onTitleShown() {
            showNextButton();
        }

        @Override
        public void onTitleHidden() {
            hideNextButton();
        }
    };

    protected TextView getTitleView(){
        return null;
    }

}
