/*
 * A FrameLayout whose own size, padding and margins come from ScaleViewHelper. The two-argument
 * constructor passes a defStyleAttr of 0 to the three-argument one, where the helper is created.
 */
package com.pelvinor.matchuilibrary.view.scales;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame Layout 布局容器
 */
public class ScaleMarginFrameLayout extends FrameLayout {

    private com.pelvinor.matchuilibrary.view.BaseMatchUIHelper scaleHelper;

    public ScaleMarginFrameLayout(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public ScaleMarginFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleHelper = new ScaleViewHelper(this,attrs);

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The helper's specs replace the parent's, so FrameLayout measures its children within the
        // scaled size rather than the offered one.
        int[] measureSpecs = scaleHelper.computeMeasureSpecs(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(measureSpecs[0], measureSpecs[1]);
    }
}
