/*
 * Shows one English dictation question: a play button for the question's audio, the right answer,
 * and the student's answer coloured by whether it was right. fillQuestion reads the audio URL out
 * of the question JSON and fills the answer texts. A click then hands that URL to the shared
 * player service obtained in initView. The player's status callbacks come back through
 * playStatusListener and are posted to the UI thread to start or stop the button's frame
 * animation. release, which also runs on detach, stops the player and unregisters the listener.
 */
package com.cyvorio.rc.commons.player.question.homework;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.QuestionInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 英语通用-听写
 */
public class HWDictationQuestionView extends FrameLayout implements View.OnClickListener, IHWQuestionView {
    protected TextView tagView, studentAnswerView, rightAnswerView;
    protected ImageView playButton;
    protected String audioUrl;
    /**
     * When false, fillQuestion blanks the right-answer text instead of showing the first right
     * answer, so it must be set before fillQuestion runs.
     */
    boolean isFillAnswer = true;
    protected View rootView;
    /**
     * Taken from the play button's drawable on each click, so it stays null until the first click
     * and every animation update before then does nothing.
     */
    private AnimationDrawable playAnimation;
    private PlayerBusService playerBusService;
    private Song song;
    /**
     * Registered in initView and again on every play, and removed in release; it only touches
     * views through UiThreadHandler posts.
     */
    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {

        @Override
        public void onStatusChange(Song song, int status) {
            // Every branch posts to the UI thread before calling updatePlayAnimation.
            if (song.getUrl() != null && song.getUrl().equals(audioUrl)) {
                // Status 4 starts the animation, statuses -1 and 5 to 8 stop it, and any other
                // status for this view's URL leaves it as it is.
                switch (status) {
                    // player statuses that stop the animation
                    case -1:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                updatePlayAnimation(false);
                            }
                        });
                        break;
                    // player status that starts the animation
                    case 4:
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                updatePlayAnimation(true);
                            }
                        });
                        break;
                }
            } else {
                // A status for any other URL stops this view's animation, so playing audio in one
                // question view stills the button in the others.
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updatePlayAnimation(false);
                    }
                });
            }
        }
    };

    public HWDictationQuestionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    protected void initView() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.hw_question_dictation, this);
        playButton = (ImageView) rootView.findViewById(R.id.dictation_play_btn);
        rightAnswerView = (TextView) rootView.findViewById(R.id.dictation_right_answer);
        tagView = (TextView) rootView.findViewById(R.id.dictation_tag);
        studentAnswerView = (TextView) rootView.findViewById(R.id.dictation_student_answer);
        playButton.setOnClickListener(this);

        // The player service is looked up by name on the application context, so every question
        // view shares one player.
        playerBusService = (PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus");
        playerBusService.getObserver().addPlayStatusChangeListener(playStatusListener);
    }

    @Override
    public void fillQuestion(View innerView, final QuestionInfo questionInfo, String relativePath) {
        try {
            // A malformed question JSON clears audioUrl, so a reused view does not replay the
            // last question's audio.
            JSONObject jsonObject = new JSONObject(questionInfo.question);
            // If the key is missing, audioUrl keeps whatever value it already had.
            if (jsonObject.has("english_audio")) {
                audioUrl = jsonObject.optString("english_audio");
            }
        } catch (JSONException e) {
            audioUrl = null;
        }
        if (isFillAnswer) {
            String rightAn = "";
            // Right answers are parsed from the raw string only once and cached back on the
            // QuestionInfo, so later fills reuse the list.
            if (questionInfo.rightAnswers == null) {
                questionInfo.rightAnswers = QuestionInfo.parseAnswers(questionInfo.rightAnswer);
            }
            // With an empty answer list the right-answer text stays the empty string rather than
            // failing on get(0).
            if (questionInfo.rightAnswers.size() > 0) {
                rightAn = questionInfo.rightAnswers.get(0).answerKey;
            }
            rightAnswerView.setText(rightAn);
        } else {
            rightAnswerView.setText("");
        }

        // An empty or null student answer shows the "not answered" tag and clears the answer text.
        if (TextUtils.isEmpty(questionInfo.studentAnswer)) {
            tagView.setText("学生未作答");
            studentAnswerView.setText("");
        } else {
            tagView.setText("学生作答：");
            studentAnswerView.setText(questionInfo.studentAnswer);
        }
        // The answer colour follows isRight alone, so it is applied even when the answer text is
        // empty.
        int color = getResources().getColor(questionInfo.isRight ? R.color.color_01affd : R.color.color_ff6666);
        studentAnswerView.setTextColor(color);
    }

    /**
     * Only the tag and student answer are hidden; the right answer and play button stay visible.
     */
    public void hideAnswerViews() {
        tagView.setVisibility(GONE);
        studentAnswerView.setVisibility(GONE);
    }

    public void setIsFillAnswer(boolean isFillAnswer) {
        this.isFillAnswer = isFillAnswer;
    }

    @Override
    public void onClick(View v) {
        playAnimation = (AnimationDrawable) playButton.getDrawable();
        // The URL passed here is the one fillQuestion last stored, so a click before any fill, or
        // after a fill that cleared it, only logs.
        playAudio(audioUrl);
    }

    public void playAudio(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Storing the URL lets the status listener recognise callbacks for this song when
            // playAudio is called directly with a new URL.
            audioUrl = url;
            song = new Song(true, url, "");
            try {
                if (playerBusService != null) {
                    // Removing and re-adding the listener brings it back after release has
                    // unregistered it, so a view that is played again still animates.
                    playerBusService.getObserver().removePlayStatusChangeListener(playStatusListener);
                    playerBusService.getObserver().addPlayStatusChangeListener(playStatusListener);
                }
                // Any failure from the player is printed and swallowed, so a click never throws
                // out of the view.
                playerBusService.play(song);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LogUtil.d("QuestionEnVoiceView", "url = " + url);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window stops playback and drops the listener, so a detached view receives no
        // more status posts.
        release();
    }

    public void release() {
        // The animation is reset first, on the calling thread, before the player is told to stop.
        updatePlayAnimation(false);
        if (playerBusService != null) {
            try {
                playerBusService.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            playerBusService.getObserver().removePlayStatusChangeListener(playStatusListener);
        }
    }

    private void updatePlayAnimation(boolean start) {
        // Starting is skipped while the animation already runs, which keeps repeated status 4
        // callbacks from restarting it.
        if (start && playAnimation != null && !playAnimation.isRunning()) {
            playAnimation.start();
        } else if (playAnimation != null && playAnimation.isRunning()) {
            // Selecting frame 0 before stopping leaves the button on its first, idle frame rather
            // than wherever the animation stopped.
            playAnimation.selectDrawable(0);
            playAnimation.stop();
        }
    }

    public void setOnItemClickListener(HWAdapterClickListener listener) {

    }
}
