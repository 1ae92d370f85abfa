/*
 * Draws a horizontal bar split into equal cells, one per answer slot. A cell is filled with the
 * right or wrong color once a result is recorded, and cells without a result show the background
 * color. setMaxValue sizes the slot array and must be called first; before that, setResult and
 * setDecreaseProgress do nothing. Each setter invalidates, so onDraw repaints from the current
 * array and paints.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cyvorio.rc.commons.R;

public class ScoreInfoBar extends View {
	private RectF barRect;
	private RectF cellRect;
	private Paint backgroundPaint;
	private Paint rightPaint;
	private Paint wrongPaint;
	private Paint breakLinePaint;
	/**
	 * One entry per cell: null means no result yet, true means right, false means wrong.
	 */
	private Boolean[] results;

	public ScoreInfoBar(Context context) {
		super(context);
		initPaints();
	}

	public ScoreInfoBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public ScoreInfoBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaints();
	}
	
	private void initPaints() {
		barRect = new RectF();
		cellRect = new RectF();
		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setColor(0xFFFFFFFF);
		rightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		rightPaint.setColor(getResources().getColor(R.color.color_main));
		wrongPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		wrongPaint.setColor(0xFFFF6666);
		breakLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		breakLinePaint.setColor(0xFFF8F8F8);
		breakLinePaint.setStrokeWidth(0.5f);
	}

	/**
	 * Replaces the earlier array, so every cell becomes empty again and the cell count changes to
	 * maxValue.
	 */
	public void setMaxValue(int maxValue) {
		results = new Boolean[maxValue];
		for(int i = 0; i < results.length; i++) {
			results[i] = null;
		}
		invalidate();
	}
	
	public void setResult(int index, boolean isRight) {
		// Indexes at or past the end are ignored, as are calls made before setMaxValue.
		if(results == null || index >= results.length) return;
		results[index] = isRight;
		invalidate();
	}
	
	/**
	 * Clears a cell back to empty, undoing a recorded result.
	 */
	public void setDecreaseProgress(int index) {
		if(results == null || index >= results.length) return;
		results[index] = null;
		invalidate();
	}

	/**
	 * Overrides the View version, so the color goes only to the paint that onDraw fills the bar
	 * with rather than to the view's background drawable.
	 */
	@Override
	public void setBackgroundColor(int backgroundColor) {
		backgroundPaint.setColor(backgroundColor);
		invalidate();
	}

	public void setRightColor(int rightColor) {
		rightPaint.setColor(rightColor);
		invalidate();
	}
	
	public void setWrongColor(int wrongColor) {
		wrongPaint.setColor(wrongColor);
		invalidate();
	}
	
	public void setBreakLineColor(int breakLineColor) {
		breakLinePaint.setColor(breakLineColor);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		barRect.set(0, 0, getWidth(), getHeight());

		canvas.drawRect(barRect, backgroundPaint);
		if(results != null && results.length > 0) {
			// Cell width example: a 300 px bar with 10 results gives w = 30, so cell 2 spans 60 to
			// 90.
			float w = (float) getWidth() / results.length;
			for(int i = 0; i < results.length; i++) {
				if(results[i] == null) continue;
				cellRect.set(i * w, 0, (i + 1) * w, getHeight());
				if(results[i]) {
					canvas.drawRect(cellRect, rightPaint);
				} else {
					canvas.drawRect(cellRect, wrongPaint);
				}
			}
			// Separators are drawn after all the fills, so they sit on top of them: one at the
			// right edge of each cell, the last at the full width.
			for(int i = 0; i < results.length; i++) {
				canvas.drawLine((float)(i + 1) * w, 0, (float)(i + 1) * w, getHeight(), breakLinePaint);
			}
		}
	}
}
