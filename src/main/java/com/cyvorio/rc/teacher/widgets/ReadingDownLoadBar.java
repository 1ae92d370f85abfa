/*
 * Draws a 145 dp download progress bar centred horizontally, with a percentage label and a marker
 * bitmap above it that both follow the filled end. setProcess stores the percentage, converts it
 * to a dp offset along the bar and invalidates; onDraw converts that offset to pixels on every
 * frame.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;

public class ReadingDownLoadBar extends View{
    private int viewWidth;

    private RectF rect = new RectF();

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** 进度对应的偏移量（dp），用于定位进度指示图 */
    private int progressPx = 0;

    private int process = 0; // 进度百分比

    private Bitmap indexBitmap;


    public ReadingDownLoadBar(Context context) {
        this(context, null);
    }
    public ReadingDownLoadBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        if (indexBitmap == null) {
            indexBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.download_progress_index);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewWidth = getWidth();
        int barStart = (viewWidth - UIUtils.dip2px(145f)) / 2; //145是进度条的宽度
        int barEnd = barStart + UIUtils.dip2px(145f); //进度条总长
        // Pixel x where the filled part ends, measured from the bar's left edge.
        int barProgress = barStart + UIUtils.dip2px(progressPx); // 进度的结束的位置

        // Offsets the marker 26 dp (half of 52 dp) to the left of the progress point, so a marker
        // that wide is centred over the filled end.
        int indexBimapStart = barStart-UIUtils.dip2px(52.0f) / 2 + UIUtils.dip2px(progressPx);
        canvas.drawBitmap(indexBitmap, indexBimapStart, 0, paint);

        paint.setColor(Color.parseColor("#5ebaff"));
        paint.setTextSize(UIUtils.dip2px(15f));


        int proccessStart = barProgress;
        // Moves the label further left as the digit count grows: 10 dp for one digit, 12 dp for
        // two and 16 dp for 100 and above, so the text stays roughly centred over the progress
        // point.
        if(process < 10){
            proccessStart -= UIUtils.dip2px(10f);
        }else if(process > 99){
            proccessStart -= UIUtils.dip2px(16f);
        }else{
            proccessStart -= UIUtils.dip2px(12f);
        }

        canvas.drawText(process+"%", proccessStart,  UIUtils.dip2px(17f), paint);

        paint.setColor(Color.GRAY);
        // The grey track is a rounded rectangle from 31 dp to 39 dp; the blue filled part is drawn
        // over it, from the bar start to barProgress.
        rect.set(barStart, UIUtils.dip2px(31f), barEnd, UIUtils.dip2px(39f));
        canvas.drawRoundRect(rect, UIUtils.dip2px(5f), UIUtils.dip2px(5f), paint);

        paint.setColor(Color.parseColor("#5ebaff"));
        rect.set(barStart, UIUtils.dip2px(31f), barProgress, UIUtils.dip2px(39f));
        canvas.drawRoundRect(rect, UIUtils.dip2px(5f), UIUtils.dip2px(5f), paint);

    }

    public void setProcess(int process) {
        this.process = process;
        // Integer arithmetic truncates, so process 33 gives 145 * 33 / 100 = 47 dp instead of
        // 47.85.
        progressPx = 145 * process / 100;
        invalidate();
    }


}
