/*
 * A LinearLayout whose touch interception is switched by a flag: after setIntercept(true) it takes
 * every touch stream away from its children. Its own onTouchEvent refuses all events, so
 * intercepted touches go back to the parent.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 矫正return super或return true是否会中断事件或子类消费事件
 */

public class InterceptLayout extends LinearLayout {

    private boolean intercept = false;

    public InterceptLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return intercept;
    }


    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 不消费触摸事件
        return false;
    }
}
