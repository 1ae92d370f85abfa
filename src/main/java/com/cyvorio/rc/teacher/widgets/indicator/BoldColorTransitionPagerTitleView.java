/*
 * Adds bold text to the selected title, on top of the parent's color handling.
 */
package com.cyvorio.rc.teacher.widgets.indicator;

import android.content.Context;
import android.graphics.Typeface;

/**
 * 选中时加粗的渐变色标题
 */
public class BoldColorTransitionPagerTitleView extends ColorTransitionPagerTitleView {

    public BoldColorTransitionPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
        // A null typeface with a style uses the default family, so every state change also resets
        // the font family.
        setTypeface(null, Typeface.BOLD);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
        setTypeface(null, Typeface.NORMAL);
    }
}
