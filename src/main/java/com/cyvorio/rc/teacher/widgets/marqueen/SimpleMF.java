/*
 * Teacher-side marquee content that extends the chmodule SimpleMF unchanged, passing the context
 * through.
 */
package com.cyvorio.rc.teacher.widgets.marqueen;

import android.content.Context;

/**
 * 教师端的跑马灯内容，沿用语文模块的实现
 */
public class SimpleMF<E extends CharSequence> extends com.cyvorio.chmodule.widgets.marqueen.SimpleMF<E> {

    public SimpleMF(Context context) {
        super(context);
    }
}
