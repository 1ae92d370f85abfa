/*
 * A progress bar that prints its percentage in white over the bar, centred both ways.
 * setProgressText sets the progress and the label text, and onDraw measures and draws that label.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class TextProgressBar extends ProgressBar {
    private Paint textPaint;
    private String progressText;
    final int animationStep = 2;
    private boolean animating = false;
    private int targetProgress = -1;
    private Rect textBounds = new Rect();

    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public TextProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        // 12 scaled by display density, roughly 12 dp in pixels.
        float textSize = 12 * getResources().getDisplayMetrics().density;
        textPaint.setTextSize(textSize);
    }

    public void setProgressText(int progress) {
        setProgress(progress);
        // Truncated percentage of max; for example, progress 30 with max 200 gives (int) 15.0,
        // shown as "15%".
        progressText = String.valueOf((int) (progress * 1.f / getMax() * 100)) + "%";
        if (targetProgress != progress) {
            targetProgress = progress;
        }
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas g) {
        super.onDraw(g);
        if (isInEditMode()) {
            return;
        }
        // progressText is set only in setProgressText, so that method must run before the bar is
        // drawn outside edit mode.
        textPaint.getTextBounds(progressText, 0, progressText.length(), textBounds);
        // Text bounds are measured from the baseline, so subtracting their centre puts the text's
        // middle at half height. With height 40 and bounds −12..0, the baseline is at 26.
        int verticalOffset = getHeight() / 2 - textBounds.centerY();//使文字在进度条竖直居中
        int horizontalOffset = (getWidth() - textBounds.width()) / 2;//使文字在进度条水平居中

        g.drawText(progressText, horizontalOffset, verticalOffset, textPaint);
        if (animating) {
            int p = getProgress();
            // Progress moves up by animationStep per draw and is clamped at targetProgress; for
            // example, 47 with target 48 becomes 48, not 49.
            if (p < targetProgress) {
                p += animationStep;
                p = p >= targetProgress ? targetProgress : p;
                setProgress(p);
            }
        }
    }

}
