/*
 * Rotates the node from startAngle by angleDelta over the interval.
 */
package com.solsabex.framework.animation.action;

import com.solsabex.framework.animation.action.base.CIntervalAction;

/**
 * 控制相关元素的旋转动画
 *
 */
public class CRotateToAction extends CIntervalAction {

	// 起始角度
	private int startAngle;
	//需要旋转的角度
	private int angleDelta;

	protected CRotateToAction() {
		super(0);
	}

	@Override
	public void update(float dt) {
		super.update(dt);

		if (running && node != null && !isDone()) {
			float progress = getProgress();
			// The cast truncates: delta 90 at progress 0.25 gives 22. Once done, the node is set
			// to exactly startAngle + angleDelta.
			int angle = (int)(angleDelta * progress);
			node.setRotation(angle + startAngle);
			return;
		}
		// 未运行或已结束时停在最终角度
		if (node != null) {
			node.setRotation(startAngle + angleDelta);
		}
	}
}
