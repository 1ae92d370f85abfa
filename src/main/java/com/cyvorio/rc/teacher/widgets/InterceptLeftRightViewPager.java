/*
 * A ViewPager that takes a gesture away from its children as soon as a move is more horizontal
 * than vertical, measured from where the finger went down. Horizontal swipes therefore change
 * pages, while vertical drags still reach a scrolling child.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 解决viewpager与子级scrollview冲突的问题.
 * 以确定的拨动来决策点击事件方向
 */

public class InterceptLeftRightViewPager extends ViewPager {
    private float lastY;
    private float lastX;
    public InterceptLeftRightViewPager(Context context) {
        super(context);
    }

    public InterceptLeftRightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                // Position is stored only on ACTION_DOWN, so each move is compared with the start
                // of the gesture; for example, 30 px right and 10 px down is intercepted.
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = ev.getX();
                float y = ev.getY();
                float dX = Math.abs(x - lastX);
                float dY = Math.abs(y - lastY);
                if (dX > dY) {
                    // 以水平滑动为主时由ViewPager拦截事件
                    return true;
                }
                break;
        }
        // Ties and mostly vertical moves are left to ViewPager's own interception logic.
        return super.onInterceptTouchEvent(ev);
    }
}
