/*
 * Draws a radar chart that compares two integer series over the axes named by setLabels, plus a
 * two-entry colour legend in the bottom-right corner. Callers configure it through the chained
 * setters and then call refresh. onSizeChanged fixes the centre, and onDraw paints in a fixed
 * order: grid rings, optional spokes, axis labels, series 1, series 2, legend, so series 2 sits on
 * top of series 1 and both sit above the grid. Every step places axis i at angle angleStep * i -
 * startAngleOffset, which puts axis 0 straight up and walks clockwise on screen. fillPaint and
 * strokePaint are shared and recoloured by each step that uses them.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.solsabex.framework.utils.UIUtils;

import java.util.ArrayList;

/**
 * 雷达图
 */

public class RadarChart extends View {
    /**
     * Geometry set in onSizeChanged; all four stay 0 until the first layout pass.
     */
    private int centerX;
    private int centerY;
    private int viewWidth;
    private int viewHeight;
    //半径
    private float radius = UIUtils.dip2px(100f);

    //文字画笔
    private Paint textPaint;

    //填充颜色、线的颜色相关的画笔
    private Paint fillPaint, strokePaint;

    //小点半径
    private float pointRadius = 1f;
    //灰色网格
    private Paint gridPaint;

    // 维度
    private int axisCount;
    //一个角度
    private float angleStep;
    /**
     * Null until setLabels, which also sets axisCount and angleStep, so with no labels every
     * per-axis loop runs zero times and only the legend is drawn.
     */
    private ArrayList<String> labels;

    /**
     * Read by axis index in the series drawing, so each list must hold at least axisCount entries
     * or get(i) throws.
     */
    private ArrayList<Integer> values1= new ArrayList<>();
    private ArrayList<Integer> values2= new ArrayList<>();
    //最大值
    private float maxValue = 5.0f;

    //网格个数
    private int gridCount = 6;
    //图形绘制透明度
    private int fillAlpha = 0x66;
    /**
     * Applied to strokePaint only just before each series outline is drawn.
     */
    private float strokeWidth = UIUtils.dip2px(1f);

    //网格是否显示文字
    private boolean showGridLabels = false;
    //顶点上是否显示数值
    private boolean showValueLabels = false;
    //是否绘制坐标轴参考线
    private boolean showAxes = false;

    //数据绘制起始角度
    private float startAngleOffset = (float) Math.PI / 2;

    private int color1 = Color.parseColor("#b9e48c");
    private int color2 = Color.parseColor("#17aaf2");
    //第一组数据图例说明
    private String legend1 = "本地";
    //第二组数据图例说明
    private String legend2 = "您的";

    public RadarChart(Context context) {
        super(context);
        initPaints();
    }

    public RadarChart(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public RadarChart(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        //网格的画笔
        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(Color.parseColor("#dbdbdb"));
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(UIUtils.dip2px(0.5f));

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.BLUE);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.BLUE);
        strokePaint.setStyle(Paint.Style.STROKE);

        //刻度文字画笔
        textPaint = new Paint();
        textPaint.setTextSize(UIUtils.dip2px(10f));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.parseColor("#666666"));
        textPaint.setAntiAlias(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
        this.centerX = w / 2;
        // The centre uses the height less 35 px, so the chart sits 17.5 px above the true middle;
        // for h = 600 centerY is 282 instead of 300.
        this.centerY = (h-35)/ 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //网格
        drawGrid(canvas);
        //中心点到边
        if (showAxes) {
            drawAxes(canvas);
        }
        //绘制维度标签（Labels）
        drawAxisLabels(canvas);
        //绘制数据蜘蛛图
        drawValuesSeries1(canvas);
        drawValuesSeries2(canvas);
        //绘制颜色提示
        drawLegend(canvas);
    }

    /**
     * 绘制网格
     */
    private void drawGrid(Canvas canvas) {
        Path path = new Path();

        // 计算每份的半径
        float gridCountStep = radius / (gridCount - 1);

        // k starts at 1, so there is no ring at zero radius, and k = gridCount - 1 gives the outer
        // ring at exactly radius; the defaults give five rings at 20, 40, 60, 80 and 100 dp.
        for (int k = 1; k < gridCount; k++) {
            float factor = gridCountStep * k;
            path.reset();
            for (int i = 0; i < axisCount; i++) {
                //起点坐标
                if (i == 0) {
                    // Axis 0 lies directly above the centre because cos(-π/2) is 0 and sin(-π/2)
                    // is -1, so its vertex is written without trigonometry.
                    path.moveTo(centerX, centerY - factor);
                    if (showGridLabels) {
                        // The label is the scale value of this ring; with maxValue 5 and gridCount
                        // 6, ring k reads 1.0, 2.0 … 5.0 and starts at the top vertex.
                        canvas.drawText(String.valueOf(maxValue / (gridCount - 1) * k), centerX, centerY - factor, textPaint);
                    }
                } else {
                    path.lineTo((float) (centerX + factor * Math.cos(angleStep * i - startAngleOffset)),
                            (float) (centerY + factor * Math.sin(angleStep * i - startAngleOffset)));
                }
            }
            // close joins the last vertex back to axis 0 and completes the polygon.
            path.close();
            canvas.drawPath(path, gridPaint);
        }
    }

    /**
     * Draws one spoke from the centre to each outer vertex, using the grid paint; onDraw calls it
     * only when showAxes is true, which it is not by default.
     */
    private void drawAxes(Canvas canvas) {
        Path path = new Path();
        for (int i = 0; i < axisCount; i++) {
            path.reset();
            path.moveTo(centerX, centerY);
            path.lineTo((float) (centerX + radius * Math.cos(angleStep * i - startAngleOffset)),
                    (float) (centerY + radius * Math.sin(angleStep * i - startAngleOffset)));
            canvas.drawPath(path, gridPaint);
        }
    }

    /**
     * Legend 1 is right-aligned 10 dp from the right edge, and legend 2 is placed to its left;
     * each has a 3 dp dot 10 dp before its text start and 4 dp above the baseline, 15 dp up from
     * the bottom edge.
     */
    private void drawLegend(Canvas canvas) {
        float mSpace = textPaint.measureText(legend1);
        float unSpace = textPaint.measureText(legend2);
        float startX = viewWidth - mSpace - UIUtils.dip2px(10f);

        float startY = viewHeight - UIUtils.dip2px(15f);
        canvas.drawText(legend1, startX, startY, textPaint);
        // setColor also replaces the alpha with the colour's own, so the dots are opaque even
        // though the series drawing left fillPaint at fillAlpha.
        fillPaint.setColor(color1);
        canvas.drawCircle(startX - UIUtils.dip2px(10f), startY - UIUtils.dip2px(4f), UIUtils.dip2px(3f), fillPaint);

        // Legend 2's text ends 24 dp before legend 1's text starts: its width plus legend 1's
        // width plus 34 dp, measured back from the right edge.
        startX = viewWidth - unSpace - mSpace - UIUtils.dip2px(34f);
        canvas.drawText(legend2, startX, startY, textPaint);
        fillPaint.setColor(color2);
        canvas.drawCircle(startX - UIUtils.dip2px(10f), startY - UIUtils.dip2px(4f), UIUtils.dip2px(3f), fillPaint);
    }

    /**
     * Places each axis name just outside the outer ring and aligns it by where the axis points, so
     * the text grows away from the chart.
     */
    private void drawAxisLabels(Canvas canvas) {
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float labelHeight = fontMetrics.descent - fontMetrics.ascent;
        for (int i = 0; i < axisCount; i++) {
            // The anchor sits half a text height beyond the radius so the label clears the outer
            // ring.
            float x = (float) (centerX + (radius + labelHeight / 2) * Math.cos(angleStep * i - startAngleOffset));
            float y = (float) (centerY + (radius + labelHeight / 2) * Math.sin(angleStep * i - startAngleOffset));
            float stringWidth = textPaint.measureText(labels.get(i));
            // With 6 axes, axisCount / 2 is 3. Axes 1–2 point right and are left-aligned, axes 4–5
            // point left and are right-aligned, axis 0 at the top is centred, and axis 3 at the
            // bottom is centred and lowered 15 px so its baseline clears the ring.
            if (i < axisCount / 2 && i > 0) {
                canvas.drawText(labels.get(i), x, y, textPaint);

            } else if (i > axisCount / 2) {
                canvas.drawText(labels.get(i), x - stringWidth, y, textPaint);
            } else if (i == 0) {
                canvas.drawText(labels.get(i), x - stringWidth / 2, y, textPaint);
            } else if (i == axisCount / 2) {
                canvas.drawText(labels.get(i), x - stringWidth / 2, y + 15, textPaint);
            }
        }
    }

    /**
     * Builds the series-1 polygon from values1, draws a small dot and an optional value label at
     * each vertex, then fills the polygon translucently and strokes its outline in color1.
     */
    private void drawValuesSeries1(Canvas canvas) {
        float x0 = 0f, y0 = 0f, x1 = 0f, y1 = 0f;
        float factor;
        float mFirstX = 0f, mFirstY = 0f; //起点
        Path path = new Path();
        fillPaint.setColor(color1);
        strokePaint.setColor(color1);
        mFirstX = centerX;
        mFirstY = centerY;
        for (int i = 0; i < axisCount; i++) {
            // The vertex distance is value / maxValue of the radius; a value of 3 with maxValue 5
            // gives factor 0.6, or 60 dp with the default radius.
            factor = (float) (values1.get(i) / maxValue);
            if (i == 0) {
                x0 = (float) (centerX + radius * Math.cos(angleStep * i - startAngleOffset) * factor);
                y0 = (float) (centerY + radius * Math.sin(angleStep * i - startAngleOffset) * factor);
                // The start point uses centerX, which equals x0 for axis 0 because cos(-π/2) is 0.
                path.moveTo(centerX, y0);
                mFirstX = x0;
                mFirstY = y0;
            } else {
                x1 = (float) (centerX + radius * Math.cos(angleStep * i - startAngleOffset) * factor);
                y1 = (float) (centerY + radius * Math.sin(angleStep * i - startAngleOffset) * factor);
                // x0 and y0 always hold the current vertex, so the dot and the label below use the
                // same point for every index.
                x0 = x1;
                y0 = y1;
                path.lineTo(x1, y1);
            }
            if (i == axisCount - 1) {
                // After the last axis the path returns to the first vertex, which closes the
                // outline.
                path.lineTo(mFirstX, mFirstY);
            }
            // Vertex dot of 1 px radius drawn with strokePaint, so it takes the series colour at
            // full opacity.
            canvas.drawCircle(x0, y0, pointRadius, strokePaint);
            if (showValueLabels) {
                float stringWidth = textPaint.measureText(String.valueOf(values1.get(i)));
                // Value labels follow the same left, right, top and bottom alignment rule as the
                // axis labels in drawAxisLabels.
                if (i < axisCount / 2 && i > 0) {
                    canvas.drawText(String.valueOf(values1.get(i)), x0, y0, textPaint);
                } else if (i > axisCount / 2) {
                    canvas.drawText(String.valueOf(values1.get(i)), x0 - stringWidth, y0, textPaint);
                } else if (i == 0) {
                    canvas.drawText(String.valueOf(values1.get(i)), x0 - stringWidth / 2, y0, textPaint);
                } else if (i == axisCount / 2) {
                    canvas.drawText(String.valueOf(values1.get(i)), x0 - stringWidth / 2, y0 + 15, textPaint);
                }
            }
        }

        // 绘制填充区域
        fillPaint.setAlpha(fillAlpha);
        // setAlpha must come after setColor because setColor replaces the alpha; 0x66 is 102 of
        // 255, about 40% opacity, and the fill is drawn before the outline so the line stays on
        // top.
        canvas.drawPath(path, fillPaint);

        // 绘制轮廓线
        strokePaint.setStrokeWidth(strokeWidth);
        canvas.drawPath(path, strokePaint);
    }

    /**
     * Draws series 2 from values2 in color2 by the same steps as drawValuesSeries1, and is called
     * after it so its shape covers series 1 where they overlap.
     */
    private void drawValuesSeries2(Canvas canvas) {
        float x0 = 0f, y0 = 0f, x1 = 0f, y1 = 0f;
        float factor;
        float mFirstX = 0f, mFirstY = 0f; //起点
        Path path = new Path();
        fillPaint.setColor(color2);
        strokePaint.setColor(color2);
        mFirstX = centerX;
        mFirstY = centerY;
        for (int i = 0; i < axisCount; i++) {
            factor = (float) (values2.get(i) / maxValue);
            if (i == 0) {
                x0 = (float) (centerX + radius * Math.cos(angleStep * i - startAngleOffset) * factor);
                y0 = (float) (centerY + radius * Math.sin(angleStep * i - startAngleOffset) * factor);
                path.moveTo(centerX, y0);
                mFirstX = x0;
                mFirstY = y0;
            } else {
                x1 = (float) (centerX + radius * Math.cos(angleStep * i - startAngleOffset) * factor);
                y1 = (float) (centerY + radius * Math.sin(angleStep * i - startAngleOffset) * factor);
                x0 = x1;
                y0 = y1;
                path.lineTo(x1, y1);
            }
            if (i == axisCount - 1) {
                path.lineTo(mFirstX, mFirstY);
            }
            canvas.drawCircle(x0, y0, pointRadius, strokePaint);
            if (showValueLabels) {
                float stringWidth = textPaint.measureText(String.valueOf(values2.get(i)));
                if (i < axisCount / 2 && i > 0) {
                    canvas.drawText(String.valueOf(values2.get(i)), x0, y0, textPaint);
                } else if (i > axisCount / 2) {
                    canvas.drawText(String.valueOf(values2.get(i)), x0 - stringWidth, y0, textPaint);
                } else if (i == 0) {
                    canvas.drawText(String.valueOf(values2.get(i)), x0 - stringWidth / 2, y0, textPaint);
                } else if (i == axisCount / 2) {
                    canvas.drawText(String.valueOf(values2.get(i)), x0 - stringWidth / 2, y0 + 15, textPaint);
                }
            }
        }

        // 绘制填充区域
        fillPaint.setAlpha(fillAlpha);
        canvas.drawPath(path, fillPaint);

        // 绘制轮廓线
        strokePaint.setStrokeWidth(strokeWidth);
        canvas.drawPath(path, strokePaint);
    }

    /**
     * Must be called before the first draw: it sets axisCount and the angle between axes, for
     * example 2π/6 = 60° for six labels. An empty list gives an infinite angleStep, but then every
     * per-axis loop is skipped.
     */
    public RadarChart setLabels(ArrayList<String> labels) {
        this.labels = labels;
        this.axisCount = labels.size();
        this.angleStep = (float) (Math.PI * 2 / axisCount);
        return this;
    }

    public RadarChart setValues1(ArrayList<Integer> values) {
        // Stores the caller's list itself, so later edits to that list show up on the next redraw.
        this.values1 = values;
        return this;
    }

    public RadarChart setValues2(ArrayList<Integer> values) {
        this.values2 = values;
        return this;
    }

    public float getMaxValue() {
        return this.maxValue;
    }

    public RadarChart setMaxValue(float mMaxValue) {
        // Sets the value that maps to the outer ring for both series and scales the grid labels.
        this.maxValue = mMaxValue;
        return this;
    }

    public RadarChart setLegend1(String legend1){
        this.legend1 = legend1;
        return this;
    }

    public RadarChart setLegend2(String legend2){
        this.legend2 = legend2;
        return this;
    }

    /**
     * None of the setters redraws the view; postInvalidate schedules onDraw and can be called from
     * any thread.
     */
    public void refresh() {
        postInvalidate();
    }

}
