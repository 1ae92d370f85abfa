/*
 * Driven by scroll calls rather than updates. It never reports done and ignores update. Scroll
 * forwards to onScroll only when the gap pair differs from the last one seen.
 */
package com.solsabex.framework.animation.action.base;

import android.graphics.Point;

/**
 * <p>滚动类型的Action</p>
 *
 */
public class CScrollAction extends CAction {

	private int x;
	private int y;

	protected CScrollAction() {
	}

	/**
	 * 滚动, 偏移量变化时触发onScroll
	 */
	public void scroll(float velo, int gapX, int gapY, int vx, int vy) {
		// The stored x and y start at 0, so a first call with gaps 0 and 0 does not fire onScroll.
		if (gapX != x || gapY != y) {
			onScroll(node.getPosition(), gapX, gapY, vx, vy);
			x = gapX;
			y = gapY;
		}
	}

	@Override
	public void reset() {
		super.reset();
	}

	@Override
	public void update(float dt) {
		//could not update
	}

	@Override
	public boolean isDone() {
		return false;
	}

	/**
	 * 当界面滚动时触发
	 */
	public void onScroll(Point pos, int gapX, int gapY, int vx, int vy) {

	}

}
