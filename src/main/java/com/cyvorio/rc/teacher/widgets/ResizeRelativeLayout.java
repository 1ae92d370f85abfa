/*
 * A RelativeLayout that forwards every size change to one optional listener after the parent has
 * handled it, for example when the window shrinks; setting a new listener replaces the old one.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 尺寸变化(如软键盘弹出)时回调的 RelativeLayout
 */
public class ResizeRelativeLayout extends RelativeLayout {

    public interface OnResizeRelativeListener {
        void onSizeChanged(int w, int h, int oldWidth, int oldHeight);
    }

    private OnResizeRelativeListener onResizeRelativeListener;

    public ResizeRelativeLayout(Context context) {
        super(context);
    }

    public ResizeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnResizeRelativeListener(OnResizeRelativeListener listener) {
        onResizeRelativeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The framework calls this whenever the laid-out size differs, including the first layout,
        // where the old width and height are zero.
        if (onResizeRelativeListener != null) {
            onResizeRelativeListener.onSizeChanged(w, h, oldw, oldh);
        }
    }
}
