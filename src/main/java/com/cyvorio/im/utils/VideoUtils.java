/*
 * Starts transcoding a video into a smaller MP4 with the short-video transcoder. The output keeps
 * the source dimensions, caps the frame rate at 25 and asks for one tenth of the source bitrate.
 * Progress and the result are reported through the given listener, and a failure to start is shown
 * as a toast.
 */
package com.cyvorio.im.utils;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.qiniu.pili.droid.shortvideo.PLMediaFile;
import com.qiniu.pili.droid.shortvideo.PLShortVideoTranscoder;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;

public class VideoUtils {

    public static void compressVideo(Context activity, String src, PLVideoSaveListener listener) {
        // The output path is fixed, so each compression writes over the previous result.
        String dst = Environment.getExternalStorageDirectory() + "/cyvorio_fs/videoCompress/transcoded" + ".mp4";

        PLShortVideoTranscoder ret = new PLShortVideoTranscoder(activity, src, dst);

        PLMediaFile file = new PLMediaFile(src);

        int bps = file.getVideoBitrate();
        // Example: a 10,000,000 bps source is encoded at 1,000,000 bps.
        int targetbps = bps / 10;

        int dstWidth = file.getVideoWidth();
        int dstHeight = file.getVideoHeight();

        int dstFps = file.getVideoFrameRate();
        int srcRotation = file.getVideoRotation();

        int dstDisplayRotation = 0;
        boolean useHwEncoder = false;

        if (ret == null) {
            Toast toast = Toast.makeText(activity, "请先选择转码文件！", Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
            return;
        }

        if (dstFps > 0) {
            ret.setMaxFrameRate(25);
        }

        if (dstWidth > 0 && dstHeight > 0) {
            // For a source rotated 90 or 270 degrees, the clip width and height are swapped.
            if (srcRotation == 0 || srcRotation == 180) {
                ret.setClipArea(0, 0, dstWidth, dstHeight);
            } else {
                ret.setClipArea(0, 0, dstHeight, dstWidth);
            }
        }
        boolean result = ret.transcode(dstWidth, dstHeight, targetbps, dstDisplayRotation, useHwEncoder, listener);
        if (!result) {
            Toast toast = Toast.makeText(activity, "开始转码失败！", Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
            return;
        }
    }

}
