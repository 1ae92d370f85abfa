/*
 * A SlidingPaneLayout whose sliding can be switched off. While it is disabled, it neither
 * intercepts nor handles touch events, so they go to its children and parents as with a plain
 * container.
 */
package com.solsabex.framework.app.widget;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.MotionEvent;

/**
 * 页面右滑返回的容器: 第一个子View是透明的底层, 第二个是页面本身, 页面被完全滑开即关闭
 */
public class HSlidingPaneLayout extends SlidingPaneLayout {

    private boolean mSlideEnabled = true;

    public HSlidingPaneLayout(Context context) {
        super(context);
        // Zero colors are fully transparent, so neither pane is dimmed while sliding.
        setSliderFadeColor(0);
        setCoveredFadeColor(0);
    }

    /**
     * 关闭后不响应滑动手势
     */
    public void setSlideEnabled(boolean enabled) {
        mSlideEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mSlideEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false declines the event, so the rest of that gesture is not delivered here.
        return mSlideEnabled ? super.onTouchEvent(ev) : false;
    }
}
