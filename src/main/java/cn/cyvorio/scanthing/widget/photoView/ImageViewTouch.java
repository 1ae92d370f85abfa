/*
 * Turns touch input into the user matrix kept by ImageViewTouchBase: pinch zooms between 1x and 4x
 * around the fingers, a one-finger drag pans only while zoomed, and a double tap returns to the
 * base layout. Each gesture updates scale and userMatrix together and then calls applyMatrix.
 * While zoomed, the parent is asked not to intercept touches so a scrolling container does not
 * take over the drag.
 */
package cn.cyvorio.scanthing.widget.photoView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * 双指缩放（1到4倍）、单指拖动、双击还原的图片
 */
public class ImageViewTouch extends ImageViewTouchBase {
    private static final float MAX_SCALE = 4f;

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * Total zoom applied through userMatrix, clamped to the range 1 to MAX_SCALE.
     */
    private float scale = 1f;

    public ImageViewTouch(Context context) {
        this(context, null);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the new total, then posts only the ratio: at scale 3 a pinch factor of 2
                // gives target 4 and factor 4/3.
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = target / scale;
                scale = target;
                if (scale == 1f) {
                    // At 1x the matrix is reset rather than scaled, which also drops any pan
                    // offset.
                    userMatrix.reset();
                } else {
                    userMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                }
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale > 1f) {
                    userMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                // Returns false at 1x, leaving the scroll unconsumed.
                return scale > 1f;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                scale = 1f;
                userMatrix.reset();
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (scale > 1f) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Always consuming the event keeps the whole gesture coming to this view, so both
        // detectors see every event even at 1x.
        return true;
    }
}
