/*
 * Draws a two-column stacked bar chart of percentages on a grid of seven equal rows, with one bar
 * per column heading (selfLabel, localLabel) and a colour legend in the bottom row. onSizeChanged
 * derives every layout metric from the view size, and onDraw uses those metrics to paint grid,
 * axis labels, bars and legend in that order. setChartData converts six percentage values into
 * fractions and requests a redraw. Each bar stacks unsubmitted, late and on-time segments from the
 * top down.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.solsabex.framework.utils.UIUtils;

import java.util.ArrayList;

public class VerticalChartView extends View {

    /**
     * Height of one of the seven horizontal bands, set in onSizeChanged.
     */
    private float rowHeight;
    /**
     * A fifth of the width right of chartLeft; bars fill the second and fourth of these five
     * columns, leaving gaps between them.
     */
    private float columnWidth;
    private Paint fillPaint,textPaint, linePaint;
    private int chartLeft;
    /**
     * Pixel height of a 100% bar, five bands, so a full stack runs from the line labelled 100 down
     * to the line labelled 0.
     */
    private float barMaxHeight;
    private int dotRadius;
    private int unsubmittedColor = 0xffff706f;
    private int lateColor = 0xffffb800;
    private int onTimeColor = 0xff17abf2;
    private int gridColor = 0xffd7d7d7;
    /**
     * Fractions in 0..1; the "1" fields feed the first column and the "2" fields feed the second.
     */
    private float unsubmittedRatio1 = 0.0f;
    private float onTimeRatio1 = 0.0f;
    private float lateRatio1 = 0.0f;
    private float unsubmittedRatio2 = 0.0f;
    private float onTimeRatio2 = 0.0f;
    private float lateRatio2 = 0.0f;

    private String onTimeLabel = "按时提交";
    private String lateLabel = "补交";
    private String unsubmittedLabel = "未提交";
    String selfLabel="您";
    String localLabel="当地";
    public VerticalChartView(Context context) {
        this(context, null);
    }

    public VerticalChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Paints are created once and reused on every draw, with their colours reset by each draw
        // step.
        initPaints();
    }

    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(gridColor);
        linePaint.setStrokeWidth(UIUtils.dip2px(1.0f));

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(UIUtils.dip2px(10.0f));
        textPaint.setColor(0xff999999);
        textPaint.setTextAlign(Paint.Align.CENTER);
        dotRadius = UIUtils.dip2px(3.0f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Left margin that holds the Y-axis labels, which drawYAxisLabels centres at 10dp.
        chartLeft = UIUtils.dip2px(25.0f);
        columnWidth = (getWidth() - chartLeft) / 5f;
        rowHeight = getHeight() / 7f;
        // Example: height 700 gives rowHeight 100 and barMaxHeight 500, so bars start at y=100 and
        // end at most at y=600.
        barMaxHeight = getHeight() / 7f * 5;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;

        // Any mode other than EXACTLY, wrap_content included, falls back to 300 px; this overrides
        // the size super.onMeasure set.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            width = 300;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = 300;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw order matters: bars cover the grid lines, and the legend comes last.
        super.onDraw(canvas);
        drawGridLines(canvas);
        drawYAxisLabels(canvas);
        drawBars(canvas);
        drawLegend(canvas);

    }

    private void drawLegend(Canvas canvas) {
        // Horizontal spacing between legend items; each dot sits half this distance left of its
        // label.
        int temp = UIUtils.dip2px(25.0f);
        // textPaint is shared, and drawBars leaves it set for in-bar text, so the colour is set
        // again here.
        textPaint.setColor(0xff333333);
        // Text is centre-aligned, so 1.5 and 3.5 column widths put each heading over the middle of
        // its bar.
        canvas.drawText(selfLabel, chartLeft + columnWidth * 1.5f,
                    rowHeight / 2 , textPaint);
        canvas.drawText(localLabel, chartLeft + columnWidth * 3.5f,
                    rowHeight / 2 , textPaint);
        // Legend baseline sits in the bottom band, below the 0 line.
        float bottom = getHeight() - rowHeight * 0.3f;
        Rect rect = new Rect();
        // Legend items are placed right to left: each label's centre is half its width left of the
        // current end, its dot half of temp further left, and the end then moves left by label
        // width plus temp. Example: width 300, label 40 px, temp 50: text centre 280, dot at 235,
        // next end 210.
        textPaint.getTextBounds(onTimeLabel, 0, onTimeLabel.length(), rect);

        canvas.drawText(onTimeLabel, getWidth() - rect.width() / 2,
                bottom, textPaint);
        fillPaint.setColor(onTimeColor);
        // Raising the dot centre by its radius puts it just above the baseline.
        canvas.drawCircle(getWidth() - rect.width() - temp / 2, bottom - dotRadius, dotRadius, fillPaint);
        float endPoint = getWidth() - rect.width() - temp;

        textPaint.getTextBounds(lateLabel, 0, lateLabel.length(), rect);
        canvas.drawText(lateLabel, endPoint - rect.width() / 2,
                bottom, textPaint);
        fillPaint.setColor(lateColor);
        canvas.drawCircle(endPoint - rect.width() - temp / 2, bottom - dotRadius, dotRadius, fillPaint);
        endPoint = endPoint - rect.width() - temp;

        textPaint.getTextBounds(unsubmittedLabel, 0, unsubmittedLabel.length(), rect);
        canvas.drawText(unsubmittedLabel, endPoint - rect.width() / 2,
                bottom, textPaint);
        fillPaint.setColor(unsubmittedColor);
        canvas.drawCircle(endPoint - rect.width() - temp / 2, bottom - dotRadius, dotRadius, fillPaint);
    }

    private void drawBars(Canvas canvas) {
        textPaint.setColor(0xffffffff);
        //未提交的柱图
        fillPaint.setColor(unsubmittedColor);
        canvas.save();
        // drawBar draws from (0,0) downward, so each segment is placed by translating to its
        // top-left corner; save/restore keeps translations from adding up.
        canvas.translate(chartLeft + columnWidth, rowHeight);
        drawBar(canvas, unsubmittedRatio1);
        canvas.restore();
        canvas.save();
        canvas.translate(chartLeft + columnWidth * 3, rowHeight);
        drawBar(canvas, unsubmittedRatio2);
        canvas.restore();

        //迟交的柱图
        fillPaint.setColor(lateColor);
        canvas.save();
        // The late segment begins where the unsubmitted one ends. Example: barMaxHeight 500 and
        // unsubmittedRatio1 0.2 start it 100 px below the bar top.
        canvas.translate(chartLeft + columnWidth, rowHeight +
                barMaxHeight * unsubmittedRatio1);
        drawBar(canvas, lateRatio1);
        canvas.restore();
        canvas.save();
        canvas.translate(chartLeft + columnWidth * 3, rowHeight +
                barMaxHeight * unsubmittedRatio2);
        drawBar(canvas, lateRatio2);
        canvas.restore();

        //按时提交的柱图
        fillPaint.setColor(onTimeColor);
        canvas.save();
        // The on-time segment is offset by both segments above it.
        canvas.translate(chartLeft + columnWidth, rowHeight +
                barMaxHeight * (unsubmittedRatio1 + lateRatio1));
        drawBar(canvas, onTimeRatio1);
        canvas.restore();
        canvas.save();
        canvas.translate(chartLeft + columnWidth * 3, rowHeight +
                barMaxHeight * (unsubmittedRatio2 + lateRatio2));
        drawBar(canvas, onTimeRatio2);
        canvas.restore();
    }

    private void drawYAxisLabels(Canvas canvas) {

        textPaint.setColor(0xff999999);
        // Six labels, one per grid line: i=1 gives 100 and i=6 gives 0, in steps of 20.
        for (int i = 1; i < 7; i++) {

            canvas.save();

            canvas.translate(UIUtils.dip2px(10.0f), getHeight() / 7f * i);
            // The 4dp baseline offset lowers the digits so they sit level with the grid line.
            canvas.drawText((100 - (i - 1) * 20) + "", 0, UIUtils.dip2px(4.0f), textPaint);
            canvas.restore();
        }
    }

    private void drawGridLines(Canvas canvas) {
        // Four floats per segment for drawLines: six horizontal lines at bands 1 to 6, from
        // chartLeft to the right edge.
        float[] lines = {
                chartLeft, getHeight() / 7f, getWidth(), getHeight() / 7f,
                chartLeft, getHeight() / 7f * 2, getWidth(), getHeight() / 7f * 2,
                chartLeft, getHeight() / 7f * 3, getWidth(), getHeight() / 7f * 3,
                chartLeft, getHeight() / 7f * 4, getWidth(), getHeight() / 7f * 4,
                chartLeft, getHeight() / 7f * 5, getWidth(), getHeight() / 7f * 5,
                chartLeft, getHeight() / 7f * 6, getWidth(), getHeight() / 7f * 6
        };

        canvas.drawLines(lines, linePaint);
    }

    private void drawBar(Canvas canvas, float ratio) {
        // A ratio of 0 gives a zero-height rect, so nothing shows.
        canvas.drawRect(0, 0, columnWidth, barMaxHeight * ratio, fillPaint);
        // The cast truncates toward zero.
        String text = (int) (ratio * 100) + "%";
        Rect rect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), rect);
        // The percentage shows only if the segment is at least as tall as the text; the baseline
        // at mid-height plus half the text height centres it.
        if (barMaxHeight * ratio >= rect.height()) {
            canvas.drawText(text, columnWidth / 2,
                    barMaxHeight * ratio / 2 + rect.height() / 2.0f, textPaint);
        }
    }

    /**
     * values are whole percentages in the order on-time, unsubmitted, late for the first column,
     * then the same for the second. Example: 60, 10, 30 gives onTimeRatio1 0.6, unsubmittedRatio1
     * 0.1, lateRatio1 0.3. Fewer than six values or two labels leave the earlier fields unchanged,
     * and extra entries are ignored.
     */
    public void setChartData(ArrayList<String> label, ArrayList<Integer> values) {
        if (values.size() >= 6) {
            this.onTimeRatio1 = values.get(0) / 100f;
            this.unsubmittedRatio1 = values.get(1) / 100f;
            this.lateRatio1 = values.get(2) / 100f;
            this.onTimeRatio2 = values.get(3) / 100f;
            this.unsubmittedRatio2 = values.get(4) / 100f;
            this.lateRatio2 = values.get(5) / 100f;
        }
        if(label.size()>1){
            selfLabel=label.get(0);
            localLabel=label.get(1);
        }
        // Schedules onDraw so the new values appear.
        invalidate();
    }

}
