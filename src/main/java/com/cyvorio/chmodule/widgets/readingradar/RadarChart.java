/*
 * Draws a radar chart: concentric polygon rings, dashed axes, one clickable pill label per axis
 * and a filled polygon through the values. Callers chain setLabels, setValues, setValueEnabled and
 * setMaxValue, then call refresh. setLabels fixes the axis count and angle step that every drawing
 * pass uses, and values and valueEnabled must hold at least that many entries. Each onDraw
 * rebuilds the label hit boxes, and a touch inside one reports its axis index to the listener.
 */
package com.cyvorio.chmodule.widgets.readingradar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solsabex.framework.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class RadarChart extends View {

    private Paint gridPaint;
    private Paint textPaint;
    private Paint valuePaint;
    private Paint linePaint;
    private Paint labelPaint;
    private Paint selectedLabelPaint;

    /**
     * Pixel distance from the center to the outer ring and to the axis ends; values are scaled
     * against it.
     */
    private float radius =  UIUtils.dip2px(100f);

    private int centerX;
    private int centerY;

    private int axisCount;
    private ArrayList<String> labels;
    private ArrayList<Integer> values = new ArrayList<>();
    private ArrayList<Integer> secondaryValues = new ArrayList<>();
    private ArrayList<Boolean> valueEnabled = new ArrayList<>();

    /**
     * A value equal to maxValue reaches the outer ring; a value of 3 with a max of 5 sits at 60%
     * of the radius.
     */
    private float maxValue = 5f;

    private float pointRadius = UIUtils.dip2px(2.5f);
    private int ringCount = 5;
    private int fillAlpha = 153;
    private float lineWidth = UIUtils.dip2px(4f);
    /**
     * Radians between neighbouring axes, 2π divided by axisCount; six labels give π/3.
     */
    private float angleStep;

    private boolean showRingLabels = false;
    private boolean showValueLabels = false;
    private boolean showAxes = true;

    /**
     * Subtracted from each axis angle so that axis 0 points straight up; because y grows downward,
     * later axes follow clockwise.
     */
    private float startAngle = (float) (Math.PI / 2);

    private int accentColor = Color.parseColor("#06b0ff");
    private int baseOffset = 0;

    private int labelPaddingX = UIUtils.dip2px(10f);
    private int labelPaddingY = UIUtils.dip2px(8f);
    /**
     * Pixel height from a label's baseline to the top of its hit box, before padding.
     */
    private int labelOffset = 22;
    private float labelX = 0;
    private float labelY = 0;
    private float labelRight = 0;
    private float labelTop = 0;
    private Paint dashPaint;
    private ReadingRadarView.OnRadarSelectListener onRadarSelectListener;
    /**
     * One box per axis, kept in axis order so that the index of a hit box is its axis index.
     */
    private List<RectF> hitRects = new ArrayList<>();

    public RadarChart(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public RadarChart(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(Color.parseColor("#d7d7d7"));
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(UIUtils.dip2px(1f) /2);

        valuePaint = new Paint();
        valuePaint.setAntiAlias(true);
        valuePaint.setColor(Color.parseColor("#06b0ff"));
        valuePaint.setStyle(Paint.Style.FILL);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.parseColor("#b3e7ff"));
        linePaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint();
        textPaint.setTextSize(UIUtils.dip2px(12f));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.parseColor("#666666"));
        textPaint.setAntiAlias(true);
        labelPaint = new Paint();
        labelPaint.setTextSize(UIUtils.dip2px(12f));
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setColor(Color.parseColor("#01AFFE"));
        labelPaint.setAntiAlias(true);

        selectedLabelPaint = new Paint();
        selectedLabelPaint.setTextSize(UIUtils.dip2px(12f));
        selectedLabelPaint.setStyle(Paint.Style.FILL);
        selectedLabelPaint.setColor(Color.parseColor("#06b0ff"));
        selectedLabelPaint.setAntiAlias(true);

        dashPaint = new Paint();
        dashPaint.setAntiAlias(true);
        dashPaint.setColor(Color.parseColor("#d7d7d7"));
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(UIUtils.dip2px(1f));

        DashPathEffect pathEffect = new DashPathEffect(new float[]{8, 10, 8, 10}, 0);
        dashPaint.setPathEffect(pathEffect);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The center is recomputed on each size change, and the chart is drawn around it with the
        // fixed radius.
        centerX = w / 2;
        centerY = h / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Grid and axes are drawn first so the labels and the value polygon land on top.
        drawGrid(canvas);
        if (showAxes) {
            drawAxes(canvas);
        }
        drawLabels(canvas);
        drawData(canvas);
    }

    private void drawGrid(Canvas canvas) {
        Path ringPath = new Path();
        // The ring loop starts at 2, so with ringCount 5 the step is radius/4 and rings are drawn
        // at 2/4, 3/4 and 4/4 of the radius.
        float ringStep = radius / (ringCount-1);
        for (int ring = 2; ring < ringCount; ring++) {
            float r = ringStep * ring;
            ringPath.reset();
            for (int i = 0; i < axisCount; i++) {
                if (i == 0) {
                    // Axis 0 points straight up, so its vertex is exactly r above the center.
                    ringPath.moveTo(centerX, centerY - r);
                    if (showRingLabels) {
                        // A ring's value is its share of maxValue; for example, ring 4 of 5 with a
                        // max of 5 shows 5.0.
                        canvas.drawText(String.valueOf(maxValue / (ringCount-1) * ring), centerX, centerY - r, textPaint);
                    }
                } else {
                    float x = (float) (centerX + r * Math.cos(angleStep * i - startAngle));
                    float y = (float) (centerY + r * Math.sin(angleStep * i - startAngle));
                    ringPath.lineTo(x, y);
                }
            }
            ringPath.close();
            canvas.drawPath(ringPath, gridPaint);
        }
    }

    private void drawAxes(Canvas canvas) {
        Path axisPath = new Path();
        for (int i = 0; i < axisCount; i++) {
            axisPath.reset();
            axisPath.moveTo(centerX, centerY);
            float x = (float) (centerX + radius * Math.cos(angleStep * i - startAngle));
            float y = (float) (centerY + radius * Math.sin(angleStep * i - startAngle));
            axisPath.lineTo(x, y);
            canvas.drawPath(axisPath, dashPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // handleTouch runs on every MotionEvent whatever its action, and the return value still
        // comes from the default View handling.
        handleTouch(event);
        return super.onTouchEvent(event);
    }

    private void handleTouch(MotionEvent event) {
        for (int i = 0; i < hitRects.size(); i++) {
            RectF rectF = hitRects.get(i);
            float x = event.getX();
            float y = event.getY();
            // The first box that contains the point wins, and the search stops there.
            if (rectF != null && rectF.contains(x, y)) {
                if (onRadarSelectListener != null) {
                    onRadarSelectListener.onRadarSelected(i);
                }
                return;
            }
        }
    }

    public RadarChart setOnRadarSelectListener(
            ReadingRadarView.OnRadarSelectListener onRadarSelectListener) {
        this.onRadarSelectListener = onRadarSelectListener;
        return this;
    }

    private void drawLabels(Canvas canvas) {
        // Boxes are rebuilt on each draw so they follow the current size and labels; add(i, ...)
        // after clear keeps index i matched to axis i.
        hitRects.clear();
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        for (int i = 0; i < axisCount; i++) {
            // Labels sit half a text height beyond the outer ring.
            float labelRadius = radius + textHeight / 2;
            float x = (float) (centerX + labelRadius * Math.cos(angleStep * i - startAngle));
            float y = (float) (centerY + labelRadius * Math.sin(angleStep * i - startAngle));

            float textWidth = textPaint.measureText(labels.get(i));
            // Placement uses integer division. With six axes, labels 1 and 2 start 25 px right of
            // their point and labels 4 and 5 end 25 px to its left. Label 0 is centered and raised
            // 20 px, and label 3 is centered and lowered 40 px.
            if (i < axisCount / 2 && i > 0) {
                labelX = x+25;
                labelY = y;
            } else if (i > axisCount / 2) {
                labelX = x - textWidth-25;
                labelY = y;
            } else if (i == 0) {
                labelX = x - textWidth / 2;
                labelY = y-20;
            } else if (i == axisCount / 2) {
                labelX = x - textWidth / 2;
                labelY = y + 40;
            }
            labelRight = labelX + textWidth;
            labelTop = labelY - labelOffset;

            // The box spans the text width plus labelPaddingX on each side. Vertically it runs
            // from labelOffset plus labelPaddingY above the baseline to labelPaddingY below it.
            RectF labelRectF = new RectF(labelX - labelPaddingX, labelTop - labelPaddingY, labelRight + labelPaddingX, labelY + labelPaddingY);
            hitRects.add(i,labelRectF);
            // A false entry draws an outlined pill with blue text; a true entry draws a filled
            // blue pill with white text.
            if (!valueEnabled.get(i)) {
                labelPaint.setStyle(Paint.Style.STROKE);
                labelPaint.setStrokeWidth(UIUtils.dip2px(1.0f));
                labelPaint.setColor(Color.parseColor("#06b0ff"));
                labelPaint.setAntiAlias(true);
                canvas.drawRoundRect(labelRectF, UIUtils.dip2px(15f), UIUtils.dip2px(15f), labelPaint);
                // reset clears every setting, so style, color, antialiasing and text size are set
                // again before the text is drawn.
                labelPaint.reset();
                labelPaint.setStyle(Paint.Style.FILL);
                labelPaint.setColor(Color.parseColor("#06b0ff"));
                labelPaint.setAntiAlias(true);
                labelPaint.setTextSize(UIUtils.dip2px(12f));
                canvas.drawText(labels.get(i), labelX, labelY, labelPaint);
            } else {
                selectedLabelPaint.setStyle(Paint.Style.FILL);
                selectedLabelPaint.setStrokeWidth(UIUtils.dip2px(1f));
                selectedLabelPaint.setColor(Color.parseColor("#06b0ff"));
                selectedLabelPaint.setAntiAlias(true);
                canvas.drawRoundRect(labelRectF, UIUtils.dip2px(15f), UIUtils.dip2px(15f), selectedLabelPaint);
                selectedLabelPaint.reset();
                selectedLabelPaint.setStyle(Paint.Style.FILL);
                selectedLabelPaint.setColor(Color.parseColor("#ffffff"));
                selectedLabelPaint.setAntiAlias(true);
                selectedLabelPaint.setTextSize(UIUtils.dip2px(12f));
                canvas.drawText(labels.get(i), labelX, labelY, selectedLabelPaint);
            }

        }
    }

    private void drawData(Canvas canvas) {
        Path valuePath = new Path();
        float firstX = centerX;
        float firstY = centerY;

        for (int i = 0; i < axisCount; i++) {
            // An Integer divided by a float gives a float share, so 3 of 5 places the point 60% of
            // the way along its axis.
            double percent = values.get(i) / maxValue;
            float x = (float) (centerX + radius * Math.cos(angleStep * i - startAngle) * percent);
            float y = (float) (centerY + radius * Math.sin(angleStep * i - startAngle) * percent);
            if (i == 0) {
                // Axis 0 points straight up, so its x equals centerX.
                valuePath.moveTo(centerX, y);
                firstX = x;
                firstY = y;
            } else {
                valuePath.lineTo(x, y);
            }
            // The last vertex links back to the first so the path closes into a polygon.
            if (i == axisCount - 1) {
                valuePath.lineTo(firstX, firstY);
            }
            // Dots drawn here use valuePaint's current alpha, which after the first frame is the
            // 110 left from the previous pass.
            canvas.drawCircle(x, y, pointRadius, valuePaint);
            if (showValueLabels) {
                float t = textPaint.measureText(String.valueOf(values.get(i)));
                if (i < axisCount / 2 && i > 0) {
                    canvas.drawText(String.valueOf(values.get(i)), x, y, textPaint);
                } else if (i > axisCount / 2) {
                    canvas.drawText(String.valueOf(values.get(i)), x - t, y, textPaint);
                } else if (i == 0) {
                    canvas.drawText(String.valueOf(values.get(i)), x - t / 2, y, textPaint);
                } else if (i == axisCount / 2) {
                    canvas.drawText(String.valueOf(values.get(i)), x - t / 2, y + 15, textPaint);
                }
            }
        }
        // The same path is filled semi-transparent with fillAlpha and then stroked with linePaint
        // as its outline.
        valuePaint.setAlpha(fillAlpha);
        canvas.drawPath(valuePath, valuePaint);

        linePaint.setStrokeWidth(lineWidth);
        canvas.drawPath(valuePath, linePaint);

        // The second dot pass draws over the fill and outline so the points stay visible.
        valuePaint.setAlpha(110);
        for (int i = 0; i < axisCount; i++) {
            double percent = values.get(i) / maxValue;
            float x = (float) (centerX + radius * Math.cos(angleStep * i - startAngle) * percent);
            float y = (float) (centerY + radius * Math.sin(angleStep * i - startAngle) * percent);
            canvas.drawCircle(x, y, pointRadius, valuePaint);
        }

    }

    public RadarChart setLabels(ArrayList<String> labels) {
        this.labels = labels;
        // An empty list gives axisCount 0 and an infinite angle step, but then every drawing loop
        // is skipped.
        this.axisCount = labels.size();
        this.angleStep = (float) (Math.PI * 2 / axisCount);
        return this;
    }

    /**
     * Setters only store references; call refresh to redraw.
     */
    public RadarChart setValues(ArrayList<Integer> values) {
        this.values = values;
        return this;
    }

    public RadarChart setSecondaryValues(ArrayList<Integer> values) {
        this.secondaryValues = values;
        return this;
    }

    public RadarChart setValueEnabled(ArrayList<Boolean> valueEnabled) {
        this.valueEnabled = valueEnabled;
        return this;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public RadarChart setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        return this;
    }

    public void refresh() {
        // postInvalidate queues a redraw and may be called from a thread other than the UI thread.
        postInvalidate();
    }
}
