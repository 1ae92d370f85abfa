/*
 * Subclasses a shared percent RelativeLayout and gives it LayoutParams whose percent info can come
 * from a PercentLayoutInfo set in code instead of from layout attributes.
 */
package com.cyvorio.rc.teacher.modules.homework.preview.widgets.percent;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 按百分比摆放子 View 的 RelativeLayout，沿用通用的 PercentRelativeLayout
 */
public class PercentRelativeLayout extends com.cyvorio.rc.commons.widgets.percent.PercentRelativeLayout {

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static class LayoutParams extends android.support.percent.PercentRelativeLayout.LayoutParams {
        /** 代码里设置的百分比信息，为空时用布局属性里的 */
        public PercentLayoutHelper.PercentLayoutInfo a;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        @Override
        public android.support.percent.PercentLayoutHelper.PercentLayoutInfo getPercentLayoutInfo() {
            // apply runs on each read, so changes to a's fields after it is assigned are picked up
            // the next time the percent info is read.
            return a != null ? a.apply() : super.getPercentLayoutInfo();
        }
    }
}
