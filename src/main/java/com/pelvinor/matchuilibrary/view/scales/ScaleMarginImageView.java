/*
 * An ImageView scaled through ScaleViewHelper. The two-argument constructor delegates with
 * defStyleAttr 0, and onMeasure measures against the helper's specs instead of the parent's.
 */
package com.pelvinor.matchuilibrary.view.scales;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 自定义ImageView
 */
public class ScaleMarginImageView extends ImageView {

    private com.pelvinor.matchuilibrary.view.BaseMatchUIHelper scaleHelper;

    public ScaleMarginImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleMarginImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleHelper = new ScaleViewHelper(this, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In RATIO mode the helper returns the incoming specs unchanged, so the view measures like
        // a plain ImageView.
        int[] measureSpecs = scaleHelper.computeMeasureSpecs(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(measureSpecs[0], measureSpecs[1]);
    }
}
