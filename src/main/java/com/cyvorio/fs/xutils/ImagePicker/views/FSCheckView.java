/*
 * Check box for image selection that only forwards both constructors to CheckView and adds no
 * behaviour of its own.
 */
package com.cyvorio.fs.xutils.ImagePicker.views;

import android.content.Context;
import android.util.AttributeSet;

import cn.cyvorio.scanthing.widget.CheckView;

/**
 * 图片选择用的选择框
 */
public class FSCheckView extends CheckView {

    public FSCheckView(Context context) {
        super(context);
    }

    public FSCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
