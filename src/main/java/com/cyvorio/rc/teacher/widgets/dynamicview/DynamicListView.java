/*
 * Single-column list on top of BaseDynamicView: setAdapter always builds with one column, and the
 * constructors set vertical orientation again.
 */
package com.cyvorio.rc.teacher.widgets.dynamicview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

public class DynamicListView extends BaseDynamicView {
    public DynamicListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }

    public DynamicListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
    }

    /**
     * This private method does not override the base class's private initAttrs, which has already
     * run in the super constructor.
     */
    private void initAttrs(AttributeSet attrs) {
        setOrientation(VERTICAL);
    }

    @Override
    public void setAdapter(DynamicBaseAdapter adapter) {
        setAdapterWithColumns(adapter, 1);
    }
}
