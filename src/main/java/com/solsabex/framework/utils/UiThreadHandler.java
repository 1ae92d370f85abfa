/*
 * All posting goes through one Handler bound to the main looper, created on first use under the
 * class lock.
 */
package com.solsabex.framework.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * UI线程Handler, 将任务投递到主线程执行
 */
public class UiThreadHandler {

    private static Handler sHandler;
    /**
     * The single pending task of postDelayedOnce, shared by every caller, so unrelated callers
     * cancel each other's pending task.
     */
    private static Runnable sOnceRunnable;

    public static synchronized Handler getHandler() {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        return sHandler;
    }

    public static boolean post(Runnable r) {
        return getHandler().post(r);
    }

    public static boolean postDelayed(Runnable r, long delayMillis) {
        return getHandler().postDelayed(r, delayMillis);
    }

    /**
     * 已在UI线程时直接执行, 否则投递到UI线程
     */
    public static void postOnUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            post(r);
        }
    }

    /**
     * 只保留最后一次投递的任务, 之前未执行的被取消
     */
    public static synchronized boolean postDelayedOnce(Runnable r, long delayMillis) {
        if (sOnceRunnable != null) {
            // removeCallbacks drops every pending post of that Runnable, including ones made
            // through post or postDelayed.
            getHandler().removeCallbacks(sOnceRunnable);
        }
        sOnceRunnable = r;
        return postDelayed(r, delayMillis);
    }
}
