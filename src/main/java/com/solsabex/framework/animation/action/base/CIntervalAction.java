/*
 * Adds a time accumulator to a finite-time action. Update advances elapsed by dt, getProgress
 * feeds elapsed/duration through the interpolator, and isDone turns true once elapsed reaches
 * duration.
 */
package com.solsabex.framework.animation.action.base;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * <p>
 * 时间片的动作的基类
 * </p>
 * 
 * 用elapsed表示用过的时间
 * 
 *
 */
public class CIntervalAction extends CFiniteTimeAction {

	protected volatile Interpolator interpolator = new LinearInterpolator();

	// 累计时间
	protected volatile float elapsed = 0;
	// 是否刚刚更新动作信息
	protected volatile boolean firstUpdate = true;

	protected CIntervalAction(float d) {
		super(d);
	}

	/**
	 * 动画已执行的时间
	 */
	public float getElapsed() {
		return elapsed;
	}

	/**
	 * 动画是否完成
	 */
	@Override
	public synchronized boolean isDone() {
		return super.isDone() || elapsed >= duration;
	}

	@Override
	public synchronized void update(float dt) {
		super.update(dt);
		// The first update after construction or reset sets elapsed to 0 and ignores dt, so that
		// frame shows progress 0.
		if (firstUpdate) {
			firstUpdate = false;
			elapsed = 0;
		} else {
			elapsed += dt;
		}
	}

	/**
	 * 重置动画
	 * 
	 */
	@Override
	public synchronized void reset() {
		elapsed = 0;
		firstUpdate = true;
	}
	
	public float getProgress() {
		// Example: elapsed 0.5 over duration 2 gives 0.25 with the default linear interpolator.
		return interpolator != null ? interpolator.getInterpolation(getElapsed() / getDuration()) : (getElapsed() / getDuration());
	}
}
