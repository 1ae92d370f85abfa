/*
 * Draws a pill-shaped track across the whole view and, over it, a filled pill whose width follows
 * progress divided by max. The setters only store values and invalidate, so onDraw works out the
 * fill on every frame.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆角进度条：底色圆角条上画按 progress / max 比例的进度色圆角条
 */
public class RoundCornerProgressBar extends View {

    private float max = 100;
    private float progress;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public RoundCornerProgressBar(Context context) {
        this(context, null);
    }

    public RoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setColor(0xffeef2f5);
        progressPaint.setColor(0xff019afa);
    }

    public void setMax(double max) {
        this.max = (float) max;
        invalidate();
    }

    public void setProgress(double progress) {
        this.progress = (float) progress;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
        // The ratio is clamped to 0..1, and a max of zero or less shows an empty bar; e.g.
        // progress 30 of max 120 gives 0.25.
        float ratio = max <= 0 ? 0 : Math.max(0, Math.min(1, progress / max));
        if (ratio > 0) {
            // Any non-zero fill is at least as wide as the bar is tall, so its rounded ends still
            // form a full circle: at height 20 and width 200, a ratio of 0.05 gives 20 px rather
            // than 10.
            rect.right = Math.max(getHeight(), getWidth() * ratio);
            canvas.drawRoundRect(rect, radius, radius, progressPaint);
        }
    }
}
