/*
 * A Scroller whose scrolls always take its own duration (1000 ms by default). injectIntoPager puts
 * it into a ViewPager through reflection so page changes run at that speed.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 控制viewpager切换速度
 */

public class ViewPagerScroller extends Scroller {

    private int duration = 1000;//默认时长为1000ms

    public ViewPagerScroller(Context context) {
        super(context);
    }

    /**
     * Applies only to scrolls started after the call.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy,
                            int duration) {
        // The duration passed by the caller is ignored.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    public void injectIntoPager(ViewPager viewPager) {
        try {
            // Depends on ViewPager's private field name; on any failure the trace is printed and
            // the pager keeps its own scroller.
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            mField.set(viewPager, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
