/*
 * A TextView that draws centered white text on a red oval background built in code, usable as a
 * count badge.
 */
package com.solsabex.framework.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 红色圆形的数字提示
 */
public class CircleHintView extends TextView {

    public CircleHintView(Context context) {
        this(context, null);
    }

    public CircleHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The oval fills the view's bounds, so it is a circle only when width and height are
        // equal; the view's own size decides that.
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.RED);
        setBackground(background);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
    }
}
