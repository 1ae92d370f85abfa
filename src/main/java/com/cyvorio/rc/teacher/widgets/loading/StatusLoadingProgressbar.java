/*
 * Small step-status indicator that draws a 270-degree arc which appears to rotate while loading,
 * then a filled circle with a white check mark once finishLoading is called. A self-reposting
 * runnable drives the spin, and the finished flag decides both which picture onDraw paints and
 * whether the runnable keeps rescheduling. Attaching to a window starts the loop only if the view
 * is not finished yet, and detaching cancels it.
 */
package com.cyvorio.rc.teacher.widgets.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 一步的状态：加载中时转动的圆弧，finishLoading 后换成实心圆里的对勾
 */
public class StatusLoadingProgressbar extends View {

    /**
     * Delay between spin frames in milliseconds, about sixty redraws per second.
     */
    private static final long FRAME = 16;

    private boolean finished;
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint checkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Path check = new Path();

    /**
     * Redraws, then schedules itself again only while not finished, so setting finished ends the
     * loop after at most one more frame.
     */
    private final Runnable spin = new Runnable() {
        @Override
        public void run() {
            invalidate();
            if (!finished) {
                postDelayed(this, FRAME);
            }
        }
    };

    public StatusLoadingProgressbar(Context context) {
        this(context, null);
    }

    public StatusLoadingProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(2 * density);
        arcPaint.setColor(0xff3ba3f3);
        fillPaint.setColor(0xff3ba3f3);
        checkPaint.setStyle(Paint.Style.STROKE);
        checkPaint.setStrokeWidth(2 * density);
        checkPaint.setColor(0xffffffff);
    }

    /**
     * Once finished there is no way back to the spinning state, because nothing clears the flag.
     */
    public void finishLoading() {
        finished = true;
        removeCallbacks(spin);
        invalidate();
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view that was finished before being attached shows the check at once without starting
        // the loop.
        if (!finished) {
            post(spin);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(spin);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insets the oval by half the stroke width so the arc's stroke is not clipped at the view
        // edges; with density 2 the stroke is 4 px and the inset is 2 px.
        float half = arcPaint.getStrokeWidth() / 2;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        if (finished) {
            canvas.drawOval(oval, fillPaint);
            check.reset();
            // Check-mark points are fractions of the view size, so the mark scales with the view;
            // on a 100×100 view it runs from (28,52) down to (45,68) and up to (74,36).
            check.moveTo(getWidth() * 0.28f, getHeight() * 0.52f);
            check.lineTo(getWidth() * 0.45f, getHeight() * 0.68f);
            check.lineTo(getWidth() * 0.74f, getHeight() * 0.36f);
            canvas.drawPath(check, checkPaint);
        } else {
            // Maps the wall clock to one full turn per second: milliseconds mod 1000 times 0.36
            // gives 0 to about 360 degrees, so 500 ms gives a start angle of 180.
            float start = (System.currentTimeMillis() % 1000) * 0.36f;
            // A 270-degree sweep leaves a quarter-circle gap, which is what makes the rotation
            // visible.
            canvas.drawArc(oval, start, 270, false, arcPaint);
        }
    }
}
