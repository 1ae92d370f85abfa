/*
 * A TextView that, when constructed, switches to the secondary typeface from TypefaceUtils if one
 * is available.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cyvorio.rc.commons.xutils.TypefaceUtils;

/**
 * 使用方正粗圆字体（TypefaceUtils 的第二字体）的文本
 */
public class FZCYTextView extends TextView {

    public FZCYTextView(Context context) {
        // Passes null attributes so that instances created in code get the same typeface setup.
        this(context, null);
    }

    public FZCYTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface typeface = TypefaceUtils.getSecondaryTypeface();
        // If no typeface is available, the platform default stays in place.
        if (typeface != null) {
            setTypeface(typeface);
        }
    }
}
