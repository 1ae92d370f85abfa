/*
 * Size helpers read DisplayMetrics from the given context, or from the app context when it is
 * null; the window and keyboard helpers work on an Activity instead.
 */
package com.solsabex.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 尺寸换算、屏幕尺寸与软键盘
 */
public class UIUtils {

    private static DisplayMetrics getDisplayMetrics(Context context) {
        if (context == null) {
            context = BaseApp.getAppContext();
        }
        return context.getResources().getDisplayMetrics();
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to nearest: 3 dp at density 1.5 is 4.5 + 0.5 = 5 px.
        return (int) (dp * getDisplayMetrics(context).density + 0.5f);
    }

    public static int dip2px(float dp) {
        return dip2px(null, dp);
    }

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    public static int getScreenWidthDp(Context context) {
        DisplayMetrics metrics = getDisplayMetrics(context);
        // Truncates: 1080 px at density 2.625 is 411.4, giving 411.
        return (int) (metrics.widthPixels / metrics.density);
    }

    public static int getWindowWidth(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size.x;
    }

    public static int getWindowHeight(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size.y;
    }

    /**
     * 按每格宽度(px)算出一行可放几格, 至少1格
     */
    public static int getSpanCount(Context context, int gridWidth) {
        // A 1080 px screen with 300 px cells gives 3; a non-positive width gives 1, and a cell
        // wider than the screen gives 0, which max raises to 1.
        int count = gridWidth > 0 ? getScreenWidth(context) / gridWidth : 1;
        return Math.max(1, count);
    }

    public static void hideInputMethod(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            // Uses the focused view's window token, or the decor view's when nothing has focus.
            manager.hideSoftInputFromWindow(focus != null ? focus.getWindowToken()
                    : activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    public static void showInputMethod(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            // toggleSoftInput flips the keyboard's state rather than only showing it.
            manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }
}
