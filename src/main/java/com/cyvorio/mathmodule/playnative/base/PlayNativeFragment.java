/*
 * Runs a sequence of questions one at a time, with a keyboard, answer recording and timing.
 * setQuestions stores the list, starts image prefetching and calls showQuestion. showQuestion
 * builds a view for the question's type with createQuestionView, sets up the next, preview and
 * handwriting buttons, and lays the view out with showQuestionView. The question view reports
 * blank changes through questionIndexListener, which picks and installs the keyboard and relabels
 * the next button, and key presses go back to the view through keyDownListener. Submitting goes
 * through submitAndNext, which first lets the view advance internally and, once the question is
 * finished, fills the four answer maps keyed by question id and moves on. Subclasses take part
 * through the protected hooks, most of which do nothing here.
 */
package com.cyvorio.mathmodule.playnative.base;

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

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.mathmodule.MathBaseUIFragment;
import com.cyvorio.mathmodule.R;
import com.cyvorio.mathmodule.playnative.utils.QuestionImageTask;
import com.cyvorio.rc.commons.bean.AnswerInfo;
import com.cyvorio.rc.commons.bean.OnlineQuestionInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.bean.StepQuestionInfo;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;
import com.cyvorio.rc.commons.player.keyboard.ArrangeKeyboardView;
import com.cyvorio.rc.commons.player.keyboard.HwrKeyBoard;
import com.cyvorio.rc.commons.player.keyboard.IKeyBoardView;
import com.cyvorio.rc.commons.player.keyboard.KeyBoardFactory;
import com.cyvorio.rc.commons.player.keyboard.VerticalCalculationKeyboardView;
import com.cyvorio.rc.commons.player.keyboard.VoiceKeyBoard;
import com.cyvorio.rc.commons.player.question.ArrangeQuestionView;
import com.cyvorio.rc.commons.player.question.AudioReadView;
import com.cyvorio.rc.commons.player.question.BaseChPoetryView;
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
import com.cyvorio.rc.commons.player.question.SudokuQuestionView;
import com.cyvorio.rc.commons.player.question.TwentyFourQuestionView;
import com.cyvorio.rc.commons.player.question.VerticalCalculationQuestionView;
import com.cyvorio.rc.commons.player.question.VoiceQuestionView;
import com.cyvorio.rc.commons.player.question.WordQuestionView;
import com.cyvorio.rc.commons.player.question.neves.NevesView;
import com.cyvorio.rc.commons.services.selectedreading.ITitleVisibleListener;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.QuestionUtils;
import com.cyvorio.rc.commons.xutils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlayNativeFragment extends MathBaseUIFragment {
    /**
     * Set through setPlayListener and may be null; every use checks it. It must be set before
     * onViewCreatedImpl runs to receive onArgumentsReady.
     */
    protected PlayListener listener;

    /**
     * Holds at most one bound question view, because showQuestionView empties it before adding.
     */
    protected RelativeLayout questionContainer;
    /**
     * Holds the external keyboard. It is emptied when the keyboard type changes and when the
     * question view reports index -1.
     */
    protected RelativeLayout keyboardContainer;

    protected TextView nextButton;
    protected TextView previewButton;
    protected ImageButton hwrButton;
    protected View divider;
    protected View hwrDivider;
    protected View nextContainer;
    protected LinearLayout bottomShadowLayout;

    /**
     * The view currently shown. showQuestion releases the previous one before replacing it.
     */
    protected IQuestionView questionView;

    /**
     * The keyboard that currently receives key presses. It lives either in keyboardContainer or
     * inside the question view when that view hosts its own keyboard.
     */
    protected IKeyBoardView keyBoardView;
    /**
     * Built lazily from factory type 14 on first need and then reused for later questions whenever
     * the handwriting swap selects it.
     */
    protected IKeyBoardView alternateKeyBoardView;

    protected List<QuestionInfo> questionList;
    /**
     * Index of the shown question in questionList. It can reach questionList.size() because the
     * type 21 path in onIndexChanged increments it without going through showQuestion.
     */
    protected int currentIndex = 0;

    /**
     * Last sub index reported by the question view. For type 10 it indexes
     * problemSolvingInfo.stepQuestions.
     */
    protected int currentSubIndex = 0;

    /**
     * Factory type of the installed keyboard. It starts at 7 and is reset to 7 on index -1 and for
     * types 12 and 72. It is compared with each newly computed type so the same keyboard is not
     * rebuilt, and it also drives isSimpleKeyboard and handwriting symbol normalization.
     */
    protected int keyboardType = 7;

    /**
     * Start of the whole session, used by getAnswerDuration and reset in setQuestions.
     * questionStartTime marks the start of the current answer and is moved to "now" each time an
     * answer is recorded.
     */
    protected long startElapsedTime = SystemClock.elapsedRealtime();
    protected long questionStartTime;

    /**
     * Four parallel maps written together by recordAnswer and recordIdiomAnswers, keyed by
     * questionId or by idiom answer id. Writing the same id again overwrites the earlier entry.
     */
    protected HashMap<String, String> answers = new HashMap<String, String>();
    protected HashMap<String, Long> answerTimes = new HashMap<String, Long>();
    protected HashMap<String, Integer> answerScores = new HashMap<String, Integer>();
    protected HashMap<String, Boolean> answerRight = new HashMap<String, Boolean>();

    /**
     * Created on the main looper in onViewCreatedImpl. Message what 1 is the only timer tick used,
     * so sendTimerMessage, and therefore setQuestions, must run after the view is created.
     */
    protected Handler handler = null;

    /**
     * Prefetches images for the remaining questions. It is cancelled in onDestroyViewImpl.
     */
    protected QuestionImageTask imageTask = null;

    /**
     * Passed unchanged to the constructors of most question views.
     */
    protected CoreTextBlockBuilder.ParagraphStyle paragraphStyle;

    protected String subjectId;
    protected String homeworkId;
    protected String originQuestionType;

    /**
     * True selects the type-14 alternate keyboard in place of the factory one. It is read from
     * preferences per user and flipped by the handwriting button for the current session only.
     */
    protected boolean useDefaultKeyboard;
    /**
     * One of the conditions, read from preferences per user, for showing the handwriting button.
     */
    protected boolean keyboardShowCity;

    /**
     * These fields hold the latest reading, selected-reading and poetry views made by
     * createQuestionView. The next-button handler checks their isInitialized state, and
     * showQuestionView binds through them.
     */
    protected ReadingArticleBrowseView readingBrowseView;
    protected SelectedReadingView selectedReadingView;
    protected BaseChPoetryView chPoetryView;

    /**
     * Paused in onPauseImpl while a poetry view is shown.
     */
    protected PlayerBusService playerBusService;

    /**
     * Handwriting gestures counted on single-answer questions. It is reset on each handwriting
     * keyboard setup and, after being reported, in submitAndNext.
     */
    private int writeCount;

    /**
     * Must be set before a type 47 question is shown, because showQuestion reads its gapTime. It
     * is also handed to type 47 and type 113 views.
     */
    private OnlineQuestionInfo onlineQuestionInfo;

    /**
     * Outside observer, notified after the keyboard is set up on each index change. It is not
     * notified when the index is -1, because that branch returns early.
     */
    private IQuestionView.IndexChangeListener indexChangeListener;

    /**
     * Sends each key code to the question view. Handwriting codes are normalized first against the
     * current keyboardType. The second argument is true for handwriting and for any keyboard that
     * isSimpleKeyboard does not list.
     */
    protected IKeyBoardView.KeyDownListener keyDownListener = new IKeyBoardView.KeyDownListener() {
        @Override
        public void onKeyDown(String code) {
            if (questionView != null) {
                boolean simpleKeyboard = isSimpleKeyboard();
                boolean hwr = keyBoardView instanceof HwrKeyBoard;
                String c = code;
                if (hwr) {
                    c = ((HwrKeyBoard) keyBoardView).normalizeSymbol(code, keyboardType);
                }
                questionView.onKeyDown(c, hwr || !simpleKeyboard);
                updateSlashCellState();
            }
        }
    };

    /**
     * Called by the question view whenever the active blank or step changes. It restyles and
     * relabels the next button, swaps the keyboard when needed, sets up handwriting counting and
     * auto-records type 21 answers.
     */
    protected IQuestionView.IndexChangeListener questionIndexListener = new IQuestionView.IndexChangeListener() {
        @Override
        public void onIndexChanged(int index, int subIndex, boolean solved) {
            LogUtil.e("jdoe", "onIndexChange, index: " + index + ",subIndex: "
                    + subIndex + ", " + "mCurrentIndex:" + currentIndex);
            // Needed because the type 21 branch below increments currentIndex past the last
            // question without showing a new one.
            if (currentIndex >= questionList.size()) {
                return;
            }
            LogUtil.d("asmith", "index: " + index);
            currentSubIndex = subIndex;

            // Looks up the question at currentIndex.
            QuestionInfo question = getCurrentQuestionInfo(currentIndex, subIndex);

            if (question.questionType != 41) {
                /** 根据solved切换下一步按钮的文字颜色和背景 */
                nextButton.setTextColor(solved ? 0xffffffff : getResources().getColor(R.color.color_main));
                nextButton.setBackgroundResource(
                        solved ? R.drawable.ic_play_common_next : R.drawable.ic_play_common_next_blank_bg);
            }

            updateNextButtonText(question, solved);

            // Index -1 means no blank is active. The keyboard is removed, and keyboardType goes
            // back to 7 so the next real blank compares against 7 and rebuilds its keyboard.
            if (index == -1) {
                keyboardContainer.removeAllViews();
                keyboardType = 7;
                return;
            }

            // Type 10 is answered step by step. A temporary QuestionInfo is built from the current
            // step (subIndex is the step's questionNo) so the keyboard is chosen for that step and
            // not for the parent.
            if (question.questionType == 10) {
                StepQuestionInfo step = question.problemSolvingInfo.stepQuestions.get(currentSubIndex);
                question = new QuestionInfo();
                question.questionType = step.questionType;
                question.showType = 0;
                question.rightAnswers = step.rightAnswerList;
            }

            int type = getKeyBoardType(question, index);

            boolean hasInnerKeyboard = hasInnerKeyBoard(type);
            // Rebuilds when the type changed, for type 9 every time, and whenever the question
            // view hosts the keyboard. For example, two consecutive blanks of type 3 keep the same
            // keyboard.
            if (type != keyboardType || type == 9 || hasInnerKeyboard) {
                keyboardContainer.removeAllViews();
                keyBoardView = createKeyBoardView(type, question);

                // The handwriting button appears only when every question is free
                // (isAllAnswerFree), the question allows handwriting, keyboardShowCity is on and
                // the keyboard type is 3, 4 or 5. With useDefaultKeyboard set, the type-14
                // keyboard replaces the one just created.
                if (isAllAnswerFree() && question.handwritingEnabled && keyboardShowCity
                        && (type == 3 || type == 4 || type == 5)) {
                    if (useDefaultKeyboard) {
                        if (alternateKeyBoardView == null) {
                            alternateKeyBoardView = KeyBoardFactory.getInstance().createKeyBoard(getContext(),
                                    14, question);
                        }
                        keyBoardView = alternateKeyBoardView;
                        hwrButton.setSelected(true);
                    } else {
                        hwrButton.setSelected(false);
                    }
                    hwrButton.setVisibility(View.VISIBLE);
                    hwrDivider.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(hwrDivider, View.VISIBLE);
                } else {
                    hwrButton.setVisibility(View.GONE);
                    hwrDivider.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(hwrDivider, View.GONE);
                }

                // If the factory returns null, keyboardType is left unchanged, so the next index
                // change tries again.
                if (keyBoardView != null) {
                    keyBoardView.setKeyDownListener(keyDownListener);
                    View keyboardView = keyBoardView.getView();
                    // Inner keyboards go into the question view. keyboardContainer was emptied
                    // above, so no stale keyboard stays visible.
                    if (hasInnerKeyboard) {
                        questionView.addKeyBoard(keyboardView);
                    } else {
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        keyboardContainer.addView(keyboardView, params);
                    }
                    keyboardType = type;
                }
            }
            if (indexChangeListener != null) {
                indexChangeListener.onIndexChanged(index, subIndex, solved);
            }
            // Clears old strokes and restarts the gesture count for this blank. Gestures are
            // counted only when the question has exactly one right answer. For type 10 that is the
            // step's answer list, because question was replaced above.
            if (keyBoardView != null && keyBoardView instanceof HwrKeyBoard) {
                HwrKeyBoard hwrKeyBoard = (HwrKeyBoard) keyBoardView;
                hwrKeyBoard.clearGesture();
                writeCount = 0;

                final QuestionInfo questionFinal = question;
                hwrKeyBoard.setGesturePerformedListener(new HwrKeyBoard.OnGesturePerformedListener() {
                    @Override
                    public void onGesturePerformed2() {
                        if (questionFinal.rightAnswers.size() == 1) {
                            writeCount++;
                        }
                        LogUtil.d("bkim", "onGesturePerformed mWriteCount - " + writeCount);
                    }
                });
            }

            // Type 21 has its next button hidden by showQuestion, so its answer is recorded here
            // once the view reports the question unsolved. Duration excludes answerPauseTime. For
            // example, a start at 10000 ms, now 25000 ms and a pause of 3000 ms record 12000 ms.
            // currentIndex then advances without showing a new view.
            if (question.questionType == 21 && !solved) {
                String studentAnswer = questionView.getAnswer();
                boolean isRight = questionView.isRight();
                int correctScore = questionView.getCorrectScore();

                if (isRight) {
                    getUIFragmentHelper().playAudio("music/coins_collect_01.mp3");
                } else {
                    getUIFragmentHelper().playAudio("music/golden_haus_drop_02.mp3");
                }

                long current = SystemClock.elapsedRealtime();
                long duration = current - questionStartTime - answerPauseTime;
                questionStartTime = current;

                recordAnswer(currentIndex, studentAnswer, isRight, duration, correctScore);
                currentIndex = currentIndex + 1;
            }

            // Registered again on each index change. A key chosen inside an arrange question is
            // echoed on the arrange keyboard by selecting it.
            if (questionView != null && questionView instanceof ArrangeQuestionView) {
                ((ArrangeQuestionView) questionView).setOnKeyboardChangeListener(new ArrangeQuestionView
                        .OnKeyboardChangeListener() {
                    @Override
                    public void onKeyboardInput(String key) {
                        if (keyBoardView != null && keyBoardView instanceof ArrangeKeyboardView) {
                            ((ArrangeKeyboardView) keyBoardView).selectKey(key);
                        }
                    }
                });
            }
            // Runs after any keyboard swap so the vertical-calculation slash cell matches the new
            // keyboard.
            updateSlashCellState();
        }
    };

    /**
     * Lets the question view trigger a submit. The call is ignored while the fragment is not
     * attached.
     */
    protected IQuestionView.NextClickListener nextClickListener = new IQuestionView.NextClickListener() {
        @Override
        public void onNextClick() {
            if (isAdded()) {
                submitAndNext();
            }
        }
    };

    /**
     * Handles the next, preview and handwriting buttons, told apart by view id.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            int id = v.getId();
            if (id == R.id.tv_play_common_next) {
                // When the shown reading, selected-reading or poetry view reports it is not
                // initialized, the tap rebuilds the current question instead of submitting. The
                // last two cases also make the next button visible again.
                if (questionContainer.getChildAt(0) instanceof ReadingArticleBrowseView
                        && !readingBrowseView.isInitialized()) {
                    showQuestion(currentIndex);
                } else if (questionContainer.getChildAt(0) instanceof SelectedReadingView
                        && !selectedReadingView.isInitialized()) {
                    showQuestion(currentIndex);
                    showNextButton();
                } else if (questionContainer.getChildAt(0) instanceof BaseChPoetryView
                        && !chPoetryView.isInitialized()) {
                    showQuestion(currentIndex);
                    showNextButton();
                } else if (questionContainer.getChildAt(0) instanceof IdiomQuestionView) {
                    if (((IdiomQuestionView) questionView).isHintUsedUp()) {
                        onExitStateChanged(false);
                    } else {
                        submitAndNext();
                    }
                } else {
                    submitAndNext();
                }
            } else if (id == R.id.tv_play_common_preview) {
                onPreviewClick();
            } else if (id == R.id.tv_play_common_hwr) {
                // 手写键盘与本题的键盘互换, 只在本次作答中有效, 不存入设置
                useDefaultKeyboard = !(keyBoardView instanceof HwrKeyBoard);
                if (useDefaultKeyboard) {
                    if (alternateKeyBoardView == null) {
                        alternateKeyBoardView = KeyBoardFactory.getInstance().createKeyBoard(getContext(), 14,
                                getCurrentQuestionInfo(currentIndex, currentSubIndex));
                    }
                    keyBoardView = alternateKeyBoardView;
                } else {
                    keyBoardView = createKeyBoardView(keyboardType, getCurrentQuestionInfo(currentIndex, currentSubIndex));
                }
                hwrButton.setSelected(useDefaultKeyboard);
                keyBoardView.setKeyDownListener(keyDownListener);
                keyboardContainer.removeAllViews();
                keyboardContainer.addView(keyBoardView.getView(), new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    };

    /**
     * A pauseTimestamp of -1 means no pause is pending. totalPausedTime is subtracted in
     * getAnswerDuration, and answerPauseTime is subtracted from each per-question duration.
     */
    private long pauseTimestamp = -1L;
    private long totalPausedTime = 0L;
    protected long answerPauseTime = 0L;
    private boolean reportUrgeVideo = false;

    /**
     * Given to SelectedReadingView so that its title visibility shows or hides the next button.
     */
    private ITitleVisibleListener titleVisibleListener = new ITitleVisibleListener() {

        @Override
        public void onTitleShown() {
            showNextButton();
        }

        @Override
        public void onTitleHidden() {
            hideNextButton();
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);

        setSlideable(false);
        setTitleStyle(1);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // Every message goes to handleTimerMessage after the default handling.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleTimerMessage(msg);
            }
        };

        questionContainer = (RelativeLayout) view.findViewById(R.id.rl_play_common_question_none);
        keyboardContainer = (RelativeLayout) view.findViewById(R.id.rl_play_common_keyboard);
        nextButton = (TextView) view.findViewById(R.id.tv_play_common_next);
        previewButton = (TextView) view.findViewById(R.id.tv_play_common_preview);
        hwrButton = (ImageButton) view.findViewById(R.id.tv_play_common_hwr);
        divider = view.findViewById(R.id.divide);
        hwrDivider = view.findViewById(R.id.hwr_divide);
        nextContainer = view.findViewById(R.id.ll_play_common_next);

        bottomShadowLayout = (LinearLayout) view.findViewById(R.id.ll_play_common_bottom_shadow);

        nextButton.setOnClickListener(buttonClickListener);
        previewButton.setOnClickListener(buttonClickListener);

        hwrButton.setOnClickListener(buttonClickListener);
        hwrButton.setSelected(true);

        // Both preferences are keyed by the current user id. The default-keyboard flag is stored
        // as an int where 1 means on.
        useDefaultKeyboard = AppPreferences.getInt("defaultKeyboard" + Utils.getCurrentUserId(), 0) == 1;
        keyboardShowCity = AppPreferences.getBoolean("isKeyboardShowCity" + Utils.getCurrentUserId(), false);

        // Runs last, once the handler and views exist, so a listener that responds by calling
        // setQuestions finds them ready.
        if (listener != null) {
            listener.onArgumentsReady(getArguments());
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();

        // Stops timer ticks and image prefetching so neither runs after the views are gone.
        removeTimerMessages();
        if (imageTask != null) {
            imageTask.cancel();
        }
    }

    /**
     * A null list is ignored and a negative index is clamped to 0. Images are prefetched from the
     * index to the end, so index 3 of 10 questions prefetches 7. With an index past the end
     * nothing is shown or prefetched, yet the clocks and timer still start. Both clocks are reset
     * after showQuestion, so time spent building the first view is not counted.
     */
    protected void setQuestions(int index, List<QuestionInfo> infos) {
        if (infos == null) {
            return;
        }
        if (index < 0) {
            index = 0;
        }

        questionList = infos;

        if (index < questionList.size()) {
            imageTask = new QuestionImageTask(questionList.subList(index, questionList.size()));
            imageTask.start();
        }

        showQuestion(index);

        questionStartTime = SystemClock.elapsedRealtime();
        startElapsedTime = questionStartTime;

        sendTimerMessage();
    }

    protected void setOnlineQuestionInfo(OnlineQuestionInfo info) {
        onlineQuestionInfo = info;
    }

    /**
     * Returns null past the end. It needs questionList already set by setQuestions.
     */
    protected QuestionInfo getQuestionInfo(int questionIndex) {
        if (questionIndex >= questionList.size()) {
            return null;
        }
        return questionList.get(questionIndex);
    }

    /**
     * By default goes back one question. Subclasses may override this.
     */
    protected void onPreviewClick() {
        gotoPreviousQuestion();
    }

    /**
     * Reports pending handwriting gestures, then asks the view to advance. next() returning false
     * means the question is finished: the view is released, its answer, correctness, score and
     * duration are read, and the answer is recorded. A true return only triggers the type-specific
     * follow-ups below. Any exception in this chain moves straight on to the next question.
     */
    protected void submitAndNext() {
        // Logs event "1199" with the gesture count and resets it, so each count is reported once.
        if (writeCount > 0) {
            LogUtil.d("bkim", "BoxLogUtils.onEvent " + writeCount);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("androidCount", "" + writeCount);
            BoxLogUtils.logEventWithParams("1199", map, true);
            writeCount = 0;
        }
        if (questionView != null) {
            try {
                if (!questionView.next()) {
                    questionView.release();

                    String studentAnswer = questionView.getAnswer();
                    boolean isRight = questionView.isRight();
                    int correctScore = questionView.getCorrectScore();

                    long current = SystemClock.elapsedRealtime();
                    long duration = current - questionStartTime - answerPauseTime;
                    questionStartTime = current;

                    // Idiom answers are split across their sub-answers and get no sound.
                    if (questionView instanceof IdiomQuestionView) {
                        if (!recordIdiomAnswers(currentIndex, studentAnswer, isRight, duration, correctScore)) {
                            gotoNextQuestion();
                        }
                    } else {
                        LogUtil.d("asmith", "isRight: " + isRight);
                        // Listen and poem views get no right or wrong sound.
                        if (!(questionView instanceof ListenQuestionView)
                                && !(questionView instanceof PoemQuestionView)) {
                            if (isRight) {
                                getUIFragmentHelper().playAudio("music/coins_collect_01.mp3");
                            } else {
                                getUIFragmentHelper().playAudio("music/golden_haus_drop_02.mp3");
                            }
                        }

                        // A true return from recordAnswer means the subclass handles navigation
                        // itself. The base version returns false, so the session advances.
                        if (!recordAnswer(currentIndex, studentAnswer, isRight, duration, correctScore)) {
                            gotoNextQuestion();
                        }
                    }
                } else if (questionView instanceof SolveQuestionView) {
                    SolveQuestionView solveQuestionView = (SolveQuestionView) questionView;
                    // Moves only after the solve view has moved to a sub step, showing the
                    // question index the view supplies.
                    if (solveQuestionView.isMovedToSubStep()) {
                        showQuestion(solveQuestionView.getNextQuestionIndex());
                    }
                } else if (questionView instanceof DegenerationQuestionView) {
                    onDegenerationNext();
                } else if (questionView instanceof SudokuQuestionView) {
                    // The sudoku hook receives the number of blanks still empty.
                    onSudokuSubmit(((SudokuQuestionView) questionView).countEmptyBlanks());
                } else if (questionView instanceof IdiomQuestionView) {
                    ((IdiomQuestionView) questionView).useHint();
                }
            } catch (Exception e) {
                gotoNextQuestion();
            }
        }
    }

    /**
     * Reads the source from the argument bundle. This differs from getSourceType, which other
     * revise checks use.
     */
    protected boolean isFromRevise() {
        return "params_from_revise".equals(getArguments().getString("bundle_args_from"));
    }

    /**
     * When another question exists, a toast marks leaving the video-practice block: the current
     * flag is 1 and the next is not. For example, flags 1, 1, 0 at index 1 toast and then show
     * index 2. After the last question, the finish hook is called with false.
     */
    protected void gotoNextQuestion() {
        if (currentIndex + 1 < questionList.size()) {
            if (questionList.get(currentIndex).videoPracticeFlag == 1
                    && questionList.get(currentIndex + 1).videoPracticeFlag != 1) {
                if (isFromRevise()) {
                    ToastUtils.showShortToast(getContext(), "视频精练订正完啦，开始订正其他练习啦！");
                } else {
                    ToastUtils.showShortToast(getContext(), "视频精练做完啦，开始做其他练习啦！");
                }
            }
            showQuestion(currentIndex + 1);
        } else {
            onFinishStateChanged(false);
        }

        if (keyBoardView instanceof HwrKeyBoard) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("homeworkId", homeworkId);
        }
    }

    /**
     * Does nothing on the first question.
     */
    protected void gotoPreviousQuestion() {
        if (currentIndex >= 1) {
            showQuestion(currentIndex - 1);
        }
    }

    /**
     * Indexes past the end are ignored. currentIndex is set before prepareQuestion so the hook
     * sees the new index. A true return from prepareQuestion stops here, before any view is built.
     */
    protected void showQuestion(int index) {
        if (index >= questionList.size()) {
            return;
        }
        currentIndex = index;
        boolean shouldCreate = prepareQuestion(index);
        if (shouldCreate) {
            return;
        }

        QuestionInfo question = getQuestionInfo(index);
        if (question == null) {
            return;
        }

        // Resets the keyboard type so the first index change of an arrange question compares
        // against 7.
        if (question.questionType == 12 || question.questionType == 72) {
            keyboardType = 7;
        }

        // Local variable that shadows the field. The field is replaced only at the end, once
        // button setup is done.
        IQuestionView questionView = createQuestionView(question);

        // Per-type button setup. Types 4, 6, 22 and 54 disable next and hide preview, divider and
        // handwriting. Type 34 disables next. Type 43 enables next only in poetry mode 3. Type 21
        // hides next. Type 47 disables next when gapTime is -1 and hides it otherwise.
        if (question.questionType == 4 || question.questionType == 6 || question.questionType == 22
                || question.questionType == 54) {
            nextButton.setEnabled(false);
            previewButton.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(previewButton, View.GONE);
            divider.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(divider, View.GONE);
            hwrButton.setVisibility(View.GONE);
        } else if (question.questionType == 34) {
            nextButton.setEnabled(false);
        } else if (question.questionType == 43) {
            if (question.poetryMode == 3) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        } else if (question.questionType == 21) {
            nextButton.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(nextButton, View.GONE);
        } else if (question.questionType == 47) {
            if (onlineQuestionInfo.gapTime == -1) {
                nextButton.setEnabled(false);
            } else {
                nextButton.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(nextButton, View.GONE);
            }
        }

        // Preview and divider show only for a child of a reading parent (13, 36, 44, 56) or of a
        // poetry parent (43) in poetry mode 0, and only while the next button is visible.
        if (question.parentQuestion != null && (question.parentQuestion.questionType == 13
                || question.parentQuestion.questionType == 36 || question.parentQuestion.questionType == 44
                || question.parentQuestion.questionType == 56)) {
            int previewVisibility = nextButton.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE;
            previewButton.setVisibility(previewVisibility);
            VdsAgent.onSetViewVisibility(previewButton, previewVisibility);
            int dividerVisibility = nextButton.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE;
            divider.setVisibility(dividerVisibility);
            VdsAgent.onSetViewVisibility(divider, dividerVisibility);
        } else if (question.parentQuestion != null && question.parentQuestion.questionType == 43
                && question.poetryMode == 0) {
            int previewVisibility = nextButton.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE;
            previewButton.setVisibility(previewVisibility);
            VdsAgent.onSetViewVisibility(previewButton, previewVisibility);
            int dividerVisibility = nextButton.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE;
            divider.setVisibility(dividerVisibility);
            VdsAgent.onSetViewVisibility(divider, dividerVisibility);
        } else {
            previewButton.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(previewButton, View.GONE);
            divider.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(divider, View.GONE);
        }

        // getSourceType returns "" in this class, so the revise flag is false unless a subclass
        // overrides it. The browse view may be one left from an earlier question.
        if (TextUtils.equals("params_from_revise", getSourceType())) {
            if (readingBrowseView != null) {
                readingBrowseView.setIsRevise(true);
            }
        } else {
            if (readingBrowseView != null) {
                readingBrowseView.setIsRevise(false);
            }
        }

        // updateNextButtonText may relabel the button again on the next index change.
        if (index == questionList.size() - 1) {
            nextButton.setText("完成提交");
        }

        // If no view is created, the previous view stays in place. Listeners are attached before
        // binding so that events fired during binding reach this fragment.
        if (questionView != null) {
            if (this.questionView != null) {
                this.questionView.release();
            }
            this.questionView = questionView;
            questionView.setIndexChangeListener(questionIndexListener);
            questionView.setNextClickListener(nextClickListener);
            showQuestionView(questionView, question);
        }
    }

    /**
     * True only for a non-empty list where every answerCharge reads "0" as text. For example,
     * charges 0, 0, 5 give false.
     */
    protected boolean isAllAnswerFree() {
        if (questionList == null || questionList.isEmpty()) {
            return false;
        } else {
            for (int i = 0; i < questionList.size(); i++) {
                QuestionInfo info = questionList.get(i);
                if (!TextUtils.equals("" + info.answerCharge, "0")) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Empties the container, sets the bottom shadow and binds the view. Each case casts
     * questionView to the class createQuestionView builds for the same type, so the two switches
     * must list the same types. Reading and poetry types bind through the stored fields instead of
     * the parameter.
     */
    protected void showQuestionView(IQuestionView questionView, QuestionInfo question) {
        if (questionContainer == null) {
            return;
        }

        questionContainer.removeAllViews();

        if (bottomShadowLayout != null) {
            // Types 31, 32, 41, 48 and 49 hide the bottom shadow.
            if (question.questionType != 32 && question.questionType != 31 && question.questionType != 41
                    && question.questionType != 48 && question.questionType != 49) {
                bottomShadowLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(bottomShadowLayout, View.VISIBLE);
            } else {
                bottomShadowLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(bottomShadowLayout, View.GONE);
            }
        }

        View view;
        switch (question.questionType) {
            case 13:
            case 36:
            case 44:
            case 56:
                // Article type 3 is bound through selectedReadingView, the view createQuestionView
                // built for this case.
                if (question.articleType == 3) {
                    view = selectedReadingView.bindQuestion(question);
                } else {
                    view = ((ReadingArticleBrowseView) questionView).bindInfo(QuestionUtils.toReadingArticleBrowseInfo(question));
                }
                break;
            case 12:
            case 72:
                view = ((ArrangeQuestionView) questionView).createView(QuestionUtils.toArrangeQuestionInfo(question));
                break;
            case 1:
            case 24:
            case 57:
            case 63:
                view = ((ChoiceQuestionView) questionView).bindQuestion(QuestionUtils.toChoiceQuestionInfo(question));
                break;
            case 11:
            case 26:
            case 71:
                view = ((MatchQuestionView) questionView).loadQuestion(QuestionUtils.toMatchQuestionInfo(question));
                break;
            case 15:
            case 69:
                view = ((VerticalCalculationQuestionView) questionView)
                        .createView(QuestionUtils.toVerticalCalculationQuestionInfo(question));
                break;
            case 2:
            case 28:
            case 64:
                view = ((SelectWordsQuestionView) questionView)
                        .bindQuestion(QuestionUtils.toSelectWordsQuestionInfo(question));
                break;
            case 3:
            case 74:
                view = ((SentenceQuestionView) questionView).bindQuestion(QuestionUtils.toSentenceQuestionInfo(question));
                break;
            case 4:
            case 6:
                view = ((VoiceQuestionView) questionView).bindQuestion(QuestionUtils.toVoiceQuestionInfo(question));
                break;
            case 22:
                view = ((WordQuestionView) questionView).setQuestionInfo(QuestionUtils.toVoiceQuestionInfo(question));
                break;
            case 10:
                view = ((SolveQuestionView) questionView).bindQuestion(QuestionUtils.toSolveQuestionInfo(question));
                break;
            // These types bind through the interface method getView, with no conversion of the
            // question.
            case 16:
            case 17:
            case 25:
            case 30:
            case 73:
                view = questionView.getView(question);
                break;
            case 29:
            // Blanks are the right-answer contents in their given order. If rightAnswers is null,
            // the blank list is empty.
            case 70: {
                DegenerationQuestionView degenerationQuestionView = (DegenerationQuestionView) questionView;
                DegenerationQuestionView.DegenerationQuestionInfo degenerateQuestionDetailInfo = new
                        DegenerationQuestionView.DegenerationQuestionInfo();
                degenerateQuestionDetailInfo.content = question.questionContent;
                degenerateQuestionDetailInfo.positionList = question.positionList;
                degenerateQuestionDetailInfo.blanks = new ArrayList<>();
                if (question.rightAnswers != null) {
                    for (int i = 0; i < question.rightAnswers.size(); i++) {
                        AnswerInfo answerInfo = question.rightAnswers.get(i);
                        degenerateQuestionDetailInfo.blanks.add(answerInfo.content);
                    }
                }
                view = degenerationQuestionView.bindQuestion(degenerateQuestionDetailInfo);
                break;
            }
            case 31: {
                SudokuQuestionView sudokuQuestionView = (SudokuQuestionView) questionView;
                SudokuQuestionView.SudokuQuestionInfo sudokuQuestionDetailInfo = new SudokuQuestionView
                        .SudokuQuestionInfo();
                sudokuQuestionDetailInfo.contentTemplate = question.questionContent;
                sudokuQuestionDetailInfo.questionId = question.questionType;
                // Wraps the raw keyboard content in a JSON object. For example, content [1,2]
                // becomes {"keyboard_content":[1,2]}.
                sudokuQuestionDetailInfo.keyboardConfig = "{\"keyboard_content\":" + question.keyboardContent + "}";
                sudokuQuestionDetailInfo.answers = new ArrayList<>();
                if (question.rightAnswers != null) {
                    for (int i = 0; i < question.rightAnswers.size(); i++) {
                        AnswerInfo answerInfo = question.rightAnswers.get(i);
                        SudokuQuestionView.AnswerInfo newAnswerInfo = new SudokuQuestionView.AnswerInfo();
                        newAnswerInfo.blankId = answerInfo.blankId;
                        newAnswerInfo.content = answerInfo.content;
                        sudokuQuestionDetailInfo.answers.add(newAnswerInfo);
                    }
                }
                // The question weight is passed as the view's score percent.
                sudokuQuestionDetailInfo.scorePercent = question.weight;
                view = sudokuQuestionView.bindQuestion(sudokuQuestionDetailInfo);
                break;
            }
            case 34:
                view = ((RiddleQuestionView) questionView).bindQuestion(QuestionUtils.toRiddleQuestionInfo(question));
                break;
            case 41:
                view = ((IdiomQuestionView) questionView).bindQuestion(question.idiomInfo);
                break;
            case 32: {
                TwentyFourQuestionView twentyFourQuestionView = (TwentyFourQuestionView) questionView;
                TwentyFourQuestionView.TwentyFourQuestionInfo info = new TwentyFourQuestionView
                        .TwentyFourQuestionInfo();
                info.questionText = question.questionContent;
                info.id = question.questionType;
                info.answers = new ArrayList<>();
                info.numbers = new ArrayList<>();
                // numList is copied and must not be null.
                info.numbers.addAll(question.numList);
                if (question.rightAnswers != null) {
                    for (int i = 0; i < question.rightAnswers.size(); i++) {
                        AnswerInfo answerInfo = question.rightAnswers.get(i);
                        TwentyFourQuestionView.AnswerInfo newAnswerInfo = new TwentyFourQuestionView.AnswerInfo();
                        newAnswerInfo.blankId = answerInfo.blankId;
                        newAnswerInfo.content = answerInfo.content;
                        info.answers.add(newAnswerInfo);
                    }
                }
                view = twentyFourQuestionView.buildView(info);
                break;
            }
            case 43:
                if (question.poetryMode == 1) {
                    view = (ChPoetryListenView) chPoetryView.bindInfo(QuestionUtils.toChPoetryInfo(question));
                } else if (question.poetryMode == 2) {
                    view = (ChPoetrySpeakView) chPoetryView.bindInfo(QuestionUtils.toChPoetryInfo(question));
                } else {
                    view = (ChPoetryReadView) chPoetryView.bindInfo(QuestionUtils.toChPoetryInfo(question));
                }
                break;
            case 47:
                // Passes the total count and current position so the listen view knows where it is
                // in the sequence.
                view = ((ListenQuestionView) questionView).bindQuestion(QuestionUtils.toListenQuestionInfo(question,
                        questionList.size(), currentIndex, onlineQuestionInfo));
                break;
            case 48:
            case 67:
                view = ((PoemQuestionView) questionView).loadPoem(question.poemModule);
                break;
            case 49:
                view = ((PoemReadQuestionView) questionView).setQuestionInfo(QuestionUtils.toVoiceQuestionInfo(question));
                break;
            case 54:
                view = ((AudioReadView) questionView).bindQuestion(QuestionUtils.toAudioReadQuestionInfo(question));
                break;
            case 113: {
                NevesView nevesView = (NevesView) questionView;
                view = nevesView.bindExamInfo(QuestionUtils.toNevesExamInfo(question));
                // Online info is handed over after binding.
                nevesView.setOnlineQuestionInfo(onlineQuestionInfo);
                break;
            }
            default:
                view = ((BasicQuestionView) questionView).bindQuestion(QuestionUtils.toBasicQuestionInfo(question));
                break;
        }

        // With no bound view the container is left empty.
        if (view == null) {
            return;
        }

        final View finalView = view;
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                finalView.invalidate();
            }
        }, 200);

        view.setId(R.id.common_id_question);
        // Picks one of three layouts. A non-full-screen question outside the first type list is
        // wrapped and centred. A question outside the second, longer list (which adds 34, 41, 43
        // and 47) gets full width and wrapped height. The rest fill the container. For example,
        // type 1 is centred, or full width when full screen. Type 12 always fills. Type 34 is
        // centred unless full screen, when it fills.
        if (!question.fullScreen && question.questionType != 12 && question.questionType != 72
                && question.questionType != 11 && question.questionType != 71 && question.questionType != 26
                && question.questionType != 13 && question.questionType != 36 && question.questionType != 44
                && question.questionType != 16 && question.questionType != 73 && question.questionType != 25
                && question.questionType != 18 && question.questionType != 19 && question.questionType != 20
                && question.questionType != 29 && question.questionType != 70 && question.questionType != 56) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            if (question.showType != 2) {
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
            }
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            questionContainer.addView(view, params);
        } else if (question.questionType != 12 && question.questionType != 72 && question.questionType != 11
                && question.questionType != 71 && question.questionType != 13 && question.questionType != 36
                && question.questionType != 44 && question.questionType != 26 && question.questionType != 16
                && question.questionType != 73 && question.questionType != 25 && question.questionType != 18
                && question.questionType != 19 && question.questionType != 20 && question.questionType != 29
                && question.questionType != 70 && question.questionType != 34 && question.questionType != 41
                && question.questionType != 43 && question.questionType != 47 && question.questionType != 56) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            questionContainer.addView(view, params);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            questionContainer.addView(view, params);
        }
    }

    /**
     * Returns a new list in the original order, which is empty when no question has that type.
     */
    public List<QuestionInfo> getQuestionsByType(int type) {
        List<QuestionInfo> infoList = new ArrayList<QuestionInfo>();
        for (int i = 0; i < questionList.size(); i++) {
            QuestionInfo info = questionList.get(i);
            if (info.questionType == type) {
                infoList.add(info);
            }
        }
        return infoList;
    }

    /**
     * Applies only to a vertical-calculation question paired with its own keyboard, copying
     * isCurrentStroke into the slash cell. It runs after each key press and each index change.
     */
    private void updateSlashCellState() {
        if (questionView != null && questionView instanceof VerticalCalculationQuestionView && keyBoardView != null
                && keyBoardView instanceof VerticalCalculationKeyboardView) {
            boolean flag = ((VerticalCalculationQuestionView) questionView).isCurrentStroke();
            ((VerticalCalculationKeyboardView) keyBoardView).setSlashCellState(flag);
        }
    }

    /**
     * Every case returns a new view for its type. Several views receive nextButton and drive it
     * themselves. The reading, selected-reading and poetry cases also store the view in the fields
     * that the click handler and showQuestionView read.
     */
    protected IQuestionView createQuestionView(QuestionInfo info) {
        switch (info.questionType) {
            case 1:
            case 24:
            case 57:
            case 63:
                return new ChoiceQuestionView(getContext(), paragraphStyle);
            case 2:
            case 28:
            case 64:
                return new SelectWordsQuestionView(getContext(), paragraphStyle);
            case 3:
            case 74:
                return new SentenceQuestionView(getContext(), paragraphStyle);
            case 10: {
                SolveQuestionView.ShowDialog listener = new SolveQuestionView.ShowDialog() {
                    @Override
                    public void showOverDialog(SolveQuestionView.SolveDialogOnClickListener listener) {
                    }

                    @Override
                    public void showStepDialog(SolveQuestionView.SolveDialogOnClickListener listener,
                                               SolveQuestionView.StepQuestionInfo stepInfo, int stepIndex) {
                    }
                };
                // The solve view receives the current position and the total number of questions.
                return new SolveQuestionView(getContext(), paragraphStyle, currentIndex, questionList.size(), listener);
            }
            case 11:
            case 26:
            case 71:
                return new MatchQuestionView(getContext());
            case 12:
            case 72:
                return new ArrangeQuestionView(getContext());
            case 13:
            case 36:
            case 44:
            case 56:
                // Article type 3 gets a selected-reading view, which is given the whole question
                // list and the title listener that toggles the next button.
                if (info.articleType == 3) {
                    selectedReadingView = new SelectedReadingView(getContext(), titleVisibleListener);
                    selectedReadingView.setIsInit(true);
                    selectedReadingView.setQuestionList(questionList);
                    return selectedReadingView;
                }
                readingBrowseView = new ReadingArticleBrowseView(getContext());
                readingBrowseView.setIsInit(true);
                return readingBrowseView;
            case 15:
            case 69:
                return new VerticalCalculationQuestionView(getContext(), paragraphStyle);
            case 16:
            case 25:
            case 73:
                return new SortQuestionView(getContext(), paragraphStyle);
            case 17:
            case 30:
                return new ReadQuestionView(getContext(), paragraphStyle);
            case 22: {
                VoiceKeyBoard.ShowDialog showDialog = new VoiceKeyBoard.ShowDialog() {
                };

                VoiceQuestionView.ShowDialog showDialog2 = new VoiceQuestionView.ShowDialog() {
                    @Override
                    public void show() {
                    }
                };

                // Takes the fragment itself, not a context, plus the next button as its answer
                // view.
                WordQuestionView wordQuestionView = new WordQuestionView(this, showDialog, showDialog2);
                wordQuestionView.setAnswerView(nextButton);
                return wordQuestionView;
            }
            case 29:
            case 70:
                return new DegenerationQuestionView(getContext(), paragraphStyle);
            case 31:
                return new SudokuQuestionView(getContext(), paragraphStyle);
            case 32:
                return new TwentyFourQuestionView(getContext(), paragraphStyle);
            case 34: {
                RiddleQuestionView riddleQuestionView = new RiddleQuestionView(getContext(), paragraphStyle);
                riddleQuestionView.setNextView(nextButton);
                return riddleQuestionView;
            }
            case 41: {
                IdiomQuestionView idiomQuestionView = new IdiomQuestionView(getContext(), paragraphStyle);
                idiomQuestionView.bindHintView(nextButton, nextContainer);
                return idiomQuestionView;
            }
            case 43:
                if (info.poetryMode == 1) {
                    chPoetryView = new ChPoetryListenView(getActivity(), paragraphStyle);
                } else if (info.poetryMode == 2) {
                    chPoetryView = new ChPoetrySpeakView(getActivity(), paragraphStyle);
                } else {
                    chPoetryView = new ChPoetryReadView(getActivity(), paragraphStyle);
                }
                chPoetryView.setIsInit(true);
                chPoetryView.setTitleView(nextButton);
                return chPoetryView;
            case 47: {
                ListenQuestionView listenQuestionView = new ListenQuestionView(getContext());
                listenQuestionView.setNextButton(nextButton);
                // The hook sees the listen view before it is bound.
                onListenQuestionReady(listenQuestionView);
                return listenQuestionView;
            }
            case 48:
            case 49:
            case 67: {
                VoiceKeyBoard.ShowDialog showDialog = new VoiceKeyBoard.ShowDialog() {
                };

                VoiceQuestionView.ShowDialog showDialog2 = new VoiceQuestionView.ShowDialog() {
                    @Override
                    public void show() {
                    }
                };

                // paragraphStyle is assigned as a field after construction rather than through the
                // constructor.
                PoemReadQuestionView poemReadQuestionView = new PoemReadQuestionView(this, showDialog, showDialog2);
                poemReadQuestionView.setAnswerView(nextButton);
                poemReadQuestionView.paragraphStyle = paragraphStyle;
                return poemReadQuestionView;
            }
            case 54: {
                AudioReadView audioReadView = new AudioReadView(getContext(), paragraphStyle);
                audioReadView.setRecordButton(nextButton);
                return audioReadView;
            }
            default:
                return new BasicQuestionView(getContext(), paragraphStyle);
        }
    }

    protected int getKeyBoardType(QuestionInfo info, int index) {
        // Subclasses may override this to change how a keyboard type is chosen.
        return KeyBoardFactory.getInstance().getKeyboardTypeAt(info, index);
    }

    protected IKeyBoardView createKeyBoardView(int keyboardType, QuestionInfo info) {
        return KeyBoardFactory.getInstance().createKeyBoard(getContext(), keyboardType, info);
    }

    /**
     * For the listed types keyDownListener passes false as the second argument, unless the
     * keyboard is HwrKeyBoard.
     */
    protected boolean isSimpleKeyboard() {
        return keyboardType == 5 || keyboardType == 1 || keyboardType == 10 || keyboardType == 8
                || keyboardType == 11 || keyboardType == 12 || keyboardType == 13 || keyboardType == 18;
    }

    protected QuestionInfo getCurrentQuestionInfo(int index, int subIndex) {
        return getQuestionInfo(currentIndex);
    }

    /**
     * 是否显示内置键盘，如果显示则无需创建外部键盘View
     */
    protected boolean hasInnerKeyBoard(int type) {
        return questionView.isInnerKeyBoard();
    }

    /**
     * 根据题型和solved设置下一步按钮的文字
     */
    protected void updateNextButtonText(QuestionInfo info, boolean solved) {
        // The last question uses the 完成提交 label where the others use 下一题, and any unsolved blank
        // shows 下一空. For type 10, a solved step not marked isEnd shows 下一问. Reading types and
        // poetry mode 3 ignore solved and show 订正题目 when the source is revise, otherwise 作答题目. For
        // example, the last question of type 10 with a non-final solved step shows 下一问.
        if (currentIndex == questionList.size() - 1) {
            if (info.questionType == 10) {
                if (info.problemSolvingInfo.stepQuestions.get(currentSubIndex).isEnd) {
                    nextButton.setText(solved ? "完成提交" : "下一空");
                } else {
                    nextButton.setText(solved ? "下一问" : "下一空");
                }
            } else if (info.questionType == 13 || info.questionType == 56 || info.questionType == 36
                    || info.questionType == 44) {
                if (TextUtils.equals("params_from_revise", getSourceType())) {
                    nextButton.setText("订正题目");
                } else {
                    nextButton.setText("作答题目");
                }
            } else if (info.questionType == 31) {
                nextButton.setText(solved ? "完成提交" : "下一空");
            } else if (info.questionType == 43 && info.poetryMode == 3) {
                if (TextUtils.equals("params_from_revise", getSourceType())) {
                    nextButton.setText("订正题目");
                } else {
                    nextButton.setText("作答题目");
                }
            } else {
                nextButton.setText(solved ? "完成提交" : "下一空");
            }
        } else {
            if (info.questionType == 10) {
                if (info.problemSolvingInfo.stepQuestions.get(currentSubIndex).isEnd) {
                    nextButton.setText(solved ? "下一题" : "下一空");
                } else {
                    nextButton.setText(solved ? "下一问" : "下一空");
                }
            } else if (info.questionType == 13 || info.questionType == 56 || info.questionType == 36
                    || info.questionType == 44) {
                if (TextUtils.equals("params_from_revise", getSourceType())) {
                    nextButton.setText("订正题目");
                } else {
                    nextButton.setText("作答题目");
                }
            } else if (info.questionType == 43 && info.poetryMode == 3) {
                if (TextUtils.equals("params_from_revise", getSourceType())) {
                    nextButton.setText("订正题目");
                } else {
                    nextButton.setText("作答题目");
                }
            } else {
                nextButton.setText(solved ? "下一题" : "下一空");
            }
        }
    }

    public long getAnswerDuration() {
        // For example, 60000 ms since setQuestions with 5000 ms paused gives 55000 ms.
        return SystemClock.elapsedRealtime() - startElapsedTime - totalPausedTime;
    }

    /**
     * Clears the per-question pause total and the pending pause mark. Base prepareQuestion calls
     * it for every shown question.
     */
    protected void pauseTimer() {
        LogUtil.d("clearAnswerPauseTs", "pauseTimer");
        answerPauseTime = 0;
        pauseTimestamp = -1;
    }

    protected void handleTimerMessage(Message msg) {
        // The tick reschedules itself every 500 ms only while isTimerEnabled is true. With this
        // class's false, one tick arrives and stops.
        if (msg.what == 1 && isTimerEnabled()) {
            handler.sendEmptyMessageDelayed(1, 500);
        }
    }

    protected void sendTimerMessage() {
        // Needs the handler created in onViewCreatedImpl.
        handler.obtainMessage(1).sendToTarget();
    }

    protected void removeTimerMessages() {
        if (handler != null) {
            handler.removeMessages(1);
        }
    }

    /**
     * Returning true makes showQuestion stop before building a view.
     */
    protected boolean prepareQuestion(int index) {
        pauseTimer();
        return false;
    }

    /**
     * An index past the end stores nothing. The return value tells submitAndNext whether to skip
     * advancing, and false means advance.
     */
    protected boolean recordAnswer(int index, String studentAnswer, boolean isRight, long duration, int correctScore) {
        QuestionInfo info = getQuestionInfo(index);
        if (info == null) {
            return false;
        }

        answerTimes.put(info.questionId, duration);
        answers.put(info.questionId, studentAnswer);
        answerScores.put(info.questionId, correctScore);
        answerRight.put(info.questionId, isRight);
        return false;
    }

    /**
     * 成语
     * 需要把一次练习时间平均分换到多个小题上
     */
    protected boolean recordIdiomAnswers(int index, String studentAnswer, boolean isRight, long duration, int
            correctScore) {
        // With no idiom answers it returns false without storing anything, so the caller still
        // advances.
        QuestionInfo info = getQuestionInfo(index);
        if (info == null || info.idiomInfo == null || info.idiomInfo.answers.size() == 0) {
            return false;
        }
        int length = info.idiomInfo.answers.size();
        // Integer division drops the remainder. For example, 10000 ms over 3 answers gives 3333 ms
        // each, while spendTime keeps the full 10000 ms. Each answer stores its own text.
        long averageDuration = duration / (length == 0 ? 1 : length);
        info.spendTime = duration;
        for (IdiomQuestionView.AnswerInfo answerInfo : info.idiomInfo.answers) {
            answerInfo.time = averageDuration;
            answerTimes.put(answerInfo.id, averageDuration);
            answers.put(answerInfo.id, answerInfo.text);
            answerScores.put(answerInfo.id, correctScore);
            answerRight.put(answerInfo.id, isRight);
        }
        // 答案预设
        if (currentIndex + 1 < questionList.size()) {
            QuestionInfo next = getQuestionInfo(index + 1);
            next.idiomInfo.hintCount = info.idiomInfo.hintCount;
            next.idiomInfo.currentStar = info.idiomInfo.currentStar;
        }
        return false;
    }

    public void setPlayListener(PlayListener playListener) {
        this.listener = playListener;
    }

    /**
     * Forwards the result together with this fragment's arguments.
     */
    public void notifyPlayResult(BaseObject result) {
        if (listener != null) {
            listener.onPlayResult(getArguments(), result);
        }
    }

    public void pausePlayback() {
        // The listener hears about the pause before any view-specific audio handling.
        if (listener != null) {
            listener.onPlayPaused();
        }

        if (questionView != null && questionView instanceof VoiceQuestionView) {
            VoiceQuestionView voiceQuestionView = (VoiceQuestionView) questionView;
            voiceQuestionView.startVoiceInput();
            voiceQuestionView.replayVoice();
            voiceQuestionView.stopVoiceInput();
        } else if (questionView != null && questionView instanceof ChPoetrySpeakView) {
            ChPoetrySpeakView chPoetrySpeakView = (ChPoetrySpeakView) questionView;
            chPoetrySpeakView.startRecording();
            chPoetrySpeakView.cancelRecording();
            chPoetrySpeakView.stopRecording();
        } else if (questionView != null && questionView instanceof PoemQuestionView) {
            ((PoemQuestionView) questionView).release();
        }
    }

    /**
     * This observer is not called for index -1.
     */
    public void setIndexChangeListener(IQuestionView.IndexChangeListener indexChangeListener) {
        this.indexChangeListener = indexChangeListener;
    }

    public void hideNextButton() {
        nextButton.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(nextButton, View.GONE);
    }

    public void showNextButton() {
        nextButton.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(nextButton, View.VISIBLE);
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();

        // Pauses playback only while a poetry view is shown. Any exception, including one from a
        // null service, is printed and ignored.
        if (questionView != null && questionView instanceof BaseChPoetryView) {
            try {
                playerBusService.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
    }

    protected void onListenQuestionReady(ListenQuestionView listenQuestionView) {

    }

    /**
     * Called with false after the last question is submitted.
     */
    protected void onFinishStateChanged(boolean abort) {

    }

    protected void onKeyboardStateChanged(boolean show) {

    }

    /**
     * Called with false when the next button is tapped after idiom hints are used up.
     */
    protected void onExitStateChanged(boolean answered) {

    }

    /**
     * An empty string here keeps every revise-only branch off unless a subclass overrides it.
     */
    protected String getSourceType() {
        return "";
    }

    protected void onSudokuSubmit(int flag) {

    }

    /**
     * With false the timer tick does not repeat.
     */
    protected boolean isTimerEnabled() {
        return false;
    }

    protected void onDegenerationNext() {

    }

    /**
     * Callbacks for pause, for the fragment's arguments becoming available once views are ready,
     * and for a finished result.
     */
    public interface PlayListener {

        void onPlayPaused();

        void onArgumentsReady(Bundle arguments);

        void onPlayResult(Bundle arguments, BaseObject result);
    }
}
