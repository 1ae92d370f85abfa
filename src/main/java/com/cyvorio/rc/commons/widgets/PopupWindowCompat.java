/*
 * A PopupWindow that, on API 24 and above, replaces a MATCH_PARENT height with the distance from
 * the anchor's visible bottom to the display bottom, then shows it as a dropdown.
 */
package com.cyvorio.rc.commons.widgets;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 修正 Android 7.0 起 showAsDropDown 对全屏高度弹窗不再显示在锚点下方的问题：
 * 高度为 MATCH_PARENT 时改为从锚点底部到屏幕底部的高度
 */
public class PopupWindowCompat extends PopupWindow {

    public PopupWindowCompat() {
        super();
    }

    public PopupWindowCompat(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        if (Build.VERSION.SDK_INT >= 24 && getHeight() == ViewGroup.LayoutParams.MATCH_PARENT) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            // Example: a display height of 1920 pixels and an anchor whose visible bottom is at
            // 300 give a popup 1620 pixels tall.
            int height = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(height);
        }
        super.showAsDropDown(anchor, xoff, yoff);
    }
}
