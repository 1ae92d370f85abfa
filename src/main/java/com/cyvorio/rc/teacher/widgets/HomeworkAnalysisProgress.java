/*
 * Draws an animated gauge: a thin translucent arc track, a thicker white arc filled in proportion
 * to a percent value, that number with a smaller "%" sign in the middle, and a fixed label at the
 * bottom. A single ValueAnimator counts from 0 up to the target in 500 ms. Each tick writes
 * percent and percentText and requests a redraw, and draw reads both fields. The constructor
 * starts a 0 to 100 run at once; setPercent restarts the animation from 0 to the new value. The
 * arc geometry is recomputed from the view's current width and height on every draw.
 */
package com.cyvorio.rc.teacher.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.solsabex.framework.utils.UIUtils;

public class HomeworkAnalysisProgress extends View {

    private Paint progressPaint;
    private Paint trackPaint;
    private Paint textPaint;
    private int percent;
    private int sweepAngle;
    private int angleOffset;
    private String percentText;
    private RectF arcRect = new RectF();
    private int labelTextSize = UIUtils.dip2px(12f);
    private int percentTextSize = UIUtils.dip2px(42f);
    private int percentSignSize = UIUtils.dip2px(25f);
    /**
     * One animator is shared by the constructor and setPercent; setIntValues replaces its range,
     * so every run starts again from 0.
     */
    private ValueAnimator animator = ValueAnimator.ofInt(0, 100);
    private ValueAnimator.AnimatorUpdateListener updateListener;

    private String label = "知识点掌握度";

    public HomeworkAnalysisProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        animator.setDuration(500);
        updateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                percent = (int) animation.getAnimatedValue();
                // percentText stays null until the first animation frame, and draw skips all text
                // until then.
                percentText = "" + percent;
                postInvalidate();
            }
        };
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(UIUtils.dip2px(7f));
        progressPaint.setColor(Color.WHITE);

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStrokeWidth(UIUtils.dip2px(2f));
        trackPaint.setColor(0x7affffff);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        animator.addUpdateListener(updateListener);
        animator.start();
    }

    /**
     * 设置百分比
     */
    public void setPercent(int percent) {
        // The value is not clamped. A value above 100 gives a progress sweep longer than the
        // track. A negative value animates downward and draws no progress arc, because draw only
        // draws it when percent > 0.
        animator.setIntValues(0, percent);
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // arcHeight is the radius of the stroke's centre line. The acos term finds how far the
        // circle can continue below its horizontal diameter before it reaches the bottom of the
        // view. Example with 1 px per dp, a 130×84 view and a 7 px stroke: r = 61.5, (84 − 7 −
        // 61.5) / 61.5 ≈ 0.252, acos ≈ 75.4°, so angleOffset = 14. If height equals width, the
        // ratio is 1 and angleOffset is 90, which gives a full 360° circle.
        float arcHeight = (width - progressPaint.getStrokeWidth()) / 2f;
        angleOffset = (int) (90 - Math.acos((height - progressPaint.getStrokeWidth() - arcHeight) * 1.0f / arcHeight) / Math.PI * 180);
        sweepAngle = 180 + angleOffset * 2;
        // The arc's bounding square has the side max(width, height) and is inset by half the
        // stroke width, so the stroke's outer edge touches that square.
        int size = Math.max(width, height);
        arcRect.set(progressPaint.getStrokeWidth() / 2, progressPaint.getStrokeWidth() / 2, size - progressPaint.getStrokeWidth() / 2, size - progressPaint.getStrokeWidth() / 2);
        // Android measures angles clockwise from 3 o'clock. Starting at 180 − 14 = 166° and
        // sweeping 208° runs from just below the left end of the diameter, over the top, to the
        // same height on the right.
        canvas.drawArc(arcRect, 180 - angleOffset, 180 + angleOffset * 2, false, trackPaint);
        if (percent > 0) {
            // The progress sweep is the full sweep scaled by percent and truncated to an int; for
            // example, 208 / 100 × 50 = 104°.
            canvas.drawArc(arcRect, 180 - angleOffset, (int) ((180 + angleOffset * 2) / 100f * percent), false, progressPaint);
        }
        if (!TextUtils.isEmpty(percentText)) {
            // The number and the sign are centred together inside the square minus one stroke
            // width on each side. The sign's width is taken as its text size, and the baseline
            // sits at half the square's side.
            int textAreaWidth = (int) (size - progressPaint.getStrokeWidth() * 2);
            textPaint.setTextSize(percentTextSize);
            float percentSize = textPaint.measureText(percentText) + percentSignSize;
            float percentWidth = textPaint.measureText(percentText);
            float x = progressPaint.getStrokeWidth() + (textAreaWidth - percentSize) / 2;
            float y = size / 2;
            canvas.drawText(percentText, x, y, textPaint);
            textPaint.setTextSize(percentSignSize);
            canvas.drawText("%", x + percentWidth, y, textPaint);
            textPaint.setTextSize(labelTextSize);
            float labelWidth = textPaint.measureText(label);
            // The label is centred in the same area, with its baseline 3 dp above the bottom of
            // the view.
            canvas.drawText(label, progressPaint.getStrokeWidth() + (textAreaWidth - labelWidth) / 2, height - UIUtils.dip2px(3f), textPaint);

        }
        super.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // If both dimensions are AT_MOST (wrap_content), the view becomes a 130×130 dp square. If
        // only the width is AT_MOST, it is 130 dp wide at the given height. If only the height is
        // AT_MOST, it is the given width by 84 dp. Every other combination keeps super's result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int expectWidth = UIUtils.dip2px(130f);
        int expectHeight = UIUtils.dip2px(84f);
        int measureW = MeasureSpec.getMode(widthMeasureSpec);
        int sizeW = MeasureSpec.getSize(widthMeasureSpec);
        int measureH = MeasureSpec.getMode(heightMeasureSpec);
        int sizeH = MeasureSpec.getSize(heightMeasureSpec);
        if (measureW == MeasureSpec.AT_MOST && measureH == MeasureSpec.AT_MOST) {
            setMeasuredDimension(expectWidth, expectWidth);
        } else if (measureW == MeasureSpec.AT_MOST) {
            setMeasuredDimension(expectWidth, sizeH);
        } else if (measureH == MeasureSpec.AT_MOST) {
            setMeasuredDimension(sizeW, expectHeight);
        }
    }
}
