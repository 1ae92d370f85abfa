// Stand-in for the Qiniu short-video SDK (a video engine, not rebuilt here): the transcoder. Re-encoding is the
// engine's work; this stand-in takes the settings and writes the source video unchanged to the destination, on a
// background thread, then reports it saved (or failed, when it cannot be read or written).
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PLShortVideoTranscoder {
    /** The code the listener gets when the video cannot be written. */
    public static final int ERROR_IO = 3;

    private final String src;
    private final String dst;

    public PLShortVideoTranscoder(Context context, String src, String dst) {
        this.src = src;
        this.dst = dst;
    }

    /** Output frame rate. */
    public void setMaxFrameRate(int frameRate) {
    }

    /** Output clip rectangle. */
    public void setClipArea(int x, int y, int width, int height) {
    }

    /** Starts the transcode; false when the source file is missing. */
    public boolean transcode(int width, int height, int bitrate, int rotation, boolean hwEncoder, final PLVideoSaveListener listener) {
        if (src == null || !new File(src).isFile()) {
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File out = new File(dst);
                    if (out.getParentFile() != null) {
                        out.getParentFile().mkdirs();
                    }
                    try (InputStream in = new FileInputStream(src); OutputStream os = new FileOutputStream(out)) {
                        byte[] buffer = new byte[64 * 1024];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            os.write(buffer, 0, n);
                        }
                    }
                    listener.onProgressUpdate(1.0f);
                    listener.onSaveVideoSuccess(dst);
                } catch (IOException e) {
                    listener.onSaveVideoFailed(ERROR_IO);
                }
            }
        }, "PLShortVideoTranscoder").start();
        return true;
    }
}
