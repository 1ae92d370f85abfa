/*
 * Frame-by-frame animation for a sprite. Each update wraps the elapsed time over the action's
 * duration. It then walks the frame list, summing frame durations until the total reaches that
 * offset. The bitmap of the last frame reached is set on the sprite's updatePosition() target.
 */
package com.solsabex.framework.animation.action;

import android.graphics.Bitmap;

import com.solsabex.framework.animation.action.base.CIntervalAction;
import com.solsabex.framework.animation.sprite.CSprite;

import java.util.List;

/**
 * 逐帧动画
 *
 */
public class CFrameAction extends CIntervalAction {

	// 逐帧数据
	private List<ActionFrame> frames;

	@Override
	public void update(float dt) {
		super.update(dt);
		if (!running || node == null || !(node instanceof CSprite) || ((CSprite)node).updatePosition() == null
				|| (frames == null || frames.isEmpty()) || getDuration() <= 0) {
			return;
		}
		CSprite sprite = (CSprite)node;
		int totalDuration = 0;	//总时长
		ActionFrame frame = null;
		// Example: duration 300 and elapsed 350 give offset 50. With two 40-long frames the total
		// goes 40 then 80, so the second frame is chosen. At offset 0 no frame is chosen and the
		// bitmap stays unchanged.
		float offset = getElapsed() % getDuration();	//总时长取模
		for (int i = 0; i < frames.size(); i++) {
			ActionFrame current = frames.get(i);
			if (totalDuration < offset) {
				totalDuration += current.duration;
				frame = current;
			} else {
				break;
			}
		}
		if (frame != null) {
			sprite.updatePosition().setBitmap(frame.bitmap);
		}
	}

	private class ActionFrame {
		// 每一帧的截图
		public Bitmap bitmap;
		// 每一帧持续时间
		public int duration;
	}

	protected CFrameAction() {
		super(0);
	}
}
