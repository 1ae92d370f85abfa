/*
 * Image view that plays one audio URL through the shared PlayerBusService and runs a frame
 * animation while that URL plays. It learns the play state only from the player's status
 * callbacks. statusListener turns playing on or off for the matching URL and off for any other
 * song, and setPlayingState swaps the icon and the clickability. The listener is added in initView
 * and registerListener and removed by release, which runs on detach.
 */
package com.cyvorio.rc.teacher.widgets.keyboard;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.NetworkHelpers;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;

/**
 * 单词音频播放视图; 与播放器键盘 (rc.commons) 共用一个布局 keyboard_vox_start, 那边按 commons 的 WordPlayView 取它
 */

public class WordPlayView extends com.cyvorio.rc.commons.widgets.WordPlayView {

    private String audioUrl;

    private AnimationDrawable playAnim;
    /**
     * Public, and read directly by VoxEvalKeyBoard to decide whether to pause the player; only
     * setPlayingState changes it.
     */
    public boolean playing;
    /**
     * When true, the view stays clickable during playback so a second click can reach a pause
     * handler; when false, clicks are blocked while playing.
     */
    public boolean paused;
    private PlayerBusService playerBus;

    public WordPlayView(Context context) {
        super(context);
        initView();
    }

    public WordPlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WordPlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }


    public boolean isPlaying() {
        return playing;
    }

    /**
     * Also installs a click listener that calls playWord; any listener set later with
     * setOnClickListener replaces it.
     */
    public void setAudioUrl(String url) {
        this.audioUrl = url;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playWord();
            }
        });
    }

    public void playWord() {
        //判断网络是否连接
        if (!NetworkHelpers.isNetworkAvailable(BaseApp.getAppContext())) {
            ToastUtil.showToast(getContext(), "无网络，请稍后再试！");
            return;
        }

        // Unlike VoxEvalKeyBoard.playOrPauseAudio, this passes an empty local path instead of a
        // file under MusicDir.
        Song song = new Song(true, audioUrl, "");
        try {
            playerBus.play(song);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        playerBus = (PlayerBusService) getContext().getSystemService("player_bus");
        // The listener is added as soon as the view is built; release removes it and
        // registerListener adds it again.
        playerBus.getObserver().addPlayStatusChangeListener(statusListener);
        playAnim = (AnimationDrawable) ContextCompat.getDrawable(getContext(), R.drawable.icon_voice_origin_play_anim);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    public void release() {
        // Resets to the idle icon before unregistering, so a detached view is not left showing the
        // running animation.
        setPlayingState(false);
        if (playerBus != null) {
            playerBus.getObserver().removePlayStatusChangeListener(statusListener);
        }
    }

    public void registerListener() {
        if (playerBus != null) {
            playerBus.getObserver().addPlayStatusChangeListener(statusListener);
        }
    }

    /**
     * 设置播放状态
     */
    private void setPlayingState(boolean playing) {
        // Example: with paused false, status 4 for this URL makes the view unclickable and starts
        // playAnim, and status 5 restores the selector icon and clickability.
        this.playing = playing;
        if (!paused) {
            setClickable(!playing);
        }
        if (playing) {
            if (playAnim != null) {
                setImageDrawable(playAnim);
                if (!playAnim.isRunning()) {
                    playAnim.start();
                }
            }
        } else {
            if (playAnim != null) {
                if (playAnim.isRunning()) {
                    playAnim.stop();
                }
                setImageResource(R.drawable.selector_english_voice_play_origin);
            }
        }
    }

    private PlayStatusChangeListener statusListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(Song song, int status) {
            // For a different URL this is posted to the UI thread, as the branches below do.
            if (song.getUrl() == null || !song.getUrl().equals(audioUrl)) {
                // A song with a null URL counts as a different track, so the view goes idle.
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setPlayingState(false);
                    }
                });
            } else {
                // For this URL only status 4 marks playing; -1 and 5 through 8 mark it stopped,
                // and any other status leaves the state unchanged.
                switch (status) {
                    case 4:
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                setPlayingState(true);
                            }
                        });
                        break;
                    case -1:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                setPlayingState(false);
                            }
                        });
                        break;
                }
            }
        }
    };
}
