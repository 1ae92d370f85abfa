/*
 * Draws a download progress bar: a 140dp rounded track centered in the view and a filled part for
 * the current percentage. Once progress is above zero, it also draws an indicator bitmap and a
 * percent label above the end of the fill. setProcess stores the percentage, converts it to a
 * width in dp and requests a redraw.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.R;

public class ReadingDownLoadBar extends View {
    private RectF progressRect = new RectF();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progressWidth = 0;
    private int viewWidth;
    private int process = 0;

    public ReadingDownLoadBar(Context context) {
        this(context, null);
    }

    public ReadingDownLoadBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewWidth = getWidth();
        // The track spans 140dp centered horizontally; the fill ends progressWidth dp past its
        // left edge, and the indicator is placed half of 47dp to the left of that point.
        int left = (viewWidth - UIUtils.dip2px(140f)) / 2;
        int right = left + UIUtils.dip2px(140f);
        int progressRight = left + UIUtils.dip2px(progressWidth);
        int leftPosition = left - UIUtils.dip2px(47f) / 2;
        if (process > 0) {
            canvas.drawBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.download_progress_index), leftPosition + UIUtils.dip2px(progressWidth), 0, paint);

            paint.setColor(Color.parseColor("#5ebaff"));
            paint.setTextSize(UIUtils.dip2px(15f));
            int p = progressRight;
            // The label is moved left by 10, 12 or 16dp for one, two or three digits, so it sits
            // roughly over the end of the fill.
            if (process < 10) {
                p -= UIUtils.dip2px(10f);
            } else if (process > 99) {
                p -= UIUtils.dip2px(16f);
            } else {
                p -= UIUtils.dip2px(12f);
            }
            canvas.drawText(process + "%", p, UIUtils.dip2px(17f), paint);
        }
        // The pale track is drawn first and the blue fill over it, both between 31dp and 43dp from
        // the top with 5dp corners.
        paint.setColor(Color.parseColor("#e6eef6"));
        progressRect.set(left, UIUtils.dip2px(31f), right, UIUtils.dip2px(43f));
        canvas.drawRoundRect(progressRect, UIUtils.dip2px(5f), UIUtils.dip2px(5f), paint);
        paint.setColor(Color.parseColor("#5ebaff"));
        progressRect.set(left, UIUtils.dip2px(31f), progressRight, UIUtils.dip2px(43f));
        canvas.drawRoundRect(progressRect, UIUtils.dip2px(5f), UIUtils.dip2px(5f), paint);
    }

    public void setProcess(int process) {
        this.process = process;
        // Integer math in dp: process 50 gives 140*50/100 = 70dp, and process 1 gives 140/100 =
        // 1dp.
        progressWidth = 140 * process / 100;
        invalidate();
    }
}
