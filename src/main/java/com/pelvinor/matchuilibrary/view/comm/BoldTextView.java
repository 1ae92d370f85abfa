/*
 * Draws a TextView's text in bold by turning on fake-bold on its paint in each constructor, so the
 * effect holds whether the view is built in code or inflated from XML, while the typeface itself
 * stays as set.
 */
package com.pelvinor.matchuilibrary.view.comm;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class BoldTextView extends TextView {
    public BoldTextView(Context context) {
        super(context);
        makeBold();
    }

    public BoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        makeBold();
    }

    public BoldTextView(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
        makeBold();
    }

    private void makeBold() {
        TextPaint paint = this.getPaint();
        paint.setFakeBoldText(true);
    }
}
