/*
 * Adds pinch zoom, panning and tap handling to an ImageView by driving its image matrix. The
 * displayed matrix is the fit-center base matrix followed by a user matrix holding zoom and pan.
 * Touch events go to a tap detector (single tap callback, double-tap zoom toggle) and to a
 * scale/drag detector whose callbacks edit the user matrix. After every change, apply recomposes
 * the matrices and shifts the user matrix so that zoomed content leaves no empty margin and
 * smaller content stays centred. update must run whenever the drawable or view size changes, and
 * it discards the current zoom.
 */
package com.cyvorio.rc.teacher.widgets.photoview;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 让 ImageView 可缩放：双指缩放(1 到 3 倍)，放大后拖动，双击在 1 倍和 2 倍间切换，单击回调 OnViewTapListener
 */
public class PhotoViewAttacher implements View.OnTouchListener, VersionedGestureDetector.OnGestureListener {

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private static final float MAX_SCALE = 3f;

    private final ImageView imageView;
    /**
     * Fit-center placement of the drawable, rebuilt by update.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * User zoom and pan on top of the base matrix; its x scale is the zoom factor read by
     * getScale.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Composed result given to the ImageView; it is rebuilt in apply and never edited elsewhere.
     */
    private final Matrix drawMatrix = new Matrix();
    private final VersionedGestureDetector scaleDragDetector;
    private final GestureDetector tapDetector;
    private OnViewTapListener onViewTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        // Takes over the view's touch listener, so any listener set on the view earlier is
        // replaced.
        imageView.setOnTouchListener(this);
        // MATRIX scale type is required for setImageMatrix to affect drawing.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        scaleDragDetector = VersionedGestureDetector.create(imageView.getContext(), this);
        tapDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onViewTapListener != null) {
                    onViewTapListener.onViewTap(PhotoViewAttacher.this.imageView, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // Toggles around the tap point: at scale 2.5 the factor 1/2.5 brings the image
                // back to 1x, while at 1x the factor 2 zooms to 2x. The 1.01 threshold absorbs
                // float rounding near 1.
                onScale2(scale > 1.01f ? 1f / scale : 2f, e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        onViewTapListener = listener;
    }

    /**
     * 图片或视图尺寸变了：重新按 FIT_CENTER 摆放并回到 1 倍
     */
    public void update() {
        Drawable drawable = imageView.getDrawable();
        int viewWidth = imageView.getWidth();
        int viewHeight = imageView.getHeight();
        baseMatrix.reset();
        suppMatrix.reset();
        // Without a drawable, a laid-out size, or positive intrinsic sizes, both matrices stay
        // identity.
        if (drawable != null && viewWidth > 0 && viewHeight > 0 && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            // Fit-center scale is the smaller axis ratio: a 2000×500 image in a 1000×500 view
            // gives min(0.5, 1) = 0.5, then a translation of (0, 125) centres the 1000×250 result.
            float scale = Math.min(viewWidth / (float) drawable.getIntrinsicWidth(), viewHeight / (float) drawable.getIntrinsicHeight());
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((viewWidth - drawable.getIntrinsicWidth() * scale) / 2,
                    (viewHeight - drawable.getIntrinsicHeight() * scale) / 2);
        }
        apply();
    }

    /**
     * Reads only the x scale, which equals the zoom because every scale applied here is uniform.
     */
    private float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Both detectors see every event, so taps and pinch/drag are recognised from the same
        // stream.
        tapDetector.onTouchEvent(event);
        scaleDragDetector.onTouchEvent(event);
        // While zoomed, the parent is told not to intercept, so a scrolling parent does not steal
        // panning drags.
        if (getScale() > 1.01f) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Always consumes the event so the detectors receive the whole gesture.
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // Panning is ignored at 1x; apply then corrects the translation so the image cannot be
        // dragged past its edges.
        if (getScale() > 1.01f) {
            suppMatrix.postTranslate(dx, dy);
            apply();
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
    }

    @Override
    public void onScale2(float scaleFactor, float focusX, float focusY) {
        // Clamps the resulting zoom to 1..3 and converts it back to a factor: at 2.5 a pinch
        // factor of 1.5 would give 3.75, which is clamped to 3, so the applied factor is 1.2.
        float target = Math.max(1f, Math.min(MAX_SCALE, getScale() * scaleFactor));
        float factor = target / getScale();
        suppMatrix.postScale(factor, factor, focusX, focusY);
        apply();
    }

    /**
     * 放大的图片不留空边，不大于视图的一边居中
     */
    private void apply() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            float[] values = new float[9];
            drawMatrix.getValues(values);
            float width = drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X];
            float height = drawable.getIntrinsicHeight() * values[Matrix.MSCALE_Y];
            float dx = fix(values[Matrix.MTRANS_X], width, imageView.getWidth());
            float dy = fix(values[Matrix.MTRANS_Y], height, imageView.getHeight());
            suppMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        imageView.setImageMatrix(drawMatrix);
    }

    /**
     * Returns the shift for one axis. Content no larger than the view is centred: content 300,
     * view 500, trans 40 gives 60, putting it at 100. Larger content is pulled back over an
     * exposed edge: trans 30 gives -30; trans -400 with content 800 leaves the right edge at 400,
     * so it returns 100.
     */
    private static float fix(float trans, float content, float view) {
        if (content <= view) {
            return (view - content) / 2 - trans;
        }
        if (trans > 0) {
            return -trans;
        }
        if (trans + content < view) {
            return view - content - trans;
        }
        return 0;
    }
}
