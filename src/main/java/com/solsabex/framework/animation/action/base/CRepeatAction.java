/*
 * Wraps an interval action and resets it each time it finishes. A negative times repeats it
 * forever.
 */
package com.solsabex.framework.animation.action.base;

/**
 * 重复N次的动作
 */
public class CRepeatAction extends CAction {

	private CIntervalAction innerAction;
	// 重复次数, 负数表示无限次
	private int times = 0;
	// 已经执行的次数
	private volatile int count = 0;

	@Override
	public void update(float dt) {
		super.update(dt);
		if (!running) return;
		if (innerAction != null) {
			innerAction.update(dt);
			if (innerAction.isDone()) {
				// Only positive times advance count, up to times, after which the inner action
				// stays done. With times of 0 or less the inner action is reset on every finish.
				if (times > 0) {
					if (count < times) {
						count++;
						innerAction.reset();
					}
				} else {
					innerAction.reset();
				}
			}
		}
	}

	@Override
	public boolean isDone() {
		if (times < 0) return false;
		return count >= times ? true : false;
	}

	@Override
	public void reset() {
		count = 0;
		if (innerAction != null) {
			innerAction.reset();
		}
	}
}
