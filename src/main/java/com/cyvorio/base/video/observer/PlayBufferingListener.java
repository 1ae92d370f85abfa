/*
 * onBufferingUpdate, which the controller calls, forwards to onBuffering, whose default does
 * nothing.
 */
package com.cyvorio.base.video.observer;

/**
 * 缓冲进度（百分比）。覆盖同义方法中的一个即可。
 */
public interface PlayBufferingListener {

    default void onBufferingUpdate(float percent) {
        onBuffering(percent);
    }

    default void onBuffering(float percent) {
    }
}
