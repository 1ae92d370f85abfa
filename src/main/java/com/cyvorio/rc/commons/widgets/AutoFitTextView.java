/*
 * Shrinks its own text size one pixel at a time until the current text fits the width inside the
 * padding. The fit runs only when the view's size changes, not when its text changes later.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoFitTextView extends TextView {

    private Paint paint;
    private float textSize;

    public AutoFitTextView(Context context) {
        super(context);
    }

    public AutoFitTextView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    private void fitTextToWidth(String text, int viewWidth) {
        if (text == null) {
            return;
        }

        if (viewWidth <= 0) {
            return;
        }
        int targetWidth;
        paint = new Paint();
        paint.set(this.getPaint());// 复制当前画笔
        // The target width comes from getWidth minus the paddings; viewWidth only decides whether
        // the fit runs at all.
        targetWidth = getWidth() - getPaddingLeft() - getPaddingRight();

        float width;
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        width = bounds.width();

        textSize = this.getTextSize();

        // 逐步缩小字体直到文本宽度放得下
        while (width > targetWidth + 2) {
            // The loop stops once the text is within 2 pixels of the target. The floor check runs
            // before each decrement, so size 10 still drops to 9 and stops there. For example,
            // 30-pixel text measuring 120 against a target of 100 steps down until it measures 102
            // or less.
            if (textSize < 10) { // 字体小于10时不再缩小
                break;
            }
            textSize--;
            paint.setTextSize(textSize);
            width = paint.measureText(text);
        }
        // getTextSize returns pixels, so the unit here must be PX. When the text already fits,
        // this sets the same size again.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize); // 设置字体大小
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        fitTextToWidth(getText().toString(), getWidth());
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

}
