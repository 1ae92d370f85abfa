/*
 * a() forwards to onPlayFailed, which does nothing unless overridden.
 */
package com.cyvorio.base.service.audio;

/**
 * 音频播放失败。覆盖同义的两个方法中的一个即可。
 */
public abstract class AudioListener {

    public void a() {
        onPlayFailed();
    }

    public void onPlayFailed() {
    }
}
