/*
 * Subclasses the framework LoadMoreListView without adding behaviour, so layouts can name it by
 * this package; both constructors pass straight to the parent.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 滑到最后一项时回调加载下一页的列表，即框架的 LoadMoreListView
 */
public class LoadMoreListView extends com.solsabex.framework.app.widget.LoadMoreListView {

    public LoadMoreListView(Context context) {
        super(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
