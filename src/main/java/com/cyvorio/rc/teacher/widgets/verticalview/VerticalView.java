/*
 * Cycles through a VerticalViewAdapter's items as a one-row vertical ticker using only two child
 * views. Each interval, a self-reposting runnable slides both children up by one row. When the
 * animation ends, their offsets are reset, the child that scrolled off the top is rebound to the
 * next item, and it is moved below the other child. setAdapter builds the two children and stops
 * scrolling. start must come after setAdapter because it reads the adapter's count, and
 * currentIndex and running carry the cycle's state between steps.
 */
package com.cyvorio.rc.teacher.widgets.verticalview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.cyvorio.rc.teacher.R;

public class VerticalView extends LinearLayout {

    /**
     * Milliseconds between scroll steps, used when the layout gives no value.
     */
    private final int defaultInterval = 5000;

    /**
     * Default scroll animation length in milliseconds.
     */
    private final int defaultDuration = 1000;
    private final float defaultPadding = 20;
    private final float defaultItemHeightDp = 30;
    private View firstView;
    private View secondView;
    /**
     * Pixel height of one row, fixed to 30dp in init; on a density-2 screen it becomes 60, which
     * is also the distance each scroll step moves.
     */
    private float itemHeight = 0;
    private Paint paint;
    private VerticalViewAdapter adapter;

    private int interval;
    private int animDuration;
    private AnimRunnable scrollRunnable = new AnimRunnable();
    private boolean running;
    /**
     * Adapter position last bound into a child; it is taken modulo the item count when binding.
     */
    private int currentIndex;


    public VerticalView(Context context) {
        this(context, null);
    }

    public VerticalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        setOrientation(LinearLayout.VERTICAL);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.verticalView);
        itemHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                defaultItemHeightDp, getResources().getDisplayMetrics

                ());
        // Styleable entries are read by index: 0 is the interval and 1 the animation duration,
        // both in milliseconds.
        interval = typedArray.getInteger(0, defaultInterval);
        animDuration = typedArray.getInteger(1,
                defaultDuration);
        typedArray.recycle();
    }

    public void start() {
        // An adapter must already be set. With one item or none nothing is posted, and the running
        // flag stops a second call from starting a duplicate loop.
        if (!running && adapter.getCount() > 1) {
            running = true;
            postDelayed(scrollRunnable, interval);
        }
    }

    public void stop() {
        removeCallbacks(scrollRunnable);
        running = false;
    }

    private void setupViews() {
        // Stopping first drops any pending step, so no animation runs on views about to be
        // removed; the loop then needs start again, as onAttachedToWindow does.
        stop();
        removeAllViews();
        if (adapter.getCount() == 0) {
            return;
        } else if (adapter.getCount() == 1) {
            firstView = adapter.createItemView(this);
            adapter.bindView(firstView, adapter.getItem(0));
            addView(firstView);
        } else {
            firstView = adapter.createItemView(this);
            secondView = adapter.createItemView(this);
            adapter.bindView(firstView, adapter.getItem(0));
            adapter.bindView(secondView, adapter.getItem(1));
            addView(firstView);
            addView(secondView);

            // This view's layout params must already exist, which holds once it has a parent.
            // Limiting its height to one row leaves the second child below the visible area until
            // it slides up.
            getLayoutParams().height = (int) itemHeight;
            if (firstView != null) {
                firstView.getLayoutParams().height = (int) itemHeight;
            }

            if (secondView != null) {
                secondView.getLayoutParams().height = (int) itemHeight;
            }

            // Index 1 is the item already shown in the second child, so the first rebind loads
            // item 2.
            currentIndex = 1;
            running = false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The heights are written after super has measured, so they take effect on the following
        // measure pass.
        getLayoutParams().height = (int) itemHeight;
        if (firstView != null) {
            firstView.getLayoutParams().height = (int) itemHeight;
        }
        if (secondView != null) {
            secondView.getLayoutParams().height = (int) itemHeight;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (adapter != null) {
            start();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void scrollToNext() {
        ObjectAnimator o1 = ObjectAnimator.ofFloat(firstView, "translationY",
                firstView.getTranslationY() - itemHeight);
        ObjectAnimator o2 = ObjectAnimator.ofFloat(secondView, "translationY",
                secondView.getTranslationY() - itemHeight);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(o1, o2);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (firstView != null) {
                    // Offsets go back to zero because the reorder below puts the former second
                    // child at the top, so its layout position replaces the translation.
                    firstView.setTranslationY(0);
                }
                if (secondView != null) {
                    secondView.setTranslationY(0);
                }

                // move the first view behind the second one with the next item bound
                View view = getChildAt(0);
                // With items A, B, C: after the first step currentIndex is 2, and the top view is
                // rebound to C and moved below B; after the next step it is rebound to A, since 3
                // % 3 = 0.
                currentIndex = currentIndex + 1;
                if (adapter != null && adapter.getCount() > 0) {
                    adapter.bindView(view, adapter.getItem(currentIndex % adapter.getCount()));
                }

                if (view != null && getChildCount() > 1) {
                    removeView(view);
                    addView(view, 1);
                }
            }
        });

        animatorSet.setDuration(animDuration);
        animatorSet.start();
    }


    private class AnimRunnable implements Runnable {
        @Override
        public void run() {
            scrollToNext();
            // Reposting itself keeps the loop going until stop removes it; with the defaults each
            // 1000 ms animation ends well before the next 5000 ms tick.
            postDelayed(this, interval);
        }
    }

    public void setAdapter(VerticalViewAdapter adapter) {
        this.adapter = adapter;
        // This rebuilds the children from the new adapter and leaves scrolling stopped.
        setupViews();
    }
}
