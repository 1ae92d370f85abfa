/*
 * Re-exports the shared horizontal list under this package; the constructor only forwards context
 * and attributes, which lets layout XML inflate it.
 */
package com.cyvorio.rc.teacher.modules.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 横向列表，取自公共HorizontalListView
 */
public class HorizontalListView extends com.cyvorio.rc.commons.widgets.HorizontalListView {

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
