/*
 * An image view that plays one audio URL through an app-wide player service and shows a frame
 * animation while that URL is playing. Clicks call playAudio, and the player reports status
 * changes to a listener registered in the constructor. That listener matches the song by URL and
 * switches the view between the animation and a static icon. Detaching resets the icon and
 * unregisters the listener, and registerPlayListener must be called to receive updates again.
 */
package com.cyvorio.rc.commons.widgets;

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
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.R;

public class WordPlayView extends ImageView {
    private PlayerBusService playerBus;
    private String audioUrl;
    private AnimationDrawable voiceAnimation;
    /**
     * playing holds the last state applied; paused, when true, stops setPlayingState from changing
     * clickability.
     */
    public boolean playing;
    public boolean paused;


    public WordPlayView(Context context) {
        super(context);
        initPlayer();
    }

    public WordPlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPlayer();
    }

    public WordPlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPlayer();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setAudioUrl(final String audioUrl) {
        this.audioUrl = audioUrl;
        // The click listener is installed only here, so the view doesn't respond to taps until a
        // URL is set.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio();
            }
        });
    }

    public void playAudio() {
        // With no network a long toast says there is no network and to try again later, and
        // nothing is played; exceptions from the player are printed and leave the state unchanged.
        if (NetworkHelpers.isNetworkAvailable(BaseApp.getAppContext())) {
            Song song = new Song(true, audioUrl, "");
            try {
                playerBus.play(song);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.showLongToast(getContext(), "无网络，请稍后再试！");
        }
    }


    private void initPlayer() {
        // The context must supply a PlayerBusService under "player_bus"; otherwise the next line
        // throws a NullPointerException inside the constructor.
        playerBus = (PlayerBusService) getContext().getSystemService("player_bus");
        playerBus.getObserver().addPlayStatusChangeListener(playStatusListener);
        // Loaded once per view; it replaces the image while playing and is replaced by the static
        // selector when playback stops.
        voiceAnimation = (AnimationDrawable) ContextCompat.getDrawable(getContext(), R.drawable.icon_voice_origin_play_anim);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterPlayListener();
    }

    /**
     * Resets to the idle icon first, so a view that leaves the window while playing doesn't keep
     * animating.
     */
    public void unregisterPlayListener() {
        setPlayingState(false);
        if (playerBus != null) {
            playerBus.getObserver().removePlayStatusChangeListener(playStatusListener);
        }
    }

    /**
     * Not called automatically: a view re-attached after onDetachedFromWindow gets no status
     * changes until this runs.
     */
    public void registerPlayListener() {
        if (playerBus != null) {
            playerBus.getObserver().addPlayStatusChangeListener(playStatusListener);
        }
    }

    /**
     * While playing, the view is made unclickable so the same clip can't be started again; paused
     * freezes clickability at its current value.
     */
    private void setPlayingState(boolean playing) {
        this.playing = playing;
        if(!paused){
            setClickable(!playing);
        }
        if (playing) {
            if (voiceAnimation != null) {
                setImageDrawable(voiceAnimation);
                if (!voiceAnimation.isRunning())
                    voiceAnimation.start();
            }
        } else {
            if (voiceAnimation != null) {
                if (voiceAnimation.isRunning())
                    voiceAnimation.stop();
                setImageResource(R.drawable.selector_english_voice_play_origin);
            }
        }
    }

    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onPlayStatusChange(Song song, int playState) {
            // Only events for this view's URL drive the animation: codes -1 and 5 to 8 reset it to
            // idle and code 4 starts it, both posted to the UI thread, while other codes change
            // nothing.
            if (song.getUrl() != null && song.getUrl().equals(audioUrl)) {
                switch (playState) {
                    case -1:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        UiThreadHandler.postOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                setPlayingState(false);
                            }
                        });
                        break;
                    case 4:
                        UiThreadHandler.postOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setPlayingState(true);
                            }
                        });
                        break;
                    default:
                        break;
                }
            } else {
                // Any other song, or one with a null URL, resets this view to idle at once on the
                // calling thread, so only views whose URL matches the reported song show the
                // animation.
                setPlayingState(false);
            }

        }
    };
}
