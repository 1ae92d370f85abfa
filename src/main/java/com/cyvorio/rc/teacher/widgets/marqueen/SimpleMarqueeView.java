/*
 * Teacher-side marquee view that extends the chmodule SimpleMarqueeView unchanged, passing context
 * and XML attributes to it.
 */
package com.cyvorio.rc.teacher.widgets.marqueen;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 教师端的跑马灯，沿用语文模块的实现
 */
public class SimpleMarqueeView extends com.cyvorio.chmodule.widgets.marqueen.SimpleMarqueeView {

    public SimpleMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
