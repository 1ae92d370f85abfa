/*
 * Callbacks from FSVideoGestureRelativeLayout. Each scroll callback gets both events and the
 * scroll since the previous callback. onDown starts every touch, and onUp follows only a touch
 * that became a slide.
 */
package com.cyvorio.fs.xutils.video;

import android.view.MotionEvent;

/**
 * 视频上的手势：左半边上下滑调亮度，右半边上下滑调音量，左右滑拖进度
 */
public interface FSVideoGestureListener {
    void onBrightnessGesture(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

    void onVolumeGesture(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

    void onSeekingGesture(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

    void onDown(MotionEvent e);

    /** 手指抬起，结束一次滑动 */
    void onUp(MotionEvent e);

    void onSingleTapGesture(MotionEvent e);

    void onDoubleTapGesture(MotionEvent e);
}
