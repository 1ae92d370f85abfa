/*
 * Draws a two-sided horizontal bar chart. Each row label gets one row, with a left bar growing
 * leftward and a right bar growing rightward from a shared centre line, a percent badge over the
 * bars, and a two-entry legend at the bottom right. setData copies the four lists and recomputes
 * the row height. onSizeChanged recomputes the half-width of the bars and the row height from the
 * new size. onDraw draws labels, bars, value badges and then the legend, but draws nothing when
 * there are no row labels. Horizontally the view is a labelWidth column, then two barMaxWidth
 * halves, then rightMargin; values are read as percentages of one half.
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

/**
 * 输入为左右的可视化 柱状图形
 */

public class HorizontalChartView extends View {
    private int barHeight;
    private Paint barPaint;
    private Paint textPaint;
    /**
     * Row height stays 0 until there is at least one row label, because both places that compute
     * it skip the division when there are no rows.
     */
    int rowHeight; // 每行高度
    private int barMaxWidth;// 整个柱子的最大宽度
    private int circleRadius; // 圆点半径
    private int cornerRadius; //圆角半径
    private int leftColor = 0xFF17ABF2; // 左侧填充颜色
    private int rightColor = 0xFFBAE48C;//右侧填充颜色
    private Bitmap iconBitmap;
    /**
     * DST_IN keeps the destination only where the source bitmap is opaque, so a solid fill drawn
     * first is cut to the icon's shape.
     */
    PorterDuffXfermode xfermode;
    private int labelWidth;
    private int rightMargin;
    private int bottomPadding;

    /**
     * Only the first two entries are read. Index 1 is drawn at the right edge with the right
     * color, and index 0 is drawn to its left with the left color.
     */
    ArrayList<String> legendLabels = new ArrayList<>(); // 图例说明
    ArrayList<String> rowLabels = new ArrayList<>(); // 每行对应的说明标签
    ArrayList<Integer> leftValues = new ArrayList<>(); // 左侧填充的值
    ArrayList<Integer> rightValues = new ArrayList<>(); // 右侧填充的值



    public HorizontalChartView(Context context) {
        this(context, null);
    }

    public HorizontalChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.FILL);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(UIUtils.dip2px(10f));
        textPaint.setColor(0xff999999);
        textPaint.setTextAlign(Paint.Align.CENTER);
        circleRadius = UIUtils.dip2px(3f);
        barHeight = UIUtils.dip2px(16f);
        cornerRadius = barHeight / 2;
        labelWidth = UIUtils.dip2px(60f);
        rightMargin = UIUtils.dip2px(25f);
        bottomPadding = UIUtils.dip2px(15f);
        iconBitmap = BitmapFactory.decodeResource(getResources(), com.cyvorio.rc.teacher.R.drawable.icon_pass_percent);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example at 1 px per dp: a width of 300 gives (300 − 60 − 25) / 2 = 107 px per half. A
        // height of 200 with 3 rows gives (200 − 15) / 3 = 61 px per row, using integer division.
        barMaxWidth = (getWidth() - labelWidth - rightMargin) / 2;
        if (rowLabels.size() > 0) {
            rowHeight = (getHeight() - bottomPadding) / rowLabels.size();
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // EXACTLY uses the given size, AT_MOST caps 300 px at the limit, otherwise 300 px.
        setMeasuredDimension(resolveSize(300, widthMeasureSpec), resolveSize(300, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without row labels, nothing is drawn at all, not even bars, badges or a legend that have
        // data.
        if (rowLabels.size() < 1) {
            return;
        }
        drawRowLabels(canvas);
        // 左边的矩形
        drawLeftBars(canvas);
        // 右边的矩形
        drawRightBars(canvas);
        // 左侧的具体值
        drawLeftValues(canvas);
        // 右侧的具体值
        drawRightValues(canvas);
        // 右下角的辅助说明
        drawLegend(canvas);

    }

    private void drawLegend(Canvas canvas) {
        if (legendLabels.size() < 2) {
            return;
        }
        int padding = UIUtils.dip2px(25f);
        // This color stays on the shared textPaint after the draw. drawRowLabels resets it to grey
        // at the start of every draw, so the value badges drawn before the legend stay grey.
        textPaint.setColor(0xff333333);
        float textY = getHeight();
        Rect bounds = new Rect();
        textPaint.getTextBounds(legendLabels.get(1), 0, legendLabels.get(1).length(), bounds);
        // Text is centre-aligned, so centring it bounds.width()/2 from the right edge puts its
        // right edge at the edge of the view. The baseline sits one text height above the bottom.
        canvas.drawText(legendLabels.get(1), getWidth() - bounds.width() / 2, textY - bounds.height(), textPaint);
        barPaint.setColor(rightColor);
        float circleX = getWidth() - bounds.width() - padding / 2;
        // The dot sits half a padding left of the label. Its centre is 1.5 text heights above the
        // bottom, which is the vertical middle of text whose baseline is one height up.
        canvas.drawCircle(circleX, (textY - bounds.height() * 1.5f), circleRadius, barPaint);
        // The left legend entry ends a full padding left of the right entry. bounds is then
        // overwritten with label 0's size, so the next two positions are based on that label.
        float middleLabelX = getWidth() - bounds.width() - padding;
        textPaint.getTextBounds(legendLabels.get(0), 0, legendLabels.get(0).length(), bounds);
        canvas.drawText(legendLabels.get(0), middleLabelX - bounds.width() / 2, textY - bounds.height(), textPaint);
        barPaint.setColor(leftColor);
        circleX = middleLabelX - bounds.width() - padding / 2;
        canvas.drawCircle(circleX, textY - bounds.height() * 1.5f, circleRadius, barPaint);

    }

    private void drawRowLabels(Canvas canvas) {
        textPaint.setColor(0xff999999);
        // With i counting from 1, (i − 0.5) times the row pitch moves to the middle of each row.
        // Because the text is centre-aligned, drawing at bounds.centerX() puts the text's left
        // edge near x = 0. A baseline half a text height below the middle centres the text
        // vertically.
        for (int i = 1; i <= rowLabels.size(); i++) {
            canvas.save();
            Rect bounds = new Rect();
            String text = rowLabels.get(i - 1);
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            canvas.translate(0, (getHeight() - bottomPadding) / rowLabels.size() * (i - 0.5f));
            canvas.drawText(text, bounds.centerX(), bounds.height() / 2, textPaint);
            canvas.restore();
        }
    }

    private void drawLeftValues(Canvas canvas) {
        // 跳过第一项
        for (int i = 1; i < leftValues.size(); i++) {
            // Each badge is vertically centred on y = rowHeight × i, the line between row i−1 and
            // row i, and horizontally centred in the left half.
            int top = rowHeight * i - iconBitmap.getHeight() / 2;
            int bottom = rowHeight * i + iconBitmap.getHeight() / 2;
            int left = labelWidth + barMaxWidth / 2 - iconBitmap.getWidth() / 2;
            int right = labelWidth + barMaxWidth / 2 + iconBitmap.getWidth() / 2;
            // The layer is limited to the icon's rectangle, so drawColor fills only that rectangle
            // instead of the whole view. DST_IN then trims the fill to the icon's shape, and
            // restoreToCount composites the tinted badge onto the canvas.
            int layer = canvas.saveLayer(left, top, right, bottom, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG |
                    Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            canvas.drawColor(0xffcaeeff);
            barPaint.setXfermode(xfermode);
            canvas.drawBitmap(iconBitmap, left, top, barPaint);
            // barPaint is also used for bars and legend dots, so the transfer mode must be cleared
            // before anything else is drawn with it.
            barPaint.setXfermode(null);
            String text = String.valueOf(leftValues.get(i)) + "%";
            Rect bounds = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            // The x value is the badge's centre because the text is centre-aligned. The baseline
            // is at the badge's vertical centre, so the text sits in its upper half.
            canvas.drawText(text, (left + right) / 2, (top + bottom) / 2, textPaint);
            canvas.restoreToCount(layer);
        }
    }

    private void drawRightValues(Canvas canvas) {
        // 跳过第一项
        for (int i = 1; i < rightValues.size(); i++) {
            int top = rowHeight * i - iconBitmap.getHeight() / 2;
            int bottom = rowHeight * i + iconBitmap.getHeight() / 2;
            // This mirrors drawLeftValues; the badge is centred in the right half at labelWidth +
            // 1.5 × barMaxWidth.
            int left = labelWidth + barMaxWidth * 3 / 2 - iconBitmap.getWidth() / 2;
            int right = labelWidth + barMaxWidth * 3 / 2 + iconBitmap.getWidth() / 2;
            int layer = canvas.saveLayer(left, top, right, bottom, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG |
                    Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            canvas.drawColor(0xffdef6c4);
            barPaint.setXfermode(xfermode);
            canvas.drawBitmap(iconBitmap, left, top, barPaint);
            barPaint.setXfermode(null);

            String text = String.valueOf(rightValues.get(i)) + "%";
            Rect bounds = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            canvas.drawText(text, (left + right) / 2, (top + bottom) / 2, textPaint);
            canvas.restoreToCount(layer);
        }
    }

    private void drawLeftBars(Canvas canvas) {
        barPaint.setColor(leftColor);
        for (int i = 0; i < leftValues.size(); i++) {
            canvas.save();
            // The origin moves to the centre line (labelWidth + barMaxWidth) at the middle of row
            // i, which is rowHeight × (i + 0.5).
            canvas.translate(labelWidth + barMaxWidth, rowHeight * (i + 0.5f));
            Path path = new Path();
            // The bar extends left by its percentage of barMaxWidth plus cornerRadius, so 0% still
            // shows an 8 dp rounded cap. For example, 50% of 107 px reaches 61.5 px left, and 100%
            // spills cornerRadius into the label column. The radii array is given as x/y pairs for
            // top-left, top-right, bottom-right and bottom-left, which rounds only the outer
            // (left) end.
            path.addRoundRect(new RectF(
                    -barMaxWidth * leftValues.get(i) / 100f - cornerRadius, -barHeight / 2, 0, barHeight / 2
            ), new float[]{cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius}, Path.Direction.CW);
            canvas.drawPath(path, barPaint);
            canvas.restore();
        }
    }

    private void drawRightBars(Canvas canvas) {
        barPaint.setColor(rightColor);
        for (int i = 0; i < rightValues.size(); i++) {
            canvas.save();
            canvas.translate(labelWidth + barMaxWidth, rowHeight * (i + 0.5f));
            Path path = new Path();
            // This mirrors drawLeftBars: it grows rightward from the centre line and rounds only
            // the outer (right) end.
            path.addRoundRect(new RectF(
                    0, -barHeight / 2, barMaxWidth * rightValues.get(i) / 100f + cornerRadius, barHeight / 2
            ), new float[]{0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0}, Path.Direction.CW);
            canvas.drawPath(path, barPaint);
            canvas.restore();
        }
    }

    /**
     * 刷新页面数据
     * @param legend 右下角辅助说明
     * @param rows 左侧行辅助说明
     * @param left 左侧填充的百分比值
     * @param right 右侧填充的百分比值
     */
    public void setData(ArrayList<String> legend, ArrayList<String> rows, ArrayList<Integer> left, ArrayList<Integer> right) {
        // The contents are copied, so later changes to the caller's lists do not reach the chart;
        // ArrayList.addAll throws NullPointerException if given null.
        this.legendLabels.clear();
        this.legendLabels.addAll(legend);
        this.rowLabels.clear();
        this.rowLabels.addAll(rows);
        this.leftValues.clear();
        this.leftValues.addAll(left);
        this.rightValues.clear();
        this.rightValues.addAll(right);
        // 布局完成后再设置数据时，行高需按新的行数重新计算
        if (rowLabels.size() > 0) {
            // Before layout getHeight() is 0, so this gives a negative height, for example (0 −
            // 15) / 3 = −5. onSizeChanged replaces it once the view is sized; barMaxWidth is only
            // set there.
            rowHeight = (getHeight() - bottomPadding) / rowLabels.size();
        }
        // invalidate must be called on the UI thread.
        invalidate();

    }
}
