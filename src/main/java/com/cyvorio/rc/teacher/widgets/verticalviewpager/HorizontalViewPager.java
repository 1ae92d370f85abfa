/*
 * A ViewPager that takes touches away from its children once a drag is more horizontal than
 * vertical, leaving mostly vertical drags to them.
 */
package com.cyvorio.rc.teacher.widgets.verticalviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 拦截没用Y轴没有移动或者X轴移动距离大于Y轴的方向
 */

public class HorizontalViewPager extends ViewPager {
    private GestureDetector gestureDetector;

    public HorizontalViewPager(Context context) {
        super(context);
        gestureDetector = new GestureDetector(getContext(), new XScrollDetector());
    }

    public HorizontalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(getContext(), new XScrollDetector());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (gestureDetector.onTouchEvent(ev)) {
            // ViewPager still sees the event, so its own drag tracking stays in step before the
            // touch is claimed.
            super.onInterceptTouchEvent(ev);
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    class XScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // A move of 12 px across and 5 px down returns true; equal distances return false.
            return Math.abs(distanceX) > Math.abs(distanceY);
        }
    }
}
