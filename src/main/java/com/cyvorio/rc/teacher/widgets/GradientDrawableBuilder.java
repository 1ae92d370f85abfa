/*
 * Fluent builder for a GradientDrawable with a fill colour and corner radius; start must be called
 * first, because the setters and build act on the drawable it creates, and each start begins a
 * fresh one.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

public class GradientDrawableBuilder {
    private Context context;
    private GradientDrawable drawable;

    public GradientDrawableBuilder start(Context context){
        drawable = new GradientDrawable();
        this.context = context;
        return this;
    }

    public GradientDrawableBuilder setColor(int color){
        drawable.setColor(color);
        return this;
    }

    public GradientDrawableBuilder setCornerRadius(float cornerRadius){
        drawable.setCornerRadius(cornerRadius);
        return this;
    }

    /**
     * Returns the same instance the setters changed, so a later setter call without start still
     * alters it.
     */
    public GradientDrawable build(){
        return drawable;
    }
}
