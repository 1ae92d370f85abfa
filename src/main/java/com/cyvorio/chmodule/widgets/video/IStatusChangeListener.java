/*
 * Implementers must provide all eight callbacks, including one that reports whether the controls
 * are shown.
 */
package com.cyvorio.chmodule.widgets.video;

/**
 * 视频控制条的播放状态回调
 */
public interface IStatusChangeListener {

    void onSeek();

    void onStartPlayback();

    void onPause();

    void onPlay();

    void onStop();

    void onControlsVisibilityChange(boolean visible);

    void onComplete();

    void onPrepared();
}
