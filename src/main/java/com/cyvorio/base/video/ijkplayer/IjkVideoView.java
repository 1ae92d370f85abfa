/*
 * Plays a path through an AndroidMediaPlayer onto a SurfaceView that fills this view. Each
 * setVideoPath releases any previous player and prepares a new one asynchronously. start and
 * seekTo calls made before preparation are stored in startWhenPrepared and seekWhenPrepared and
 * applied in the player's prepared callback, before the outside prepared listener runs. The
 * surface callback attaches or detaches the display as the surface comes and goes, so a player
 * created before the surface exists still gets it later.
 */
package com.cyvorio.base.video.ijkplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频视图：IMediaPlayer 播放到 SurfaceView 上。准备好之前调用 start 会在准备好后开始。
 * a() 同 stopPlayback，a(boolean) 同 release(boolean)。
 */
public class IjkVideoView extends FrameLayout {

    public static final int RENDER_SURFACE_VIEW = 1;
    public static final int RENDER_TEXTURE_VIEW = 2;

    private final SurfaceView surfaceView;
    /**
     * Null until the surface is created and again after it is destroyed; openVideo attaches it
     * only when it is non-null.
     */
    private SurfaceHolder surfaceHolder;
    private IMediaPlayer player;
    private String path;
    /**
     * True only from the player's prepared callback until the next release or stopPlayback;
     * control calls on the player are skipped while it is false.
     */
    private boolean prepared;
    /**
     * Pending start request. It is set by start and cleared by pause, completion, error,
     * stopPlayback and release(true).
     */
    private boolean startWhenPrepared;
    /**
     * Position to apply once prepared; 0 means no seek, and setVideoPath resets it.
     */
    private int seekWhenPrepared;
    private IMediaPlayer.OnPreparedListener preparedListener;
    private IMediaPlayer.OnCompletionListener completionListener;
    private IMediaPlayer.OnErrorListener errorListener;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                if (player != null) {
                    // A player created before the surface existed gets its display here.
                    player.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                if (player != null) {
                    // Only the display is detached; the player is neither paused nor released
                    // here.
                    player.setDisplay(null);
                }
            }
        });
    }

    /** 只有 SurfaceView 一种呈现 */
    public void setRender(int render) {
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setVideoPath(String path) {
        this.path = path;
        // A new path drops any pending seek from the previous one, but a pending start is kept
        // because openVideo releases with clearTargetState false.
        seekWhenPrepared = 0;
        openVideo();
    }

    private void openVideo() {
        // Any previous player is reset and released first, and prepared is cleared so control
        // calls wait for the new player.
        release(false);
        if (path == null) {
            // A null path leaves the view without a player; a later start only records the
            // request.
            return;
        }
        player = new AndroidMediaPlayer();
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // prepared is set first so that isPlaying and the other getters give real values
                // inside the outside listener.
                prepared = true;
                // A stored position of 0 or less is skipped.
                if (seekWhenPrepared > 0) {
                    mp.seekTo(seekWhenPrepared);
                }
                if (startWhenPrepared) {
                    mp.start();
                }
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
            }
        });
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // After completion, a later preparation does not start on its own unless start is
                // called again.
                startWhenPrepared = false;
                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                startWhenPrepared = false;
                // With no listener the result is false, which leaves the error to the player's
                // default handling; otherwise the listener's answer is passed back.
                return errorListener != null && errorListener.onError(mp, what, extra);
            }
        });
        try {
            player.setDataSource(path);
            if (surfaceHolder != null) {
                // Without a surface yet, surfaceCreated sets the display later.
                player.setDisplay(surfaceHolder);
            }
            // The prepared callback above completes the setup when preparation finishes.
            player.prepareAsync();
        } catch (Exception e) {
            // A failure in setDataSource or prepareAsync is reported with the fixed codes 1 and 0.
            // The player stays assigned but is never marked prepared.
            if (errorListener != null) {
                errorListener.onError(player, 1, 0);
            }
        }
    }

    public void start() {
        // Starts now if prepared; the flag is set either way, so a player that is still preparing
        // starts in its prepared callback.
        if (player != null && prepared) {
            player.start();
        }
        startWhenPrepared = true;
    }

    public void pause() {
        // Pausing is skipped on an unprepared, missing or already paused player; clearing the flag
        // cancels a pending start.
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
        startWhenPrepared = false;
    }

    public void seekTo(int position) {
        // Before preparation the position is stored and applied once prepared; a second early seek
        // overwrites the first.
        if (player != null && prepared) {
            player.seekTo(position);
        } else {
            seekWhenPrepared = position;
        }
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public int getCurrentPosition() {
        // Gives 0 while there is no prepared player.
        return player != null && prepared ? (int) player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        // Gives -1 while there is no prepared player, unlike getCurrentPosition, which gives 0.
        return player != null && prepared ? (int) player.getDuration() : -1;
    }

    public void stopPlayback() {
        if (player != null) {
            // stop then release, without the reset used by release(boolean); the pending start is
            // always cleared.
            player.stop();
            player.release();
            player = null;
        }
        prepared = false;
        startWhenPrepared = false;
    }

    /** 释放播放器；clearTargetState 为 true 时也不再在准备好后开始 */
    public void release(boolean clearTargetState) {
        if (player != null) {
            // reset before release, so the player leaves any state, including preparing.
            player.reset();
            player.release();
            player = null;
        }
        prepared = false;
        if (clearTargetState) {
            startWhenPrepared = false;
        }
    }
}
