/*
 * Shows short or long toasts, optionally centered, and a centered toast whose custom view puts an
 * icon above the text.
 */
package com.cyvorio.rc.teacher.modules.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 统一的Toast提示
 */
public class ToastUtil {

    public static void showToast(Context context, String msg) {
        showToast(context, msg, false);
    }

    /**
     * @param isLong true时长时间显示
     */
    public static void showToast(Context context, String msg, boolean isLong) {
        Toast.makeText(context, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * @param center true时居中显示
     */
    public static void showToastWithGravity(Context context, String msg, boolean center) {
        // Always short; without center, the system's default toast position is kept.
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        if (center) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }

    /**
     * 带图标的提示，图标在文字上方
     */
    public static void showIconToast(Context context, String msg, int iconResId) {
        TextView textView = new TextView(context);
        textView.setText(msg);
        textView.setGravity(Gravity.CENTER);
        // Passing the resource as the top drawable uses its intrinsic size; a resource id of 0
        // shows no icon.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);
        // A Toast built with new carries no view, so setView must come before show.
        Toast toast = new Toast(context);
        toast.setView(textView);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
