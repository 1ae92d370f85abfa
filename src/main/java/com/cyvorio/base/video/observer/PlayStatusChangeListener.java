package com.cyvorio.base.video.observer;

/**
 * 视频播放状态：0 空闲，1 准备中，2 已准备，3 播放中，4 暂停，5 播放完，-1 出错。覆盖同义方法中的一个即可。
 */
public interface PlayStatusChangeListener {

    default void onPlayStatusChange(int status) {
        onStatusChange(status);
    }

    default void onStatusChange(int status) {
        onStatusChanged(status);
    }

    default void onStatusChanged(int status) {
    }
}
