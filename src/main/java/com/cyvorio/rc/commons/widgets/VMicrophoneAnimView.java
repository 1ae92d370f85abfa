/*
 * Shows a recording indicator: the ImageView draws an "empty" picture, and onDraw overlays a
 * "full" bitmap clipped to a fraction of its height from the top. A looping animator moves that
 * fraction between 0.6 and 0.1 and requests a redraw on each frame. The animator starts in the
 * constructor, is cancelled on detach and restarted on re-attach.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.cyvorio.rc.commons.R;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * 功能：录音按钮动画
 */
public class VMicrophoneAnimView extends ImageView {
    private Bitmap fullBitmap = null;
    /**
     * Fraction of the full bitmap's height that is shown; it is 1 until the first animation frame,
     * so the whole bitmap shows at first.
     */
    private float fillRatio = 1;
    private ValueAnimator animator;

    public VMicrophoneAnimView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public VMicrophoneAnimView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBitmaps();
        startRecordingAnim();
    }

    private void initBitmaps() {
        setImageResource(R.drawable.homework_voice_recording_empty);
        fullBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.homework_voice_recording_full);
    }

    public void setFullBitmap(int resid) {
        // No redraw is requested here; the running animation picks up the new bitmap on its next
        // frame.
        fullBitmap = BitmapFactory.decodeResource(getResources(), resid);
    }

    public void setEmptyBitmap(int resid) {
        setImageResource(resid);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // The clip and the bitmap use the canvas origin and the bitmap's own pixel size, not the
        // ImageView's scale type or padding; a 100px-tall bitmap at ratio 0.6 shows its top 60px.
        canvas.clipRect(0, 0, fullBitmap.getWidth(), fullBitmap.getHeight() * fillRatio);
        canvas.drawBitmap(fullBitmap, 0, 0, null);
        canvas.restore();
    }

    private void setupAnimator() {
        // Cancels any previous animator so that repeated starts don't leave two animators updating
        // fillRatio.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0.6f, 0.1f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // REVERSE with INFINITE repeats swings from 0.6 to 0.1 in one second and back in the next,
        // with no end.
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                fillRatio = value;
                VMicrophoneAnimView.this.postInvalidate();
            }
        });
        animator.start();
    }

    public void startRecordingAnim() {
        setupAnimator();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Cancelling on detach leaves the animator not started, so re-attaching restarts it from
        // the start value.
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
}
