/*
 * Shows toasts built from a custom layout that holds an optional icon and a message, placed either
 * at the screen center or near the bottom. The Activity-based methods hand the work to the
 * activity's UI thread, while showToast and showShortToastFromContext build the toast on the
 * calling thread. Every path ends in buildToast, which shows the toast and then passes it to
 * VdsAgent.
 */
package com.cyvorio.fs.xutils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.cyvorio.fs.R;

public class FSToastUtil {

    /**
     * 取消构造方法
     */
    private FSToastUtil() {
        throw new UnsupportedOperationException("FSToastUtil cannot be instantiated");
    }

    /**
     * 布局
     */
    public class Layout {
    }

    /**
     * 提示类型
     */
    public class Type {

    }

    /**
     * 显示长Toast
     * @param activity
     * @param message
     */
    public static void showLongToast(final Activity activity, String message) {
        // Shows the message centered, with long duration and no icon.
        showToastOnUiThread(activity, message, Toast.LENGTH_LONG, 0, true);
    }

    /**
     * UI线程显示Toast
     *
     * @param activity
     * @param message
     * @param duration
     */
    public static void showToastOnUiThread(final Activity activity, final String message,
                                           final int duration, final int message_type, final boolean center) {
        // runOnUiThread runs the work at once when the caller is already on the UI thread and
        // posts it otherwise.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                buildToast(activity, message, duration, message_type, center);
            }
        });
    }

    /**
     * 显示短Toast
     * @param activity
     * @param message
     */
    public static void showShortToast(final Activity activity, String message) {
        // Same as showLongToast but with short duration. showToastOnMainThread has the same body
        // as showToastOnUiThread.
        showToastOnMainThread(activity, message, Toast.LENGTH_SHORT, 0, true);
    }

    /**
     * 显示短Toast
     * @param context
     * @param message
     */
    public static void showShortToastFromContext(final Context context, String message) {
        // Nothing here switches threads, so the caller must already be on a thread that can show a
        // toast, normally the main thread.
        showToast(context, message, Toast.LENGTH_SHORT, 0, true);
    }

    /**
     * Toast在主线程中显示
     * @param activity
     * @param message
     * @param duration
     * @param message_type
     * @param center
     */
    public static void showToastOnMainThread(final Activity activity, final String message,
                                             final int duration, final int message_type, final boolean center) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                buildToast(activity, message, duration, message_type, center);
            }
        });
    }

    /**
     * 显示Toast
     * @param context
     * @param message
     * @param duration
     * @param message_type
     * @param center
     */
    public static void showToast(final Context context, final String message,
                                             final int duration, final int message_type, final boolean center) {
        buildToast(context, message, duration, message_type, center);
    }

    /**
     * 构建Toast
     * @param context
     * @param message
     * @param duration
     * @param message_type
     * @param center
     */
    private static void buildToast(Context context, String message, int duration, int message_type, boolean center) {
        Toast toast = new Toast(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated without a parent, so layout parameters declared on its root are
        // not applied.
        View view = inflater.inflate(R.layout.fs_toast_center, null);
        ImageView iv_toast_pic = (ImageView) view.findViewById(R.id.iv_toast_pic);
        TextView tv_toast_content = (TextView) view.findViewById(R.id.tv_toast_content);
        toast.setDuration(duration);
        toast.setView(view);
        if (center) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            // Bottom placement lifts the toast 300 pixels above the bottom edge.
            toast.setGravity(Gravity.BOTTOM, 0, 300);
        }
        // message_type is a drawable resource id. A value of 0 hides the image view so that it
        // takes no space.
        if (message_type != 0) {
            iv_toast_pic.setVisibility(View.VISIBLE);
            iv_toast_pic.setImageResource(message_type);
        } else {
            iv_toast_pic.setVisibility(View.GONE);
        }
        tv_toast_content.setText(message);
        toast.show();
        // Called after show() for every toast built here.
        VdsAgent.showToast(toast);
    }

}
