/*
 * A ScrollView that reports on every scroll change whether its content is scrolled to the bottom,
 * and that never scrolls by itself to bring a focused or requested child rectangle into view.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class TopScrollView extends ScrollView {

    private ScrollViewListener scrollListener = null;
    private OnScrollToBottomListener scrollToBottomListener;


    public TopScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TopScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The bottom is reached when the top offset plus the visible height covers the first
        // child's measured height: height 800, content 2000 and t 1200 give 2000 ≥ 2000. A child
        // must exist, and the listener fires on every scroll change, not only when the state
        // changes.
        if (t + getHeight() >= getChildAt(0).getMeasuredHeight()) {
            if (scrollToBottomListener != null) {
                scrollToBottomListener.onReachBottom();
            }
        } else {
            if (scrollToBottomListener != null) {
                scrollToBottomListener.onLeaveBottom();
            }
        }
    }

    public void setScrollToBottomListener(OnScrollToBottomListener listener) {
        scrollToBottomListener = listener;
    }

    public void setOnScrollListener(ScrollViewListener l) {
        scrollListener = l;
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        return 0;
    }

    public interface OnScrollToBottomListener {
        void onReachBottom();

        void onLeaveBottom();
    }

    public interface ScrollViewListener {

    }

}
