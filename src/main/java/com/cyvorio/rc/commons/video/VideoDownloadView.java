/*
 * Draws the download icon bitmap and fills a vertical bar inside it with the main color. The fill
 * uses SRC_IN in an offscreen layer, so it shows only over the icon's opaque pixels. Bar geometry
 * is recomputed from fixed fractions of the view size on every size change. Progress, in pixels
 * below the bar top, comes from setProgress or, while animating, from the clock each frame.
 */
package com.cyvorio.rc.commons.video;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.cyvorio.rc.commons.R;

/**
 * 视频下载页面
 */

public class VideoDownloadView extends View {

    /**
     * Bar left edge, top and width as fractions of view size: a 280x280 view gives progressX 99,
     * progressY 169, progressWidth 70 and progressRange 111.
     */
    private float xRatio = 0.3571f;
    private float yRatio = 0.6071f;
    private float widthRatio = 0.2500f;

    private Resources resources;

    private Bitmap downloadBitmap;
    private Paint paint;
    private PorterDuffXfermode xfermode;

    private int viewWidth;
    private int viewHeight;

    private int progressX;
    private int progressY;
    private int progressWidth;
    private int progressRange;

    private long startTime;
    private boolean animating = false;
    private int progress = 0;

    public VideoDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        resources = getResources();
        // The bitmap and paint exist only after inflation from a layout, and onMeasure and onDraw
        // read them, so the view must be created from XML.
        downloadBitmap = ((BitmapDrawable) resources.getDrawable(R.drawable.video_explain_video_download)).getBitmap();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(resources.getColor(R.color.color_main));
        // SRC_IN keeps the source color only where the layer already has alpha, so the rectangle
        // takes the icon's shape.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 期望的大小
        int desiredWidth = downloadBitmap.getWidth()
                + getPaddingLeft() + getPaddingRight();
        int desiredHeight = downloadBitmap.getHeight()
                + getPaddingTop() + getPaddingBottom();
        int width;
        int height;
        // 测量宽度
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // 测量高度
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY) {
            // Must be this size
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            // Can't be bigger than...
            width = Math.min(desiredWidth, widthSize);
        } else {
            // Be whatever you want
            width = desiredWidth;
        }
        // Any EXACTLY width also forces height to heightSize: width EXACTLY 200 with height
        // AT_MOST 500 yields height 500, not the bitmap height.
        if (heightMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.EXACTLY) { // 高度与计算的保持一样
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            // Can't be bigger than...
            height = Math.min(desiredHeight, heightSize);
        } else {
            // Be whatever you want
            height = desiredHeight;
        }
        // 保存对控件宽高的测量值
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        progressX = (int) (w * xRatio);
        progressY = (int) (h * yRatio);
        progressWidth = (int) (w * widthRatio);
        progressRange = h - progressY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawProgress(canvas, progress);
        if (animating) {
            updateProgress();
            // Invalidating from onDraw schedules another frame, so redrawing continues while
            // animating is true.
            invalidate();
        }
    }

    private void drawProgress(Canvas canvas, int progress) {
        // The layer holds only the bitmap, so SRC_IN composites against it rather than whatever
        // lies behind the view; restoreToCount merges the result back.
        int count = canvas.saveLayer(0, 0, viewWidth, viewHeight, paint, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        canvas.drawBitmap(downloadBitmap, 0, 0, paint);
        paint.setXfermode(xfermode);
        // The bar grows downward from progressY by progress pixels; values past progressRange run
        // below the view and are clipped.
        canvas.drawRect(progressX, progressY, progressX + progressWidth, progressY + progress, paint);
        // Clearing the mode keeps the next frame's bitmap drawn normally instead of masked against
        // an empty layer.
        paint.setXfermode(null);
        canvas.restoreToCount(count);
    }

    private void updateProgress() {
        // Cycles once per second: 1500 ms after startTime gives 500/1000 = 0.5, so a 111-pixel
        // range yields progress 55.
        progress = (int) (progressRange * ((System.currentTimeMillis() - startTime) % 1000 / 1000f));
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // postInvalidate lets this be called off the UI thread.
        postInvalidate();
    }
}
