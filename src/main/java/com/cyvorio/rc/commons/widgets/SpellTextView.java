/*
 * Draws text centred over four horizontal guide lines, using a typeface loaded from the app's
 * assets. The view height is fixed at three times the height of a lowercase "a" in that font.
 * onDraw derives every line position and the text baseline from that same unit, so an "a" sits
 * between the second and third lines.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solsabex.framework.utils.BaseApp;

public class SpellTextView extends TextView {
	/**
	 * Paints only the guide lines; the text is measured and drawn with the TextView's own paint
	 * from getPaint().
	 */
	private TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

	public SpellTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public SpellTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SpellTextView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		// The typeface must be set before measuring, because measureTextBounds reads getPaint(),
		// which then carries this font; an "a" 12px tall makes the view ask for 36px.
		Typeface typeface = Typeface.createFromAsset(BaseApp.getAppContext()
				.getAssets(), "font/spell.ttf");
		setTypeface(typeface);
		paint.setColor(Color.parseColor("#FED0BD"));
		Rect rect = measureTextBounds("a");
		int height = rect.height();
		setHeight(height * 3);
	}

	@Override
	protected void onDraw(Canvas canvas) {
        if(getText()!=null){
		    String text = getText().toString();

		    Rect rect1 = measureTextBounds(text);
		    Rect rect2 = measureTextBounds("a");
		    // The division is on ints, so the offset is truncated before becoming a float; a width
		    // of 300 and text 120 wide give x = 90.
		    float x = (getWidth() - rect1.width()) / 2;
		    // b is the vertical space left over beyond the three-unit ruling, and half of it
		    // becomes the top margin; with height 40 and unit 10, b = 10, the top line starts at 5
		    // and the baseline lands at 25, on the third line.
		    int b = getHeight() - rect2.height() * 3;
		    float y = b / 2 + rect2.height() * 2;

            float startY1 = b / 2;
            // The top line runs from startY1 at the left edge to four pixels lower at the right
            // edge.
            float endY1 = startY1 + 4;
            // The bottom line is raised 4px from the end of the ruling: 5 + 30 - 4 = 31 in the
            // example above.
            float startY2 = b / 2 + rect2.height() * 3 - 4;
            float endY2 = startY2;
            float startY3 = b / 2 + rect2.height();
            float endY3 = startY3;
            float startY4 = b / 2 + rect2.height() * 2;
            float endY4 = startY4;

            // The stroke width is set again before each line because one paint is shared; the
            // outer lines are 4px wide and the two inner ones 1px.
            paint.setStrokeWidth(4);
            canvas.drawLine(0, startY2, getWidth(), endY2, paint);
            paint.setStrokeWidth(1);
            canvas.drawLine(0, startY3, getWidth(), endY3, paint);
            paint.setStrokeWidth(1);
            canvas.drawLine(0, startY4, getWidth(), endY4, paint);
            paint.setStrokeWidth(4);
            canvas.drawLine(0, startY1, getWidth(), endY1, paint);

            canvas.drawText(getText().toString(), x, y, getPaint());

        }
	}

	private Rect measureTextBounds(String text) {
		Rect bounds = new Rect();
		TextPaint _paint = getPaint();
		_paint.getTextBounds(text, 0, text.length(), bounds);
		return bounds;
	}

}
