/*
 * Moves the node in a straight line from the position it held at the first update to endPoint,
 * scaling each axis by the interval progress. After construction or reset, the first update only
 * records the start point. The base timer then starts at zero on the second update.
 */
package com.solsabex.framework.animation.action;

import android.graphics.Point;

import com.solsabex.framework.animation.action.base.CIntervalAction;

/**
 * <p>
 * 平滑移动到目标点
 * </p>
 *
 */
public class CMoveToAction extends CIntervalAction {

	// 移动的起点
	private Point startPoint;
	// 移动的终点
	private Point endPoint;

	protected CMoveToAction() {
		super(0);
	}

	@Override
	public void update(float dt) {
		if (startPoint == null) {
			startPoint = new Point(node.getPosition());
			return;
		}
		super.update(dt);

		if (node == null || startPoint == null || !running) {
			return;
		}

		// Once done, progress is forced to 1 so the node lands exactly on endPoint.
		float progress = isDone() ? 1f : getProgress();
		int dx = 0;
		int dy = 0;
		// Each branch computes start + (end - start) * progress, truncated to int. Example: start
		// 100, end 50 and progress 0.5 give 75.
		if (endPoint.x < startPoint.x) {
			dx = (int)(startPoint.x - (startPoint.x - endPoint.x) * progress);
			if (endPoint.y < startPoint.y) {
				dy = (int)(startPoint.y - (startPoint.y - endPoint.y) * progress);
			} else {
				dy = (int)((endPoint.y - startPoint.y) * progress + startPoint.y);
			}
		} else {
			dx = (int)((endPoint.x - startPoint.x) * progress + startPoint.x);
			if (endPoint.y < startPoint.y) {
				dy = (int)(startPoint.y - (startPoint.y - endPoint.y) * progress);
			} else {
				dy = (int)((endPoint.y - startPoint.y) * progress + startPoint.y);
			}
		}
		if (node != null) {
			node.setPosition(new Point(dx, dy));
		}
	}

	@Override
	public synchronized void reset() {
		super.reset();
		startPoint = null;
	}
}
