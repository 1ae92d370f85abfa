/*
 * Adds nothing to LoadMoreListView beyond forwarding its two constructors, so it behaves like its
 * parent.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 资源列表用的加载更多列表，即 LoadMoreListView
 */
public class FixLoadMoreListView extends LoadMoreListView {

    public FixLoadMoreListView(Context context) {
        super(context);
    }

    public FixLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
