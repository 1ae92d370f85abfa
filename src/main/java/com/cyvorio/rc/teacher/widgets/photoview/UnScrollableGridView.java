/*
 * GridView for use inside a scrolling parent: it measures tall enough to show every row instead of
 * scrolling itself.
 */
package com.cyvorio.rc.teacher.widgets.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的 GridView：高度撑开到放下全部格子，放在可滚动的父布局里用
 */
public class UnScrollableGridView extends GridView {

    public UnScrollableGridView(Context context) {
        super(context);
    }

    public UnScrollableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps its mode in the top two bits, so the largest usable size is
        // Integer.MAX_VALUE shifted right by 2; AT_MOST with that bound lets the grid take the
        // full height of all its rows.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
