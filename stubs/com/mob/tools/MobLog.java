// Stand-in for MobSDK (the ShareSDK maker's common SDK, a sharing service not rebuilt here): its log, written to Android's log.
package com.mob.tools;

import android.util.Log;

public class MobLog {
    private static final String TAG = "MobLog";
    private static final MobLog INSTANCE = new MobLog();

    public static MobLog getInstance() {
        return INSTANCE;
    }

    public void d(Object message) {
        Log.d(TAG, String.valueOf(message));
    }

    public void e(Throwable t) {
        Log.e(TAG, "", t);
    }

    public void e(String message, Throwable t) {
        Log.e(TAG, message, t);
    }

    public void e(Throwable t, String message) {
        Log.e(TAG, message, t);
    }

    public void w(Throwable t, String message) {
        Log.w(TAG, message, t);
    }
}
