/*
 * Both added callbacks have default bodies. A visibility change is forwarded to the inherited
 * onControlsToggled, so implementers override only what they need.
 */
package com.cyvorio.rc.teacher.modules.homework.daily.video;

/**
 * 视频控制条的播放状态回调，在通用回调之外加上拖动进度和控制栏显隐
 */
public interface IStatusChangeListener extends com.cyvorio.rc.commons.video.IStatusChangeListener {

    /** 拖动进度条结束 */
    default void onSeek() {
    }

    /** 控制栏显示（true）或隐藏（false） */
    default void onControlsVisibilityChanged(boolean visible) {
        onControlsToggled(visible);
    }
}
