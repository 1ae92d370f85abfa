/*
 * A plain LinearLayout built with no XML attributes and with themeAttr as its default style
 * attribute.
 */
package com.cyvorio.rc.teacher.widgets.indicator.indicatorscroll;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * 横向排放标签的容器，按主题属性 themeAttr 取样式
 */
class IcsLinearLayout extends LinearLayout {

    IcsLinearLayout(Context context, int themeAttr) {
        super(context, null, themeAttr);
    }
}
