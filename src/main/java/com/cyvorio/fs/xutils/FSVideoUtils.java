/*
 * Re-encodes a video file to another path with PLShortVideoTranscoder. It keeps the source
 * dimensions and reads the source metadata through PLMediaFile. Progress and completion go to the
 * given listener, and a transcode that fails to start is reported with a toast.
 */
package com.cyvorio.fs.xutils;

import android.content.Context;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.qiniu.pili.droid.shortvideo.PLMediaFile;
import com.qiniu.pili.droid.shortvideo.PLShortVideoTranscoder;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;

public class FSVideoUtils {

    public static void transcodeVideo(Context context, String fromfilePath, String toFilePath, PLVideoSaveListener listener) {
        PLShortVideoTranscoder shortVideoTranscoder = new PLShortVideoTranscoder(context, fromfilePath, toFilePath);
        PLMediaFile mediaFile = new PLMediaFile(fromfilePath);

        int videoBitrate = mediaFile.getVideoBitrate();
        int videoWidth = mediaFile.getVideoWidth();
        int videoHeigth = mediaFile.getVideoHeight();
        int videoFPS = mediaFile.getVideoFrameRate();
        int videoDegree = mediaFile.getVideoRotation();

        if (shortVideoTranscoder == null) {
            Toast toast = Toast.makeText(context, "请先选择转码文件！", Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
            return;
        }

        // The target bitrate is a tenth of the source bitrate, so 8000000 becomes 800000.
        videoBitrate = videoBitrate / 10;
        // A source that reports a frame rate is capped at 25. A reported rate of 0 leaves the
        // frame rate unset here.
        if (videoFPS > 0) {
            shortVideoTranscoder.setMaxFrameRate(25);
        }

        if (videoWidth > 0 && videoHeigth > 0) {
            // For rotations other than 0 and 180, the clip area uses the height as width and the
            // width as height.
            if (videoDegree == 0 || videoDegree == 180) {
                shortVideoTranscoder.setClipArea(0, 0, videoWidth, videoHeigth);
            } else {
                shortVideoTranscoder.setClipArea(0, 0, videoHeigth, videoWidth);
            }
        }

        boolean result = shortVideoTranscoder.transcode(videoWidth, videoHeigth, videoBitrate, 0, false, listener);

        if (!result) {
            Toast toast = Toast.makeText(context, "开始转码失败！", Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
        }

    }
}
