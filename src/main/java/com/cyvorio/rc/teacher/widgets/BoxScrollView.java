/*
 * A ScrollView that reports just the new vertical scroll offset to one optional listener each time
 * the scroll position changes, dropping the horizontal and previous offsets.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class BoxScrollView extends ScrollView {

	private OnScrollListener scrollListener;

	public BoxScrollView(Context context) {
		super(context);
	}

	public BoxScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BoxScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

        public void setOnScrollListener(OnScrollListener listener) {
            // Replaces any earlier listener, and null turns the callbacks off.
            scrollListener = listener;
        }

	@Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            // Only t, the current vertical offset, reaches the listener; nothing is sent when none
            // is set.
            if (scrollListener != null) {
                scrollListener.onScroll(t);
            }
	}

        public static interface OnScrollListener {
            public void onScroll(int offset);
        }
}
