/*
 * Draws a radar chart: polygon rings, optional dashed spokes, a clickable pill-shaped label per
 * axis and a translucent polygon of the values scaled against maxValue. Callers configure it
 * through chained setters and then call invalidateChart. setLabels fixes the axis count and the
 * angle between axes. Each draw rebuilds the label hit rectangles, and touches are matched against
 * them to report the tapped axis index to the selection listener. The centre follows the view
 * size, while the radius stays a fixed 100 dp.
 */
package com.cyvorio.rc.teacher.widgets.readingradar;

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
    /**
     * Fixed outer radius of the grid and the 100% data level. It does not follow the view size, so
     * the view needs room for the radius plus the labels.
     */
    private float radius = UIUtils.dip2px(100f);
    private ArrayList<Integer> values = new ArrayList<Integer>();
    private ArrayList<Integer> secondaryValues = new ArrayList<Integer>();
    private ArrayList<Boolean> checkedFlags = new ArrayList<Boolean>();
    /**
     * Value that maps to the outer ring, since each value is divided by it: with 5, a value of 3
     * sits at 60% of the radius.
     */
    private float maxValue = 5;
    private int centerX;
    private int centerY;
    /**
     * Angle between neighbouring axes in radians, set by setLabels as 2π divided by the label
     * count; 6 labels give about 1.047.
     */
    private float angleStep;
    private Paint gridPaint;
    private Paint pointPaint;
    private Paint areaStrokePaint;
    private Paint labelPaint,uncheckedPaint,checkedPaint,dashedPaint;
    private ArrayList<String> labels;
    private int itemCount;
    private float pointRadius = UIUtils.dip2px(2.5f);
    /**
     * Ring spacing is radius / (ringCount - 1). With 5 the step is 25 dp, and drawGrid draws rings
     * 2 to 4, at 50, 75 and 100 dp.
     */
    private int ringCount = 5;
    /**
     * Alpha for the filled data area: 0x99 is 153 of 255.
     */
    private int fillAlpha = 0x99;
    private float strokeWidth = UIUtils.dip2px(4f);

    private boolean showRingLabels = false;
    private boolean showValues = false;
    private boolean showSpokes = true;

    //起始点的角度，1.57=90度，起点在正上方
    private float startAngle = 1.5707964f;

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

    private int accentColor = Color.parseColor("#06b0ff");

    private int padding = 0;
    /**
     * Extra space around each label's text, which widens both its touch rectangle and its pill
     * background.
     */
    private int labelPaddingX = UIUtils.dip2px(10);
    private int labelPaddingY = UIUtils.dip2px(8);

    /**
     * Pixel distance above the text baseline used as the top of the label box.
     */
    private int labelGap = 22;

    private void initPaints(){
        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(Color.parseColor("#d7d7d7"));
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(UIUtils.dip2px(1f)/2);

        pointPaint = new Paint();
        pointPaint.setAntiAlias(true);
        pointPaint.setColor(Color.parseColor("#06b0ff"));
        pointPaint.setStyle(Paint.Style.FILL);

        areaStrokePaint = new Paint();
        areaStrokePaint.setAntiAlias(true);
        areaStrokePaint.setColor(Color.parseColor("#b3e7ff"));
        areaStrokePaint.setStyle(Paint.Style.STROKE);

        labelPaint = new Paint();
        labelPaint.setTextSize(UIUtils.dip2px(12f));
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setColor(Color.parseColor("#666666"));
        labelPaint.setAntiAlias(true);

        uncheckedPaint=new Paint();
        uncheckedPaint.setTextSize(UIUtils.dip2px(12f));
        uncheckedPaint.setStyle(Paint.Style.FILL);
        uncheckedPaint.setColor(Color.parseColor("#01AFFE"));
        uncheckedPaint.setAntiAlias(true);

        checkedPaint=new Paint();
        checkedPaint.setTextSize(UIUtils.dip2px(12f));
        checkedPaint.setStyle(Paint.Style.FILL);
        checkedPaint.setColor(Color.parseColor("#06b0ff"));
        checkedPaint.setAntiAlias(true);

        dashedPaint = new Paint();
        dashedPaint.setAntiAlias(true);
        dashedPaint.setColor(Color.parseColor("#d7d7d7"));
        dashedPaint.setStyle(Paint.Style.STROKE);
        dashedPaint.setStrokeWidth(UIUtils.dip2px(1f));
        // Spokes are drawn as alternating 8 px dashes and 10 px gaps.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{8, 10, 8, 10}, 0);
        dashedPaint.setPathEffect(dashPathEffect);
    }

    /**
     * Touch rectangles of the labels, indexed like labels and rebuilt on every drawLabels pass.
     */
    private List<RectF> hitRects = new ArrayList<>();

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The chart centre is the view centre; a draw before the first size change would use 0,0.
        centerX = w / 2;
        centerY = h / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Grid and spokes are drawn first, then labels, then the data polygon on top. drawLabels
        // must have run before touches can match anything, because it fills hitRects.
        drawGrid(canvas);
        if (showSpokes){
            drawSpokes(canvas);
        }
        drawLabels(canvas);
        drawData(canvas);
    }

    private void drawGrid(Canvas canvas){
        Path gridPath = new Path();

        float ringDistance = radius / (ringCount - 1);
        // Ring indices start at 2, so the centre ring and the 25% ring are never drawn.
        for (int ring = 2; ring < ringCount ; ring++) {
            float ringRadius = ring * ringDistance;

            gridPath.reset();
            for (int item = 0; item < itemCount; item++) {

                if (item == 0){
                    // Axis 0 points straight up, so its vertex is placed directly above the centre
                    // without cos/sin.
                    gridPath.moveTo(centerX, centerY - ringRadius);
                    if (showRingLabels){
                        // The ring label value is maxValue / (ringCount - 1) * ring: with maxValue
                        // 5, ring 2 reads 2.5.
                        canvas.drawText(String.valueOf(maxValue / (ringCount -1) * ring), centerX, centerY - ringRadius, labelPaint);
                    }
                }else{
                    // Axis item sits at angle angleStep*item - startAngle. Subtracting π/2 turns
                    // angle zero upward because screen y grows downward; with 5 axes, item 1 is at
                    // about -0.31 rad, right of and above the centre.
                    float x = (float)(centerX + ringRadius * Math.cos(angleStep * item - startAngle));
                    float y = (float)(centerY + ringRadius * Math.sin(angleStep * item - startAngle));
                    gridPath.lineTo(x, y);
                }
            }

            gridPath.close();
            canvas.drawPath(gridPath, gridPaint);
        }
    }

    private void drawSpokes(Canvas canvas){
        Path path = new Path();
        for (int item = 0; item < itemCount; item++) {
            path.reset();
            path.moveTo(centerX, centerY);
            float x = (float)(centerX + radius * Math.cos(angleStep * item - startAngle));
            float y = (float)(centerY + radius * Math.sin(angleStep * item - startAngle));
            path.lineTo(x, y);
            canvas.drawPath(path, dashedPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every delivered MotionEvent is checked, not only taps. The return value is super's, so
        // whether later events of a gesture arrive depends on the view's own click state.
        handleTouch(event);
        return super.onTouchEvent(event);
    }

    private void handleTouch(MotionEvent event){
        // The first rectangle containing the point wins, and its index is reported as the axis
        // index because hitRects is filled in label order.
        for (int i = 0; i < hitRects.size(); i++) {
            RectF rect = hitRects.get(i);
            if (rect != null && rect.contains(event.getX(), event.getY())){
                if (selectListener != null) {
                    selectListener.onSelect(i);
                }
                break;
            }
        }
    }

    private ReadingRadarView.OnRadarSelectListener selectListener;
    public RadarChart setOnRadarSelectListener(ReadingRadarView.OnRadarSelectListener selectListener){
        this.selectListener = selectListener;
        return this;
    }

    private float labelX=0;
    private float labelY=0;
    private float labelRight=0;
    private float labelTop=0;

    private void drawLabels(Canvas canvas){
        hitRects.clear();
        Paint.FontMetrics fontMetrics = labelPaint.getFontMetrics();
        // Labels are pushed half a text height beyond the outer radius.
        float fontHeight = fontMetrics.descent - fontMetrics.ascent;
        for (int i = 0; i < itemCount; i++){

            float x = (float)(centerX + ( radius + fontHeight / 2.0f) * Math.cos(angleStep * i - startAngle));
            float y = (float)(centerY + ( radius + fontHeight / 2.0f) * Math.sin(angleStep * i - startAngle));

            float textWidth = labelPaint.measureText(labels.get(i));

            // The side is chosen by index. With 6 axes, 1 and 2 go right, 4 and 5 go left, 0 is on
            // top and 3 at the bottom. With 5 axes, index 2 (5/2) takes the bottom-centred branch.
            if (i < itemCount / 2 && i > 0){
                //右侧标签画在右方
                labelX=x+25;
                labelY=y;
            } else if (i > itemCount / 2) {
                //左侧标签画在左方
                labelX=x - textWidth-25;
                labelY=y;
            } else if (i==0) {
                //顶部标签居中
                labelX=x - textWidth / 2;
                labelY=y-20;
            } else if (i == itemCount / 2) {
                //底部标签居中
                labelX=x - textWidth / 2;
                labelY=y+40;
            }
            // The box spans the text width, and from labelGap above the baseline down to the
            // baseline, then is padded on every side.
            labelRight=labelX+textWidth;
            labelTop=labelY-labelGap;
            RectF rectF = new RectF(labelX - labelPaddingX, labelTop - labelPaddingY, labelRight + labelPaddingX, labelY + labelPaddingY);
            // After clear(), add(i, …) with i counting up from 0 appends, so index i matches label
            // i.
            hitRects.add(i, rectF);

            // checkedFlags needs at least itemCount entries. An unchecked label gets a 1 dp
            // outline pill with accent text; a checked one gets a filled accent pill with white
            // text.
            if (!checkedFlags.get(i)) {
                uncheckedPaint.setStyle(Paint.Style.STROKE);
                uncheckedPaint.setStrokeWidth(UIUtils.dip2px(1f));
                uncheckedPaint.setColor(Color.parseColor("#06b0ff"));
                uncheckedPaint.setAntiAlias(true);
                canvas.drawRoundRect(rectF, UIUtils.dip2px(15f), UIUtils.dip2px(15f), uncheckedPaint);
                // reset() drops the stroke settings so the text that follows is drawn filled at 12
                // dp.
                uncheckedPaint.reset();
                uncheckedPaint.setStyle(Paint.Style.FILL);
                uncheckedPaint.setColor(Color.parseColor("#06b0ff"));
                uncheckedPaint.setAntiAlias(true);
                uncheckedPaint.setTextSize(UIUtils.dip2px(12f));
                canvas.drawText(labels.get(i), labelX, labelY, uncheckedPaint);
            } else {
                checkedPaint.setStyle(Paint.Style.FILL);
                checkedPaint.setStrokeWidth(UIUtils.dip2px(1f));
                checkedPaint.setColor(Color.parseColor("#06b0ff"));
                checkedPaint.setAntiAlias(true);
                canvas.drawRoundRect(rectF, UIUtils.dip2px(15f), UIUtils.dip2px(15f), checkedPaint);
                checkedPaint.reset();
                checkedPaint.setStyle(Paint.Style.FILL);
                checkedPaint.setColor(Color.parseColor("#ffffff"));
                checkedPaint.setAntiAlias(true);
                checkedPaint.setTextSize(UIUtils.dip2px(12f));
                canvas.drawText(labels.get(i), labelX, labelY, checkedPaint);
            }
        }
    }

    private void drawData(Canvas canvas){
        Path path = new Path();
        float preX = centerX;
        float preY = centerY;
        for (int i = 0; i < itemCount; i++){
            // Dividing the integer value by the float maxValue gives the fraction of the radius,
            // so values above maxValue reach past the outer ring.
            double percent = values.get(i) / maxValue;
            float x = (float)(centerX + (radius * Math.cos(angleStep * i - startAngle) * percent));
            float y = (float)(centerY + (radius * Math.sin(angleStep * i - startAngle) * percent));

            // The first vertex is remembered so that the last iteration can close the outline back
            // to it.
            if (i == 0){
                path.moveTo(centerX, y);
                preX = x;
                preY = y;
            }else{
                path.lineTo(x, y);
            }

            if (i == itemCount - 1){
                path.lineTo(preX, preY);
            }
            canvas.drawCircle(x, y, pointRadius, pointPaint);

            if (showValues){
                float textWidth = labelPaint.measureText(String.valueOf(values.get(i)));

                if (i < itemCount / 2 && i > 0){
                    //右侧数值画在右方
                    canvas.drawText(String.valueOf(values.get(i)),x,y,labelPaint);
                } else if (i > itemCount / 2) {
                    //左侧数值画在左方
                    canvas.drawText(String.valueOf(values.get(i)),x - textWidth,y,labelPaint);
                } else if (i==0) {
                    //顶部数值居中
                    canvas.drawText(String.valueOf(values.get(i)),x - textWidth / 2,y,labelPaint);
                } else if (i == itemCount / 2) {
                    //底部数值居中
                    canvas.drawText(String.valueOf(values.get(i)),x - textWidth / 2,y+15,labelPaint);
                }
            }
        }
        // Fill and outline share one path; the outline is drawn after the fill so it lies on its
        // edge.
        pointPaint.setAlpha(fillAlpha);
        canvas.drawPath(path, pointPaint);
        areaStrokePaint.setStrokeWidth(strokeWidth);
        canvas.drawPath(path, areaStrokePaint);

        // Dots are drawn again after the fill so they stay visible above the translucent area.
        pointPaint.setAlpha(110);
        for (int i = 0; i < itemCount; i++){
            double percent = values.get(i) / maxValue;
            float x = (float)(centerX + (radius * Math.cos(angleStep * i - startAngle) * percent));
            float y = (float)(centerY + (radius * Math.sin(angleStep * i - startAngle) * percent));
            canvas.drawCircle(x, y, pointRadius, pointPaint);
        }
    }

    public RadarChart setLabels(ArrayList<String> labels) {
        this.labels = labels;
        // The label count sets the axis count for every drawing loop, so values and checkedFlags
        // must hold at least as many entries. An empty list leaves itemCount at 0, and no axis is
        // drawn.
        itemCount = labels.size();
        angleStep = (float) (Math.PI * 2 / itemCount);
        return this;
    }

    public RadarChart setValues(ArrayList<Integer> values) {
        // The list is kept by reference, so changes to it appear on the next redraw.
        this.values = values;
        return this;
    }

    public RadarChart setSecondaryValues(ArrayList<Integer> secondaryValues){
        this.secondaryValues = secondaryValues;
        return this;
    }

    public RadarChart setCheckedFlags(ArrayList<Boolean> checkedFlags){
        this.checkedFlags = checkedFlags;
        return this;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public RadarChart setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        return this;
    }

    public void invalidateChart(){
        // postInvalidate schedules a redraw and may be called from any thread.
        postInvalidate();
    }
}
