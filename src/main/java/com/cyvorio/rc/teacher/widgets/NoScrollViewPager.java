/*
 * Subclasses the shared NoScrollViewPager unchanged, offering only the constructor used when
 * inflating from XML.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 不能手动滑动翻页的 ViewPager，沿用通用的 NoScrollViewPager
 */
public class NoScrollViewPager extends com.cyvorio.rc.commons.widgets.NoScrollViewPager {

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
