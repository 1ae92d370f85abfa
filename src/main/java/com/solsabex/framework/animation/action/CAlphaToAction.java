package com.solsabex.framework.animation.action;

import com.solsabex.framework.animation.action.base.CIntervalAction;

/**
 * 随着时间变化透明度由起始值渐变到目标值
 *
 */
public class CAlphaToAction extends CIntervalAction {

	// 起始透明度值,范围:[0 ~ 255]
	private int startAlpha;
	// 最终结束透明度值,范围:[0 ~ 255]
	private int endAlpha;

	protected CAlphaToAction() {
		super(0);
	}

	@Override
	public void update(float dt) {
		super.update(dt);

		// Runs after super.update so the first call sees elapsed reset to 0.
		if (running && node != null && !isDone()) {
			float progress = getProgress();
			// The interpolated alpha is rounded to the nearest integer; the
			// clamp below keeps it within 0 to 255.
			int alpha = Math.round((endAlpha - startAlpha) * progress) + startAlpha;
			if (alpha < 0) {
				alpha = 0;
			} else if (alpha > 255) {
				alpha = 255;
			}
			node.setAlpha(alpha);
		} else if (node != null && isDone()) {
			// 结束时停在最终透明度
			node.setAlpha(endAlpha);
		}
	}
}
