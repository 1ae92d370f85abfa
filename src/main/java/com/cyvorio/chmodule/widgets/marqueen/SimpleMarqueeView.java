/*
 * Marquee view whose items are TextViews, giving each one the same text color, size and gravity.
 * The values are read from XML attributes at construction and pushed to all the factory's views
 * when applyStyle runs. Each setter stores its value and, if a factory is set, updates the current
 * views at once.
 */
package com.cyvorio.chmodule.widgets.marqueen;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.cyvorio.scanthing.R;

import java.util.List;

/**
 * For {@link SimpleMF}
 */
public class SimpleMarqueeView extends MarqueeView {

    private ColorStateList textColor = null;
    /**
     * Kept in sp, because TextView.setTextSize(float) reads its argument as sp.
     */
    private float textSize = 15;//SP
    /**
     * Zero is Gravity.NO_GRAVITY.
     */
    private int textGravity = 0;// int gravity

    public SimpleMarqueeView(Context context) {
        this(context, null);
    }

    public SimpleMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.SimpleMarqueeView, 0, 0);
        textColor = ta.getColorStateList(R.styleable.SimpleMarqueeView_smvTextColor);
        if (ta.hasValue(R.styleable.SimpleMarqueeView_smvTextSize)) {
            // getDimension returns pixels, so dividing by scaledDensity turns the value back into
            // sp; for example, 30 px at a scaled density of 2 gives 15.
            textSize = ta.getDimension(R.styleable.SimpleMarqueeView_smvTextSize, textSize)
                    / getResources().getDisplayMetrics().scaledDensity;
        }
        textGravity = ta.getInt(R.styleable.SimpleMarqueeView_smvTextGravity, textGravity);
        // The TypedArray must be recycled once it has been read.
        ta.recycle();
    }

    @Override
    protected void applyStyle() {
        super.applyStyle();

        for (TextView view : (List<TextView>) factory.getViews()) {
            view.setTextSize(textSize);
            view.setGravity(textGravity);
            // A null color, which means the attribute was absent, leaves each view's own color.
            if (textColor != null)
                view.setTextColor(textColor);
        }
    }

    public void setTextSize(float size) {
        textSize = size;
        // With no factory the value is only stored, and applyStyle applies it later.
        if (factory == null) {
            return;
        }
        for (TextView view : (List<TextView>) factory.getViews()) {
            view.setTextSize(size);
        }
    }

    public void setTextColor(int color) {
        setTextColor(ColorStateList.valueOf(color));
    }

    public void setTextColor(ColorStateList textColor) {
        this.textColor = textColor;
        if (factory == null) {
            return;
        }
        for (TextView view : (List<TextView>) factory.getViews()) {
            view.setTextColor(this.textColor);
        }
    }

    /**
     * Use {@link android.view.Gravity} for a TextView.
     */
    public void setTextGravity(int gravity) {
        textGravity = gravity;
        if (factory == null) {
            return;
        }
        for (TextView view : (List<TextView>) factory.getViews()) {
            view.setGravity(textGravity);
        }
    }

}
