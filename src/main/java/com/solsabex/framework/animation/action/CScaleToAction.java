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

		// No final snap happens here, so the last scale set may stop short of endScale.
		if (!running || node == null || isDone()) {
			return;
		}

		float progress = getProgress();
		float sx = startScaleX + (endScaleX - startScaleX) * progress;
		float sy = startScaleY + (endScaleY - startScaleY) * progress;
		node.setScale(sx, sy);
	}
}
