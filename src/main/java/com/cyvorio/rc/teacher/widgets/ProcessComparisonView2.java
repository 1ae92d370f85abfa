/*
 * Draws a thin horizontal bar split into equal-width colored segments, one per label. Each label
 * is centered above its segment, and the values are printed at the inner segment boundaries. Two
 * tinted marker icons with captions are then placed at positions interpolated inside those
 * segments. setData copies the caller's lists and calls invalidate, onSizeChanged derives the
 * chart width and number baseline from the view size, and onDraw draws the bars first so both
 * markers land on top. The values are read as cumulative boundaries: segment 0 covers 0..values[0]
 * and segment i covers values[i-1]..values[i].
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;

import java.util.ArrayList;

public class ProcessComparisonView2 extends View {
    private int leftPadding;
    private int rightPadding;
    private Paint fillPaint;
    private Paint labelPaint;
    private Paint smallLabelPaint;
    /**
     * Default ARGB palette; segment i uses colors[i % colors.length], so the palette repeats when
     * there are more segments than colors.
     */
    int[] colors = new int[]{0xFFFF706F, 0xFFFFB800, 0xFF7ED321, 0xFF17ABF2};
    /**
     * Owned copies filled by setData; labels sets the segment count, values holds the boundary
     * numbers.
     */
    ArrayList<String> labels = new ArrayList<String>();
    ArrayList<Integer> values = new ArrayList<Integer>();

    /**
     * setData requires exactly two entries: index 0 is the marker drawn above the bar, index 1 the
     * marker drawn below it.
     */
    ArrayList<String> pointLabels = new ArrayList<String>();
    ArrayList<Integer> pointValues = new ArrayList<Integer>();
    private int cornerRadius;
    /**
     * Scratch bounds reused to measure each caption before positioning it.
     */
    private Rect textBounds;

    private int chartWidth;
    /**
     * Baseline for the boundary numbers, 12dp below the bar's bottom edge, set in onSizeChanged.
     */
    private int valueTextY;
    /**
     * The bar's bottom edge sits this far above the view's bottom.
     */
    private int bottomMargin;
    private int barHeight;

    /**
     * DST_IN keeps the layer's existing pixels only where the drawn bitmap is opaque, turning the
     * marker bitmaps into masks for a solid color.
     */
    PorterDuffXfermode xfermode;
    private Bitmap youBitmap;
    private Bitmap localBitmap;
    /**
     * Path and rect reused for every segment so drawing allocates nothing per frame.
     */
    private Path barPath;
    private RectF barRect;
    /**
     * Running x cursor advanced by one segment width per iteration in drawBars.
     */
    private int barLeft;

    /**
     * Also used as the default height, so a view without an exact height is 70dp tall.
     */
    private final static int minHeight = UIUtils.dip2px(70);
    private final static int defaultHeight = minHeight;
    /**
     * Radii as x/y pairs for top-left, top-right, bottom-right and bottom-left, as
     * Path.addRoundRect expects; only the outer ends of the whole bar get rounded.
     */
    float[] firstCornerRadii;
    float[] middleCornerRadii;
    float[] lastCornerRadii;


    public ProcessComparisonView2(Context context) {
        this(context, null);
    }

    public ProcessComparisonView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProcessComparisonView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(UIUtils.dip2px(12));
        labelPaint.setColor(0xFF333333);
        labelPaint.setTextAlign(Paint.Align.CENTER);

        smallLabelPaint = new Paint();
        smallLabelPaint.setAntiAlias(true);
        smallLabelPaint.setTextSize(UIUtils.dip2px(10));
        smallLabelPaint.setColor(0xFF999999);
        smallLabelPaint.setTextAlign(Paint.Align.CENTER);

        barHeight = UIUtils.dip2px(5);
        // Half the bar height, so the rounded ends are full semicircles.
        cornerRadius = barHeight / 2;

        youBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.point_you);
        localBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.point_local);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        barPath = new Path();
        barRect = new RectF();
        textBounds = new Rect();
        bottomMargin = UIUtils.dip2px(35);


        leftPadding = UIUtils.dip2px(10);
        rightPadding = UIUtils.dip2px(10);

        // With a single label drawBars picks this array, so only the left end is rounded.
        firstCornerRadii = new float[]{cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius};
        middleCornerRadii = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
        lastCornerRadii = new float[]{0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0};
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both depend on the laid-out size, so they are computed here rather than on every draw.
        chartWidth = getWidth() - leftPadding - rightPadding;
        valueTextY = getHeight() - bottomMargin + UIUtils.dip2px(12);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthResult;
        int heightResult;
        // Every width mode other than EXACTLY, AT_MOST included, falls back to 300 px whatever
        // size is offered.
        if (wMode == MeasureSpec.EXACTLY) {
            widthResult = widthSize;
        } else {
            widthResult = 300;
        }

        if (hMode == MeasureSpec.EXACTLY) {
            // 父窗口已经设置了确切的大小
            heightResult = heightSize;
            // Exact heights below 70dp are raised to it.
            if (heightResult < minHeight) {
                heightResult = minHeight;
            }
        } else {
            // For AT_MOST and UNSPECIFIED the height is fixed at the default.
            heightResult = defaultHeight;
        }
        setMeasuredDimension(widthResult, heightResult);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBars(canvas);
        drawYouMarker(canvas);
        drawLocalMarker(canvas);
    }

    private void drawYouMarker(Canvas canvas) {
        // Needs both point entries and at least one segment; otherwise this marker is skipped.
        if (pointLabels.size() < 2 || labels.isEmpty()) {
            return;
        }
        // Second point value; this marker hangs below the bar.
        Integer earnPoints = pointValues.get(1);
        // find the segment the value falls into
        int index = values.size() - 1;
        for (int i = 0; i < values.size(); i++) {
            if (earnPoints < values.get(i)) {
                index = i;
                break;
            } else if (earnPoints == values.get(i)) {
                if (i == values.size() - 1) {
                    index = i;
                } else {
                    index = i + 1;
                }
                break;
            }
        }
        // earnX is the offset into the chosen segment and the span below it is that segment's size
        // in value units. Example: values [60, 80, 100] with earnPoints 70 give index 1, earnX 10,
        // span 20.
        int earnX = index == 0 ? earnPoints : (earnPoints - values.get(index - 1));
        int exceedPointsFromEarnPoints = index == 0 ? values.get(index) : values.get(index) - values.get(index - 1);

        // Integer math evaluated left to right: leftPadding + segmentWidth*index +
        // segmentWidth*earnX/span, minus half the icon width. With chartWidth 300, three labels
        // and the numbers above: 10 + 100 + 1000/20 = 160. A zero span centers the icon on the
        // segment's left edge instead of dividing by zero.
        int left = exceedPointsFromEarnPoints == 0 ? (leftPadding + (chartWidth / labels.size() * index)
                - youBitmap.getWidth() / 2)
                : (leftPadding + (chartWidth / labels.size() * index)
                + (chartWidth / labels.size() * earnX / exceedPointsFromEarnPoints)
                - youBitmap.getWidth() / 2);
        // A value on the final boundary is pulled 5dp left so the icon stays over the bar's end.
        if (earnPoints.equals(values.get(values.size() - 1)) && exceedPointsFromEarnPoints != 0) {
            left -= UIUtils.dip2px(5);
        }

        int top = getHeight() - bottomMargin;
        int right = left + localBitmap.getWidth();
        int bottom = top + localBitmap.getHeight();

        // Offscreen layer clipped to the icon rectangle: filling it with the segment color and
        // then drawing the icon with DST_IN leaves the color only in the icon's opaque shape,
        // which restoreToCount composites back.
        int count = canvas.saveLayer(left, top, right, bottom, null,
                Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                        | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        canvas.drawColor(colors[index % colors.length]);
        fillPaint.setXfermode(xfermode);
        canvas.drawBitmap(localBitmap, left, top, fillPaint); //绘制图形
        // Cleared because fillPaint is shared with drawBars.
        fillPaint.setXfermode(null);
        canvas.restoreToCount(count);

        String yourText = pointLabels.get(1);
        labelPaint.getTextBounds(yourText, 0, yourText.length(), textBounds);
        // Caption is centered under the icon but shifted inward when half its width would cross
        // the left or right view edge.
        int x = (left + right) / 2;
        if (x < textBounds.width() / 2) {
            x = leftPadding + textBounds.width() / 2;
        } else if (getWidth() - x < textBounds.width() / 2) {
            x = getWidth() - textBounds.width() / 2;
        }
        // Baseline is 5dp below the icon plus one text height, so the caption clears it.
        canvas.drawText(yourText, x, bottom + UIUtils.dip2px(5) + textBounds.height(), labelPaint);

    }

    /**
     * Same segment lookup and x placement as drawYouMarker but for the first point value, with the
     * icon resting on top of the bar and its caption above it.
     */
    private void drawLocalMarker(Canvas canvas) {
        if (pointLabels.size() < 2 || labels.isEmpty()) {
            return;
        }
        Integer earnPoints = pointValues.get(0);
        // find the segment the value falls into
        int index = values.size() - 1;
        for (int i = 0; i < values.size(); i++) {
            if (earnPoints < values.get(i)) {
                index = i;
                break;
            } else if (earnPoints == values.get(i)) {
                if (i == values.size() - 1) {
                    index = i;
                } else {
                    index = i + 1;
                }
                break;
            }
        }
        int earnX = index == 0 ? earnPoints : (earnPoints - values.get(index - 1));
        int exceedPointsFromEarnPoints = index == 0 ? values.get(index) : values.get(index) - values.get(index - 1);

        int left = exceedPointsFromEarnPoints == 0 ? (leftPadding + (chartWidth / labels.size() * index)
                - youBitmap.getWidth() / 2)
                : (leftPadding + (chartWidth / labels.size() * index)
                + (chartWidth / labels.size() * earnX / exceedPointsFromEarnPoints)
                - youBitmap.getWidth() / 2);
        if (earnPoints.equals(values.get(values.size() - 1)) && exceedPointsFromEarnPoints != 0) {
            left -= UIUtils.dip2px(5);
        }

        // Icon bottom touches the bar's top edge.
        int top = getHeight() - bottomMargin - barHeight - youBitmap.getHeight();
        int right = left + youBitmap.getWidth();
        int bottom = top + youBitmap.getHeight();

        int count = canvas.saveLayer(left, top, right, bottom, null,
                Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                        | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        canvas.drawColor(colors[index % colors.length]);
        fillPaint.setXfermode(xfermode);
        canvas.drawBitmap(youBitmap, left, top, fillPaint); //绘制图形
        fillPaint.setXfermode(null);
        canvas.restoreToCount(count);

        String yourText = pointLabels.get(0);
        labelPaint.getTextBounds(yourText, 0, yourText.length(), textBounds);
        int x = (left + right) / 2;
        if (x < textBounds.width() / 2) {
            x = leftPadding + textBounds.width() / 2;
        } else if (getWidth() - x < textBounds.width() / 2) {
            x = getWidth() - textBounds.width() / 2;
        }
        // Baseline 5dp above the icon's top.
        canvas.drawText(yourText, x, top - UIUtils.dip2px(5), labelPaint);

    }

    private void drawBars(Canvas canvas) {
        if (labels.isEmpty()) {
            return;
        }
        barLeft = leftPadding;
        for (int i = 0; i < labels.size(); i++) {
            float[] corner;
            if (i == 0) {
                corner = firstCornerRadii;
            } else if (i == labels.size() - 1) {
                corner = lastCornerRadii;
            } else {
                corner = middleCornerRadii;
            }

            // Integer division gives every segment the same whole-pixel width and leaves any
            // remainder blank at the right, e.g. 301/3 gives 100 with one unused pixel.
            float barWidth = chartWidth/labels.size();
            barPath.reset();
            barRect.left = barLeft;
            barRect.top = getHeight() - bottomMargin - barHeight;
            barRect.right = barLeft + barWidth;
            barRect.bottom = getHeight() - bottomMargin;
            barPath.addRoundRect(barRect, corner, Path.Direction.CW);
            fillPaint.setColor(colors[i % colors.length]);
            canvas.drawPath(barPath, fillPaint);

            // After this step barLeft is the segment's right edge, so the label goes at its
            // midpoint and the number on the boundary.
            barLeft += barWidth;
            // 绘制标签文字
            canvas.drawText("" + labels.get(i), barLeft - barWidth/2f, getHeight() - bottomMargin - barHeight - UIUtils.dip2px(2), smallLabelPaint);

            // 绘制数字
            if (i != labels.size() - 1) {
                // The last segment's boundary number is never printed; each other value is
                // centered on the boundary to its right.
                canvas.drawText("" + values.get(i), barLeft, valueTextY, smallLabelPaint);
            }

        }
    }

    /**
     * Replaces the palette reference; indexes wrap with modulo, so a shorter array repeats.
     */
    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public void setData(ArrayList<String> labels, ArrayList<Integer> values, ArrayList<String> pointLabels, ArrayList<Integer> pointValues) {
        // A null list or point lists not of size two reject the whole call, keeping the previous
        // data on screen.
        if (labels == null || values == null || pointLabels == null || pointValues == null || pointLabels.size() != 2 || pointValues.size() != 2) {
            return;
        }
        this.labels.clear();
        this.labels.addAll(labels);
        this.values.clear();
        this.values.addAll(values);
        // When either point value exceeds the last boundary, the larger one is inserted just
        // before the last element, which stays last. Example: values [60, 80, 100] with points 120
        // and 90 become [60, 80, 120, 100].
        if (pointValues.get(0) > this.values.get(this.values.size() - 1) || pointValues.get(1) > this.values.get(this.values.size() - 1)) {
            int extremumValue = Math.max(pointValues.get(0), pointValues.get(1));
            this.values.add(this.values.size() - 1, extremumValue);
        }

        this.pointLabels.clear();
        this.pointLabels.addAll(pointLabels);
        this.pointValues.clear();
        this.pointValues.addAll(pointValues);
        // Redraws with the new data; size is not re-measured.
        invalidate();
    }
}
