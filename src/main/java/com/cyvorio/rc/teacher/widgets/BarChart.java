/*
 * Draws a horizontal grouped bar chart with two bars per row: a blue primary bar above a green
 * secondary bar, each scaled against a fixed maximum. It also draws vertical grid lines with axis
 * values, row labels to the left and a two-entry legend along the bottom. Callers set it up
 * through chained setters and then call refresh. onSizeChanged records the width and the baseline,
 * and onDraw recomputes the plot width before drawing grid, bars, labels and legend in that order.
 * The row count comes from the primary values, so the secondary values and labels need at least as
 * many entries.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.solsabex.framework.utils.UIUtils;

import java.util.ArrayList;

public class BarChart extends View {

    // 各种画笔
    // 标签文字画笔
    private Paint labelPaint;
    private Paint barPaint;
    private Paint gridPaint;
    //隐藏在每个柱状体右边的数字画笔
    private Paint barValuePaint;
    //X轴上的数字画笔
    private Paint axisValuePaint;

    // 视图宽度
    private int viewWidth;

    // X轴刻度数目
    private int gridLineCount = 5;
    // X轴最大刻度值
    private float maxValue = 4;
    // Y轴左侧放置label的偏移
    private int leftOffset;
    // X轴位置
    private int baselineY;

    // 图的总宽度
    private int plotWidth;
    // Y轴刻度线之间的文字
    private ArrayList<String> labels;
    // y轴显示多少个数据
    private int itemCount = 0;
    // 每个标签的值
    private ArrayList<Integer> secondaryValues = new ArrayList<Integer>();
    /**
     * Its size sets itemCount, the number of rows drawn.
     */
    private ArrayList<Integer> primaryValues = new ArrayList<Integer>();

    // 图例文字
    private String localLabel = "本地";
    private String ownLabel = "您的";

    public BarChart(Context context) {
        super(context);
        initPaints();
    }

    public BarChart(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public BarChart(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    // 设置本地标注
    public BarChart setLocalLabel(String label) {
        localLabel = label;
        return this;
    }

    // 设置个人标注
    public BarChart setOwnLabel(String label) {
        ownLabel = label;
        return this;
    }

    // 左侧留给标签文字的空间
    public BarChart setLeftOffset(int loffset) {
        // Bars and grid lines start at this x, and row labels are shortened to fit into this width
        // minus 10dp.
        leftOffset = loffset;
        return this;
    }

    // 设置最大值
    public BarChart setMaxValue(float max) {
        // Every value is divided by this to get its bar fraction, so with the default 4 a value of
        // 2 fills half the plot width.
        maxValue = max;
        return this;
    }

    // 设置第二组柱状图的值
    public BarChart setSecondaryValues(ArrayList<Integer> values) {
        secondaryValues = values;
        return this;
    }

    // 设置第一组柱状图的值
    public BarChart setPrimaryValues(ArrayList<Integer> values) {
        primaryValues = values;
        // itemCount is fixed here, so the secondary list and the labels are read at the same
        // indexes and must be at least this long.
        itemCount = primaryValues.size();
        return this;
    }

    // 设置数据标注
    public BarChart setLabels(ArrayList<String> values) {
        labels = values;
        return this;
    }

    // 初始化各种画笔
    private void initPaints() {
        labelPaint = new Paint();
        labelPaint.setTextSize(UIUtils.dip2px(11));
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setColor(Color.parseColor("#666666"));
        labelPaint.setAntiAlias(true);
        labelPaint.setTextAlign(Paint.Align.RIGHT);

        axisValuePaint = new Paint();
        axisValuePaint.setTextSize(UIUtils.dip2px(9));
        axisValuePaint.setStyle(Paint.Style.FILL);
        axisValuePaint.setColor(Color.parseColor("#999999"));
        axisValuePaint.setAntiAlias(true);
        axisValuePaint.setTextAlign(Paint.Align.CENTER);

        barValuePaint = new Paint();
        barValuePaint.setTextSize(UIUtils.dip2px(9));
        barValuePaint.setStyle(Paint.Style.FILL);
        barValuePaint.setColor(Color.WHITE);
        barValuePaint.setAntiAlias(true);
        barValuePaint.setTextAlign(Paint.Align.RIGHT);

        barPaint = new Paint();
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setColor(Color.BLUE);
        barPaint.setAntiAlias(true);

        gridPaint = new Paint();
        gridPaint.setColor(Color.parseColor("#dbdbdb"));
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(UIUtils.dip2px(0.5f));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        // The baseline sits 24dp above the bottom edge; grid lines stop 20dp above it and the
        // legend is drawn 10dp below it.
        baselineY = h - UIUtils.dip2px(24);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Recomputed on every draw so a changed leftOffset takes effect, with 10dp kept free at
        // the right edge.
        plotWidth = viewWidth - leftOffset - UIUtils.dip2px(10);
        drawGrid(canvas);
        drawBars(canvas);
        drawLabels(canvas);
        drawLegend(canvas);
    }

    // 画柱状图
    private void drawBars(Canvas canvas) {
        barPaint.setColor(Color.parseColor("#17aaf2"));
        float percent = 0;
        // 每个柱状体的位置
        float top;
        // 柱状体数值
        int amount = 0;
        for (int i = 0; i < itemCount; i++) {
            // An int divided by a float gives a float fraction, so 3 with maxValue 4 gives 0.75 of
            // plotWidth.
            percent = primaryValues.get(i) / maxValue;

            top = 0;
            // Each row takes a 32dp band; the primary bar starts 7dp into it and the secondary bar
            // 16dp, and each is 9dp tall.
            top += UIUtils.dip2px(7);
            top += i * UIUtils.dip2px(32);

            RectF rect = new RectF(leftOffset, top, leftOffset + plotWidth * percent,
                    top + UIUtils.dip2px(9));
            // 如果值为0，则显示一个小点
            if (percent == 0) {
                rect.right = leftOffset + UIUtils.dip2px(1);
            }
            // 画柱状体
            canvas.drawRect(rect, barPaint);
            // 将数值放在最右端
            amount = primaryValues.get(i);
            // 绘制隐藏在每个柱状体右边的数字
            String amountStr = String.valueOf(amount);
            // The white number is drawn inside the right end of the bar only when the bar is at
            // least as long as the text plus 2dp, so short bars show no number.
            if (barValuePaint.measureText(amountStr) + UIUtils.dip2px(2) <= plotWidth * percent) {
                canvas.drawText(amountStr, rect.right - UIUtils.dip2px(2), rect.bottom - UIUtils.dip2px(1.5f), barValuePaint);
            }
        }
        barPaint.setColor(Color.parseColor("#b9e48c"));
        // Same steps as the primary loop, but the bar sits 9dp lower in the same row band.
        for (int i = 0; i < itemCount; i++) {

            float secondaryPercent = secondaryValues.get(i) / maxValue;

            top = 0;
            top += UIUtils.dip2px(16);
            top += i * UIUtils.dip2px(32);

            RectF rect = new RectF(leftOffset, top, leftOffset + plotWidth * secondaryPercent,
                    top + UIUtils.dip2px(9));

            if (secondaryPercent == 0) {
                rect.right = leftOffset + UIUtils.dip2px(1);
            }

            canvas.drawRect(rect, barPaint);

            amount = secondaryValues.get(i);

            // 绘制隐藏在每个柱状体右边的数字
            String amountStr = String.valueOf(amount);
            if (barValuePaint.measureText(amountStr) + UIUtils.dip2px(2) <= plotWidth * secondaryPercent) {
                canvas.drawText(amountStr, rect.right - UIUtils.dip2px(2), rect.bottom - UIUtils.dip2px(1.5f), barValuePaint);
            }
        }
    }

    // 画网格
    private void drawGrid(Canvas canvas) {
        Path path = new Path();
        int labelOffset = 0;
        for (int i = 0; i < gridLineCount; i++) {
            // plotWidth and gridLineCount are both ints, so this is integer division: with
            // plotWidth 403 the five lines fall 0, 100, 200, 300 and 400 px to the right of
            // leftOffset.
            labelOffset = (int) (plotWidth / (gridLineCount - 1) * i);

            path.reset();
            path.moveTo(leftOffset + labelOffset, 0);
            path.lineTo(leftOffset + labelOffset, baselineY - UIUtils.dip2px(20));
            canvas.drawPath(path, gridPaint);

            // A float step is truncated to an int label, so maxValue 10 gives 0, 2, 5, 7 and 10.
            String label = String.valueOf((int) (maxValue / (gridLineCount - 1) * i));
            canvas.drawText(label, leftOffset + labelOffset, baselineY - UIUtils.dip2px(8), axisValuePaint);
        }
    }

    // 画标注文字
    private void drawLabels(Canvas canvas) {
        // Reset on every draw because drawLegend leaves this shared paint aligned LEFT.
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        CharSequence ellipsized = null;
        for (int i = 0; i < itemCount; i++) {
            // Long labels are shortened in the middle to fit the gap left of the bars, then
            // right-aligned 10dp before leftOffset with their baseline 20dp into the row band,
            // next to the row's two bars.
            ellipsized = TextUtils.ellipsize(labels.get(i), new TextPaint(labelPaint),
                    leftOffset - UIUtils.dip2px(10), TextUtils.TruncateAt.MIDDLE);
            canvas.drawText(ellipsized.toString(), leftOffset - UIUtils.dip2px(10), UIUtils.dip2px(20) +
                    UIUtils.dip2px(32) * i, labelPaint);
        }
    }

    //画图例文字
    private void drawLegend(Canvas canvas) {
        labelPaint.setTextAlign(Paint.Align.LEFT);
        // 本地
        float localWidth = labelPaint.measureText(localLabel);
        // The legend is laid out from the right edge: the local label ends 10dp before it, and its
        // dot is centred 10dp left of the label's start.
        float localLeft = viewWidth - localWidth - UIUtils.dip2px(10);
        // 您的
        float ownWidth = labelPaint.measureText(ownLabel);
        // The own label is moved further left by the local label's width plus 34dp, which leaves
        // room for the local dot.
        float ownLeft = viewWidth - ownWidth - localWidth - UIUtils.dip2px(34);
        float top = baselineY + UIUtils.dip2px(10);

        canvas.drawText(localLabel, localLeft, top, labelPaint);

        // This changes the shared bar paint's colour; drawBars sets its own colour again at the
        // start of each draw.
        barPaint.setColor(Color.parseColor("#b9e48c"));
        canvas.drawCircle(localLeft - UIUtils.dip2px(10), top - UIUtils.dip2px(4), UIUtils.dip2px(3), barPaint);

        canvas.drawText(ownLabel, ownLeft, top, labelPaint);

        barPaint.setColor(Color.parseColor("#17aaf2"));
        canvas.drawCircle(ownLeft - UIUtils.dip2px(10), top - UIUtils.dip2px(4), UIUtils.dip2px(3), barPaint);
    }

    public void refresh() {
        // postInvalidate can be called from any thread, and the setters do not redraw until this
        // is called.
        postInvalidate();
    }
}
