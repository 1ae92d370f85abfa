/*
 * Draws a string with its paint inside the node's box, with an optional background stretched to
 * that box. The text is placed by the align2 value. The paint switches to highlightColor while
 * pressed and back to normalColor on release. When the node's own width or height is zero or less,
 * the measured text width or font height is used instead.
 */
package com.solsabex.framework.animation.nodes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.solsabex.framework.animation.sprite.CNode;

/**
 * 显示文字的动画节点
 *
 */
public class CTextNode extends CNode {

	// 显示的文字
	private String text;
	// 画笔
	private Paint paint;
	// 文字的背景
	private Drawable background;
	// 相对位置
	private CAlign align2;
	// 默认颜色
	private int normalColor;
	// 高亮颜色, -1表示不高亮
	private int highlightColor;

	@Override
	public boolean handleTouch(MotionEvent event) {
		return super.handleTouch(event);
	}

	@Override
	protected void onPress() {
		super.onPress();
		// A highlightColor of -1 disables highlighting, so pressing keeps the current colour.
		if (highlightColor != -1) {
			paint.setColor(highlightColor);
		}
	}

	@Override
	protected void onRelease() {
		super.onRelease();
		// Release always restores normalColor, even when no highlight was applied.
		paint.setColor(normalColor);
	}

	@Override
	public synchronized void draw(Canvas canvas) {
		super.draw(canvas);
		if (TextUtils.isEmpty(text) || paint == null) {
			return;
		}

		if (background != null) {
			// Background bounds use getWidth2 and getHeight2, so with no set size they match the
			// measured text.
			int dx = getPosition().x;
			int dy = getPosition().y;
			background.setBounds(dx, dy, dx + getWidth2(), dy + getHeight2());
			background.draw(canvas);
		}
		int x = 0;
		int y = 0;
		// drawText takes a baseline y. Top rows therefore add the full font height to the top
		// edge, and bottom rows use the bottom edge as the baseline.
		switch (align2) {
			case TOP_LEFT:
				x = getPosition().x;
				y = getPosition().y + measureTextHeight();
				break;
			case TOP_CENTER:
				// Centre columns start half the spare width in: a box of 200 and text of 120 start
				// 40 in. Right columns start at box width minus text width.
				x = getPosition().x + (getWidth2() - measureTextWidth()) / 2;
				y = getPosition().y + measureTextHeight();
				break;
			case TOP_RIGHT:
				x = getPosition().x + getWidth2() - measureTextWidth();
				y = getPosition().y + measureTextHeight();
				break;
			case CENTER_LEFT:
				x = getPosition().x;
				Paint.FontMetrics fm = paint.getFontMetrics();
				// Font metric top is negative, so (height - bottom - top)/2 centres the glyph box.
				// Example: height 100, top -40 and bottom 10 give baseline 65, so glyphs span 25
				// to 75.
				y = (int) (getPosition().y + (getHeight2() - fm.bottom - fm.top) / 2);
				break;
			case CENTER_CENTER:
				x = getPosition().x + (getWidth2() - measureTextWidth()) / 2;
				fm = paint.getFontMetrics();
				y = (int) (getPosition().y + (getHeight2() - fm.bottom - fm.top) / 2);
				break;
			case CENTER_RIGHT:
				x = getPosition().x + getWidth2() - measureTextWidth();
				fm = paint.getFontMetrics();
				y = (int) (getPosition().y + (getHeight2() - fm.bottom - fm.top) / 2);
				break;
			case BOTTOM_LEFT:
				x = getPosition().x;
				y = getPosition().y + getHeight2();
				break;
			case BOTTOM_CENTER:
				x = getPosition().x + (getWidth2() - measureTextWidth()) / 2;
				y = getPosition().y + getHeight2();
				break;
			case BOTTOM_RIGHT:
				x = getPosition().x + getWidth2() - measureTextWidth();
				y = getPosition().y + getHeight2();
				break;
			default:
				// Any other alignment centres horizontally and puts the baseline half the text
				// height below the box centre.
				x = getPosition().x + (getWidth2() - measureTextWidth()) / 2;
				y = getPosition().y + (getHeight2() + measureTextHeight()) / 2;
				break;
		}

		canvas.drawText(text, x, y, paint);
	}

	@Override
	public int getHeight2() {
		int h = super.getHeight2();
		if (h <= 0) {
			h = measureTextHeight();
		}
		return h;
	}

	@Override
	public synchronized int getWidth2() {
		int w = super.getWidth2();
		if (w <= 0) {
			w = measureTextWidth();
		}
		return w;
	}

	private int measureTextWidth() {
		if (paint == null || TextUtils.isEmpty(text)) {
			return 0;
		}

		float w = paint.measureText(text);
		return (int) w;
	}

	private int measureTextHeight() {
		if (paint == null) {
			return 0;
		}

		Paint.FontMetrics fm = paint.getFontMetrics();
		// Height is the full font extent from top to bottom, whatever the text is.
		return (int) (fm.bottom - fm.top);
	}

	public synchronized void setText(String text) {
		this.text = text;
	}

	@Override
	public boolean isActive() {
		return super.isActive();
	}
}
