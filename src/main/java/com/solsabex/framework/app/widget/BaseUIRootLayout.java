/*
 * A RelativeLayout used as a page root. Its only behavior of its own is being clickable from
 * construction.
 */
package com.solsabex.framework.app.widget;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * 页面根布局: 标题栏在上, 内容、空白页与加载层在标题栏下方
 */
public class BaseUIRootLayout extends RelativeLayout {

    public BaseUIRootLayout(Context context) {
        super(context);
        // 吃掉未被子view处理的触摸, 不让它落到下面的页面
        setClickable(true);
    }
}
