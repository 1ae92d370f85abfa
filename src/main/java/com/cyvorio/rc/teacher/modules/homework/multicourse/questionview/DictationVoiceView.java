/*
 * Shows a dictation sentence with a play button that starts or stops the question's audio through
 * the app's shared player service, and animates the button while that audio plays. onFinishInflate
 * fetches the player, registers playStatusListener and binds the views. setQuestion then reads the
 * audio URL and sentence from the question's JSON. Taps go to togglePlay, which starts or stops
 * playback and keeps currentSong in step, and the listener turns status events for this view's URL
 * into icon updates. stopPlaying and onDetachedFromWindow unregister the listener and stop the
 * player.
 */
package com.cyvorio.rc.teacher.modules.homework.multicourse.questionview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.Nullable;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.App;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineBaseQuestions;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DictationVoiceView extends LinearLayout {

    private TextView titleView;
    private ImageView playButton;
    private TextView contentText;
    private TextView choiceTipsText;
    /**
     * Events for a null or different URL reset the icon to the still image. For this view's URL,
     * statuses 0 through 4 start the animation. Statuses -1 and 5 through 8 stop it and clear
     * currentSong, so the next tap starts playback instead of calling stop. Any other status
     * changes nothing, and icon updates inside the switch are posted through UiThreadHandler.
     */
    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onPlayStatusChange(Song song, final int playStatus) {
            //不是当前正在播放的音频url
            if (song.getUrl() == null || !song.getUrl().equals(audioUrl)) {
                updatePlayIcon(false);
                return;
            }

            switch (playStatus) {
                case 0:
                case 1:
                case 2:
                case 3:
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updatePlayIcon(true);
                        }
                    });
                    break;
                case 4:
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updatePlayIcon(true);
                        }
                    });
                    break;
                case -1:
                case 5:
                case 6:
                case 7:
                case 8:
                    currentSong = null;
                    UiThreadHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            updatePlayIcon(false);
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Non-null while this view has asked the player to play; togglePlay compares its URL with the
     * tapped URL to choose between stopping and starting.
     */
    private Song currentSong;
    /**
     * Empty when the question has no english_audio, and in that case a tap only shows a toast.
     */
    private String audioUrl;
    private PlayerBusService playerBus;
    private AnimationDrawable playAnimation;
    /**
     * After setQuestion this holds the content of the last element of questionContent.
     */
    private String sentence;

    public DictationVoiceView(Context context) {
        super(context);
    }

    public DictationVoiceView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        playButton = (ImageView) findViewById(R.id.voice_play_btn);
        contentText = (TextView) findViewById(R.id.voice_en_content);
        choiceTipsText = (TextView) findViewById(R.id.voice_en_choice_tips);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                if (TextUtils.isEmpty(audioUrl)) {
                    ToastUtil.showToast(getContext(), "无法作答，音频为空");
                } else {
                    togglePlay(audioUrl);
                }
            }
        });
    }

    /**
     * The audio URL comes from the english_audio key of question, parsed as a JSON object, and the
     * sentence from questionContent, parsed as a JSON array. This call hides choiceTipsText, so
     * setChoiceTips must run after it for the tips to stay visible. The title is set and shown
     * only when practiceType equals error; other values leave the title as it was.
     */
    public void setQuestion(OnlineBaseQuestions baseQuestions, String practiceType) {
        if (baseQuestions == null) {
            return;
        }
        // Without a question there is no audio, so the view keeps whatever it showed before.
        if (TextUtils.isEmpty(baseQuestions.question)) {
            return;
        }

        try {
            JSONObject answerObject = new JSONObject(baseQuestions.question);
            choiceTipsText.setVisibility(GONE);
            VdsAgent.onSetViewVisibility(choiceTipsText, GONE);
            contentText.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(contentText, VISIBLE);
            // If parsing fails here, the JSONException is printed and the tips stay hidden and the
            // content shown, while audioUrl and the text keep their earlier values.
            JSONArray jsonArray = new JSONArray(baseQuestions.questionContent);
            // Each pass overwrites sentence, so with three items it ends up holding the third
            // item's content.
            for (int i = 0; i < jsonArray.length(); i++){
                sentence = jsonArray.optJSONObject(i).optString("content");
            }
            // Appending this view's identity hash makes the URL unique per view instance, so the
            // listener ignores the same audio played by another item.
            String englishAudio = answerObject.optString("english_audio");
            // Example: english_audio a.mp3 becomes a.mp3? followed by the hash in hex, while
            // a.mp3?v=1 gets & instead of ?, so the existing query is kept.
            audioUrl = TextUtils.isEmpty(englishAudio) ? "" : englishAudio+(englishAudio.contains("?") ? "&" : "?")+Integer.toHexString(System.identityHashCode(this));
            contentText.setText(sentence);
            if (TextUtils.equals(practiceType, "error")) {
                titleView.setText("在线听写");
                titleView.setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(titleView, VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setChoiceTips(Spanned spanned){
        choiceTipsText.setText(spanned);
        choiceTipsText.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(choiceTipsText, VISIBLE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Registered at inflation; stopPlaying and detaching remove it, and togglePlay adds it back.
        playerBus = (PlayerBusService) App.getApp().getSystemService("player_bus");
        playerBus.getObserver().addPlayStatusChangeListener(playStatusListener);
        initViews();
        // The button's drawable in the layout must be an AnimationDrawable or this cast throws. It
        // is kept so that updatePlayIcon can put it back after swapping in the still image.
        playAnimation = (AnimationDrawable) playButton.getDrawable();
        updatePlayIcon(false);
    }


    public void togglePlay(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                // A second tap on the URL that is currently playing stops it; in every other case
                // a new Song is built for url and played.
                if (currentSong != null && TextUtils.equals(currentSong.getUrl(), url)) {
                    playerBus.stop();
                    currentSong = null;
                } else {
                    if (playerBus != null) {
                        // Removing and then adding puts the listener back after stopPlaying or
                        // detaching has removed it.
                        playerBus.getObserver().removePlayStatusChangeListener(playStatusListener);
                        playerBus.getObserver().addPlayStatusChangeListener(playStatusListener);
                    }
                    currentSong = new Song(true, url, "");
                    playerBus.play(currentSong);
                }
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
        // stopPlaying runs only while this view holds a current song, so detaching leaves alone
        // any audio this view did not start; the listener is removed in either case.
        if (currentSong != null) {
            stopPlaying();
        }
        if (playerBus != null) {
            playerBus.getObserver().removePlayStatusChangeListener(playStatusListener);
        }
    }

    /**
     * Also unregisters the listener, so later play events are ignored until togglePlay adds it
     * back; currentSong is cleared here too.
     */
    public void stopPlaying() {
        updatePlayIcon(false);
        currentSong = null;
        if (playerBus != null) {
            playerBus.getObserver().removePlayStatusChangeListener(playStatusListener);
            try {
                playerBus.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passing true swaps in the animation and starts it if it is idle; passing false stops it and
     * shows the still song_play_3 image. Before inflation has set playAnimation, neither branch
     * does anything.
     */
    private void updatePlayIcon(boolean isStartPlay) {
        if (isStartPlay) {
            if (playAnimation != null) {
                playButton.setImageDrawable(playAnimation);
                if (!playAnimation.isRunning()) {
                    playAnimation.start();
                }
            }
        } else {
            if (playAnimation != null) {
                if (playAnimation.isRunning()) {
                    playAnimation.stop();
                }
                if (playButton != null) {
                    playButton.setImageResource(R.drawable.song_play_3);
                }
            }

        }
    }
}
