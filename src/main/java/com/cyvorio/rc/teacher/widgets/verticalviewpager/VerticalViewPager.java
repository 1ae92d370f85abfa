/*
 * Makes a ViewPager page vertically. A page transformer cancels the sideways slide and replaces it
 * with a vertical one. Touch coordinates are swapped so that a vertical drag reaches ViewPager as
 * a horizontal one.
 */
package com.cyvorio.rc.teacher.widgets.verticalviewpager;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 实现垂直滚动的ViewPager
 */

public class VerticalViewPager extends ViewPager {
    public VerticalViewPager(Context context) {
        super(context);
        initPager();
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPager();
    }

    private void initPager() {
        //设置Y轴动画
        setPageTransformer(true, new VerticalPageTransformer());
        //关闭首尾的越界滚动效果
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * Y轴动画实现
     */
    private class VerticalPageTransformer implements PageTransformer {
        @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void transformPage(View view, float position) {
            if (position < -1) { // [-Infinity,-1)
                // 屏幕左侧
                view.setAlpha(0);
            } else if (position <= 1) { // [-1,1]
                // Translating by -position widths cancels ViewPager's own horizontal offset, so a
                // page at position 0.5 stays in place sideways and moves down half its height.
                view.setAlpha(1);
                // 上下切换效果
                view.setTranslationX(view.getWidth() * -position);
                float yPosition = position * view.getHeight();
                view.setTranslationY(yPosition);
            } else { // (1,+Infinity]
                // 屏幕右侧
                view.setAlpha(0);
            }
        }
    }

    /**
     * 动画规则改变后将X轴和Y轴坐标互换
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();

        // Each coordinate keeps its fraction along the other axis: on a 1080x1920 view a touch at
        // (540, 480) becomes (270, 960), and swapping again restores (540, 480). The event itself
        // is changed, not copied.
        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;

        ev.setLocation(newX, newY);
        return ev;
    }

    /**
     * 用互换后的坐标判断是否拦截，再还原坐标
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Interception is decided on swapped coordinates, then the event is swapped back so
        // children receive it in their own frame.
        boolean intercept = super.onInterceptTouchEvent(swapXY(ev));
        // return touch coordinates to original reference frame for any child views
        swapXY(ev);
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The swapped event goes straight to ViewPager's drag handling.
        return super.onTouchEvent(swapXY(ev));
    }
}
