package com.solsabex.framework.animation.action;

import com.solsabex.framework.animation.action.base.CIntervalAction;

/**
 * 控制了相关元素的大小的动画
 *
 */
public class CScaleToAction extends CIntervalAction {

	// 初始的 x/y 量度
	private float startScaleX;
	private float startScaleY;
	// 最终的 x/y 量度
	private float endScaleX;
	private float endScaleY;

	protected CScaleToAction() {
		super(0);
	}

	@Override
	public void update(float dt) {
		super.update(dt);

		// Once finished, snap to the end scale so the node does not stop short of it.
		if (node != null && isDone()) {
			node.setScale(endScaleX, endScaleY);
			return;
		}
		if (!running || node == null) {
			return;
		}

		float progress = getProgress();
		float sx = startScaleX + (endScaleX - startScaleX) * progress;
		float sy = startScaleY + (endScaleY - startScaleY) * progress;
		node.setScale(sx, sy);
	}
}
