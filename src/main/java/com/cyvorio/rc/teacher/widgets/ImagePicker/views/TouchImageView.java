/*
 * An ImageView that zooms and pans through one Matrix: pinch and double tap go through zoom, drags
 * translate the matrix, and fit clamps it after each change. The scale field tracks the zoom
 * relative to the fitted image, and a new drawable returns to FIT_CENTER at scale 1. An optional
 * double-tap listener gets first refusal on taps.
 */
package com.cyvorio.rc.teacher.widgets.ImagePicker.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放(1 到 4 倍)，双击在 1 倍和 2 倍间切换，放大后可拖动
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private GestureDetector.OnDoubleTapListener doubleTapListener;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return doubleTapListener != null && doubleTapListener.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleTapListener != null && doubleTapListener.onDoubleTap(e)) {
                    return true;
                }
                // Zoomed in, the factor 1/scale returns to exactly 1, e.g. scale 3 gives 1/3; at
                // scale 1 it doubles.
                zoom(scale > 1f ? 1f / scale : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Pans only when zoomed; at scale 1 the drag is ignored but still consumed.
                if (scale > 1f) {
                    matrix.postTranslate(-distanceX, -distanceY);
                    fit();
                }
                return true;
            }
        });
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        doubleTapListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Resets zoom so the next gesture reseeds the matrix from the new fitted layout.
        scale = 1f;
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Always true so both detectors see the whole gesture, including later pointers.
        return true;
    }

    private void zoom(float factor, float focusX, float focusY) {
        // Target is clamped to 1..4 and the applied factor recomputed from it: scale 3 times 2
        // clamps to 4, so the matrix is scaled by 4/3 and stays in step with scale.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        factor = target / scale;
        // On the first zoom the matrix is seeded from the current fitted matrix so the picture
        // doesn't jump when switching to MATRIX.
        if (getScaleType() != ScaleType.MATRIX) {
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        scale = target;
        matrix.postScale(factor, factor, focusX, focusY);
        fit();
    }

    /**
     * 图片比视图大时不留空边，比视图小时居中
     */
    private void fit() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        float[] values = new float[9];
        matrix.getValues(values);
        // Displayed size uses the scale entries only, since this matrix is only ever scaled and
        // translated.
        float width = drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X];
        float height = drawable.getIntrinsicHeight() * values[Matrix.MSCALE_Y];
        values[Matrix.MTRANS_X] = clamp(values[Matrix.MTRANS_X], width, getWidth());
        values[Matrix.MTRANS_Y] = clamp(values[Matrix.MTRANS_Y], height, getHeight());
        matrix.setValues(values);
        setImageMatrix(matrix);
    }

    private static float clamp(float trans, float content, float view) {
        if (content <= view) {
            // Smaller content is centred: view 1000 and content 600 give a translation of 200.
            return (view - content) / 2;
        }
        // Larger content keeps covering the view: with view 1000 and content 1500, a translation
        // of 100 becomes 0 and -700 becomes -500.
        return Math.max(view - content, Math.min(0, trans));
    }
}
