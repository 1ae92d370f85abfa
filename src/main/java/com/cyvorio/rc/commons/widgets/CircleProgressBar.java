/*
 * Draws a circular progress indicator: a full track circle and, over it, a clockwise arc from the
 * top whose length follows progress. initPaints builds the paints once, using the screen density.
 * The setters change a paint's colour or width, or the progress, and then redraw. onDraw works out
 * the arc rectangle from the current size before drawing both arcs.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cyvorio.rc.commons.R;

/**
 * <p>自定义圆形进度条控件</p>
 */
public class CircleProgressBar extends View {

    private float density = 1;

    private RectF arcRect;
    private Paint trackPaint;
    private Paint progressPaint;
    private Paint textPaint;

    private int progress = 0;

    public CircleProgressBar(Context context) {
        super(context);
        initPaints();
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints() {
        // Default stroke widths and text size are multiplied by density, so a width of 1 here
        // equals one dp.
        density = getResources().getDisplayMetrics().density;
        arcRect = new RectF();
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setAntiAlias(true);
        trackPaint.setStrokeWidth(density * 1);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStrokeJoin(Paint.Join.ROUND);
        trackPaint.setColor(0xFFFFFFFF);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(1 * density);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeJoin(Paint.Join.ROUND);
        progressPaint.setColor(getResources().getColor(R.color.color_main));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xFF3DCAB1);
        textPaint.setTextSize(18 * density);
    }

    public void setLineColor(int color) {
        trackPaint.setColor(color);
        invalidate();
    }

    /**
     * Has the same effect as setLineColor: both set the track colour.
     */
    public void setProgressBgColor(int bgColor) {
        trackPaint.setColor(bgColor);
        invalidate();
    }

    public void setProgressColor(int progressColor) {
        progressPaint.setColor(progressColor);
        invalidate();
    }

    /**
     * Uses the value passed in as the stroke width, in pixels, for both the track and the progress
     * arc.
     */
    public void setProgressWidth(int progressColor) {
        trackPaint.setStrokeWidth(progressColor);
        progressPaint.setStrokeWidth(progressColor);
        invalidate();
    }

    /**
     * Changes only the track width; the progress arc keeps its own. updateArcRect insets the
     * circle by the track width.
     */
    public void setStrokeWidth(int strokeWidth) {
        trackPaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    /**
     * Each unit of progress is 3.6 degrees, so 25 draws a quarter arc from 12 to 3 o'clock and 100
     * draws a full circle.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateArcRect();
        drawArcs(canvas);
    }

    private void drawArcs(Canvas canvas) {
        // draw arcs
        canvas.drawArc(arcRect, 0f, 360f, false, trackPaint);
        canvas.drawArc(arcRect, -90f, 3.6f * progress, false, progressPaint);
    }

    private void updateArcRect() {
        int diameter = getWidth();
        final float strokeWidth = trackPaint.getStrokeWidth();
        float circleStrokeWidth = strokeWidth + 4 * density;
        // Fits a circle of the smaller side's size, centred, then insets it by the track width
        // plus 4 dp. For example, a 200x100 view with density 2 and track width 2 gives an inset
        // of 10 and the rectangle (60, 10, 140, 90).
        if (getHeight() < getWidth()) {
            diameter = getHeight();
        }
        arcRect.set(circleStrokeWidth + (getWidth() - diameter) / 2,
                circleStrokeWidth + (getHeight() - diameter) / 2,
                diameter - circleStrokeWidth + (getWidth() - diameter) / 2,
                diameter - circleStrokeWidth + (getHeight() - diameter) / 2);
    }
}
