/*
 * An ImageSpan that centers its drawable vertically on the text line. getSize reports the
 * drawable's width and rewrites the line's font metrics around the drawable's middle. draw then
 * shifts the canvas so the drawable sits midway between the line's top and bottom.
 */
package com.cyvorio.rc.commons.coretext;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class TextCenterImageSpan extends ImageSpan{

    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;

            // The metrics span half the font height around the drawable's center. For drawable
            // height 40 and font height 20, top is 15 and bottom is 25, so ascent and top become
            // -25 and descent and bottom become 15.
            int top = drHeight/2 - fontHeight/4;
            int bottom = drHeight/2 + fontHeight/4;

            fm.ascent = -bottom;
            fm.top = -bottom;
            fm.bottom = top;
            fm.descent = top;
        }
        // Width is the bounds' right edge, which equals the drawable width only when its bounds
        // start at x 0.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();
        // For top 0, bottom 60 and a drawable bottom of 40, transY is (60-40)/2+0 = 10.
        int transY = ((bottom - top) - b.getBounds().bottom)/2 + top;
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

     protected TextCenterImageSpan() {
        super((Bitmap)null);
    }
}
