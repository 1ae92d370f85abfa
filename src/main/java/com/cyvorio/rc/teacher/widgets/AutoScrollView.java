/*
 * A ScrollView that passes each change of scroll position to one optional listener, with the new
 * and previous horizontal and vertical offsets unchanged.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class AutoScrollView extends ScrollView {
    private OnScrollListener scrollListener;

    public AutoScrollView(Context context) {
        super(context);
    }

    public AutoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener is optional, so with none set the view scrolls like a plain ScrollView.
        if (scrollListener != null) {
            scrollListener.onScroll(l, t, oldl, oldt);
        }
    }

    public void setOnScrollListener(OnScrollListener listener) {
        // Replaces any earlier listener, and passing null stops the callbacks.
        scrollListener = listener;
    }

    public interface OnScrollListener {
        public void onScroll(int l, int t, int oldl, int oldt);
    }
}
