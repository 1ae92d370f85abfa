/*
 * A list view that adds nothing to AccuracListView beyond its two-argument constructor, so it
 * behaves exactly like that parent.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 完整展开的列表（子题列表），高度同 AccuracListView 按全部条目计算
 */
public class ExpandAccuracListView extends AccuracListView {

    public ExpandAccuracListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
