/*
 * Builds a GradientDrawable through chained calls; begin must come first, because it creates the
 * drawable that setColor, setCornerRadius and build then change or return.
 */
package com.cyvorio.chmodule.widgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

/**
 * Gradient Builder
 */
public class GradientDrawableBuilder {
    private GradientDrawable drawable;
    private Context context;

    public GradientDrawableBuilder begin(Context context) {
        drawable = new GradientDrawable();
        this.context = context;
        return this;
    }

    public GradientDrawableBuilder setColor(int color) {
        drawable.setColor(color);
        return this;
    }

    public GradientDrawableBuilder setCornerRadius(float radius) {
        drawable.setCornerRadius(radius);
        return this;
    }

    /**
     * Returns the instance the setters changed, so a later begin starts a new drawable without
     * touching this one.
     */
    public GradientDrawable build() {
        return drawable;
    }
}
