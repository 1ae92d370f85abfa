/*
 * Draws a circular progress indicator in three layers: a background ring, arc or filled circle, a
 * progress arc or pie, and a percentage in the middle. The look comes from the RoundProgressBar
 * attributes, read once in the constructor and turned into Paint objects by initPaints.
 * onSizeChanged works out the drawing rectangles. setProgress clamps the value and requests a
 * redraw through postInvalidate, so it can be called from any thread. In animation mode, each
 * onDraw shows animProgress and then moves it 2 steps toward targetProgress. It reports each
 * frame's text and the finish to an optional OnProgressChangeListener.
 */
package com.cyvorio.enmodule.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.solsabex.framework.clientlog.LogUtil;
import com.cyvorio.enmodule.R;

/**
 * 进度条
 */

public class ProgressCircleView extends View {
    // 圆形颜色
    private int cricleColor;

    // 圆环颜色
    private int cricleProgressColor;

    // 中间进度百分比的字符串的颜色
    private int textColor;

    // 中间进度百分比的字符串的字体
    private float textSize;

    // 所占百分比颜色
    private int percentColor;

    // 所占百分比字体
    private float percentSize;
    private boolean textBold;
    private boolean percentBold;

    // 圆环的宽度
    private float backgroundRoundWidth;
    private float frontRoundWidth;

    // 最大进度
    private int max;
    // 当前进度
    private int progress;

    /**
     * Rebuilt on every onDraw from percent, after the listener may have reformatted it.
     */
    private String progressText;

    /**
     * Integer percentage worked out in onDraw from progress and max, rounded down.
     */
    private int percent;

    /**
     * 是否显示中间的进度
     */
    public boolean textIsDisplayable;


    /**
     * 0 centers only the number and puts the percent sign to its right. 1 centers the number and
     * the percent sign together.
     */
    public int textMode = 0;
    /**
     * 进度的风格，实心或者空心
     */
    private int style;

    /**
     * 0 draws the background as a stroked ring. Any other value fills it.
     */
    private int bgCircleStyle;

    /**
     * In degrees, clockwise from the 3 o'clock position, as Canvas.drawArc measures them. The
     * default of 90 starts the arc at the bottom.
     */
    private float startAngle;

    private float sweepAngle;

    private float sumTime;

    /**
     * 1 draws a full background circle, 0 draws a background arc over startAngle and sweepAngle,
     * and any other value draws no background.
     */
    private int shape;

    private Paint backgroundPaint;
    private Paint progressPaint;
    private Paint textPaint;
    private Paint percentPaint;
    private Paint centerPaint;
    /**
     * This field and the four below it are set in onSizeChanged, so they are ready before the
     * first onDraw.
     */
    private float maxStrokeWidth;
    private int centerPos;
    private int radius;
    private RectF backgroundRect;
    private RectF progressRect;
    private boolean animation;
    /**
     * The value actually drawn while animation is on. It is advanced inside onDraw.
     */
    private int animProgress = 0;
    /**
     * 继续设置，表示动画执行到targetProgress为止
     */
    private int targetProgress;
    private OnProgressChangeListener progressListener;

    /**
     * An abstract class with empty default methods, so a caller only overrides the callbacks it
     * needs.
     */
    public static abstract class OnProgressChangeListener {
        public void onProgressUpdate(String progressText) {}
        public void onProgressComplete(String progressText) {}
        /**
         * Receives the bare percentage number as a string. Returning null or an empty string keeps
         * that number.
         */
        public String formatProgressText(String progressText) {
            return progressText;
        }
    }

    public ProgressCircleView(Context context) {
        this(context, null);
    }

    public ProgressCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.RoundProgressBar);

        // 获取自定义属性和默认值
        sumTime = mTypedArray.getFloat(R.styleable.RoundProgressBar_sumTime, 2000f);
        cricleColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor, 0xFFFF0000);
        cricleProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, 0xFF00FF00);
        textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_textColor, 0xFF00FF00);
        // A default given to getDimension is used as raw pixels, not dp, so 15 here means 15px.
        textSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_textSize, 15);
        textBold = mTypedArray.getBoolean(R.styleable.RoundProgressBar_textBold, false);
        percentBold = mTypedArray.getBoolean(R.styleable.RoundProgressBar_percentBold, false);
        percentColor = mTypedArray.getColor(R.styleable.RoundProgressBar_precentColor, 0xFF00FF00);
        percentSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_precentSize, 15);
        backgroundRoundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_backgroundRoundWidth, 6);
        frontRoundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_frontRoundWidth, 10);
        max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 100);
        textIsDisplayable = mTypedArray.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
        style = mTypedArray.getInt(R.styleable.RoundProgressBar_style, 0);
        bgCircleStyle = mTypedArray.getInt(R.styleable.RoundProgressBar_bg_circle_style, 0);
        startAngle = mTypedArray.getFloat(R.styleable.RoundProgressBar_startAngle, 90.0f);
        sweepAngle = mTypedArray.getFloat(R.styleable.RoundProgressBar_sweepAngle, 360.0f);
        shape = mTypedArray.getInt(R.styleable.RoundProgressBar_shape, 0);
        animation = mTypedArray.getBoolean(R.styleable.RoundProgressBar_animation, false);

        // Every attribute has already been read, so the TypedArray can go back to the pool here.
        mTypedArray.recycle();

        initPaints();
    }

    /**
     * Builds the paints from the values the constructor just read from the attributes.
     */
    private void initPaints() {
        backgroundPaint = new Paint();
        progressPaint = new Paint();
        textPaint = new Paint();
        percentPaint = new Paint();
        centerPaint = new Paint();

        textPaint.setStrokeWidth(0);
        //百分比
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        if (textBold)
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setAntiAlias(true);

        percentPaint.setStrokeWidth(0);
        //百分比
        percentPaint.setColor(percentColor);
        percentPaint.setTextSize(percentSize);
        if (percentBold)
            percentPaint.setTypeface(Typeface.DEFAULT_BOLD);
        percentPaint.setAntiAlias(true);

        //进度条的背景
        backgroundPaint.setColor(cricleColor);
        if (bgCircleStyle == 0) {
            backgroundPaint.setStyle(Paint.Style.STROKE);
            backgroundPaint.setStrokeWidth(backgroundRoundWidth);
        } else {
            backgroundPaint.setStyle(Paint.Style.FILL);
            backgroundPaint.setStrokeWidth(backgroundRoundWidth);
        }
        backgroundPaint.setAntiAlias(true);

        progressPaint.setStrokeWidth(frontRoundWidth);
        progressPaint.setColor(cricleProgressColor);
        progressPaint.setAntiAlias(true);

        // Round caps give the progress arc rounded ends in the stroke style.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);


        centerPaint.setAntiAlias(true);
        centerPaint.setColor(cricleProgressColor);
        centerPaint.setStyle(Paint.Style.FILL);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Insets everything by half the thicker stroke so strokes stay inside the view. At a width
        // of 200 with strokes of 6 and 10, this gives a center of 100, a radius of 95 and a rect
        // of 5,5 to 195,195.
        maxStrokeWidth = Math.max(frontRoundWidth, backgroundRoundWidth);
        centerPos = getWidth() / 2;
        radius = (int)(centerPos - maxStrokeWidth / 2);
        backgroundRect = new RectF();
        backgroundRect.set(maxStrokeWidth / 2, maxStrokeWidth / 2, getWidth() - maxStrokeWidth / 2, getHeight() - maxStrokeWidth / 2);
        progressRect = new RectF(maxStrokeWidth / 2, maxStrokeWidth / 2, getWidth() - maxStrokeWidth / 2, getHeight() - maxStrokeWidth / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // When animation is on, the next line replaces progress with animProgress, so the animated
        // value drives both the text and the arc.
        super.onDraw(canvas);
        //进度条动画状态下每次定时只增加一定百分比
        if (animation) progress = animProgress;
        /**
         * 画外圈
         */
        if (shape == 1) {
            // centerPos is half the width and is used as both the x and the y of the circle's
            // center.
            canvas.drawCircle(centerPos, centerPos, radius, backgroundPaint);
        } else if (shape == 0) {
            canvas.drawArc(backgroundRect, startAngle, sweepAngle, false, backgroundPaint);
        }

        /**
         * 画进度百分比
         */
        percent = (int) (((float) progress / (float) max) * 100);

        //圆内进度
        progressText = "" + percent;
        // percent was just computed as progress/max*100 and truncated, so 1 of 3 gives 33. The
        // listener is asked twice, and its text is used only when it is not empty.
        if (progressListener != null  &&  !TextUtils.isEmpty(progressListener.formatProgressText(progressText))) {
            progressText = progressListener.formatProgressText(progressText);
        }

        if (textIsDisplayable) {
            if (textMode == 0) {
                // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间
                float textWidth = textPaint.measureText(progressText);
                if(textIsDisplayable){
                    // The baseline (height - (descent + ascent)) / 2 centers the glyphs
                    // vertically, because ascent is negative. At a height of 200, ascent -20 and
                    // descent 5, this gives 107.5. The percent sign is drawn right after the
                    // measured number.
                    canvas.drawText(progressText, (getWidth() - textWidth) / 2, (getHeight() - (textPaint.descent() + textPaint.ascent())) / 2, textPaint);
                    canvas.drawText("%", (getWidth() - textWidth) / 2+textWidth, (getHeight() - (textPaint.descent() + textPaint.ascent())) / 2, percentPaint);
                }
            }else if (textMode==1){
                float textWidth = textPaint.measureText(progressText);
                // The percent sign is measured with textPaint, even though it is drawn with
                // percentPaint.
                float percentWidth = textPaint.measureText("%");
                if(textIsDisplayable){
                    canvas.drawText(progressText,
                            (getWidth() - textWidth - percentWidth) / 2,
                            (getHeight() - (textPaint.descent() + textPaint.ascent())) / 2,
                            textPaint);
                    canvas.drawText("%", (getWidth() - textWidth-percentWidth) / 2+textWidth,
                            (getHeight() - (textPaint.descent() + textPaint.ascent())) / 2, percentPaint);
                }
            }
        }
        // Called on every draw while animating, with the same text that was just drawn.
        if (animation && progressListener != null) {
            progressListener.onProgressUpdate(progressText);
        }

        /**
         * 画进度
         */
        switch (style) {
            case 0: {
                progressPaint.setStyle(Paint.Style.STROKE);

                // The progress sweep is scaled from sweepAngle. Progress 25 of 100 with a 360
                // degree sweep draws 90 degrees.
                canvas.drawArc(progressRect, startAngle, sweepAngle * progress / max, false, progressPaint);
                break;
            }
            case 1: {
                progressPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                // The filled pie uses the center point and is skipped at zero progress. Style
                // values other than 0 and 1 draw no progress.
                if (progress != 0)
                    canvas.drawArc(progressRect, startAngle, sweepAngle * progress / max, true, progressPaint);

                break;
            }
        }

        if (animation) {
            // Once the target is reached, every later draw reports completion again.
            if (animProgress >= targetProgress) {
                if (progressListener != null) {
                    progressListener.onProgressComplete(progressText);
                }
            } else {
                // Moves 2 units per draw and stops exactly at the target: with a target of 5, it
                // goes 0, 2, 4, 5.
                animProgress = animProgress + 2;
                if (animProgress >= targetProgress) {
                    animProgress = targetProgress;
                }

            }
        }
    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * 设置进度的最大值
     * @param max
     */
    public synchronized void setMax(int max) {
        // A negative max is rejected. Zero is accepted.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    /**
     * 获取进度.需要同步
     *
     * @return
     */
    public synchronized int getProgress() {
        return progress;
    }

    /**
     * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步 刷新界面调用postInvalidate()能在非UI线程刷新
     *
     * @param progress
     */
    public synchronized void setProgress(int progress) {
        // Clamps to the range 0 to max, logging when the value was negative.
        if (progress < 0) { progress = 0;
            LogUtil.d("progress_circle", "progress not less than 0");}
        if (progress > max) progress = max;

        if (progress <= max) {
            targetProgress = progress;
            this.progress = progress;
            animProgress = progress;
            // Sets the target, the drawn value and the animation value to the same number, then
            // redraws through postInvalidate so calls from worker threads work.
            postInvalidate();
        }
    }

    public int getCricleColor() {
        return cricleColor;
    }

    public void setCricleColor(int cricleColor) {
        this.cricleColor = cricleColor;
    }

    public int getCricleProgressColor() {
        return cricleProgressColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.cricleProgressColor = cricleProgressColor;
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

    public float getBackgroundRoundWidth() {
        return backgroundRoundWidth;
    }

    public void setBackgroundRoundWidth(float backgroundRoundWidth) {
        this.backgroundRoundWidth = backgroundRoundWidth;
    }

    /**
     * May be null. onDraw checks for it before each callback.
     */
    public void setOnProgressChangeListener(OnProgressChangeListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Redraws right away, so the next frame uses animProgress or progress according to the new
     * flag.
     */
    public void setCanAnimation(boolean animation) {
        this.animation = animation;
        postInvalidate();
    }
}
