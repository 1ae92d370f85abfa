/*
 * Spins a bitmap continuously around the view's center. startRotation stores the bitmap and runs
 * an endless linear animator whose value from 0 to 1 becomes an angle on each frame. onDraw
 * rotates the canvas by that angle and draws the bitmap stretched to the view's bounds. The
 * animator is cancelled when the view leaves the window and started again when it returns, and a
 * view that is not measured exactly takes the bitmap's size.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

public class RotatingStar extends View {
    private Paint paint;
    private Rect rect;
    private ValueAnimator animator;

    private Bitmap bitmap;
    /**
     * Current angle in degrees, written by the animator and read by onDraw; it can go past 360
     * because canvas.rotate accepts any angle.
     */
    private int rotation = 0;
    public RotatingStar(Context context) {
        super(context);
        init();
    }

    public RotatingStar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RotatingStar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rect = new Rect();
    }
    public void startRotation(Bitmap bitmap, final int startAngle) {
        this.bitmap = bitmap;

        // Cancelling the previous animator leaves a single animator updating rotation when
        // startRotation is called again.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(1500);
        // repeat forever
        animator.setRepeatCount(-1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // One full turn per 1500ms cycle, offset by startAngle: with startAngle 90 and
                // value 0.5 the angle is 270, reaching 450 at the end of the cycle.
                rotation = (int) (360f * value) + startAngle;

                postInvalidate();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();

        // The measured size depends on the bitmap, so a new layout pass is requested.
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until startRotation has supplied a bitmap.
        if (bitmap == null) {
            return;
        }

        rect.set(0, 0, getWidth(), getHeight());

        // save and restore keep the rotation from affecting anything drawn later on this canvas.
        canvas.save();
        canvas.rotate(rotation, rect.centerX(), rect.centerY());
        // A null source rectangle draws the whole bitmap scaled into the view's bounds, without
        // keeping its aspect ratio.
        canvas.drawBitmap(bitmap, null, rect, paint);
        canvas.restore();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After a detach has cancelled the animator, isStarted is false and the animation restarts
        // from value 0, so the angle jumps back to startAngle.
        if (animator != null && !animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = measureWidth(widthMeasureSpec);
        int h = measureHeight(heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            // For unspecified or AT_MOST specs the width is the bitmap width, or 0 with no bitmap;
            // the AT_MOST size is not used as a limit.
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.AT_MOST:
                if (bitmap != null) {
                    result = bitmap.getWidth();
                }
                break;

            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.AT_MOST:
                if (bitmap != null) {
                    result = bitmap.getHeight();
                } else {
                    // Unlike the width, the height falls back to the spec size when there is no
                    // bitmap.
                    result = specSize;
                }
                break;

            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

}
