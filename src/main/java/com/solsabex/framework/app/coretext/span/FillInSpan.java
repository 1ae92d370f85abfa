/*
 * Draws its text range as a fixed-width blank with an underline, and remembers where it was last
 * drawn so contains can hit-test taps.
 */
package com.solsabex.framework.app.coretext.span;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;
import android.view.View;

/**
 * 填空: 画成一段下划线的空白, 记下自己的位置以便点击命中; 选中时高亮
 */
public class FillInSpan extends ReplacementSpan {

    private final int mWidth;
    private final RectF mBounds = new RectF();
    private boolean mSelected;

    public FillInSpan(int width) {
        mWidth = width;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Returns the fixed width and leaves fm untouched, so the line height comes from the
        // surrounding text.
        return mWidth;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     Paint paint) {
        // Bounds refresh on every draw; before the first draw the rect is empty and contains
        // returns false.
        mBounds.set(x, top, x + mWidth, bottom);
        int color = paint.getColor();
        if (mSelected) {
            paint.setColor(0x3300B0FF);
            canvas.drawRect(mBounds, paint);
        }
        paint.setColor(mSelected ? 0xFF00B0FF : Color.GRAY);
        canvas.drawLine(x, y + 4, x + mWidth, y + 4, paint);
        // The caller's paint color is restored because the same paint goes on to draw the rest of
        // the line.
        paint.setColor(color);
    }

    /**
     * (x, y)是否落在本空上, 坐标为文本视图内容坐标
     */
    public boolean contains(int x, int y) {
        return mBounds.contains(x, y);
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void onClick(View widget) {
        setSelected(true);
        widget.invalidate();
    }
}
