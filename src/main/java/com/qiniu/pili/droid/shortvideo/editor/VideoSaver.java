/*
 * Wraps one transcoder built for a fixed source and destination path. A positive duration must be
 * set before either save; otherwise the listener gets onSaveVideoFailed(ERROR_NO_SOURCE) at once
 * and no transcoding starts.
 */
package com.qiniu.pili.droid.shortvideo.editor;

import android.content.Context;

import com.qiniu.pili.droid.shortvideo.PLShortVideoTranscoder;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;

/**
 * 视频保存：把编辑的视频交给转码器写到目标文件
 */
class VideoSaver {
    /** 源文件打不开 */
    static final int ERROR_NO_SOURCE = 2;
    private static final int DEFAULT_BITRATE = 1000 * 1000;

    private final PLShortVideoTranscoder transcoder;
    private double durationSec;

    VideoSaver(Context context, String srcPath, String dstPath) {
        transcoder = new PLShortVideoTranscoder(context, srcPath, dstPath);
    }

    void setDuration(double durationSec) {
        this.durationSec = durationSec;
    }

    /** 保持源视频的尺寸和帧率 */
    void save(PLVideoSaveListener listener) {
        start(0, 0, listener);
    }

    void save(int width, int height, int fps, PLVideoSaveListener listener) {
        // The frame-rate cap stays on the shared transcoder, so a later save without arguments
        // keeps it.
        transcoder.setMaxFrameRate(fps);
        start(width, height, listener);
    }

    private void start(int width, int height, PLVideoSaveListener listener) {
        // A false return from transcode is reported with the same code, synchronously on the
        // calling thread.
        if (durationSec <= 0 || !transcoder.transcode(width, height, DEFAULT_BITRATE, 0, true, listener)) {
            listener.onSaveVideoFailed(ERROR_NO_SOURCE);
        }
    }
}
