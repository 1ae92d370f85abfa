/*
 * Extends LinearLayout to pass every size change to a registered OnResizeListener, except in the
 * layout editor preview. With no listener set, it behaves as a plain LinearLayout.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ResizeLayout extends LinearLayout {

    private OnResizeListener resizeListener;

    public void setOnResizeListener(OnResizeListener l) {
        resizeListener = l;
    }

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // In the layout editor preview the listener is never called.
        if (isInEditMode()) {
            return;
        }
        if (resizeListener != null) {
            resizeListener.onResize(w, h, oldw, oldh);
        }
    }

    public static interface OnResizeListener {
        /**
         * Gets the new and old sizes in pixels; the old sizes are 0 on the first layout.
         */
        void onResize(int w, int h, int oldw, int oldh);
    }
}
