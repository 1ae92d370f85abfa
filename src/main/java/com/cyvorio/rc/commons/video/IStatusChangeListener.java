/*
 * Callback set for video playback events, all with empty default bodies. The only link between
 * callbacks is that the default onCompletion calls onComplete.
 */
package com.cyvorio.rc.commons.video;

/**
 * 视频播放状态回调。每个回调默认什么都不做，监听者只覆盖关心的那几个。
 * 各模块的同名接口（enmodule、chmodule、teacher 的 video 包）可继承它再加自己的回调。
 */
public interface IStatusChangeListener {

    default void onPrepared() {
    }

    /** 从头开始播放 */
    default void onStart() {
    }

    /** 暂停后继续播放 */
    default void onPlay() {
    }

    default void onPause() {
    }

    default void onResume() {
    }

    default void onStop() {
    }

    default void onReset() {
    }

    default void onSeekFinished() {
    }

    /** 播放到结尾，与 onComplete 是同一事件 */
    default void onCompletion() {
        // A listener that overrides onCompletion without calling onComplete stops onComplete from
        // firing for that event. Overriding only onComplete is enough to catch both.
        onComplete();
    }

    default void onComplete() {
    }

    default void onError() {
    }

    /** 控制栏将要显示（true）或隐藏（false） */
    default void onControlsToggled(boolean visible) {
    }

    default void onFullScreenChanged(boolean isFullScreen) {
    }
}
