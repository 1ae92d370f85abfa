/*
 * Gives a text view a press effect. A touch down shrinks it to 90% over 100 ms. Lifting the finger
 * grows it back to full size and then fires the click, while a cancelled gesture grows it back
 * without a click. Because onTouchEvent returns true for every event, the view consumes the whole
 * gesture itself, so click listeners are reached only through the performClick call at the end of
 * the grow animation.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.solsabex.framework.clientlog.LogUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

public class ScaleTextView extends TextView {

    public ScaleTextView(Context context) {
        super(context);
    }

    public ScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Actions other than down, up and cancel, such as moves, are consumed without changing the
     * scale; returning true keeps the rest of the gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scaleDown();
                break;
            case MotionEvent.ACTION_UP:
                scaleUp(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                scaleUp(false);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Both axes shrink together from 1 to 0.9 with a decelerating curve, so the view shrinks
     * quickly at first and eases into the pressed size.
     */
    private void scaleDown() {
        AnimatorSet s = new AnimatorSet();
        s.playTogether(
                ObjectAnimator.ofFloat(this, "scaleX", 1f, 0.9f),
                ObjectAnimator.ofFloat(this, "scaleY", 1f, 0.9f)
        );
        s.setDuration(100);
        s.setInterpolator(new DecelerateInterpolator());
        s.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Sets the end scale directly so the view rests at exactly 0.9 on both axes once
                // the shrink finishes.
                ViewHelper.setScaleX(ScaleTextView.this, 0.9f);
                ViewHelper.setScaleY(ScaleTextView.this, 0.9f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled shrink is grown back without a click, so the view is not left partly
                // shrunk.
                scaleUp(false);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        s.start();
    }

    /**
     * The start value is fixed at 0.9, so if the shrink has not finished when the finger lifts,
     * the view jumps to 0.9 and then grows from there to 1.
     */
    private void scaleUp(final boolean performClick) {
        AnimatorSet s = new AnimatorSet();
        s.playTogether(
                ObjectAnimator.ofFloat(this, "scaleX", 0.9f, 1f),
                ObjectAnimator.ofFloat(this, "scaleY", 0.9f, 1f)
        );
        s.setDuration(100);
        s.setInterpolator(new AccelerateInterpolator());
        s.addListener(new Animator.AnimatorListener() {

            // Limits this listener to one performClick; the flag is cleared again in onAnimationStart().
            private boolean clicked = false;

            @Override
            public void onAnimationStart(Animator animation) {
                clicked = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ViewHelper.setScaleX(ScaleTextView.this, 1f);
                ViewHelper.setScaleY(ScaleTextView.this, 1f);
                LogUtil.e("tester", "performClick");
                // The click fires only for an up gesture, after the view is back at full size; a
                // cancel passes false and never clicks.
                if (performClick && !clicked) {
                    clicked = true;
                    performClick();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        s.start();
    }
}
