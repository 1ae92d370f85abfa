/*
 * Animates a list of texts in turn: each fades in, then moves right and down while shrinking as an
 * icon grows with it, then keeps stepping down one row at a time. A single ValueAnimator counts
 * from 0 to n * interval; its update listener gives item i the local time value - i * interval,
 * sets that item's state and progress, and requests a redraw. onDraw picks a draw method per item
 * by state, and items still in state 0 are not drawn.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.solsabex.coretext.utils.Const;
import com.solsabex.coretext.utils.PaintManager;
import com.cyvorio.rc.teacher.R;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * OCR批改结果的预览动画view
 */
public class OcrPreviewAnimation extends View {
    private TextPaint textPaint;
    private Bitmap icon;
    private Paint bitmapPaint;

    private Context context;
    private OvershootInterpolator interpolator;
    private List<MyInfo> items = new ArrayList<>();
    private Rect textBounds;

    private int interval = 500; // 各个动画之间的时间间隔

    private int[] itemOffsets;

    private int offsetDistance = 41 * Const.DP_UNIT;  // 两个文字的垂直偏移距离 大约是文字的高度

    /**
     * Y of the first text line: the line height reported by PaintManager minus the font's bottom
     * metric.
     */
    private float baseline = 0f;

    /**
     * state stays 0 until the item's start time, and onDraw skips such items.
     */
    private class MyInfo {
        String text;   // 显示的文字
        Matrix matrix;  // icon 的缩放矩阵
        float progress; // 动画的状态与进度
        int state; // 动画状态
    }

    ValueAnimator animator = ValueAnimator.ofInt(0, 0);

    public OcrPreviewAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    private void initPaints() {
        textBounds = new Rect();
        textBounds.set(0, 0, 17*Const.DP_UNIT, 17*Const.DP_UNIT);

        icon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_ocr_homework_preview_animation);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(18 * Const.DP_UNIT);
        textPaint.setColor(0xff666666);
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        baseline =
                PaintManager.getInstance().getLineHeight(textPaint) - textPaint.getFontMetrics().bottom;

        interpolator = new OvershootInterpolator(0.7f);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int progress = (Integer) animator.getAnimatedValue();
                for (int i = 0; i < items.size(); i++) {
                    int newProgress = progress - i * interval;
                    if (newProgress < 0) {
                        break;
                    }
                    MyInfo item = items.get(i);
                    // Phase windows in local time t: enter for 0..interval/2, rise for
                    // interval..1.5*interval, drop after 2*interval; in the gaps state and
                    // progress keep their last values, so the item holds still.
                    if (newProgress >= 0 && newProgress <= interval / 2) {
                        //入场
                        item.state = 1;
                        item.progress = easeOutCubic(newProgress * 1.0f / (interval / 2));
                    } else if (newProgress > interval && newProgress <= interval * 1.5f) {
                        //上升
                        item.state = 2;
                        item.progress =
                                interpolator.getInterpolation((newProgress - interval) * 1.0f / (interval / 2));
                        if (item.matrix == null) {
                            item.matrix = new Matrix();
                        }
                        float scale = 0.9f;
                        // Icon scale grows linearly from 0 to 0.9 over the rise, without the
                        // overshoot, e.g. halfway gives 0.45.
                        float curProgress = (newProgress - interval) * 1.0f / (interval / 2) * scale;
                        item.matrix.setScale(curProgress, curProgress, 0.5f, 0.5f);
                    } else if (newProgress > 2 * interval) {
                        //下降
                        int dropDuration = interval / 2;
                        // Example with interval 500: t = 1200 gives cycle 2 and lies in
                        // 1000..1250, so progress = 2 + 200 / 250 = 2.8; from 1250 to 1500 it
                        // stays put. Item i's local time ends at (n - i) * interval, so only the
                        // first n - 2 items reach this phase.
                        int cycle = newProgress / interval;
                        if (newProgress > cycle * interval && newProgress <= cycle * interval + dropDuration) {
                            item.progress = cycle + (newProgress - cycle * interval) * 1.0f / dropDuration;
                        }
                        item.state = 3;
                    }
                }
                OcrPreviewAnimation.this.postInvalidate();
            }
        });
    }

    public void setData(List<String> datas, int interval) {
        this.interval = interval;
        if (datas != null) {
            items.clear();
            // Needs a non-empty list: the last offset, n * interval, sets both range and duration,
            // so the value advances one unit per millisecond; e.g. 3 texts at 500 run 0..1500 over
            // 1500 ms.
            itemOffsets = new int[datas.size()];
            for (int i = 0; i < itemOffsets.length; i++) {
                MyInfo info = new MyInfo();
                info.text = datas.get(i);
                items.add(info);
                itemOffsets[i] = (i + 1) * this.interval;
            }
            animator.setIntValues(0, itemOffsets[itemOffsets.length - 1]);
            animator.setDuration(itemOffsets[itemOffsets.length - 1]);
            animator.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < items.size(); i++) {
            MyInfo output = items.get(i);
            if (output.state == 1) {
                //入场
                drawEntering(output, canvas);
            } else if (output.state == 2) {
                //上升
                drawRising(output, canvas);
            } else if (output.state == 3) {
                //下降
                drawDropping(output, canvas);
            }
        }
    }

    /**
     * One TextPaint is shared by all items, so each draw method sets alpha and size before
     * drawing.
     */
    private void drawEntering(MyInfo output, Canvas canvas) {
        textPaint.setAlpha((int) (255 * output.progress));
        textPaint.setTextSize(18 * Const.DP_UNIT);

        float y = baseline;

        canvas.drawText(output.text, 0, y, textPaint);
    }

    private void drawRising(MyInfo output, Canvas canvas) {
        float x, y;
        // Alpha falls with progress but not below half, and size not below 0.8; overshoot values
        // above 1 hit these floors too.
        float alpha = (1.0f - output.progress) > 0.5f? (1.0f - output.progress) : 0.5f;
        textPaint.setAlpha((int) (255 * alpha));

        float size = (1.0f - output.progress) > 0.8f? (1.0f - output.progress) : 0.8f;
        textPaint.setTextSize((int)(18 * Const.DP_UNIT * size));
        x = output.progress * textBounds.width();
        y = baseline + output.progress * offsetDistance;
        canvas.drawText(output.text, x, y, textPaint);

        canvas.save();
        // The canvas shift tracks the text's drop from the first line plus the font's bottom
        // metric, so the icon moves down with the text.
        canvas.translate(0, y - baseline + textPaint.getFontMetrics().bottom);
        canvas.drawBitmap(icon, output.matrix, bitmapPaint);

        canvas.restore();
    }

    private void drawDropping(MyInfo output, Canvas canvas) {
        float x, y;
        y = baseline + (output.progress - 1.0f) * offsetDistance;

        // Dropping text stays at the rise's end x, at 0.8 size and about half alpha, one
        // offsetDistance lower per whole unit of progress above 1.
        x = textBounds.width();

        textPaint.setAlpha(127);
        textPaint.setTextSize(18 * Const.DP_UNIT * 0.8f);

        // Created here when the rise never set one, which draws the icon unscaled.
        if(output.matrix == null) {
            output.matrix = new Matrix();
        }

        canvas.save();
        canvas.translate(0, y - baseline + textPaint.getFontMetrics().bottom);
        canvas.drawBitmap(icon, output.matrix, bitmapPaint);
        canvas.restore();

        canvas.drawText(output.text, x, y, textPaint);
    }

    /**
     * Maps 0 to 0, 0.5 to 0.5 and 1 to 1, flat around the middle: 0.25 gives 0.5 * (-0.125 + 1) =
     * 0.4375.
     */
    private float easeOutCubic(float x) {
        return 0.5f * ((2 * x - 1) * (2 * x - 1) * (2 * x - 1) + 1);
    }
}
