/*
 * Draws a bar filled in proportion to displayProgress over maxValue, growing from the left or from
 * the right edge depending on leftToRight. setProgress sets the drawn value directly, while
 * animateProgress moves it over time and flashes the fill color. progress holds the value that
 * getProgress returns. Colors are kept in fields and applied to the paints again in each onDraw,
 * so a color swap made by the animation listener shows on the next frame.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

public class ScoreProgressBar extends View {
	protected boolean leftToRight = true;
	protected int backgroundColor;
	protected int progressColor;

	/**
	 * Value returned by getProgress; displayProgress is what gets drawn and can differ from it
	 * while an animation runs.
	 */
	protected int progress;
	protected int maxValue;

	protected Rect backgroundRect;
	protected Rect progressRect;
	protected Paint backgroundPaint;
	protected Paint progressPaint;

	protected float displayProgress;

	private ObjectAnimator animator;

	public ScoreProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initObjects();
	}

	private void initObjects() {
		backgroundRect = new Rect();
		progressRect = new Rect();
		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	public void setIsLeft2Right(boolean leftToRight) {
		this.leftToRight = leftToRight;
		invalidate();
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
		invalidate();
	}

	/**
	 * Jumps the drawn bar straight to the new value without animating.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		this.displayProgress = progress;
		invalidate();
	}

	/**
	 * Lowers progress by decreaseProgress at once, then animates displayProgress down by one unit
	 * over duration ms while the fill shows flashColor. At end or cancel, the color is restored
	 * and displayProgress snaps to progress. Example: progress 10, decrease 3 makes progress 7;
	 * the bar slides from 10 toward 9 and then jumps to 7.
	 */
	public void animateProgress(final int flashColor, int duration, int decreaseProgress) {
		// Cancelling runs the old listener's cancel callback, which restores that animation's
		// saved color and sets displayProgress to the current progress before it is lowered below.
		if(animator != null && animator.isRunning()) {
			animator.cancel();
		}
		progress -= decreaseProgress;
		animator = ObjectAnimator.ofFloat(this,
				"tempValue",
				displayProgress,
				displayProgress - 1);
		animator.setDuration(duration);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				displayProgress = (Float) animation.getAnimatedValue();
				postInvalidate();
			}
		});
		animator.addListener(new Animator.AnimatorListener() {
			// Captured when the listener is created, before onAnimationStart swaps in flashColor,
			// so the original color can be put back.
			private int savedColor = progressColor;
			@Override
			public void onAnimationStart(Animator animation) {
				progressColor = flashColor;
				postInvalidate();
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				progressColor = savedColor;
				displayProgress = progress;
				postInvalidate();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				progressColor = savedColor;
				displayProgress = progress;
				postInvalidate();
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		animator.start();
	}

	public int getProgress() {
		return progress;
	}

	@Override
	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
		backgroundPaint.setColor(this.backgroundColor);
		invalidate();
	}

	public void setProgressColor(int progressColor) {
		this.progressColor = progressColor;
		progressPaint.setColor(this.progressColor);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		backgroundPaint.setColor(backgroundColor);
		progressPaint.setColor(progressColor);
		backgroundRect.set(0, 0, getWidth(), getHeight());
		if (leftToRight) {
			// The fill width is the view width times displayProgress over maxValue, cut to an int;
			// width 200, displayProgress 7.5 and maxValue 10 give 150 px.
			progressRect.set(0, 0, (int) (getWidth() * displayProgress / maxValue), getHeight());
		} else {
			// Mirrored: the same width is anchored at the right edge, so the same example fills
			// from 50 to 200.
			progressRect.set((int) (getWidth() - getWidth() * displayProgress / maxValue), 0, getWidth(), getHeight());
		}

		canvas.drawRect(backgroundRect, backgroundPaint);
		canvas.drawRect(progressRect, progressPaint);
	}

}
