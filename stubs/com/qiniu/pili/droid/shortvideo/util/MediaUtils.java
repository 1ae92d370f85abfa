// Stand-in for the Qiniu short-video SDK (a video engine, not rebuilt here): the frame rate of a track format.
package com.qiniu.pili.droid.shortvideo.util;

import android.media.MediaFormat;

public class MediaUtils {
    public static int getFrameRate(MediaFormat format) {
        return format.containsKey(MediaFormat.KEY_FRAME_RATE) ? format.getInteger(MediaFormat.KEY_FRAME_RATE) : 0;
    }
}
