/*
 * An image view that plays one audio URL through the app's player service when tapped and shows a
 * frame animation while that URL is playing. Each constructor registers a status listener with the
 * player's observer; setAudioUrl stores the URL and installs a click handler that re-registers the
 * listener and starts playback. The listener compares each reported song's URL with the stored one
 * and posts animation changes to the UI thread; reports for any other URL reset the view to the
 * idle icon. Detaching from the window resets the view and unregisters the listener.
 */
package com.cyvorio.rc.teacher.modules.homework.preview.widgets;

import android.annotation.SuppressLint;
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
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.App;
import com.cyvorio.rc.teacher.R;

public class WordPlayView extends ImageView {

    /**
     * Compared with each reported song URL; null until setAudioUrl is called.
     */
    private String audioUrl;
    private AnimationDrawable animation;
    private PlayerBusService playerBus;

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

    public void setAudioUrl(final String url) {
        this.audioUrl = url;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The song is built from the captured url with an empty local path.
                Song song = new Song(true, url, "");
                if (playerBus != null) {
                    // Removing before adding keeps a single registration across repeated clicks
                    // and restores it after stopPlayback removed it on detach.
                    playerBus.getObserver().removePlayStatusChangeListener(statusListener);
                    playerBus.getObserver().addPlayStatusChangeListener(statusListener);
                }
                try {
                    playerBus.play(song);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @SuppressLint("WrongConstant")
    private void initPlayer() {
        // Runs in each constructor, so the listener is registered as soon as the view exists; the
        // animation comes from a drawable resource cast to AnimationDrawable.
        playerBus = (PlayerBusService) App.getApp().getSystemService("player_bus");
        playerBus.getObserver().addPlayStatusChangeListener(statusListener);
        animation = (AnimationDrawable) ContextCompat.getDrawable(getContext(), R.drawable.anim_word_audioview);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopPlayback();
    }

    public void stopPlayback() {
        setPlaying(false);
        if (playerBus != null) {
            playerBus.getObserver().removePlayStatusChangeListener(statusListener);
        }
    }

    private PlayStatusChangeListener statusListener = new PlayStatusChangeListener() {

        @Override
        public void onStatusChange(Song item, int status) {
            // A song with a null URL is treated like any other song and falls to the else branch.
            if (item.getUrl() != null && item.getUrl().equals(audioUrl)) {
                // status 4 starts the animation, the listed others stop it
                switch (status) {
                    case -1:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                setPlaying(false);
                            }
                        });
                        break;
                    case 4:
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                setPlaying(true);
                            }
                        });
                        break;
                }
            } else {
                // Like the branches above, this is posted to the UI thread.
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setPlaying(false);
                    }
                });
            }
        }
    };

    /**
     * While playing, clicks are turned off so a tap cannot restart the same audio; idle restores
     * clicks and the static icon. If the animation is null, only clickability changes.
     */
    private void setPlaying(boolean isPlaying) {
        if (isPlaying) {
            setClickable(false);
            if (animation != null) {
                setImageDrawable(animation);
                if (!animation.isRunning()) {
                    animation.start();
                }
            }
        } else {
            setClickable(true);
            if (animation != null) {
                if (animation.isRunning())
                    animation.stop();
                setImageResource(R.drawable.icon_newword_audio_2);
            }
        }
    }

}
