/*
 * A loading spinner: a RelativeLayout that centres one ImageView and rotates it through 0 to 360
 * degrees in an endlessly repeating 800 ms animation. It starts hidden. startAnim and stopAnim
 * post their visibility and animator changes to the view's message queue. Attaching to a window
 * restarts the rotation if the view is visible, and detaching cancels it.
 */
package com.cyvorio.rc.commons.video;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.cyvorio.rc.commons.R;

public class VideoProgressView extends RelativeLayout {
    private ImageView progressImage;
    ObjectAnimator rotateAnimator;
    public VideoProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        progressImage = new ImageView(context);
        progressImage.setImageResource(R.drawable.video_progress_src);
        addView(progressImage);

        // Each turn takes 800 ms, eases in and out, and restarts from 0 degrees.
        rotateAnimator = ObjectAnimator.ofFloat(progressImage,"rotation",0.0f, 360f);
        rotateAnimator.setDuration(800);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
        rotateAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        setVisibility(GONE);
        VdsAgent.onSetViewVisibility(this, GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only if the view is visible and the animator is idle, which covers re-attaching
        // after onDetachedFromWindow cancelled the rotation.
        if (rotateAnimator != null && getVisibility() == VISIBLE && !rotateAnimator.isStarted()) {
            rotateAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // 居中显示
        View view = getChildAt(0);
        if (view != null) {
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            // For example, a 200-wide parent with a 40-wide child gives left = 100 - 20 = 80, so
            // the child spans 80 to 120.
            int left = (r - l) / 2 - width / 2;
            int top = (b - t) / 2 - height / 2;
            view.layout(left, top, left + width, top + height);
        }
    }

    /**
     * Shows the view and starts the rotation on its next pass through the queue. stopAnim does the
     * reverse, hiding the view and cancelling the rotation.
     */
    public void startAnim() {
        post(new Runnable() {
            @Override
            public void run() {
                setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(VideoProgressView.this, VISIBLE);
                if (rotateAnimator != null) {
                    rotateAnimator.start();
                }
            }
        });
    }

    public void stopAnim() {
        post(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
                VdsAgent.onSetViewVisibility(VideoProgressView.this, GONE);
                if (rotateAnimator != null) {
                    rotateAnimator.cancel();
                }
            }
        });
    }
}
