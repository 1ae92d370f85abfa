/*
 * Draws outlined text by letting TextView draw the same text twice in one onDraw. The first pass
 * uses a wide, fake-bold stroke in the outer colour, and the second draws normally in the inner
 * colour on top. Both passes change TextView's own paint and its current text colour, so the
 * second pass must reset stroke, bold and shadow before drawing.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cyvorio.rc.commons.R;

import java.lang.reflect.Field;

public class StrokeTextView extends TextView {
	// 要显示的主要的字体颜色
	int innerColor;
	// 描边的颜色
	int outerColor;
	// paint对象
	TextPaint strokePaint = this.getPaint();

	private boolean strokeEnabled = true;

	public StrokeTextView(Context context, int outside, int inner) {
		super(context);
		this.innerColor = inner;
		this.outerColor = outside;
	}

	public StrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray t = context.obtainStyledAttributes(attrs,
				R.styleable.StrokeTextView);
		innerColor = t.getColor(R.styleable.StrokeTextView_innerColor,
				0x33000000);
		// The default 0xffffff has a zero alpha byte, so the outline is transparent unless
		// outterColor is given; the inner default 0x33000000 is black at about 20% alpha.
		outerColor = t.getColor(R.styleable.StrokeTextView_outterColor,
				0xffffff);
		t.recycle();
	}

	public StrokeTextView(Context context, AttributeSet attrs, int defStyle,
			int outside, int inner) {
		// Colours come only from the arguments here; attrs are not read for them.
		super(context, attrs, defStyle);

		this.innerColor = inner;
		this.outerColor = outside;
	}

	public void setOuterColor(int color) {
		this.outerColor = color;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (strokeEnabled) {
			setTextColorUseReflection(outerColor);
			strokePaint.setStrokeWidth(5);
			strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
			strokePaint.setFakeBoldText(true);
			strokePaint.setShadowLayer(1, 0, 0, 0);
			super.onDraw(canvas);

			setTextColorUseReflection(innerColor);
			// Undoes the outline settings so the inner pass draws plain text; the style stays
			// FILL_AND_STROKE, which at width 0 fills the glyphs.
			strokePaint.setStrokeWidth(0);
			strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
			strokePaint.setFakeBoldText(false);
			strokePaint.setShadowLayer(0, 0, 0, 0);
		}

		super.onDraw(canvas);
	}

	// 通过反射修改TextView当前的文字颜色
	private void setTextColorUseReflection(int color) {
		// Writes TextView's private current-colour field directly, so super.onDraw uses the colour
		// without going through setTextColor, which would invalidate the view from inside onDraw;
		// if the field is missing the error is printed and only the paint colour changes.
		Field textColorField;
		try {
			textColorField = TextView.class.getDeclaredField("mCurTextColor");
			textColorField.setAccessible(true);
			textColorField.set(this, color);
			textColorField.setAccessible(false);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		strokePaint.setColor(color);
	}
}
