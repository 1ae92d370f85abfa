/*
 * Lets a Button take its size, padding and margins from design values scaled to the screen. Each
 * constructor builds a ScaleViewHelper, which sets padding at once, and onMeasure swaps the
 * parent's specs for the helper's specs before measuring.
 */
package com.pelvinor.matchuilibrary.view.scales;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 自定义Button
 */
public class ScaleMarginButton extends Button{

    private ScaleViewHelper scaleHelper;

    public ScaleMarginButton(Context context, AttributeSet attrs) {
        super(context,attrs);
        scaleHelper = new ScaleViewHelper(this,attrs);
    }

    public ScaleMarginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        scaleHelper = new ScaleViewHelper(this,attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Outside RATIO mode both specs are EXACTLY, so the button ends up at the helper's target
        // size.
        int[] measures = scaleHelper.computeMeasureSpecs(widthMeasureSpec,heightMeasureSpec);
        super.onMeasure(measures[0],measures[1]);
    }
}
