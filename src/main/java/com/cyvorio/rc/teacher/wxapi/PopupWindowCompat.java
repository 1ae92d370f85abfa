/*
 * Subclass of the shared commons popup that only forwards the content view, size and focusability
 * to its constructor.
 */
package com.cyvorio.rc.teacher.wxapi;

import android.view.View;

/**
 * 教师端使用的 PopupWindowCompat, 即 commons 中的同名弹窗
 */
public class PopupWindowCompat extends com.cyvorio.rc.commons.widgets.PopupWindowCompat {

    public PopupWindowCompat(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }
}
