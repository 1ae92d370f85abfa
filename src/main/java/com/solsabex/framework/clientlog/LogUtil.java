/*
 * Sends log calls to android.util.Log. Debug and info output depend on FrameworkConfig's debug
 * flag, which is read on every call, while warnings and errors are always written. Messages pass
 * through String.valueOf, so a null message is logged as the text null.
 */
package com.solsabex.framework.clientlog;

import android.util.Log;

import com.solsabex.framework.config.FrameworkConfig;

/**
 * 客户端日志：debug 模式下输出到 logcat，错误始终输出
 */
public class LogUtil {

    public static boolean isDebug() {
        return FrameworkConfig.getInstance().isDebug();
    }

    /**
     * Tag used by the overloads that take no tag.
     */
    private static final String TAG = "LogUtil";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void error(String msg) {
        e(TAG, msg);
    }

    /** priority 为 android.util.Log 的级别 */
    public static void log(int priority, String msg) {
        // Example: priority 7 (ASSERT) always logs, while 3 (DEBUG) logs only in debug mode.
        // Values outside VERBOSE..ASSERT are clamped, so 99 logs as ASSERT.
        if (priority >= Log.WARN || isDebug()) {
            Log.println(Math.min(Math.max(priority, Log.VERBOSE), Log.ASSERT), TAG, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (isDebug()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, Throwable tr) {
        Log.e(tag, "", tr);
    }
}
