/*
 * ViewPager whose touch paging is off until setScanScroll(true); page changes made from code are
 * not affected.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能滑动的Viewpager
 */

public class NoSrollViewPager extends ViewPager {
    private boolean scanScroll = false;

    public NoSrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScroll(boolean scanScroll) {
        this.scanScroll = scanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, super is not called and false is returned, so the pager neither
        // intercepts nor consumes touches.
        return scanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scanScroll && super.onTouchEvent(ev);
    }
}
