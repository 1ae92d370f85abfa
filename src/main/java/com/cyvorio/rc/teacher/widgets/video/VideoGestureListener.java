package com.cyvorio.rc.teacher.widgets.video;

import android.view.MotionEvent;

/**
 * Touch gesture callbacks; scroll and fling take the same parameters as GestureDetector's listener
 * methods.
 */
public interface VideoGestureListener {

    void onTouchDown(MotionEvent e);

    void onTouchScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

    void onTouchUp(MotionEvent e);

    void onTouchFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

    void onTouchLongPress(MotionEvent e);

    void onTouchMove(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

    void onTouchCancel(MotionEvent motionEvent);
}
