/*
 * Draws a ring chart of weighted shares with a centered title, a small "%" sign and a subtitle.
 * setData copies the entries, sums them into total, counts the non-zero ones and requests a
 * redraw. onDraw sizes the ring from the shorter side, then draws each share clockwise from 12
 * o'clock in proportion to total. When at least two shares are non-zero it overdraws white wedge
 * outlines to separate the segments. onMeasure substitutes a default size for sides measured
 * AT_MOST.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.solsabex.framework.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class ProportionView extends View {

    /**
     * Sum of all shares, recomputed only when setData gets a non-empty list; each sweep is divided
     * by it.
     */
    private int total;
    private List<ProportionData> dataList = new ArrayList<ProportionData>();
    private String title = "", subtitle = "";
    private Paint arcPaint, borderPaint, textPaint;
    /**
     * Count of shares above zero; separator outlines are drawn only when it exceeds 1, so a single
     * full share shows no seam.
     */
    private int nonEmptyCount = 0;
    private RectF arcRect = new RectF();
    private RectF borderRect = new RectF();
    private int titleTextSize;
    private int percentTextSize;
    private int subtitleTextSize;
    private int spacing;

    public ProportionView(Context context) {
        super(context);
        initPaints();
    }

    public ProportionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * A null or empty list keeps the previous entries and totals, but the titles are still
     * replaced and a redraw is still posted; postInvalidate allows calls from any thread.
     */
    public void setData(List<ProportionData> data, String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
        if (data != null && data.size() > 0) {
            dataList.clear();
            dataList.addAll(data);
            total = 0;
            nonEmptyCount = 0;
            for(int i=0;i<dataList.size();i++) {
                ProportionData pd = dataList.get(i);
                total += pd.proportion;
                if (pd.proportion > 0) {
                    nonEmptyCount++;
                }
            }
        }
        postInvalidate();
    }

    private void initPaints() {
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4f);
        borderPaint.setColor(Color.WHITE);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(0xFF00BAFF);

        titleTextSize = UIUtils.dip2px(24f);
        percentTextSize = UIUtils.dip2px(12f);
        subtitleTextSize = UIUtils.dip2px(10f);
        spacing = UIUtils.dip2px(6f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int drawWidth = Math.min(getWidth(), getHeight());
        // The ring is one fifth of the shorter side thick, using integer division, so 250 gives
        // 50. arcRect is inset by half of that, here 25 to 225, so the stroke fits.
        arcPaint.setStrokeWidth(drawWidth / 5);
        arcRect.set(arcPaint.getStrokeWidth() / 2, arcPaint.getStrokeWidth() / 2,
                drawWidth - arcPaint.getStrokeWidth() / 2, drawWidth - arcPaint.getStrokeWidth() / 2);
        // The outline oval lies 4 px outside the drawing square, so its arc falls beyond the ring
        // and mainly the white radial edges of each wedge cross it, splitting neighboring
        // segments.
        borderRect.set(-borderPaint.getStrokeWidth(), -borderPaint.getStrokeWidth(),
                drawWidth + borderPaint.getStrokeWidth(), drawWidth + borderPaint.getStrokeWidth());
        float start = 0;
        float sweep;
        for (int i = 0; i < dataList.size(); i++) {
            ProportionData pd = dataList.get(i);
            arcPaint.setColor(pd.color);
            // Each share gets its part of 360 degrees, so shares 3 and 1 give 270 and 90;
            // subtracting 90 from start moves the first segment to 12 o'clock.
            sweep = pd.proportion * 1.0f / total * 360;
            canvas.drawArc(arcRect, start - 90, sweep, false, arcPaint);
            if (nonEmptyCount > 1) {
                canvas.drawArc(borderRect, start - 90, sweep, true, borderPaint);
            }
            // The start accumulates the exact sweeps. For example, shares 1, 1, 1 give 120 degree
            // sweeps starting at 0, 120 and 240.
            start = start + sweep;
        }
        if (!TextUtils.isEmpty(title)) {
            // w is the diameter of the hole inside the ring, and text positions add one stroke
            // width so they are centered within it.
            int w = (int) (drawWidth - 2 * arcPaint.getStrokeWidth());
            textPaint.setTextSize(titleTextSize);
            // The width of the "%" is approximated by its text size, so the title and sign are
            // centered together as one block.
            float allWidth = textPaint.measureText(title) + percentTextSize;
            float titleWidth = textPaint.measureText(title);
            canvas.drawText(title, arcPaint.getStrokeWidth() + (w - allWidth) / 2,
                    drawWidth / 2, textPaint);
            textPaint.setTextSize(percentTextSize);
            canvas.drawText("%", arcPaint.getStrokeWidth() + (w - allWidth) / 2 + titleWidth,
                    drawWidth / 2, textPaint);

            textPaint.setTextSize(subtitleTextSize);
            float subtitleWidth = textPaint.measureText(subtitle);
            // The subtitle baseline sits one subtitle size plus spacing below the title baseline,
            // which lies on the vertical center.
            canvas.drawText(subtitle, arcPaint.getStrokeWidth() + (w - subtitleWidth) / 2,
                    drawWidth / 2 + subtitleTextSize + spacing, textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super's measurement is kept except where a side is AT_MOST, which gets the
        // UIUtils.dip2px(125) default; wrap_content on both sides gives a square.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int defaultW = UIUtils.dip2px(125);
        int defaultH = UIUtils.dip2px(125);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(defaultW, defaultH);

        } else if (widthSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(defaultW, heightSpecSize);

        } else if (heightSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSpecSize, defaultH);

        }
    }

    /**
     * color is an ARGB int and proportion is a whole-number weight relative to the sum of all
     * shares, not a percentage.
     */
    public static class ProportionData {

        // color -- Paint颜色, proportion -- 比例值
        public int color = 0, proportion = 0;
    }
}
