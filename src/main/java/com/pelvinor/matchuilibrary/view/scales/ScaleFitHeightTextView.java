/*
 * Shows a single line of text whose size shrinks to fit the view's height minus its vertical
 * padding. Its own measured size comes from ScaleViewHelper, and the text size is refitted
 * whenever the height or the text changes. Trial sizes are tested on a separate copy of the paint.
 */
package com.pelvinor.matchuilibrary.view.scales;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 *  文字大小随高度自适应的TextView
 */
public class ScaleFitHeightTextView extends TextView {

    private float mOriginalTextSize;
    /** 最小文字尺寸 */
    private float mMinTextSize = 8;
    private Paint paint;
    private ScaleViewHelper scaleHelper;

    public ScaleFitHeightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ScaleFitHeightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs){
        setGravity(getGravity() | Gravity.CENTER_VERTICAL);
        setLines(1);
        paint = new TextPaint();
        // A copy of the view's paint, so trial sizes never disturb the paint that draws the text.
        paint.set(getPaint());
        mOriginalTextSize = getTextSize();
        scaleHelper = new ScaleViewHelper(this,attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] measureSpecs = scaleHelper.computeMeasureSpecs(widthMeasureSpec,heightMeasureSpec);
        super.onMeasure(measureSpecs[0],measureSpecs[1]);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Before the first layout getHeight() is 0, so nothing is fitted until onSizeChanged
        // supplies a real height.
        fitTextToHeight(text.toString(),getHeight());
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    private void fitTextToHeight(String text,int textHeight){
        if(textHeight > 0){
            int availableHeight = textHeight - getPaddingTop() - getPaddingBottom();
            // The trial size starts at the full height in pixels and drops by 1 until ascent plus
            // descent fits. A 40px view with 4px padding on each side must fit the line into 32px,
            // and the size never goes below mMinTextSize.
            float tmpTextSize = textHeight;
            paint.setTextSize(tmpTextSize);
            while ( paint.descent()-paint.ascent() > availableHeight ) {
                if((tmpTextSize -= 1) <= mMinTextSize) {
                    tmpTextSize = mMinTextSize;
                    break;
                }
                paint.setTextSize(tmpTextSize);
            }
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, tmpTextSize);
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (h != oldh) {
            fitTextToHeight(getText().toString(),h);
        }
    }

}
