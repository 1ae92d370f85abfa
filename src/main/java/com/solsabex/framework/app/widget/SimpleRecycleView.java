/*
 * A RecyclerView subclass that only adds the two constructors, for creation from code and from
 * layout XML, and passes both straight to RecyclerView.
 */
package com.solsabex.framework.app.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 布局中使用的RecyclerView
 */
public class SimpleRecycleView extends RecyclerView {

    public SimpleRecycleView(Context context) {
        super(context);
    }

    public SimpleRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
