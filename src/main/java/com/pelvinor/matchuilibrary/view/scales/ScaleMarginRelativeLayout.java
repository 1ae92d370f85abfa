/*
 * A RelativeLayout that gets its size, padding and margins from ScaleViewHelper. The two-argument
 * constructor delegates with defStyle 0, and measuring goes through the helper's specs.
 */
package com.pelvinor.matchuilibrary.view.scales;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 按照比例设置自身宽高与边距的布局
 */
public class ScaleMarginRelativeLayout extends RelativeLayout {

    private com.pelvinor.matchuilibrary.view.BaseMatchUIHelper scaleHelper;

    public ScaleMarginRelativeLayout(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public ScaleMarginRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scaleHelper = new ScaleViewHelper(this,attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The returned array is shared inside the helper, so its two values are read right away.
        int[] measureSpecs = scaleHelper.computeMeasureSpecs(widthMeasureSpec,heightMeasureSpec);
        super.onMeasure(measureSpecs[0],measureSpecs[1]);
    }
}
