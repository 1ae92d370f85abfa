/*
 * onError forwards to onPlayError by default; with neither overridden, errors are ignored.
 */
package com.cyvorio.base.video.observer;

/**
 * 播放出错。覆盖同义方法中的一个即可。
 */
public interface PlayErrorListener {

    default void onError(int what, int extra) {
        onPlayError(what, extra);
    }

    default void onPlayError(int what, int extra) {
    }
}
