/*
 * Overlay that shows the current group head above a list. The decoration passes the head's adapter
 * position to onDataChange, which forwards only changed positions to the DataCallback for
 * rebinding. scrollChild shifts the children up when the next head pushes in, and reset hides the
 * overlay and forgets the bound position.
 */
package com.cyvorio.rc.teacher.widgets.stickyrecycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 盖在列表顶上的吸顶头：StickyItemDecoration 告诉它当前分组(onDataChange)，
 * 下一个分组头顶上来时把它往上推(scrollChild)
 */
public class StickyHeadContainer extends FrameLayout {

    public interface DataCallback {
        void onDataChange(int pos);
    }

    private DataCallback dataCallback;
    /**
     * -1 means no head is bound, so the first real position after construction or reset always
     * reaches the callback.
     */
    private int dataPosition = -1;

    public StickyHeadContainer(Context context) {
        super(context);
    }

    public StickyHeadContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDataCallback(DataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    /**
     * 显示 pos 处分组头的数据
     */
    public void onDataChange(int pos) {
        // The decoration calls this on every draw; skipping an unchanged position keeps the
        // callback from rebinding each frame.
        if (pos == dataPosition) {
            return;
        }
        dataPosition = pos;
        if (dataCallback != null) {
            dataCallback.onDataChange(pos);
        }
    }

    /**
     * @param offset 向上推开的距离(0 或负数)
     */
    public void scrollChild(int offset) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only the children move and the container's own bounds stay put, so getHeight still
            // gives the head height that the decoration's push-up math uses.
            child.setTranslationY(offset);
        }
    }

    public void reset() {
        dataPosition = -1;
        // Clearing the translation before hiding means the head reappears unshifted the next time
        // it is shown.
        scrollChild(0);
        setVisibility(GONE);
    }
}
