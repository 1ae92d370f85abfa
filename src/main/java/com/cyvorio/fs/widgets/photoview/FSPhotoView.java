/*
 * Zoomable image view that adds a single-tap callback. Every touch event goes first to a
 * GestureDetector and then, whatever the detector returns, to ImageViewTouch. Taps are therefore
 * reported without taking any gesture away from the base class.
 */
package com.cyvorio.fs.widgets.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import cn.cyvorio.scanthing.widget.photoView.ImageViewTouch;

/**
 * 可缩放的大图，单击时回调OnViewTapListener
 */
public class FSPhotoView extends ImageViewTouch {
    private final GestureDetector tapDetector;
    private FSPhotoViewAttacher.OnViewTapListener viewTapListener;

    public FSPhotoView(Context context) {
        this(context, null);
    }

    public FSPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDisplayType(DisplayType.FIT_TO_SCREEN);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (viewTapListener != null) {
                    viewTapListener.onViewTap(FSPhotoView.this, e.getX(), e.getY());
                    return true;
                }
                return false;
            }
        });
    }

    public void setOnViewTapListener(FSPhotoViewAttacher.OnViewTapListener listener) {
        viewTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        tapDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
}
