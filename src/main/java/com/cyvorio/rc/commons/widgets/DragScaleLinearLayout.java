/*
 * Lets the user resize this layout by dragging its top band. A touch-down within dragEdge of the
 * top is taken from the children, and later moves change the height in the layout params. Touches
 * lower down go to the children and to LinearLayout as usual.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 可拖动顶边改变高度的布局（阅读题的原文区和题目区之间的分隔）
 */
public class DragScaleLinearLayout extends LinearLayout {

    /** 顶边可拖动区域的高度 */
    private final int dragEdge;
    private float lastY;
    private boolean dragging;

    public DragScaleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The band is 24 dp, e.g. 48 px at density 2, and this is also the smallest height a drag
        // can set.
        dragEdge = (int) (24 * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getY() < dragEdge) {
            lastY = ev.getRawY();
            dragging = true;
            // Intercepting on down keeps the children from seeing this gesture, and the rest of it
            // goes to onTouchEvent.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Repeats the band test for a down that reaches this method directly, leaving
                // lower touches to LinearLayout.
                if (event.getY() >= dragEdge) {
                    return super.onTouchEvent(event);
                }
                lastY = event.getRawY();
                dragging = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    ViewGroup.LayoutParams params = getLayoutParams();
                    // Without a ViewGroup parent there is no upper bound.
                    int parentHeight = getParent() instanceof ViewGroup ? ((ViewGroup) getParent()).getHeight() : Integer.MAX_VALUE;
                    // 向上拖变高，向下拖变矮，高度限制在顶边区域和父布局高度之间
                    int height = getHeight() - (int) (event.getRawY() - lastY);
                    // Example: with height 400 and the finger moving up 30 px, the new height is
                    // 430. It is then capped at the parent height and raised to at least dragEdge.
                    params.height = Math.max(dragEdge, Math.min(height, parentHeight));
                    // Screen coordinates tie the delta to the finger rather than to the view,
                    // whose own position can shift as it resizes. lastY is reset so each move
                    // applies only its own step.
                    lastY = event.getRawY();
                    setLayoutParams(params);
                    return true;
                }
                break;
            default:
                // Up, cancel and other actions end the drag, and moves that arrive while not
                // dragging fall through to LinearLayout.
                dragging = false;
                break;
        }
        return super.onTouchEvent(event);
    }
}
