/*
 * Plays a stored URL on a VideoView when a message with what 1 arrives; if status is neither 0 nor
 * the completion value 5, the call first blocks on the shared lock, and once playback starts it
 * sets status 3, which the base class passes on to its listener.
 */
package com.cyvorio.rc.commons.video.controller;

import android.net.Uri;
import android.os.Message;
import android.widget.VideoView;

/**
 * 播放控制器，目前支持本地播放器
 */
public class NativeVideoPlayController extends VideoPlayController {

    private long resumePosition;//断点位置

    private String videoUrl;
    private Object lock = new Object();
    private VideoView videoView;

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                startPlayback();
                break;
        }
    }

    /**
     * 开始播放
     */
    private void startPlayback() {
        // 状态不是 0 和 5 时先等待
        if (status != 0 && status != 5) {
            synchronized (lock) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                }

            }
        }
        // With no view the call returns here, leaving status as it was.
        if (videoView == null)
            return;
        videoView.setVideoURI(Uri.parse(videoUrl));
        if (resumePosition > 0) {
            resumePosition = 0;
        }
        videoView.start();
        videoView.requestFocus();
        setStatus(3);
    }
}
