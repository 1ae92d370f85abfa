/*
 * Draws a circular progress ring: a thin inner circle, a thick outer background ring, and an arc
 * over that ring whose sweep follows progress out of maxProgress. Stroke widths, colours and
 * rounded arc ends come from XML attributes, which fall back to the field defaults. They are
 * copied into three Paints once, in the constructor. onLayout sets the centre and radius that
 * onDraw uses, so drawing relies on a layout pass having run first.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.R;

public class AnnularProgressBar extends View {

    private Paint outPaint, progressPaint, innerPaint;
    private float outStrokeWidth = UIUtils.dip2px(28.0F);
    private float innerStrokeWidth = UIUtils.dip2px(4.0F);
    private int outBgColor = 0xFF20BCFF; // 外部背景颜色
    private int outProgressColor = 0xFFFF5F45;// 外部进度条颜色
    private int innerAnnularColor = 0xFFE6F2FC; // 内部圆环颜色
    boolean isDrawRoundHeadLine = false;// 是否绘制圆角边缘线

    private int centerX; // 圆心x坐标
    private int centerY;
    private int radius; // 半径
    private float maxProgress = 100; // 最大进度
    private float progress = 0;

    public AnnularProgressBar(Context context) {
        this(context, null);
    }

    public AnnularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnnularProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AnnularProgressBar);
        outStrokeWidth = ta.getDimension(R.styleable.AnnularProgressBar_outStorkWidth, outStrokeWidth);
        innerStrokeWidth = ta.getDimension(R.styleable.AnnularProgressBar_innerStorkWidth, innerStrokeWidth);
        outBgColor = ta.getColor(R.styleable.AnnularProgressBar_outBgColor, outBgColor);
        outProgressColor = ta.getColor(R.styleable.AnnularProgressBar_outProgressColor, outProgressColor);
        innerAnnularColor = ta.getColor(R.styleable.AnnularProgressBar_innerAnnularColor, innerAnnularColor);
        isDrawRoundHeadLine = ta.getBoolean(R.styleable.AnnularProgressBar_isDrawRoundHeadLine, false);
        ta.recycle();
        // The paints are built only after every attribute has been read, because they copy the
        // final widths and colours.
        initPaints();
    }

    private void initPaints() {
        innerPaint = new Paint();
        innerPaint.setStrokeWidth(innerStrokeWidth); // 画笔宽度
        innerPaint.setStyle(Paint.Style.STROKE); // 空心
        innerPaint.setAntiAlias(true); // 消除锯齿
        innerPaint.setColor(innerAnnularColor);

        outPaint = new Paint();
        outPaint.setStrokeWidth(outStrokeWidth); // 画笔宽度
        outPaint.setStyle(Paint.Style.STROKE); // 空心
        outPaint.setAntiAlias(true); // 消除锯齿
        outPaint.setColor(outBgColor);

        progressPaint = new Paint();
        progressPaint.setStrokeWidth(outStrokeWidth); // 画笔宽度
        progressPaint.setStyle(Paint.Style.STROKE); // 空心
        progressPaint.setAntiAlias(true); // 消除锯齿
        progressPaint.setColor(outProgressColor);
        if (isDrawRoundHeadLine) {
            // A round cap extends each arc end by half the stroke width, so a rounded arc starts
            // slightly before the top.
            progressPaint.setStrokeCap(Paint.Cap.ROUND);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        centerX = (getMeasuredWidth()) / 2;
        centerY = (getMeasuredHeight()) / 2;
        // The radius is the smaller half-dimension, so the ring fits a view that is not square; a
        // 300x200 view gives centre (150,100) and radius 100.
        radius = (centerX > centerY) ? centerY : centerX;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so moving the outer circle in by half its width keeps
        // its outer edge on the radius. With radius 100, outer stroke 28 and inner stroke 4, the
        // outer ring sits at 86 and covers 72 to 100.
        float outRadius = radius - outStrokeWidth / 2;
        // In the same example the inner circle sits at 70, so its 4-pixel band covers 68 to 72 and
        // touches the inside edge of the outer ring.
        float innerRadius = radius - outStrokeWidth - innerStrokeWidth / 2;
        canvas.drawCircle(centerX, centerY, innerRadius, innerPaint);
        canvas.drawCircle(centerX, centerY, outRadius, outPaint); // 画外圆

        // The arc uses the outer circle's bounds, so it lies on the background ring. It sweeps 360
        // * progress / maxProgress degrees clockwise: 25 of 100 gives 90 degrees, from the top to
        // the right-hand side.
        RectF oval = new RectF(centerX - outRadius, centerY - outRadius, centerX + outRadius,
                centerY + outRadius); // 用于定义的圆弧的形状和大小的界限

        // 画弧，参数依次为：边界矩形、起始角度、扫过的角度、是否连接圆心（假时画弧线）
        canvas.drawArc(oval, 270, 360 * progress / maxProgress, false, progressPaint); // 从顶部（270度）开始画
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // postInvalidate may be called from any thread. The value is stored as given, without
        // clamping to 0..maxProgress.
        postInvalidate();
    }

    public float getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(float maxProgress) {
        // No redraw is requested here; the new maximum shows on the next draw, such as the one
        // setProgress triggers.
        this.maxProgress = maxProgress;
    }

}
