/*
 * Draws a circular recording countdown: a light ring around a filled blue disc, with the current
 * countdown number centred on it, or a white rounded square as a stop icon when the number is
 * negative. onSizeChanged caches the view size. setCountDownNum stores a new number and requests a
 * redraw only when the value changes. onDraw then picks the number or the square from that stored
 * value.
 */
package com.cyvorio.fs.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cyvorio.base.utils.UIUtils;

/**
 * 录音倒计时
 */
public class FSRecordCountDownView extends View {

    private Paint ringPaint; // 饼圈画笔
    private int ringColor = Color.parseColor("#eff6fc");

    private Paint fillPaint; // 饼颜色填充画笔
    private int fillColor = Color.parseColor("#33a7ff");
    /**
     * Pixel inset from the view edge to both the ring's centre line and the disc's edge, so the
     * ring radius is viewWidth / 2 - ringInset.
     */
    private int ringInset; // 饼圈的内间距

    private Paint iconPaint; //中间停止录音的图标画笔

    private Paint textPaint; // 文字画笔
    private int textColor = Color.parseColor("#feffff");

    private int viewWidth;
    private int viewHeight;

    /**
     * Starts at -1, so the stop square is shown until a number of 0 or more is set.
     */
    private int countDownNum = -1;

    private int squareSize; //方块的边长
    private int cornerRadius; //拐角的弧度

    public FSRecordCountDownView(Context context) {
        this(context, null);
    }

    public FSRecordCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);

        ringInset = UIUtils.dip2px(10);
        squareSize = UIUtils.dip2px(27);
        cornerRadius = UIUtils.dip2px(7);

        initPaints();
    }

    private void initPaints() {
        ringPaint = new Paint();
        ringPaint.setStyle(Paint.Style.STROKE);
        // The stroke width is 30 raw pixels and is not converted from dp like the other sizes.
        ringPaint.setStrokeWidth(30);
        ringPaint.setColor(ringColor);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setAntiAlias(true);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(fillColor);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setAntiAlias(true);

        iconPaint = new Paint();
        iconPaint.setStyle(Paint.Style.FILL);
        iconPaint.setColor(Color.WHITE);
        iconPaint.setStrokeCap(Paint.Cap.ROUND);
        iconPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setFakeBoldText(true);
        textPaint.setTextSize(UIUtils.dip2px(36));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    public void setCountDownNum(int countDownNum) {
        if (this.countDownNum != countDownNum) {
            this.countDownNum = countDownNum;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Centred ring; for example, with a 200 px wide view and a ringInset of 30 px, the circle
        // sits at (100,100) with radius 70, and the 30 px stroke spans radius 55 to 85.
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 2 - ringInset, ringPaint);

        // Drawn after the ring and bounded by the ring's centre line, so on a square view the disc
        // covers the inner half of the stroke and only the outer half stays visible.
        canvas.drawOval(new RectF(ringInset, ringInset, viewWidth - ringInset, viewHeight
                - ringInset), fillPaint);

        if (countDownNum >= 0) {
            // 绘制居中的数字
            Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
            // x centres the measured text width; since top is negative, (h - (bottom + top)) / 2
            // centres the glyph box vertically, e.g. h=200, top=-40, bottom=10 gives a baseline at
            // 115.
            canvas.drawText(countDownNum + "", (viewWidth - textPaint.measureText(countDownNum + ""))
                    / 2.0f, (viewHeight - (fontMetricsInt.bottom + fontMetricsInt.top)) / 2,
                    textPaint);
        } else {
            // Square of side squareSize centred on the view, built with integer halves, so odd
            // sizes shift it by up to one pixel.
            canvas.drawRoundRect(new RectF(viewWidth / 2 - squareSize / 2,
                            viewHeight / 2 - squareSize / 2, viewWidth / 2 + squareSize / 2, viewHeight / 2 + squareSize / 2),
                    cornerRadius, cornerRadius,
                    iconPaint);
        }
    }
}
