/*
 * On playback completion, logs it and sets the held controller's status to 5, a value
 * startPlayback proceeds on without waiting.
 */
package com.cyvorio.rc.commons.video.controller;

import android.media.MediaPlayer;

import com.solsabex.framework.clientlog.LogUtil;

class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    NativeVideoPlayController controller;
    @Override
    public void onCompletion(MediaPlayer mp) {
        LogUtil.d("player", "播放结束");
        controller.setStatus(5);
    }
}
