/*
 * Runs a callback on each update while running and reports done after the first such call.
 * Exceptions from the callback are swallowed.
 */
package com.solsabex.framework.animation.action;

import com.solsabex.framework.animation.action.base.CIntervalAction;

/**
 * 调用方法动作
 *
 */
public class CMethodAction extends CIntervalAction {

	private CMethodCallBack callBack;

	private volatile boolean called;

	protected CMethodAction() {
		super(0);
	}

	@Override
	public void update(float dt) {
		super.update(dt);
		if (!running) return;
		try {
			if (callBack != null) {
				callBack.invoke();
			}
		} catch (Exception e) {}
		// This is set even when the callback threw, so a failing callback still ends the action.
		called = true;
	}

	@Override
	public boolean isDone() {
		return called;
	}

	@Override
	public synchronized void reset() {
		super.reset();
		called = false;
	}

	public static interface CMethodCallBack {
		public void invoke();
	}
}
