/*
 * A MultiAutoBreakLayout whose line cap switches between two lines when shrunk and
 * Integer.MAX_VALUE when expanded, starting shrunk.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可收起的流式布局：收起(SHRINK)时只显示前两行，展开(EXAPND)时显示全部
 */
public class FlowLayout2 extends MultiAutoBreakLayout {

    public enum Status {
        SHRINK,
        EXAPND
    }

    private static final int SHRINK_LINES = 2;

    public FlowLayout2(Context context) {
        this(context, null);
    }

    public FlowLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMode(Status.SHRINK);
    }

    public void setMode(Status status) {
        // Any status other than SHRINK, null included, gives the expanded cap.
        setMaxLines(status == Status.SHRINK ? SHRINK_LINES : Integer.MAX_VALUE);
    }
}
