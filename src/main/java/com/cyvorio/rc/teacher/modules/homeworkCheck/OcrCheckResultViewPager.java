/*
 * A ViewPager that can also be dragged vertically as a whole panel by animating its translationY
 * between translationTop and translationBottom. onInterceptTouchEvent tracks velocity, and a
 * mostly vertical move starts a 150 ms animation: toward the bottom if the finger is below its
 * down point, otherwise toward the top when that is allowed. Only one animation is started per
 * gesture, until the next ACTION_DOWN. The animator tells the listener onPageReset when an upward
 * animation starts and onPageClosed when a downward one ends. The top and bottom bounds must be
 * set before touches arrive, since both default to 0.
 */
package com.cyvorio.rc.teacher.modules.homeworkCheck;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.solsabex.framework.utils.AnimationUtils;
import com.cyvorio.rc.teacher.modules.IOcrCheckViewPagerListener;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

public class OcrCheckResultViewPager extends ViewPager {

    private Context context;

    private ObjectAnimator translationAnimator;

    private IOcrCheckViewPagerListener listener;

    private VelocityTracker velocityTracker;

    /**
     * When false, any upward motion is ignored, and moves are acted on only while the finger is
     * moving down and sits below its down point.
     */
    private boolean canScrollToTop = true;

    /**
     * Cleared once an animation starts, so the rest of the gesture cannot trigger another;
     * ACTION_DOWN sets it again.
     */
    private boolean canDrag;

    private boolean animating;

    private float[] lastTouchPos = new float[2];

    private float[] downTouchPos = new float[2];

    /**
     * True while a vertical move is being handled; onTouchEvent then returns false so the pager
     * does not page horizontally.
     */
    boolean intercepting = false;

    private int translationTop;

    private int translationBottom;

    private int windowHeight;

    /**
     * 0 means toward translationTop and 1 toward translationBottom; the animator callbacks read it
     * to choose which listener event to send.
     */
    private int translationDirection = 0;

    public OcrCheckResultViewPager(Context context) {
        super(context);
        this.context = context;
        this.canDrag = true;
        this.animating = false;
        initAnimator();
    }

    public OcrCheckResultViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.canDrag = true;
        this.animating = false;
        initAnimator();
    }

    public void setOcrCheckViewPagerListener(IOcrCheckViewPagerListener ocrCheckResultWrapLayoutListener) {
        this.listener = ocrCheckResultWrapLayoutListener;
    }


    public void initAnimator() {
        // Start and end are both the current offset; animateToTop and animateToBottom replace them
        // with setFloatValues before each start.
        translationAnimator = ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), getTranslationY());
        translationAnimator.setInterpolator(new FastOutLinearInInterpolator());
        translationAnimator.setDuration(150);
        AnimationUtils.ValueAnimatorListener l = new AnimationUtils.ValueAnimatorListener() {
            @Override
            public void onUpdate(ValueAnimator valueAnimator) {

            }

            @Override
            public void onStart(Animator animator) {
                // Reset fires as soon as an upward animation starts; closed fires only on a normal
                // end of a downward one, and a cancel just clears the animating flag.
                if (translationDirection == 0 && listener != null) {
                    listener.onPageReset();
                }
                animating = true;
            }

            @Override
            public void onEnd(Animator animator) {
                if (translationDirection == 1 && listener != null) {
                    listener.onPageClosed();
                }
                animating = false;
            }

            @Override
            public void onCancel(Animator animator) {
                animating = false;
            }

            @Override
            public void onRepeat(Animator animator) {

            }
        };
        // The casts require the AnimationUtils listener type to implement both animator
        // interfaces.
        translationAnimator.addUpdateListener((ValueAnimator.AnimatorUpdateListener) l);
        translationAnimator.addListener((Animator.AnimatorListener) l);
    }

    public void setWindowHeight(int windowHeight) {
        this.windowHeight = windowHeight;
    }

    public void setTranslationTop(int top) {
        this.translationTop = top;
    }

    public void setTranslationBottom(int bottom) {
        this.translationBottom = bottom;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        // Units of 1000 give velocities in pixels per second.
        velocityTracker.computeCurrentVelocity(1000);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchPos[1] = ev.getRawY();
                lastTouchPos[0] = ev.getRawX();

                downTouchPos[1] = ev.getRawY();
                downTouchPos[0] = ev.getRawX();

                canDrag = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // A move is ignored if this gesture already animated, an animation is running, the
                // top is blocked and the finger is not moving down below its down point, or
                // vertical speed does not exceed horizontal speed. Example: vy 800 with vx 300 is
                // handled, while vy 200 with vx 500 is left to the pager.
                if(!canDrag || animating || !canScrollToTop && (velocityTracker.getYVelocity() <= 0 || ev.getRawY() <= downTouchPos[1]) || Math.abs(velocityTracker.getYVelocity()) <= Math.abs(velocityTracker.getXVelocity())){
                    intercepting = false;
                    break;
                }
                intercepting = true;
                float dy = ev.getRawY() - lastTouchPos[1];
                // Clamped to the bounds, e.g. top 0 and bottom 600 with current 590 plus dy 30
                // gives 600. This value only decides onPageReset; the animation starts from
                // getTranslationY().
                float translationY = getTranslationY() + dy;
                if (translationY < translationTop) {
                    translationY = translationTop;
                } else if (translationY > translationBottom) {
                    translationY = translationBottom;
                }
                // Anything short of the bottom bound means the panel is not fully lowered, so the
                // pages are reset.
                if (listener != null && translationY < translationBottom) {
                    listener.onPageReset();
                }
                lastTouchPos[1] = ev.getRawY();
                lastTouchPos[0] = ev.getRawX();

                // Direction is taken relative to the down point, not the last step: a down at Y
                // 480 and a move to 500 animates to the bottom.
                if (lastTouchPos[1] > downTouchPos[1]) {
                    animateToBottom(getTranslationY());
                    canDrag = false;
                } else if (canScrollToTop) {
                    animateToTop(getTranslationY());
                    canDrag = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The tracker is released at the end of a gesture, and the next intercept call
                // obtains a fresh one; ACTION_CANCEL keeps it.
                if (velocityTracker != null) {
                    velocityTracker.clear();
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                intercepting = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                intercepting = false;
                break;
            default:
                break;
        }
        // The return value is always the ViewPager's own; the vertical translation happens only as
        // a side effect.
        return super.onInterceptTouchEvent(ev);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (intercepting) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    public void animateToTop(float from){
        // The direction is set before start() so that the onStart callback already sees it.
        setTranslationDirection(0);
        translationAnimator.setFloatValues(from,translationTop);
        translationAnimator.start();
    }

    public void animateToBottom(float from){
        setTranslationDirection(1);
        translationAnimator.setFloatValues(from,translationBottom);
        translationAnimator.start();
    }

    public void setTranslationDirection(int direction) {
        this.translationDirection = direction;
    }

    public int getTranslationDirection() {
        return translationDirection;
    }

    public void setCanScrollToTop(boolean b) {
        this.canScrollToTop = b;
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases a tracker left over from a gesture that did not end with ACTION_UP.
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
