/*
 * Base action bound to a node. Subclasses override update and reset, and by default an action
 * counts as done whenever it is not running.
 */
package com.solsabex.framework.animation.action.base;

import com.solsabex.framework.animation.sprite.CActionNode;
import com.solsabex.framework.clientlog.LogUtil;

/**
 * 动作的基类
 *
 */
public class CAction {
	private static final String TAG = CAction.class.getSimpleName();

	// 该动作所作用的节点
	protected CActionNode node;

	protected CAction() {
		// Logs at error level on every construction.
		LogUtil.e(TAG, "init");
	}

	// 动作是否运行中
	protected volatile boolean running = false;

	/**
	 * 是否已结束
	 */
	public boolean isDone() {
		return !running;
	}

	/**
	 * 更新节点
	 */
	public void update(float dt) {

	}

	/**
	 * 重置动画
	 *
	 */
	public void reset() {

	}
}
