/*
 * Text view whose typeface is loaded once from assets and shared by every instance through a
 * static field.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 数字用 BebasNeue Bold 字体显示的文本，字体文件缺失时用系统粗体
 */
public class BebasNeueBoldTextView extends TextView {

    private static Typeface typeface;

    public BebasNeueBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), "font/BebasNeue-Bold.ttf");
            } catch (Exception e) {
                // The fallback is cached as well, so after a failed load later instances use the
                // bold default without retrying.
                typeface = Typeface.DEFAULT_BOLD;
            }
        }
        setTypeface(typeface);
    }
}
