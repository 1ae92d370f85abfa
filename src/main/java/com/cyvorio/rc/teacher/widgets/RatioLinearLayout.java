/*
 * Measures a LinearLayout at a fixed width-to-height ratio read from the RatioLayout styleable. In
 * width mode the available width is kept and the height is derived from it; in height mode the
 * height is kept and the width is derived. A ratio below 1, including the default -1, turns this
 * off and leaves ordinary LinearLayout measuring.
 */
package com.cyvorio.rc.teacher.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.cyvorio.rc.teacher.R;

/**
 * 宽度不够，等比例拉伸宽
 * 高度不够，等比例拉伸高
 */

public class RatioLinearLayout extends LinearLayout {

    private float ratioWidth = -1.0f;
    private float ratioHeight = -1.0f;
    private int ratioMode = MODE_WIDTH;
    
    private static int MODE_WIDTH = 1;
    private static int MODE_HEIGHT = 2;
    
    public RatioLinearLayout(Context context) {
        super(context);
    }

    /**
     * Only this constructor reads the ratio attributes; the others leave both ratios at -1, so
     * those instances always fall back to ordinary measuring.
     */
    public RatioLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RatioLayout);
        ratioWidth = typedArray.getFloat(3, -1.0f);
        ratioHeight = typedArray.getFloat(4, -1.0f);
        ratioMode = typedArray.getInteger(9, MODE_WIDTH);
        typedArray.recycle();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RatioLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A provisional size taken from the specs: getDefaultSize returns the spec size for
        // EXACTLY and AT_MOST, and 0 for UNSPECIFIED.
        int widthSize = getDefaultSize(0, widthMeasureSpec);
        int heightSize = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
        if (ratioWidth < 1 || ratioHeight < 1) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        float factor = 0f;
        // For example, a ratio of 16:9 in width mode with w = 1080 gives factor 67.5, so the width
        // is 1080 and the height is (int) 607.5 = 607. Any other mode value leaves factor at 0,
        // and both specs become exactly 0.
        if (ratioMode == MODE_WIDTH) {
            factor = w / ratioWidth;
        } else if (ratioMode == MODE_HEIGHT) {
            factor = h / ratioHeight;
        }

        int rh = (int) (ratioHeight * factor);
        widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (ratioWidth * factor), MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(rh, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
