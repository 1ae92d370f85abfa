// Stand-in for the Qiniu short-video SDK (a video engine, not rebuilt here): its logs, written to Android's log.
package com.qiniu.pili.droid.shortvideo.util;

import android.util.Log;

public class Logger {
    public static final Logger CODEC = new Logger("Codec");
    public static final Logger EDITOR = new Logger("Editor");

    private final String name;

    private Logger(String name) {
        this.name = name;
    }

    public void info(String tag, String message) {
        Log.i(name + "-" + tag, message);
    }

    public void warn(String tag, String message) {
        Log.w(name + "-" + tag, message);
    }
}
