/*
 * Both public methods share show and differ only in duration; empty or null text is dropped before
 * any context lookup.
 */
package com.solsabex.framework.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toast提示, 可在任意线程调用
 */
public class ToastUtils {

    private static void show(Context context, final String text, final int duration) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // The caller's application context is used rather than the context itself, with BaseApp's
        // as the fallback; if both are absent nothing is shown, and the toast itself is built
        // through UiThreadHandler.postOnUiThread.
        final Context ctx = context != null ? context.getApplicationContext() : BaseApp.getAppContext();
        if (ctx == null) {
            return;
        }
        UiThreadHandler.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, text, duration).show();
            }
        });
    }

    public static void showShortToast(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }
}
