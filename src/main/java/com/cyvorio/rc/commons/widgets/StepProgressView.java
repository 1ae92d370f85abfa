/*
 * Draws a row of stepCount circles, each as tall as the view, spread evenly across its width. The
 * first stepProgress circles are blue and the rest grey.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 解题步骤进度：一排圆点，已完成的步骤高亮
 */
public class StepProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int stepCount = 3;
    private int stepProgress;

    public StepProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 当前所在步骤（从 1 开始），之前和当前的步骤高亮 */
    public void setStepProgress(int stepProgress) {
        this.stepProgress = stepProgress;
        // stepCount only grows: a progress above it raises the count, and it is never lowered.
        if (stepProgress > stepCount) {
            stepCount = stepProgress;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getHeight() / 2f;
        // Example: width 300, height 20 and 3 steps give radius 10, gap 140 and centres at 10, 150
        // and 290. A single step gives gap 0.
        float gap = stepCount > 1 ? (getWidth() - radius * 2) / (stepCount - 1) : 0;
        for (int i = 0; i < stepCount; i++) {
            paint.setColor(i < stepProgress ? 0xFF01AFFE : 0xFFDDDDDD);
            canvas.drawCircle(radius + gap * i, radius, radius, paint);
        }
    }
}
