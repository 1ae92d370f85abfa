/*
 * Dismisses the assigned window for touches delivered to a non-ListView view and always returns
 * false, so normal touch handling continues; window must be set first.
 */
package com.cyvorio.rc.teacher.modules.utils;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * 点击外部取消监听器
 */
final class OutsideDismissTouchListener implements View.OnTouchListener {

    PopupWindow window;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 触摸的不是ListView时才关闭弹出框
        if (!(v instanceof ListView)) {
            window.dismiss();
        }
        return false;
    }
}
