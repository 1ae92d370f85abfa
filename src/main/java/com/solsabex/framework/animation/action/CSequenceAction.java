/*
 * Runs child actions one after another. Each update forwards dt to the first child that is not
 * done. When every child is done, it clears running so the sequence reports done.
 */
package com.solsabex.framework.animation.action;

import com.solsabex.framework.animation.action.base.CAction;
import com.solsabex.framework.animation.action.base.CIntervalAction;

/**
 * 按顺序依次执行一组动作
 *
 */
public class CSequenceAction extends CIntervalAction {

	private CAction[] actions;

	protected CSequenceAction() {
		super(0);
	}

	@Override
	public synchronized void update(float dt) {
		super.update(dt);

		if (null == actions) {
			return;
		}

		if (!running) return;

		// 找到正在执行的action
		CAction action = null;
		for (int i = 0; i < actions.length; i++) {
			CAction current = actions[i];
			// A child whose isDone stays false blocks every later child.
			if (!current.isDone()) {
				action = current;
				break;
			}
		}
		if (action != null) {
			action.update(dt);
		} else {
			running = false;
		}
	}

	@Override
	public synchronized void reset() {
		super.reset();

		if (null != actions) {
			for (int i = 0; i < actions.length; i++) {
				actions[i].reset();
			}
		}
		// Every child is reset first, so the scan restarts from the first child; running is then
		// set again to re-arm the sequence.
		running = true;
	}

	@Override
	public synchronized boolean isDone() {
		return super.isDone();
	}
}
