/*
 * Reports this list's vertical scroll distance, with its page index, to the attached
 * OuterScroller. The scroll listener set in the constructor and onScrollChanged send the same
 * report. Nothing is sent until attachOuterScroller has been called. The distance is estimated
 * from the top child's position and the remembered height of item 0.
 */
package com.cyvorio.enmodule.widgets.headviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 页内的列表：滚动时把已滚过的距离告诉 OuterScroller
 */
public class InnerListView extends ListView implements InnerScroller {

    private OuterScroller outerScroller;
    private int pageIndex;
    /**
     * Height of item 0. It is updated only while item 0 is the first visible row, and is 0 before
     * that.
     */
    private int firstItemHeight;

    public InnerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // AbsListView keeps a single scroll listener, so another setOnScrollListener call on this
        // list replaces this one.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (outerScroller != null) {
                    outerScroller.onInnerScroll(pageIndex, getListScrollY());
                }
            }
        });
    }

    /** 把一行滚进屏幕 (requestChildRectangleOnScreen) 时列表不调滚动监听, 只调这里: 头部也跟着移 */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (outerScroller != null) {
            outerScroller.onInnerScroll(pageIndex, getListScrollY());
        }
    }

    @Override
    public void attachOuterScroller(OuterScroller outerScroller, int pageIndex) {
        this.outerScroller = outerScroller;
        this.pageIndex = pageIndex;
    }

    /**
     * 已滚过的距离，只在首项可见时算得准确；首项移出后按首项的高度加上其后移出的行算
     */
    private int getListScrollY() {
        View first = getChildAt(0);
        if (first == null) {
            return 0;
        }
        if (getFirstVisiblePosition() == 0) {
            firstItemHeight = first.getHeight();
            return -first.getTop();
        }
        // Rows between are taken to be as tall as the current top child. Example: item 0 was 200
        // px, rows are 80 px, and position 3 is first with top -20, giving 200 + 80 * 2 + 20 =
        // 380.
        return firstItemHeight + first.getHeight() * (getFirstVisiblePosition() - 1) - first.getTop();
    }
}
