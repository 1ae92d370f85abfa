/*
 * Runs a dictation demo in three stages: a prepare stage that plays an intro clip, a listening
 * stage that steps through the question list, and a complete stage that plays a closing clip and
 * offers to close. The arguments read in onCreateImpl supply the question list, repeat count, gap
 * and both clip URLs, and onViewCreatedImpl binds the views and enters the prepare stage. The
 * right-hand button moves between stages through onClick. ListenView reports each finished
 * question, after which the next one is either posted after the gap or unlocked for a manual tap.
 * The shared player bus plays the clips, and its status listener resets the play icon animation.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.chinese;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.audio.MusicDir;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.security.MD5Util;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.utils.NetworkHelpers;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.widgets.ListenView;

import java.io.File;
import java.util.List;

public class DictationExampleFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    private TextView tipView;
    private ListenView listenView;
    private TextView progressView;
    private TextView progressSizeView;
    private TextView rightButton;
    private ImageView playIcon;

    /**
     * Number of times ListenView plays each question; it is passed through to listenView.start.
     */
    private int repeatTime;
    /**
     * Seconds between questions in auto mode. The value -1 selects manual advancing, and 3, 5 and
     * 7 map to speed labels in getSpeedLabel.
     */
    private int gapTime;
    private List<MultiQuestionInfo> questions;
    private String startUrl;
    private String endUrl;
    /**
     * Zero-based index into questions. It starts at 0 and only grows, in nextQuestion.
     */
    private int currentIndex;
    /**
     * The auto-advance task; onDestroyViewImpl removes it from the queue, so it never runs after
     * the view is gone.
     */
    private final Runnable nextQuestionTask = new Runnable() {
        @Override
        public void run() {
            nextQuestion();
        }
    };

    private TextView stateView;
    private View prepareView;
    private View answerView;
    private View completeView;

    private AnimationDrawable playAnimation;
    private PlayerBusService playerBus;

    private final int STATE_PREPARE = 0;
    private final int STATE_LISTENING = 1;
    private final int STATE_COMPLETE = 2;
    /**
     * Current stage, changed only through setState; onClick branches on it.
     */
    private int state = STATE_PREPARE;

    /**
     * Listens on the shared player bus for the intro and closing clips. When a clip finishes it
     * stops the icon animation and shows a still icon. playAnimation is assigned in
     * setState(STATE_PREPARE).
     */
    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onPlayStatusChange(Song song, int status) {
            switch (status) {
                case 3://播放中
                    break;
                case 7://播放完毕
                {
                    if (playAnimation.isRunning()) {
                        playAnimation.stop();
                    }
                    playIcon.setImageResource(R.drawable.ic_play_listen_three);
                }
                break;
            }
        }
    };

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);
        repeatTime = getArguments().getInt("repeatTime");
        gapTime = getArguments().getInt("gapTime");
        questions = (List<MultiQuestionInfo>) getArguments().getSerializable("questions");
        startUrl = getArguments().getString("startUrl");
        endUrl = getArguments().getString("endUrl");

        playerBus = (PlayerBusService) getSystemService("player_bus");
        playerBus.getObserver().addPlayStatusChangeListener(playStatusListener);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        getUIFragmentHelper().getBoxTitleBar().setTitle("听写");

        tipView = (TextView) view.findViewById(R.id.tv_des_top);
        // The guide text combines the repeat count with the label for gapTime; for example,
        // gapTime 3 yields the fast label.
        tipView.setText(getString(R.string.dictation_guide, repeatTime, getSpeedLabel()));

        listenView = (ListenView) view.findViewById(R.id.listen_v);
        playIcon = (ImageView) view.findViewById(R.id.iv_play);
        stateView = (TextView) view.findViewById(R.id.tv_listen_state);
        progressView = (TextView) view.findViewById(R.id.tv_listen_progress);
        progressSizeView = (TextView) view.findViewById(R.id.tv_listen_progress_size);
        // Called when ListenView finishes the current question. In auto mode the next question is
        // posted after gapTime seconds, so gapTime 5 gives a 5000 ms delay. In manual mode the
        // button is unlocked instead.
        listenView.setStatusListener(new ListenView.PlayStatusListener() {
            @Override
            public void onPlayFinished() {
                if(isAutoNext()) {
                    // A task still pending is replaced, so only the latest one runs.
                    UiThreadHandler.getHandler().removeCallbacks(nextQuestionTask);
                    UiThreadHandler.postDelayed(nextQuestionTask, gapTime * 1000);
                } else {
                    rightButton.setEnabled(true);
                }
            }
        });
        rightButton = (TextView) view.findViewById(R.id.tv_right_bt);
        rightButton.setOnClickListener(this);

        prepareView = view.findViewById(R.id.dictation_example_prepare);
        answerView = view.findViewById(R.id.dictation_example_answer);
        completeView = view.findViewById(R.id.dictation_example_complete);

        // Total count shown beside the 1-based position set in showCurrentQuestion, for example
        // "2" and "/10".
        progressSizeView.setText("/" + questions.size());

        setState(STATE_PREPARE);
    }

    @Override
    public void onNetworkChange() {
        super.onNetworkChange();
        if (!NetworkHelpers.isNetworkAvailable(getActivity())) {
            ToastUtils.showShortToast(getActivity(), "网络连接异常！");
        }
    }

    /**
     * Switches the visible panel and the button for a stage and stores the stage in state. Callers
     * move from PREPARE to LISTENING to COMPLETE.
     */
    private void setState(int state) {
        this.state = state;
        switch (state) {
            case STATE_PREPARE: {
                prepareView.setVisibility(View.VISIBLE);
                answerView.setVisibility(View.GONE);
                completeView.setVisibility(View.GONE);

                //开始播放开始音频
                playAudio(startUrl);

                rightButton.setText("开始听写");

                // The play icon's drawable must be an AnimationDrawable for this cast. The
                // animation runs while the intro plays, and the status listener stops it.
                playAnimation = (AnimationDrawable) playIcon.getDrawable();
                if (!playAnimation.isRunning()) {
                    playAnimation.start();
                }
                break;
            }
            case STATE_LISTENING: {
                // Registers ListenView's own playback listener before onClick starts the first
                // question.
                listenView.registerPlayListener();

                prepareView.setVisibility(View.GONE);
                answerView.setVisibility(View.VISIBLE);
                completeView.setVisibility(View.GONE);
                rightButton.setText("下一题");

                // Auto mode needs no button while listening. In manual mode the button stays
                // disabled until ListenView reports that the question is done.
                if(isAutoNext()) {
                    rightButton.setVisibility(View.GONE);
                }
                rightButton.setEnabled(false);
                break;
            }
            case STATE_COMPLETE: {
                prepareView.setVisibility(View.GONE);
                answerView.setVisibility(View.GONE);
                completeView.setVisibility(View.VISIBLE);
                // Shown again because auto mode hid it while listening.
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setText("完成");
                rightButton.setEnabled(true);
                // ListenView is released before the closing clip goes through the player bus.
                listenView.release();
                playAudio(endUrl);
                break;
            }
        }
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.layout_dictation_example, null);
    }

    /**
     * Falls back to the medium label for any gap other than -1, 3, 5 or 7.
     */
    private String getSpeedLabel() {
        String label = "中速";
        switch (gapTime) {
            case -1:
                label = "手动下一题";
                break;
            case 3:
                label = "快速";
                break;
            case 5:
                label = "中速";
                break;
            case 7:
                label = "慢速";
                break;
        }
        return label;
    }

    private boolean isAutoNext() {
        if (gapTime == -1)
            return false;
        return true;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.tv_right_bt) {
            switch (state) {
                case STATE_PREPARE:
                    try {
                        playerBus.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setState(STATE_LISTENING);
                    showCurrentQuestion();
                    break;
                case STATE_LISTENING:
                    // In auto mode the delayed task advances instead, so taps are ignored here.
                    if(!isAutoNext())
                        nextQuestion();
                    break;
                case STATE_COMPLETE:
                    finish();
                    break;
            }
        }
    }

    /**
     * Starts playback of the question at currentIndex. questions must hold an entry at that index,
     * so an empty list fails on the first call.
     */
    private void showCurrentQuestion() {
        MultiQuestionInfo question = questions.get(currentIndex);
        listenView.start(question, repeatTime, currentIndex);
        progressView.setText("" + (currentIndex + 1));
    }

    /**
     * Advances one question. With 3 questions the indexes run 0 to 2: reaching 2 relabels the
     * button with the finish label, and reaching 3 equals the size and switches to the complete
     * stage.
     */
    private void nextQuestion() {
        currentIndex++;
        if (currentIndex == questions.size()) {
            setState(STATE_COMPLETE);
        } else {
            if (currentIndex == questions.size() - 1) {
                rightButton.setText("完成");
            }
            showCurrentQuestion();
            // Locked again until ListenView reports this question finished.
            rightButton.setEnabled(false);
        }
    }

    /**
     * Builds a Song whose local path is the MD5 hash of the URL plus ".mp3" inside the music
     * directory, so each URL maps to one file name. Any exception is logged and playback is
     * skipped.
     */
    private void playAudio(String audioUrl) {
        try {
            String wavName = MD5Util.md5(audioUrl) + ".mp3";
            File file = new File(MusicDir.getMusicDir(), wavName);
            Song song = new Song(true, audioUrl, file.getAbsolutePath());
            playerBus.play(song);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if (playerBus != null) {
            try {
                playerBus.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            playerBus.getObserver().removePlayStatusChangeListener(playStatusListener);
        }
        if (playAnimation != null) {
            if (playAnimation.isRunning()) {
                playAnimation.stop();
            }
            playAnimation = null;
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        UiThreadHandler.getHandler().removeCallbacks(nextQuestionTask);
        if (listenView != null) {
            listenView.release();
        }
    }

    @Override
    public void setVisibleToUser(boolean visible) {
        super.setVisibleToUser(visible);
        if (!visible && playerBus != null) {
            try {
                playerBus.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
