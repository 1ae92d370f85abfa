/*
 * Only forwards the two standard view constructors to MultiAutoBreakLayout, adding no behaviour of
 * its own.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 流式布局：子视图一行放不下时自动换行，即 MultiAutoBreakLayout
 */
public class FlowBreakLayout extends MultiAutoBreakLayout {

    public FlowBreakLayout(Context context) {
        super(context);
    }

    public FlowBreakLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
