package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.graphics.Color;

import com.solsabex.framework.app.widget.CommonTitleBar;

/**
 * 透明背景的标题栏（页面参数 args_title_bar_style 为 1 时使用），内容浮在页面之上
 */
public class TransparentTitleBar extends CommonTitleBar {

    public TransparentTitleBar(Context context) {
        super(context);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        setTitleBgColor(Color.TRANSPARENT);
    }
}
