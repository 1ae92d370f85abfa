/*
 * ImageView that behaves as a press-to-shrink button: touching down scales it to 90%, and
 * releasing or cancelling scales it back to full size. A click fires only after the grow animation
 * ends, and only when the finger was lifted within the view plus the system touch slop. Each phase
 * runs as a 100ms pair of scaleX and scaleY animators.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.solsabex.framework.clientlog.LogUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

public class ScaleButton extends ImageView {
    public ScaleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed, so UP and CANCEL keep arriving after DOWN. Moves are ignored,
        // so the finger position matters only at release.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scaleDown();
                break;
            case MotionEvent.ACTION_UP:
                // A release counts as a click only inside the view, give or take the touch slop as
                // Android's own views allow, since the shrunken button maps edge taps just outside.
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // With a width of 100 and a slop of 8, a release at x from -8 up to just under 108
                // counts.
                scaleUp(event.getX() >= -slop && event.getX() < getWidth() + slop
                        && event.getY() >= -slop && event.getY() < getHeight() + slop);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture restores the size without clicking.
                scaleUp(false);
                break;
        }

        return true;
    }

    private void scaleDown() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(this, "scaleX", new float[]{1f, 0.9f}),
                ObjectAnimator.ofFloat(this, "scaleY", new float[]{1f, 0.9f})
        );
        animatorSet.setDuration(100);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                ViewHelper.setScaleX(ScaleButton.this, 0.9f);
                ViewHelper.setScaleY(ScaleButton.this, 0.9f);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // If the shrink is cancelled, the button still returns to full size, without a
                // click.
                scaleUp(false);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        animatorSet.start();
    }

    private void scaleUp(final boolean performClick) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(this, "scaleX", new float[]{0.9f, 1f}),
                ObjectAnimator.ofFloat(this, "scaleY", new float[]{0.9f, 1f})
        );
        animatorSet.setDuration(100);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.addListener(new Animator.AnimatorListener() {
            // Keeps performClick from running more than once for this animator set; it is reset
            // when the animation starts.
            boolean clicked = false;

            @Override
            public void onAnimationStart(Animator animator) {
                clicked = false;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                ViewHelper.setScaleX(ScaleButton.this, 1f);
                ViewHelper.setScaleY(ScaleButton.this, 1f);
                LogUtil.e("devlog", "performClick");
                // performClick runs only after the scale is back to 1, so the click handler sees
                // the button at full size.
                if (performClick && !clicked) {

                    clicked = true;
                    ScaleButton.this.performClick();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.start();
    }
}
