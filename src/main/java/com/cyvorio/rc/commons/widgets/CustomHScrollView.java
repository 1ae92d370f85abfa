/*
 * A HorizontalScrollView with no fading edges that takes over touches only for drags that are
 * mostly horizontal. The platform's own decision to intercept is combined with a gesture detector
 * that reports whether a scroll moves more along x than along y.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * 水平滚动的ScrollView组件
 *
 */
public class CustomHScrollView extends HorizontalScrollView {
    private GestureDetector mGestureDetector = new GestureDetector(new HScrollDetector());

    public CustomHScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFadingEdgeLength(0);
    }

    public CustomHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFadingEdgeLength(0);
    }

    public CustomHScrollView(Context context) {
        super(context);
        setFadingEdgeLength(0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Both must agree. Because && short-circuits, the detector sees an event only when the
        // superclass has already chosen to intercept it.
        return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);
    }

    class HScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // A move of 12 across and 3 down counts as horizontal. Equal distances count as
            // vertical.
            return Math.abs(distanceX) > Math.abs(distanceY);
        }
    }
}
