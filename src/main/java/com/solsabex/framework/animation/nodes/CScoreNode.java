/*
 * Draws a number as a row of digit bitmaps and animates it counting up. Update multiplies every
 * decimal digit of value by getTime()/maxValue, capped at 1, and stores the results in digits.
 * Draw lays out each digit's bitmap left to right from the node position.
 */
package com.solsabex.framework.animation.nodes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.SparseArray;

import com.solsabex.framework.animation.sprite.CNode;

/**
 * 记分牌动画节点
 *
 */
public class CScoreNode extends CNode {

	private SparseArray<Bitmap> digitBitmaps;
	// 要显示的数值
	private int value;
	// 最终要显示的数据数组
	private int[] digits;
	// 数字滚动到最终值所用的时间
	private int maxValue;

	// 画笔
	private Paint paint;
	private Matrix matrix;

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (digitBitmaps == null || digits == null) {
			return;
		}
		int dx = 0;
		int dy = 0;
		Point position = getPosition();
		if (position != null) {
			dx = position.x;
			dy = position.y;
		}

		Bitmap bitmap = null;
		for (int i = 0; i < digits.length; i++) {
			// Digits at or above the bitmap count are skipped and do not move x.
			if (digits[i] < digitBitmaps.size()) {
				bitmap = digitBitmaps.get(digits[i]);
				matrix.reset();
				matrix.postTranslate(dx, dy);
				canvas.drawBitmap(bitmap, matrix, paint);
				dx += bitmap.getWidth();
			}
		}
	}

	@Override
	public void update(float delta) {
		super.update(delta);

		if (maxValue <= 0) return;
		float x = getTime() / maxValue;
		if (x > 1) x = 1;
		char[] values = String.valueOf(value).toCharArray();
		// Digits are written only when value has as many characters as the digits array; otherwise
		// the display is left unchanged.
		if (values.length != digits.length) {
			return;
		}
		resetDigits();
		// Example: with x at 0.5, value 47 gives digits 2 and 3, since each digit is halved and
		// truncated.
		for (int i = 0; i < values.length; i++) {
			digits[i] = (int) ((values[i] - '0') * x);
		}
	}

	@Override
	public int getWidth2() {
		try {
			if (digitBitmaps != null) {
				// Width assumes every digit is as wide as the bitmap for 0.
				return digitBitmaps.get(0).getWidth() * digits.length;
			}
		} catch (Exception e) {}
		return super.getWidth2();
	}

	@Override
	public int getHeight2() {
		if (digitBitmaps != null) {
			return digitBitmaps.get(0).getHeight();
		}
		return super.getHeight2();
	}

	private void resetDigits() {
		for (int i = 0; i < digits.length; i++) {
			digits[i] = 0;
		}
	}
}
