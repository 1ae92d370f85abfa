/*
 * Feeds the layout's touch stream to a GestureDetector and turns scrolls into brightness, volume
 * or seeking callbacks, plus down, up, single-tap and double-tap events. The detector callbacks
 * and onTouchEvent share the mode field: onDown clears it, the first onScroll of a touch fixes it,
 * and the ACTION_UP check reads it after the detector has handled the event. With no listener set,
 * nothing is reported, but touches are still consumed.
 */
package com.cyvorio.fs.xutils.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 把触摸分成亮度、音量、进度手势交给FSVideoGestureListener；一次滑动只认第一次移动的方向
 */
public class FSVideoGestureRelativeLayout extends RelativeLayout {
    private static final int NONE = 0;
    private static final int BRIGHTNESS = 1;
    private static final int VOLUME = 2;
    private static final int SEEKING = 3;

    private final GestureDetector detector;
    private FSVideoGestureListener listener;
    private int mode = NONE;

    public FSVideoGestureRelativeLayout(Context context) {
        this(context, null);
    }

    public FSVideoGestureRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mode = NONE;
                if (listener != null) {
                    listener.onDown(e);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Without a start event the side of the view can't be judged, so the scroll is
                // dropped.
                if (listener == null || e1 == null) {
                    return false;
                }
                if (mode == NONE) {
                    // Ties count as horizontal, so a first move of dx 5, dy 5 starts seeking. The
                    // side comes from where the finger went down (e1): a slide starting at x 300
                    // in an 800-wide view adjusts brightness even if it ends on the right.
                    if (Math.abs(distanceX) >= Math.abs(distanceY)) {
                        mode = SEEKING;
                    } else {
                        mode = e1.getX() < getWidth() / 2f ? BRIGHTNESS : VOLUME;
                    }
                }
                if (mode == SEEKING) {
                    listener.onSeekingGesture(e1, e2, distanceX, distanceY);
                } else if (mode == BRIGHTNESS) {
                    listener.onBrightnessGesture(e1, e2, distanceX, distanceY);
                } else {
                    listener.onVolumeGesture(e1, e2, distanceX, distanceY);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The detector fires this only after ruling out a double tap, so a double tap
                // gives onDoubleTapGesture with no single tap first.
                if (listener != null) {
                    listener.onSingleTapGesture(e);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) {
                    listener.onDoubleTapGesture(e);
                }
                return true;
            }
        });
    }

    public void setVideoGestureListener(FSVideoGestureListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null && mode != NONE) {
            listener.onUp(event);
        }
        return true;
    }
}
