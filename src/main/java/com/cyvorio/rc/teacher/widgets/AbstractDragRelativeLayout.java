/*
 * A RelativeLayout that inflates a layout supplied by the subclass, lets the user drag it inside
 * its parent and, on release, snaps it horizontally to the nearer screen edge with a 6 dp gap.
 * onTouchEvent moves the view with setX/setY, using raw screen deltas clamped to the parent's
 * bounds. ACTION_UP calls snapToEdge, which animates translationX and then replaces the
 * translation with a right margin. The dragging flag is recomputed for each gesture and decides
 * whether an event is consumed or passed on for normal click handling.
 */
package com.cyvorio.rc.teacher.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.cyvorio.base.utils.UIUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

/**
 * 拖动和吸附边缘的布局
 *
 */
public abstract class AbstractDragRelativeLayout extends RelativeLayout {
    /**
     * Captured on ACTION_DOWN; while either value is zero, ACTION_MOVE leaves dragging false.
     */
    private int parentWidth, parentHeight;
    /**
     * Screen coordinates of the last applied move; raw values are used because view-local
     * coordinates shift as the view itself moves.
     */
    private int lastRawX, lastRawY;
    /**
     * dragging starts true, but every ACTION_DOWN clears it; snappedLeft is chosen in snapToEdge
     * and read again when the animation ends.
     */
    private boolean dragging = true, snappedLeft = true;

    public AbstractDragRelativeLayout(Context context) {
        this(context, null);
    }

    public AbstractDragRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractDragRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflating with this as root adds the layout's views as children. bindView runs inside
        // the base constructor, before any subclass field initializers have run, so subclass
        // fields still hold their default values there.
        View view = LayoutInflater.from(context).inflate(getLayoutId(), this);
        bindView(view);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured first, so the layout pass can use their measured sizes.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only the first child is positioned, at the top-left with its measured size; this relies
        // on the inflated layout providing child 0.
        View childView = getChildAt(0);
        childView.layout(0, 0, childView.getMeasuredWidth(), childView.getMeasuredHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                // Keeps parents such as scroll containers from intercepting the rest of the
                // gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastRawX = rawX;
                lastRawY = rawY;
                if (getParent() != null) {
                    parentWidth = ((ViewGroup) getParent()).getWidth();
                    parentHeight = ((ViewGroup) getParent()).getHeight();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                dragging = parentWidth > 0 && parentHeight > 0;
                if (dragging) {
                    int deltaX = rawX - lastRawX;
                    int deltaY = rawY - lastRawY;
                    // 手指上下或者左右移动了，才认为是拖动
                    dragging = (int) (Math.sqrt((deltaX * deltaX + deltaY * deltaY))) > 0;
                    if (dragging) {
                        float x = getX() + deltaX;
                        float y = getY() + deltaY;
                        // Clamping keeps the view inside the parent: with parentWidth 1080 and
                        // width 200, x 950 becomes 880 and x -10 becomes 0.
                        if (x < 0) {
                            x = 0;
                        } else if (x > parentWidth - getWidth()) {
                            x = parentWidth - getWidth();
                        }
                        if (y < 0) {
                            y = 0;
                        } else if (y > parentHeight - getHeight()) {
                            y = parentHeight - getHeight();
                        }
                        setX(x);
                        setY(y);
                        lastRawX = rawX;
                        lastRawY = rawY;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // The pressed state is shown only for a tap, not after a drag.
                setPressed(!dragging);
                // 吸附在窗口边缘
                snapToEdge();
                break;
        }
        // A drag consumes the event; otherwise super handles it, so click listeners still fire.
        if (dragging) {
            return true;
        }
        return super.onTouchEvent(event) ? true : false;
    }

    // 吸附在屏幕边缘
    private void snapToEdge() {
        final int screenWidth = UIUtils.getScreenWidth((Activity) getContext());
        // Compares x with half the free width. For example, screenWidth 1080 and width 200 give a
        // threshold of 440, so x 300 snaps left and x 500 snaps right. The context must be an
        // Activity for the cast above.
        snappedLeft = (int) getX() < (screenWidth - getWidth()) / 2;
        // Only translationX is animated, over 200 ms. Counted from the view's layout left, the
        // target puts the left edge 6 dp from the screen's left, or the right edge 6 dp from its
        // right.
        ViewPropertyAnimator.animate(this)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(200)
                .translationX(snappedLeft ? (float) (-getLeft() + UIUtils.dip2px(6)) : screenWidth - getLeft() - getWidth() - UIUtils.dip2px(6))
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The translation is reset to 0 and the final side is stored as a right
                        // margin, so the position survives later layout passes; requestLayout
                        // applies the new margin.
                        LayoutParams params = (LayoutParams) getLayoutParams();
                        ViewHelper.setTranslationX(AbstractDragRelativeLayout.this, 0);
                        if (snappedLeft) {
                            // 吸附左边
                            params.rightMargin = screenWidth - getWidth() - UIUtils.dip2px(6);
                        } else {
                            // 吸附右边
                            params.rightMargin = UIUtils.dip2px(6);
                        }
                        requestLayout();
                    }

                    @Override
                    public void onAnimationCancel(Animator arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {

                    }
                }).start();
    }

    /**
     * 子view的layoutid
     *
     * @return
     */
    public abstract int getLayoutId();

    /**
     * 回调
     *
     * @param view
     */
    public abstract void bindView(View view);
}
