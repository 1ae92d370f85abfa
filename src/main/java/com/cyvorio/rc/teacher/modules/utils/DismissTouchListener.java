/*
 * Dismisses the assigned window on any touch and returns true, consuming the event; window must be
 * set before the first touch.
 */
package com.cyvorio.rc.teacher.modules.utils;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 触摸时关闭弹出框的监听器
 */
final class DismissTouchListener implements View.OnTouchListener {

    PopupWindow window;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        window.dismiss();
        return true;
    }
}
