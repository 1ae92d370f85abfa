/*
 * Base class for video controllers. Subclasses implement the playback operations and report
 * progress through setStatus, notifyBuffering and notifyError, which store the status and forward
 * events to at most one listener of each kind. The alias setters write the same field as their
 * counterparts, so the last call wins whichever name it uses.
 */
package com.cyvorio.base.video;

import com.cyvorio.base.video.observer.PlayBufferingListener;
import com.cyvorio.base.video.observer.PlayErrorListener;
import com.cyvorio.base.video.observer.PlayStatusChangeListener;

/**
 * 视频播放控制：状态见 PlayStatusChangeListener。同一操作有多个名字。
 */
public abstract class VideoPlayController {

    /**
     * Values passed to setStatus and the status listener; in this class ERROR is set only by
     * notifyError.
     */
    public static final int STATUS_ERROR = -1;
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_PREPARING = 1;
    public static final int STATUS_PREPARED = 2;
    public static final int STATUS_PLAYING = 3;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_COMPLETED = 5;

    /**
     * Starts at IDLE; the base class never checks it before an operation.
     */
    protected int status = STATUS_IDLE;
    private PlayStatusChangeListener statusListener;
    private PlayBufferingListener bufferingListener;
    private PlayErrorListener errorListener;

    public abstract void setDataSource(String path);

    public abstract void start();

    public abstract void pause();

    public abstract void stop();

    public abstract void release();

    public abstract void seekTo(int position);

    public abstract boolean isPlaying();

    public int getStatus() {
        return status;
    }

    protected void setStatus(int status) {
        // The field is updated before the listener runs, so a listener that calls getStatus sees
        // the new value.
        this.status = status;
        if (statusListener != null) {
            statusListener.onPlayStatusChange(status);
        }
    }

    protected void notifyBuffering(float percent) {
        if (bufferingListener != null) {
            bufferingListener.onBufferingUpdate(percent);
        }
    }

    protected void notifyError(int what, int extra) {
        // The status listener hears -1 before the error listener receives what and extra.
        setStatus(STATUS_ERROR);
        if (errorListener != null) {
            errorListener.onError(what, extra);
        }
    }

    /**
     * Alias of setDataSource, as play is of start.
     */
    public void setVideoPath(String path) {
        setDataSource(path);
    }

    public void play() {
        start();
    }

    public void setOnPlayStatusChangeListener(PlayStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setPlayStatusChangeListener(PlayStatusChangeListener listener) {
        statusListener = listener;
    }

    /**
     * Same effect as setOnPlayStatusChangeListener.
     */
    public void a(PlayStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnPlayBufferingListener(PlayBufferingListener listener) {
        bufferingListener = listener;
    }

    public void setPlayBufferingListener(PlayBufferingListener listener) {
        bufferingListener = listener;
    }

    public void setOnPlayErrorListener(PlayErrorListener listener) {
        errorListener = listener;
    }

    public void setPlayErrorListener(PlayErrorListener listener) {
        errorListener = listener;
    }
}
