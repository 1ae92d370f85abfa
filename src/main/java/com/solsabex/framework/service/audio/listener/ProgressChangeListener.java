/*
 * onPlayProgressChange forwards to onProgressChange, which does nothing unless a subclass
 * overrides it.
 */
package com.solsabex.framework.service.audio.listener;

/**
 * 播放进度（毫秒）。覆盖其中一个方法即可。
 */
public abstract class ProgressChangeListener {

    public void onPlayProgressChange(long position, long duration) {
        onProgressChange(position, duration);
    }

    public void onProgressChange(long position, long duration) {
    }
}
