/*
 * Defines the numeric player states and the listener slots shared by player subclasses. Subclasses
 * change state through setStatus, which stores the value and then calls the state listener on the
 * same thread.
 */
package com.solsabex.framework.audio.player;

/**
 * 播放器基类：状态值见 StatusCode
 */
public abstract class BasePlayer {

    /**
     * The values are ordered and are compared numerically, for example MusicPlayer.getDuration
     * treats anything at or above PREPARED as prepared, so renumbering changes behavior.
     */
    public static final int STATUS_ERROR = -1;
    public static final int STATUS_UNINITED = 0;
    public static final int STATUS_INITED = 1;
    public static final int STATUS_BUFFING = 2;
    public static final int STATUS_PREPARED = 3;
    public static final int STATUS_PLAYING = 4;
    public static final int STATUS_PAUSE = 5;
    public static final int STATUS_STOP = 6;
    public static final int STATUS_COMPLETED = 7;
    public static final int STATUS_RELEASE = 8;

    public interface OnPlayStateChangeListener {
        void onPlayStateChange(int status);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(long position);

        void onSeekResult(boolean success);
    }

    public interface OnHttpErrorListener {
        void onHttpError(int statusCode);
    }

    protected OnPlayStateChangeListener playStateChangeListener;
    protected OnSeekCompleteListener seekCompleteListener;
    protected OnHttpErrorListener httpErrorListener;
    protected int status = STATUS_UNINITED;

    public void setOnPlayStateChangeListener(OnPlayStateChangeListener listener) {
        this.playStateChangeListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        this.seekCompleteListener = listener;
    }

    public void setOnHttpErrorListener(OnHttpErrorListener listener) {
        this.httpErrorListener = listener;
    }

    public int getStatus() {
        return status;
    }

    protected void setStatus(int status) {
        this.status = status;
        // Notifies on every call, even when the new status equals the old one.
        if (playStateChangeListener != null) {
            playStateChangeListener.onPlayStateChange(status);
        }
    }
}
