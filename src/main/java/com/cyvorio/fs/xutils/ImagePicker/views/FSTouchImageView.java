/*
 * Zoomable preview image that lets the caller's OnDoubleTapListener see taps first. Each touch
 * event goes to a GestureDetector whose double-tap callbacks forward to that listener. When the
 * detector reports the event handled it stops there; otherwise ImageViewTouch gets it.
 */
package com.cyvorio.fs.xutils.ImagePicker.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import cn.cyvorio.scanthing.widget.photoView.ImageViewTouch;

/**
 * 可缩放的预览图，单击、双击先交给调用者
 */
public class FSTouchImageView extends ImageViewTouch {
    private final GestureDetector tapDetector;
    private GestureDetector.OnDoubleTapListener doubleTapListener;

    public FSTouchImageView(Context context) {
        this(context, null);
    }

    public FSTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDisplayType(DisplayType.FIT_TO_SCREEN);
        // SimpleOnGestureListener handles nothing, so only the double-tap listener set below can
        // make the detector report an event handled.
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener());
        tapDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // With no listener set, every callback returns false, so every event reaches
                // ImageViewTouch.
                return doubleTapListener != null && doubleTapListener.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return doubleTapListener != null && doubleTapListener.onDoubleTap(e);
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return doubleTapListener != null && doubleTapListener.onDoubleTapEvent(e);
            }
        });
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        doubleTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (tapDetector.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
