/*
 * A BoxTitleBar that runs the parent's initTitleBar and then sets a transparent title background.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.graphics.Color;

/**
 * 透明背景的标题栏（页面参数 args_title_bar_style 为 1 时使用），其余同 BoxTitleBar
 */
public class TransparentTitleBar extends BoxTitleBar {

    public TransparentTitleBar(Context context) {
        super(context);
    }

    @Override
    protected void initTitleBar() {
        // The parent setup runs first so that the transparent colour is applied after it.
        super.initTitleBar();
        setTitleBgColor(Color.TRANSPARENT);
    }
}
