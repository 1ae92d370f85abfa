/*
 * ViewPager whose swiping can be switched off. While scrollable is false it neither intercepts nor
 * handles touches, so dragging no longer changes pages and child views still receive the events.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以禁止滑动的ViewPager
 */

public class ForbidSlideViewPager extends ViewPager {

    /**
     * Defaults to true, so the pager swipes normally until setScrollable(false); setCurrentItem
     * still changes pages either way.
     */
    private boolean scrollable = true;

    public ForbidSlideViewPager(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollable) {
            return false;
        }

        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollable) {
            return false;
        }

        return super.onInterceptTouchEvent(ev);
    }

}
