/*
 * A GridView measured with an AT_MOST height far larger than any screen, so it takes the full
 * height of all its rows instead of scrolling inside a parent.
 */
package com.solsabex.framework.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 高度按全部条目计算的GridView, 可放在ScrollView中完整展开
 */
public class AccuracGridView extends GridView {

    public AccuracGridView(Context context) {
        super(context);
    }

    public AccuracGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is small enough to fit in the size bits below a MeasureSpec's
        // mode bits, so it is read as a size and not as a mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
