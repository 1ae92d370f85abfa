/*
 * Draws a full background ring and, over it, a clockwise arc from the top whose length and color
 * follow the clamped accuracy.
 */
package com.cyvorio.rc.teacher.widgets.homework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 作业正确率圆环：灰色底环上按正确率(0 到 100)画出一段彩色弧，
 * 颜色按正确率高(绿)、中(蓝)、低(红)区分
 */
public class ClassHomeWorkAccuracyView extends View {

    private int accuracy;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public ClassHomeWorkAccuracyView(Context context) {
        this(context, null);
    }

    public ClassHomeWorkAccuracyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 6 dp stroke, scaled by the display density, shared by both rings.
        float stroke = 6 * getResources().getDisplayMetrics().density;
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(stroke);
        backgroundPaint.setColor(0xffeef2f5);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setAccuracy(int accuracy) {
        // Clamped to 0..100, so 120 draws a full arc and -5 draws none.
        this.accuracy = Math.max(0, Math.min(100, accuracy));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = backgroundPaint.getStrokeWidth() / 2;
        // Inset by half the stroke so the thick ring is not clipped at the view edges.
        oval.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(oval, 0, 360, false, backgroundPaint);
        // Three color bands: 85 and above, 60 to 84, and below 60.
        arcPaint.setColor(accuracy >= 85 ? 0xff2dc100 : accuracy >= 60 ? 0xff3ba3f3 : 0xffe65448);
        // -90 degrees is the top, and each point is 3.6 degrees, so 75 sweeps 270 degrees
        // clockwise.
        canvas.drawArc(oval, -90, accuracy * 3.6f, false, arcPaint);
    }
}
