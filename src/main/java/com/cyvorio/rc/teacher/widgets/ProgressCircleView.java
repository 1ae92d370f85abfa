/*
 * Draws a progress ring and can animate it. The constructor reads colors, stroke widths, angles
 * and max from styled attributes and builds the track and progress paints. onSizeChanged then
 * computes the ring bounds and attaches a rotated sweep gradient to the progress paint. onDraw
 * draws the track, either as an arc or as a full circle, and then the progress arc scaled by
 * progress / max, either stroked or as a filled wedge. setProgress clamps the value and posts a
 * redraw. animateProgress drives setProgress from 0 to a target and reports a percentage to an
 * optional listener.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.cyvorio.rc.teacher.R;
import com.nineoldandroids.animation.ValueAnimator;

public class ProgressCircleView extends View {
    /**
     * 画笔对象
     */
    private Paint trackPaint, progressPaint;
    /**
     * Only animateProgress notifies this listener; calling setProgress directly never does.
     */
    private OnAnimationUpdateListener listener;

    /**
     * 圆环的颜色
     */
    private int trackColor;

    /**
     * 圆环进度的颜色
     */
    private int progressColor;

    /**
     * 中间文字的颜色
     */
    private int textColor;

    /**
     * 中间进度百分比的字符串的字体大小
     */
    private float textSize;

    /**
     * 圆环的宽度
     */
    private float trackStrokeWidth;

    /**
     * 圆环进度的宽度
     */
    private float progressStrokeWidth;

    /**
     * 总进度
     */
    private int max;

    /**
     * 当前进度
     */
    private int progress;

    private int textIsDisplayable = 0;

    /**
     * 进度的风格，实心或者空心
     */
    private int style = 0;

    /**
     * 0 draws the track as an arc over sweepAngle and 1 as a full circle; any other value draws no
     * track.
     */
    private int shape;
    private int centerRadius;
    private int arcRadius;
    private float maxStrokeWidth;
    private float startAngle;
    private float sweepAngle;
    private float duration;
    private int gradientStartColor;
    private int gradientEndColor;
    private SweepGradient gradient;
    /**
     * Both rectangles are created in onSizeChanged and stay null until the first size pass, which
     * is why setProgressColor checks progressRect.
     */
    private RectF trackRect;
    private RectF progressRect;

    public ProgressCircleView(Context context) {
        this(context, null);
    }

    public ProgressCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        //获取自定义属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        // Attributes are read by index from the RoundProgressBar styleable, and the second
        // argument of each call is the fallback used when the attribute is absent.
        duration = typedArray.getFloat(18, 2000.0f);
        trackColor = typedArray.getColor(0, 0xFFFF0000);//圆环颜色
        progressColor = typedArray.getColor(1, 0xFF00FF00);//圆环进度颜色

        trackStrokeWidth = typedArray.getDimension(2, 6);//圆环宽度
        progressStrokeWidth = typedArray.getDimension(3, 10);//圆环进度宽度

        max = typedArray.getInteger(10, 100);//最大进度

        style = typedArray.getInt(12, 0);//圆环风格

        startAngle = typedArray.getFloat(15, 90);//进度条起始角度
        sweepAngle = typedArray.getFloat(16, 360);//整体扫过的角度
        shape = typedArray.getInt(14, 0);//圆环形状，0为圆弧，1为整圆
        gradientStartColor = typedArray.getColor(19, Color.parseColor("#44cdfc"));//渐变色起始颜色
        gradientEndColor = typedArray.getColor(20, gradientStartColor);//渐变色终点颜色

        typedArray.recycle();

        // The paints need the colors and widths read above, so this must run after them; the
        // progress shader is attached later, once the size is known.
        initPaints();
    }

    private void initPaints() {
        trackPaint = new Paint();
        progressPaint = new Paint();
        //圆环
        trackPaint.setColor(trackColor);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(trackStrokeWidth);
        trackPaint.setAntiAlias(true);//设置抗锯齿
        trackPaint.setStrokeCap(Paint.Cap.ROUND);//设置线段断点形状为圆形

        //圆环上进度条
        progressPaint.setStrokeWidth(progressStrokeWidth);
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);//设置抗锯齿
        progressPaint.setStrokeCap(Paint.Cap.ROUND);//设置线段断点形状为圆形

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both rectangles and the radius are inset by half the wider stroke so neither stroke is
        // clipped at the edge: width 200 with strokes 6 and 10 gives bounds 5 to 195 and arcRadius
        // 100 − 5 = 95.
        maxStrokeWidth = Math.max(progressStrokeWidth, trackStrokeWidth);
        centerRadius = getWidth() / 2;
        arcRadius = (int) (centerRadius - maxStrokeWidth / 2);

        trackRect = new RectF();
        trackRect.set(maxStrokeWidth / 2, maxStrokeWidth / 2, getWidth() - maxStrokeWidth / 2,
                getHeight() - maxStrokeWidth / 2);
        progressRect = new RectF(maxStrokeWidth / 2, maxStrokeWidth / 2, getWidth() - maxStrokeWidth / 2,
                getHeight() - maxStrokeWidth / 2);
        //设置渐变;
        gradient = new SweepGradient(progressRect.centerX(), progressRect.centerY(),
                new int[]{gradientStartColor, gradientEndColor, gradientStartColor}, null);
        // With null positions the three colors are spaced evenly, so the ring starts and ends in
        // the start color and reaches the end color halfway round, with no visible seam.
        Matrix matrix = new Matrix();
        // A sweep gradient begins at the 3 o'clock direction; rotating it by -90 degrees about the
        // center moves that start to 12 o'clock.
        matrix.postRotate(-90, progressRect.centerX(), progressRect.centerY());
        gradient.setLocalMatrix(matrix);
        progressPaint.setShader(gradient);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //画中心圆环
        if (shape == 1) {
            // Half the width is used for both center coordinates, so the circle is centered when
            // the view is square.
            canvas.drawCircle(centerRadius, centerRadius, arcRadius, trackPaint);
        }else if(shape == 0){
            canvas.drawArc(trackRect, startAngle, sweepAngle, false, trackPaint);
        }
        switch (style) {
            case 0: {
                progressPaint.setStyle(Paint.Style.STROKE);
                // sweepAngle is a float, so the product is computed in float: sweepAngle 360,
                // progress 25 and max 100 give a 90 degree arc starting at startAngle.
                canvas.drawArc(progressRect, startAngle, sweepAngle * progress / max, false,
                        progressPaint);
                break;
            }
            case 1: {
                // Style 1 fills a wedge back to the center, and nothing is drawn at zero progress;
                // any style other than 0 or 1 draws no progress at all.
                progressPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                if (progress != 0) {
                    canvas.drawArc(progressRect, startAngle, sweepAngle * progress / max, true,
                            progressPaint);
                }
                break;
            }
        }
    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * 设置进度的最大值
     */
    public synchronized void setMax(int max) {
        // Only negative values are rejected; the current progress is not clamped to the new max
        // and no redraw is requested.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    /**
     * 获取进度.需要同步
     */
    public synchronized int getProgress() {
        return progress;
    }

    /**
     * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步，通过post在UI线程刷新界面
     */
    public synchronized void setProgress(int progress) {
        // Negative values throw and larger ones are clamped, so 150 with max 100 stores 100. After
        // the clamp the value is always stored. The redraw is posted to the view's thread, so this
        // may be called from a background thread.
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            post(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            });
        }
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    /**
     * Both gradient stops are set to one color, which makes the shader draw a solid color and
     * override the paint color. Before the first size pass no rectangle exists, and onSizeChanged
     * later builds the gradient from these updated colors.
     */
    public void setProgressColor(int color) {
        this.progressColor = color;
        gradientStartColor = color;
        gradientEndColor = color;
        progressPaint.setColor(progressColor);
        if (progressRect != null) {
            //设置渐变;
            gradient = new SweepGradient(progressRect.centerX(), progressRect.centerY(),
                    new int[]{gradientStartColor, gradientEndColor, gradientStartColor}, null);
            Matrix matrix = new Matrix();
            matrix.postRotate(-90, progressRect.centerX(), progressRect.centerY());
            gradient.setLocalMatrix(matrix);
            progressPaint.setShader(gradient);
        }
    }

    /**
     * Affects only the progress arc; the track keeps its round cap.
     */
    public void setProgressPaintCap(Paint.Cap cap) {
        progressPaint.setStrokeCap(cap);
    }

    /**
     * Each frame maps the decelerating fraction from 0 to 1 onto the target, so the ring first
     * drops back to 0. For example, target 80, max 100 and fraction 0.5 set progress 40 and report
     * 40. setProgress clamps the drawn value, but the reported percentage comes from the target
     * and can exceed 100.
     */
    public void animateProgress(final int targetProgress, int animDuration) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0F, 1F);
        valueAnimator.setDuration(animDuration);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float progress = (Float) animation.getAnimatedValue();
                setProgress((int) (targetProgress * progress));
                if (listener != null) {
                    listener.onProgressChanged((int) (targetProgress * progress / max * 100));
                }
            }
        });
        valueAnimator.start();
    }

    /**
     * Receives the animated progress as a truncated whole percentage of max.
     */
    public interface OnAnimationUpdateListener {
        void onProgressChanged(int progress);
    }

    public void setOnAnimationUpdateListener(OnAnimationUpdateListener listener) {
        this.listener = listener;
    }
}
