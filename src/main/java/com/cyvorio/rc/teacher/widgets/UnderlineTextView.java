/*
 * A TextView that draws a dashed line under each laid-out line of text, covering just that line's
 * text. The line paint is set up once at construction from the text size and colour at that
 * moment, and setLineWeight and setLineColor change it afterwards.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;

public class UnderlineTextView extends AppCompatTextView {

    private Paint linePaint;

    public UnderlineTextView(Context context) {
        super(context);
        initPaint(context);
    }


    public UnderlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public UnderlineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private int lineOffset;

    private void initPaint(Context context) {
        linePaint = new Paint();
        // Stroke width is one eighteenth of the text size at construction, and dashes are 10 px
        // on, 10 px off.
        linePaint.setStrokeWidth(getTextSize() / 18);
        linePaint.setStyle(Paint.Style.STROKE);

        linePaint.setColor(this.getTextColors().getDefaultColor());
        linePaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));

        Paint.FontMetricsInt fontMetricsInt = this.getPaint().getFontMetricsInt();
        // lineOffset is half of ttt, and ttt is built from the font's bottom, ascent and descent
        // and the line height. onDraw uses it to move each underline away from the line's bottom
        // edge.
        int ttt = (int) (Math.abs(fontMetricsInt.bottom - fontMetricsInt.ascent - getLineHeight()) + (fontMetricsInt.bottom - fontMetricsInt.descent));
        lineOffset = (int) (ttt / 2f);


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.setLayerType(LAYER_TYPE_SOFTWARE, null);
        if (TextUtils.isEmpty(getText())) {
            return;
        }
        int count = getLineCount();
        Layout layout = getLayout();
        int paddingTop = getPaddingTop();
        int paddingLeft = getPaddingLeft();
        float startX, startY, stopX, stopY;
        for (int i = 0; i < count; i++) {
            // Layout coordinates start inside the padding, so the padding is added to get view
            // coordinates. getLineLeft and getLineRight limit the dash to the text actually on
            // each line.
            startX = paddingLeft + layout.getLineLeft(i);
            stopX = paddingLeft + layout.getLineRight(i);
            // The last line's underline is drawn lineOffset below the line's bottom; every other
            // underline is drawn that far above it.
            if (i == count - 1) {
                startY = stopY = paddingTop + layout.getLineBottom(i) + lineOffset;
            } else {
                startY = stopY = paddingTop + layout.getLineBottom(i) - lineOffset;
            }
            canvas.drawLine(startX, startY, stopX, stopY, linePaint);
        }
    }

    public void setLineWeight(float w){
        linePaint.setStrokeWidth(w);
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
    }

}
