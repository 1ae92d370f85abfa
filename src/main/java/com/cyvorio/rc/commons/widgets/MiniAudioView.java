/*
 * Small speaker icon that plays one clip URL through the shared player when tapped and animates
 * while that clip plays. It listens to the player's status observer only while attached. Status
 * events for its own URL drive the animation and clickability, and any event for a different URL
 * returns it to the idle frame. It also pauses or stops a separate background audio service around
 * playback. setData resets it for a new clip, and refreshBackground must be called separately to
 * restyle the icon.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.services.AudioServiceGraded;

public class MiniAudioView extends FrameLayout implements View.OnClickListener {

    /**
     * Frame animation taken from the icon's drawable. The layout must supply an AnimationDrawable,
     * or the cast in initView fails.
     */
    private AnimationDrawable animation;
    private ImageView audioIcon;
    private String audioUrl;
    private AudioServiceGraded audioService;
    private PlayerBusService playerBus;



    public MiniAudioView(Context context) {
        super(context);
        initView();
    }

    public MiniAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(playerBus != null) {
            playerBus.getObserver().addPlayStatusChangeListener(playStatusChangeListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(playerBus != null) {
            playerBus.getObserver().removePlayStatusChangeListener(playStatusChangeListener);
        }
        if(animation != null) {
            animation.stop();
        }
    }

    private void initView() {
        audioService = (AudioServiceGraded) BaseApp.getAppContext().getSystemService("srv_bg_audio_graded");
        playerBus = (PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus");
        View root = inflate(getContext(), R.layout.layout_mini_audio, null);
        audioIcon = (ImageView) root.findViewById(R.id.iv_audio);
        animation = (AnimationDrawable) audioIcon.getDrawable();
        addView(root);
        setOnClickListener(this);
    }

    public void setData(String audioUrl) {
        this.audioUrl = audioUrl;
        // Returning to frame 0 and re-enabling clicks clears any playing state left from a
        // previous clip.
        if(animation != null) {
            setClickable(true);
            animation.selectDrawable(0);
            animation.stop();
        }
    }

    public void refreshBackground() {
        // Not called by setData, so callers invoke it after setting the URL. An empty URL greys
        // the icon and disables it.
        if(TextUtils.isEmpty(audioUrl)) {
            audioIcon.setBackgroundResource(R.drawable.bg_corner_12_d9e2ea);
            audioIcon.setEnabled(false);
        }else {
            audioIcon.setBackgroundResource(R.drawable.bg_corner_12_44cdfc);
            audioIcon.setEnabled(true);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        play(audioUrl);
    }

    public void play(String audioPath) {
        // Exceptions from the player are printed and otherwise dropped, leaving the icon idle.
        Song song = new Song(true, audioPath, "");
        try {
            playerBus.play(song);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新播放状态
     * @param isPlaying true=正在播放，false=结束播放
     * @param url       播放的地址
     */
    private void updatePlayingState(boolean isPlaying, String url) {
        // Nothing changes unless both this view's URL and the event's URL are set.
        if(TextUtils.isEmpty(audioUrl) || TextUtils.isEmpty(url)) {
            return;
        }
        if(isPlaying) {
            // Clicks are blocked while playing, so a tap cannot restart the clip; they come back
            // when playback ends.
            setClickable(false);
            if(animation != null) {
                animation.start();
            }
        }else {
            setClickable(true);
            if(animation != null) {
                animation.selectDrawable(0);
                animation.stop();
            }
        }
    }


    private PlayStatusChangeListener playStatusChangeListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(final Song song, int status) {
            // Events without a URL cannot be matched to a clip and are ignored.
            if (song == null || song.getUrl() == null) {
                return;
            }
            // An event for another clip means this one is not playing, so the icon is reset. Every
            // update is posted to the UI thread instead of being applied inside the callback.
            if (!song.getUrl().equals(audioUrl)) {
                UiThreadHandler.postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updatePlayingState(false, song.getUrl());
                    }
                });
                return;
            }
            switch (status) {
                // Status 4 is the case that starts the animation, after first stopping the
                // background audio service.
                case 4:
                    if (audioService != null) {
                        audioService.stopAudio();
                    }
                    if (song != null && song.getUrl() != null && song.getUrl().equals(audioUrl)) {
                        UiThreadHandler.postOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updatePlayingState(true, song.getUrl());
                            }
                        });
                    }else if(song != null && song.getUrl() != null && !song.getUrl().equals(audioUrl)) {
                        UiThreadHandler.postOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updatePlayingState(false, song.getUrl());
                            }
                        });
                    }
                    break;
                // These statuses all end the animation and pause the background audio service.
                case -1:
                case 5:
                case 6:
                case 7:
                case 8:
                    if (audioService != null) {
                        audioService.pauseAudio();
                    }
                    if (song != null) {
                        UiThreadHandler.postOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updatePlayingState(false, song.getUrl());
                            }
                        });
                    }
                    break;
            }
        }
    };
}
