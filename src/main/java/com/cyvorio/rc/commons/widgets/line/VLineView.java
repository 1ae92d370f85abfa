/*
 * Draws a vertical line that runs the full height of the view and is as wide as the view; it is
 * grey by default and setLineColor changes it.
 */
package com.cyvorio.rc.commons.widgets.line;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 竖线：在视图水平居中画一条占满高度的线
 */
public class VLineView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFCCCCCC);
    }

    public void setLineColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Set on every draw so the stroke tracks the current width. Example: width 2 gives a line
        // at x = 1 that covers 0 to 2.
        paint.setStrokeWidth(getWidth());
        float x = getWidth() / 2f;
        canvas.drawLine(x, 0, x, getHeight(), paint);
    }
}
