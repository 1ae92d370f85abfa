/*
 * Runs a homework word quiz on top of PlayEnHwBaseFragment, restyling the inherited layout and
 * pairing each answer with a Lottie hero animation. Before the first question it shows
 * EnWordHeroEnterFragment, and that fragment's onStart callback shows question 0 with the keyboard
 * disabled while the drop-in-cage clip plays. The single currentState value picks every next clip.
 * onAnimStart chooses a right or wrong clip from that state and the answer, animEndListener chains
 * follow-up clips or starts a 3-second AdvanceTimer, and the timer's onFinish plays a hand-shake
 * clip. onSubmit first shows a pass or fail dialog based on the share of right answers, and the
 * dialog button calls onSubmit again to reach the base submit.
 */
package com.cyvorio.enmodule.playnative.homework;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.solsabex.framework.animation.utils.UIUtils;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.cyvorio.enmodule.R;
import com.cyvorio.enmodule.playnative.dialog.WordHeroResultDialog;
import com.cyvorio.enmodule.utils.EnUtils;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.bean.RestoreAnswerInfo;
import com.cyvorio.rc.commons.player.question.ChoiceQuestionView;
import com.cyvorio.rc.commons.player.question.IQuestionView;
import com.cyvorio.rc.commons.services.AudioServiceGraded;
import com.cyvorio.rc.commons.services.engrole.EnAudioDownloadHelper;
import com.cyvorio.rc.commons.widgets.AdvanceTimer;
import com.cyvorio.rc.commons.xutils.FileUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;

import java.util.ArrayList;
import java.util.List;

public class EnWordHeroPlayFragment extends PlayEnHwBaseFragment implements ChoiceQuestionView.OnAnimStartListener {

    /**
     * Read from the fragment arguments in onCreateViewImpl. addQuestionView parses it with
     * Integer.parseInt, so it must hold a decimal integer string, and getKeyBoardType compares it
     * as text.
     */
    private String questionType;

    /**
     * play页面顶层容器
     */
    @AttachViewStrId("rl_content_root")
    public RelativeLayout contentRoot;

    @AttachViewStrId("rl_play_homework_top")
    public View topBar;

    /**
     * 动画布局
     */
    public FrameLayout animContainer;

    /**
     * 笼子分隔View
     */
    @AttachViewStrId("view_divider")
    public View dividerView;

    /**
     * 答对题数进度View
     */
    @AttachViewStrId("rl_play_homework_progress")
    public View progressView;

    /**
     * 下一题按钮布局
     */
    @AttachViewStrId("ll_play_common_next")
    public LinearLayout nextButtonLayout;

    /**
     * Inflated in onViewCreatedImpl before the hero views are looked up by id, so that those views
     * are already in the tree when findViewById runs.
     */
    @AttachViewStrId("viewstub_word_hero_anim")
    public ViewStub animStub;

    /**
     * Replaced by a new 3-second timer on each startAdvanceTimer call and released in
     * onDestroyImpl.
     */
    private AdvanceTimer advanceTimer;
    /**
     * timerPaused is set when an answer interrupts a running timer, and onFinish ignores the timer
     * while it is set. enterShown makes the enter fragment appear at most once. introPending stays
     * true until the opening animation has been chosen, and it steers both showQuestion and
     * animEndListener.
     */
    private boolean timerPaused, enterShown, introPending = true;
    /**
     * Selects which clip is loaded next; every transition in this class goes through this field.
     */
    private BukeState currentState = BukeState.DROP_IN_CAGE;

    public ImageView backButton;

    /**
     * Lottie动画View
     */
    public LottieAnimationView heroAnimView;

    /**
     * Plays the right and wrong answer sounds in playAudio.
     */
    @SystemService("srv_bg_audio_graded")
    public AudioServiceGraded audioService;
    /**
     * Kept so that onSubmit can tell the first submit, which opens the dialog, from the second,
     * which comes from its button.
     */
    private WordHeroResultDialog resultDialog;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // The question type is read before the base class builds the view.
        Bundle bundle = getArguments();
        if (bundle != null) {
            questionType = bundle.getString("bundle_args_question_type");
        }
        return super.onCreateViewImpl(savedInstanceState);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        // Fills the @AttachViewStrId fields, so it must run before any of them is touched below.
        EnUtils.injectViews(this.getClass(), this);
        animStub.inflate();
        animContainer = (FrameLayout) view.findViewById(R.id.rl_word_hero_anim);
        backButton = (ImageView) view.findViewById(R.id.iv_word_hero_back);
        heroAnimView = (LottieAnimationView) view.findViewById(R.id.lav_word_hero_anim);
        super.onViewCreatedImpl(view, savedInstanceState);
        contentRoot.setBackgroundColor(Color.WHITE);
        topBar.setVisibility(View.GONE);
        // INVISIBLE keeps the next-button layout in the layout pass, and the 1 px height leaves it
        // almost no room.
        nextButtonLayout.setVisibility(View.INVISIBLE);
        ((RelativeLayout.LayoutParams) nextButtonLayout.getLayoutParams()).height = 1;
        progressView.setBackgroundColor(getResources().getColor(R.color.color_82daff));
        if (getContext() != null) {
            mScoreBar.setRightColor(ContextCompat.getColor(getContext(), R.color.color_51afff));
            mScoreBar.setWrongColor(ContextCompat.getColor(getContext(), R.color.color_ff8181));
        }
        // Color 0 is fully transparent, so the divider only adds 220 dp of spacing.
        dividerView.setBackgroundColor(0);
        ((RelativeLayout.LayoutParams) dividerView.getLayoutParams()).height = UIUtils.dip2px(getContext(), 220);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //下载音频
        List<String> audioList = new ArrayList<>();
        // Only sounds not yet cached are queued. When both are cached, an empty list is passed and
        // nothing is downloaded.
        if (!EnAudioDownloadHelper.getInstance().isAudioCached("https://cdn.example/ss/enAudio/phonics_right_audio.mp3")) {
            audioList.add("https://cdn.example/ss/enAudio/phonics_right_audio.mp3");
        }
        if (!EnAudioDownloadHelper.getInstance().isAudioCached("https://cdn.example/ss/enAudio/phonics_wrong_audio.mp3")) {
            audioList.add("https://cdn.example/ss/enAudio/phonics_wrong_audio.mp3");
        }
        EnAudioDownloadHelper.getInstance().downloadAudios(audioList, null);
    }

    /**
     * Every question is stamped with this fragment's numeric type before the base class adds its
     * view.
     */
    @Override
    protected void addQuestionView(final IQuestionView qView, final QuestionInfo question) {
        question.homeworkQuestionType = Integer.parseInt(questionType);
        super.addQuestionView(qView, question);
    }

    @Override
    protected void showQuestion(int currentIndex) {
        // The first call for index 0 goes to the enter fragment instead, and the question appears
        // only when that fragment reports onStart.
        if (!enterShown && currentIndex == 0) {
            enterShown = true;
            EnWordHeroEnterFragment fragment = BaseUIFragment.newFragment(getContext(), EnWordHeroEnterFragment.class);
            fragment.setAnimationType(AnimType.ANIM_NONE);
            fragment.setOnFragmentFinishListener(new EnWordHeroEnterFragment.OnFragmentFinishListener() {
                @Override
                public void onStart() {
                    introPending = false;
                    EnWordHeroPlayFragment.super.showQuestion(0);
                    // The keyboard stays disabled until the drop-in-cage clip ends, when
                    // animEndListener enables it again.
                    disableViews((ViewGroup) mCurrentKeyBoardView.getView());
                    if (getContext() != null) {
                        currentState = BukeState.DROP_IN_CAGE;
                        // fromAssetFileName loads the clip asynchronously. compositionListener
                        // then installs it and plays it, so the folder must be set before the load
                        // starts.
                        heroAnimView.setImageAssetsFolder("lottie/word_hero/drop_in_cage/images");
                        LottieComposition.Factory.fromAssetFileName(getContext(), "lottie/word_hero/drop_in_cage/data.json", compositionListener);
                        heroAnimView.addAnimatorListener(animEndListener);
                        heroAnimView.playAnimation();
                    }
                    // Registers this fragment so that each answer triggers onAnimStart.
                    if (mCurrentQuestionView instanceof ChoiceQuestionView) {
                        ((ChoiceQuestionView) mCurrentQuestionView).setOnAnimStartListener(EnWordHeroPlayFragment.this);
                    }
                }

                @Override
                public void onExit() {
                    EnWordHeroPlayFragment.this.doExit();
                }
            });
            showFragment(fragment);
        } else {
            // Later questions take this path, and so does a first question that does not start at
            // index 0.
            super.showQuestion(currentIndex);
            // introPending is still true here only when no intro has run, which is when the
            // session resumes past question 0. The restored right answers then set where the hero
            // starts.
            if (introPending && getContext() != null) {
                int rightCnt = 0;
                if (mRestoreHomeworkIf != null && mRestoreHomeworkIf.answerList != null) {
                    for (int i = 0; i < mRestoreHomeworkIf.answerList.size(); i++) {
                        if (mRestoreHomeworkIf.answerList.get(i).isRight) {
                            rightCnt++;
                        }
                    }
                }
                // No right answers leaves the hero caged and idle. An odd count means the chain
                // would have ended on the right side, so SHAKE_HAND_RIGHT is played; for example 3
                // right answers gives 3 % 2 == 1. An even count such as 2 gives SHAKE_HAND_LEFT.
                // introPending stays true for both shake clips so that their end starts the timer.
                if (rightCnt == 0) {
                    introPending = false;
                    currentState = BukeState.STAY_IN_CAGE;
                    heroAnimView.setImageAssetsFolder("lottie/word_hero/stay_in_cage/images");
                    LottieComposition.Factory.fromAssetFileName(getContext(), "lottie/word_hero/stay_in_cage/data.json", compositionListener);
                    heroAnimView.addAnimatorListener(animEndListener);
                    heroAnimView.playAnimation();
                } else if (rightCnt % 2 == 1) {
                    currentState = BukeState.SHAKE_HAND_RIGHT;
                    heroAnimView.setImageAssetsFolder("lottie/word_hero/shake_hand_right/images");
                    LottieComposition.Factory.fromAssetFileName(getContext(), "lottie/word_hero/shake_hand_right/data.json", compositionListener);
                    heroAnimView.addAnimatorListener(animEndListener);
                    heroAnimView.playAnimation();
                } else {
                    currentState = BukeState.SHAKE_HAND_LEFT;
                    heroAnimView.setImageAssetsFolder("lottie/word_hero/shake_hand_left/images");
                    LottieComposition.Factory.fromAssetFileName(getContext(), "lottie/word_hero/shake_hand_left/data.json", compositionListener);
                    heroAnimView.addAnimatorListener(animEndListener);
                    heroAnimView.playAnimation();
                }
            }
            // The question view changes for each question, so the listener is registered again
            // every time.
            if (mCurrentQuestionView instanceof ChoiceQuestionView) {
                ((ChoiceQuestionView) mCurrentQuestionView).setOnAnimStartListener(this);
            }
        }
    }

    @Override
    protected void nextClick() {
        if (null != mCurrentQuestionView) {
            try {
                // next() returning false means the question has no further step, so its result is
                // collected.
                if (!mCurrentQuestionView.next()) {
                    mCurrentQuestionView.release();

                    // 获取原有题目的结果
                    String userAnswer = mCurrentQuestionView
                            .getAnswer();
                    boolean isRight = mCurrentQuestionView.isRight();
                    final int questionScore = mCurrentQuestionView
                            .getCorrectScore();
                    // 答题时长
                    final long nowTs = SystemClock.elapsedRealtime();
                    // Time spent on the answer, excluding pauses. For example, a start at 10000
                    // ms, now at 25000 ms and 3000 ms paused give 12000 ms.
                    final long duriation = nowTs - this.mAnswerStartTs
                            - this.mAnswerPauseDuration;
                    // 重置答题开始时间
                    mAnswerStartTs = nowTs;
                    boolean preReturnDo = onGetQuestionResult(mCurrentIndex, userAnswer,
                            isRight, duriation, questionScore);

                    // A true result means the result handler has already dealt with navigation, so
                    // the usual advance is skipped.
                    if (preReturnDo) {
                        return;
                    }
                    nextClickImpl();
                }
            } catch (Exception e) {
                nextClickImpl();
            }
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if (advanceTimer != null)
            advanceTimer.release();
    }


    /**
     * Installs each asynchronously loaded clip and plays it once. A null composition, from a
     * failed load, is ignored and the current clip stays. With looping off, every clip ends and
     * reaches animEndListener.
     */
    private OnCompositionLoadedListener compositionListener = new OnCompositionLoadedListener() {
        @Override
        public void onCompositionLoaded(@Nullable LottieComposition composition) {
            if (composition != null) {
                heroAnimView.loop(false);
                heroAnimView.setScale(1);
                heroAnimView.setComposition(composition);
                heroAnimView.playAnimation();
            }
        }
    };
    /**
     * Chains clips when one finishes. STAY_IN_CAGE ends quietly and waits for an answer. Intro and
     * shake clips start the 3-second timer, whose onFinish plays the shake again, so the hero
     * keeps shaking every 3 seconds until the next answer.
     */
    private AnimatorListenerAdapter animEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            if (getContext() == null || currentState == BukeState.STAY_IN_CAGE) return;
            if (introPending || currentState == BukeState.SHAKE_HAND_LEFT || currentState == BukeState.SHAKE_HAND_RIGHT) {
                introPending = false;
                timerPaused = false;
                startAdvanceTimer();
            } else if (currentState == BukeState.DROP_IN_CAGE) {
                enableViews((ViewGroup) mCurrentKeyBoardView.getView());
                currentState = BukeState.STAY_IN_CAGE;
                heroAnimView.setImageAssetsFolder("lottie/word_hero/stay_in_cage/images");
                LottieComposition.Factory.fromAssetFileName(getContext(), "lottie/word_hero/stay_in_cage/data.json", compositionListener);
            } else if (currentState == BukeState.FIRST_RIGHT) {
                currentState = BukeState.RIGHT_IN_LEFT;
                heroAnimView.setImageAssetsFolder("lottie/word_hero/right_in_left/images");
                LottieComposition.Factory.fromAssetFileName(getContext(), "lottie/word_hero/right_in_left/data.json", compositionListener);
            } else {
                if (mCurrentQuestionView instanceof ChoiceQuestionView) {
                    ((ChoiceQuestionView) mCurrentQuestionView).notifyNextClick();
                }
                timerPaused = false;
                startAdvanceTimer();
            }
        }
    };

    @Override
    protected void updateSingelScoreBar(int index, boolean isRight) {
        // Marks the answer on the score bar and plays the matching right or wrong sound.
        mScoreBar.setResult(index, isRight);
        playAudio(isRight ? "https://cdn.example/ss/enAudio/phonics_right_audio.mp3"
                : "https://cdn.example/ss/enAudio/phonics_wrong_audio.mp3");
    }

    /**
     * Plays the cached local file when one exists and the remote address otherwise. Empty or null
     * input does nothing, and playback errors are only printed.
     */
    private void playAudio(String audioUrl) {
        if (!TextUtils.isEmpty(audioUrl)) {
            String url = audioUrl;
            if (EnAudioDownloadHelper.getInstance().isAudioCached(audioUrl)) {
                url = FileUtils.getCacheFilePath(audioUrl);
            }
            try {
                audioService.play("", url, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing, so answer feedback comes only from the score-bar sound and the hero animation.
     */
    @Override
    protected void playAnswerHint(boolean isRight, QuestionInfo question) {

    }

    @Override
    protected int getKeyBoardType(QuestionInfo question, int index) {
        int keyBoardType = super.getKeyBoardType(question, index);
        // Keyboard type 9 becomes 17 only for question type "3007". Any other combination keeps
        // the base value.
        if (keyBoardType == 9 && "3007".equals(questionType)) {
            keyBoardType = 17;
        }
        return keyBoardType;
    }

    /**
     * Runs when the choice view starts its answer animation, and picks the hero clip from the
     * current state and whether the answer is right.
     */
    @Override
    public void onAnimStart() {
        if (getContext() == null || mCurrentQuestionView == null) {
            return;
        }
        // A new clip starts only when the hero is idle or in a stay or shake clip. An answer
        // during a right, wrong or drop clip leaves that clip alone.
        if (!heroAnimView.isAnimating() || currentState == BukeState.SHAKE_HAND_LEFT
                || currentState == BukeState.SHAKE_HAND_RIGHT
                || currentState == BukeState.STAY_IN_CAGE) {
            disableViews((ViewGroup) mCurrentKeyBoardView.getView());
            if (heroAnimView.isAnimating()) heroAnimView.cancelAnimation();
            // Stopping the timer and setting timerPaused keeps a pending shake from replacing the
            // answer clip.
            if (advanceTimer != null && advanceTimer.isRunning()) {
                timerPaused = true;
                advanceTimer.stop();
                heroAnimView.cancelAnimation();
            }
            // Caged states: a right answer frees the hero through FIRST_RIGHT, and a wrong one
            // plays NONE_RIGHT, which accepts the next answer the same way.
            if (currentState == BukeState.STAY_IN_CAGE || currentState == BukeState.NONE_RIGHT) {
                if (mCurrentQuestionView.isRight()) {
                    currentState = BukeState.FIRST_RIGHT;
                    heroAnimView.setImageAssetsFolder("lottie/word_hero/first_right/images");
                    LottieComposition.Factory.fromAssetFileName(getContext(), "lottie/word_hero/first_right/data.json", compositionListener);
                } else {
                    currentState = BukeState.NONE_RIGHT;
                    heroAnimView.setImageAssetsFolder("lottie/word_hero/none_right/images");
                    LottieComposition.Factory.fromAssetFileName(getContext(), "lottie/word_hero/none_right/data.json", compositionListener);
                }
            } else if (currentState == BukeState.FIRST_RIGHT || currentState == BukeState.WRONG_IN_LEFT || currentState == BukeState.RIGHT_IN_RIGHT || currentState == BukeState.SHAKE_HAND_LEFT) {
                if (mCurrentQuestionView.isRight()) {
                    currentState = BukeState.RIGHT_IN_LEFT;
                    heroAnimView.setImageAssetsFolder("lottie/word_hero/right_in_left/images");
                    LottieComposition.Factory.fromAssetFileName(getContext(), "lottie/word_hero/right_in_left/data.json", compositionListener);
                } else {
                    currentState = BukeState.WRONG_IN_LEFT;
                    heroAnimView.setImageAssetsFolder("lottie/word_hero/wrong_in_left/images");
                    LottieComposition.Factory.fromAssetFileName(getContext(), "lottie/word_hero/wrong_in_left/data.json", compositionListener);
                }
            } else if (currentState == BukeState.RIGHT_IN_LEFT || currentState == BukeState.WRONG_IN_RIGHT || currentState == BukeState.SHAKE_HAND_RIGHT) {
                if (mCurrentQuestionView.isRight()) {
                    currentState = BukeState.RIGHT_IN_RIGHT;
                    heroAnimView.setImageAssetsFolder("lottie/word_hero/right_in_right/images");
                    LottieComposition.Factory.fromAssetFileName(getContext(), "lottie/word_hero/right_in_right/data.json", compositionListener);
                } else {
                    currentState = BukeState.WRONG_IN_RIGHT;
                    heroAnimView.setImageAssetsFolder("lottie/word_hero/wrong_in_right/images");
                    LottieComposition.Factory.fromAssetFileName(getContext(), "lottie/word_hero/wrong_in_right/data.json", compositionListener);
                }
            }
        }
    }

    private AdvanceTimer.TimeChangeListener timeChangeListener = new AdvanceTimer.TimeChangeListener() {
        @Override
        public void onFinish(int second) {
            if (getContext() == null || timerPaused || currentState == BukeState.NONE_RIGHT)
                return;
            if (currentState == BukeState.WRONG_IN_RIGHT || currentState == BukeState.RIGHT_IN_LEFT || currentState == BukeState.SHAKE_HAND_RIGHT) {
                currentState = BukeState.SHAKE_HAND_RIGHT;
                heroAnimView.setImageAssetsFolder("lottie/word_hero/shake_hand_right/images");
                LottieComposition.Factory.fromAssetFileName(getContext(), "lottie/word_hero/shake_hand_right/data.json", compositionListener);
            } else {
                currentState = BukeState.SHAKE_HAND_LEFT;
                heroAnimView.setImageAssetsFolder("lottie/word_hero/shake_hand_left/images");
                LottieComposition.Factory.fromAssetFileName(getContext(), "lottie/word_hero/shake_hand_left/data.json", compositionListener);
            }
        }

        @Override
        public void onTick(int second) {

        }

        @Override
        public void onStart(int second) {

        }
    };

    @Override
    protected void onSubmit(boolean allAnswered) {
        // Second call, made from the dialog button: the base submit runs with false, then the
        // dialog closes.
        if (resultDialog != null && resultDialog.isShown()) {
            super.onSubmit(allAnswered);
            resultDialog.dismiss();
        } else if (mRestoreHomeworkIf != null && mRestoreHomeworkIf.answerList != null) {
            int correctCnt = 0;
            for (RestoreAnswerInfo restoreAnswerInfo : mRestoreHomeworkIf.answerList) {
                if (restoreAnswerInfo.isRight) {
                    correctCnt++;
                }
            }
            // At least 70% right passes; for example 7 of 10 gives 0.7 and SUCC, and 6 of 10 gives
            // FAILED. An empty list gives 0/0f, which is NaN, so the test is false and FAILED is
            // shown.
            if ((correctCnt / (float) mRestoreHomeworkIf.answerList.size()) >= 0.7f) {
                showResultDialog(WordHeroResultDialog.DialogType.SUCC);
            } else {
                showResultDialog(WordHeroResultDialog.DialogType.FAILED);
            }
        }
    }

    private void startAdvanceTimer() {
        // A fresh timer is created for each 3-second wait, and the field keeps only the latest
        // one.
        advanceTimer = new AdvanceTimer();
        advanceTimer.setTotalSeconds(3);
        advanceTimer.setTimeChangeListener(timeChangeListener);
        advanceTimer.start();
    }

    private void showResultDialog(WordHeroResultDialog.DialogType dialogType) {
        // The context must be an Activity. If creation returns null, no dialog is shown and
        // onSubmit will not reach the base submit.
        resultDialog = FrameDialog.createCenterDialog((Activity) getContext(), WordHeroResultDialog.class, 0);
        if (resultDialog == null) return;
        resultDialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_SCALE);
        // Touching outside does not close the dialog, so its button is the only way on to the
        // final submit.
        resultDialog.setCanceledOnTouchOutside(false);
        resultDialog.setDialogType(dialogType);
        resultDialog.setOnDialogBtnClickListener(new WordHeroResultDialog.OnDialogBtnClickListener() {
            @Override
            public void onBtnClick() {
                EnWordHeroPlayFragment.this.onSubmit(false);
            }
        });
        resultDialog.show(EnWordHeroPlayFragment.this);
    }

    /**
     * Disables every descendant recursively, but the root ViewGroup itself keeps its enabled
     * state.
     */
    private void disableViews(ViewGroup viewGroup) {
        int viewCnt = viewGroup.getChildCount();
        for (int i = 0; i < viewCnt; i++) {
            View view = viewGroup.getChildAt(i);
            view.setEnabled(false);
            if (view instanceof ViewGroup) {
                disableViews((ViewGroup) view);
            }
        }
    }

    /**
     * Mirror of disableViews: it enables every descendant recursively and leaves the root
     * unchanged.
     */
    private void enableViews(ViewGroup viewGroup) {
        int viewCnt = viewGroup.getChildCount();
        for (int i = 0; i < viewCnt; i++) {
            View view = viewGroup.getChildAt(i);
            view.setEnabled(true);
            if (view instanceof ViewGroup) {
                enableViews((ViewGroup) view);
            }
        }
    }

    /**
     * Each constant, lower-cased, names the clip folder under lottie/word_hero that is loaded when
     * the state is set.
     */
    private enum BukeState {
        DROP_IN_CAGE,
        STAY_IN_CAGE,
        FIRST_RIGHT,
        NONE_RIGHT,
        RIGHT_IN_LEFT,
        RIGHT_IN_RIGHT,
        WRONG_IN_LEFT,
        WRONG_IN_RIGHT,
        SHAKE_HAND_LEFT,
        SHAKE_HAND_RIGHT
    }
}
