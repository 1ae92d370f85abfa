/*
 * Dismisses its popupWindow field on any touch event. It returns true so the touch is consumed and
 * not passed on to the view.
 */
package com.cyvorio.fs.xutils;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

final class PopupDismissTouchListener implements View.OnTouchListener {

    PopupWindow popupWindow;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        popupWindow.dismiss();
        return true;
    }

}
