package com.cyvorio.shortvideo.listener;

import android.graphics.Bitmap;

public interface JCameraListener {
    void onCaptureSuccess(Bitmap bitmap);

    /**
     * @param url        视频文件路径
     * @param firstFrame 视频第一帧
     * @param duration   时长（毫秒）
     * @param videoId    本次录制的编号
     */
    void onRecordSuccess(String url, Bitmap firstFrame, long duration, long videoId);
}
