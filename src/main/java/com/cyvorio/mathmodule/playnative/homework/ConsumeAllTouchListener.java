/*
 * Touch listener that consumes every touch event by returning true, so the touch never reaches
 * views beneath the one it is attached to.
 */
package com.cyvorio.mathmodule.playnative.homework;

import android.view.MotionEvent;
import android.view.View;

class ConsumeAllTouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return true;
    }
}
