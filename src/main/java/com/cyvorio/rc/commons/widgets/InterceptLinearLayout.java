/*
 * Lays out children like a LinearLayout but can block them: while setIntercept(true) is in effect,
 * touches are taken from the children, and because onTouchEvent never consumes them they pass back
 * to the parent.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class InterceptLinearLayout extends LinearLayout {

    private boolean intercepting = false;

    public InterceptLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return intercepting;
    }

    public void setIntercept(boolean intercept) {
        this.intercepting = intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
