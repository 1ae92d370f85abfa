/*
 * Draws a loading animation: a resource bitmap with a blue rectangle composited only where the
 * bitmap has pixels, growing downward from a point set by fixed ratios of the view size.
 * onSizeChanged turns those ratios into pixel bounds. onDraw paints the current progress and,
 * while animating, recomputes it from elapsed time and invalidates itself. The bitmap and paint
 * are created in onFinishInflate, so the view must be inflated from layout before it is measured
 * or drawn.
 */
package com.cyvorio.rc.teacher.modules.homework.daily.video;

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

import com.cyvorio.rc.teacher.R;

/**
 * 视频加载中动画
 */
public class VideoDowloadView extends View {

    private Resources resources;
    private Bitmap bitmap;
    private Paint paint;
    private PorterDuffXfermode xfermode;

    private int width;
    private int height;

    /**
     * Fractions of the view size giving the fill's left edge, top edge and width; onSizeChanged
     * converts them to pixels.
     */
    private float leftRatio = 0.3571f;
    private float topRatio = 0.6071f;
    private float widthRatio = 0.25f;

    private int left;
    private int top;
    private int progressWidth;
    /**
     * Distance from the fill's top to the view bottom; the animated progress height runs from 0 up
     * to just under this.
     */
    private int maxOffset;
    private boolean animating = false;

    private long startTime;
    private int progress = 0;

    public VideoDowloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        resources = getResources();
        bitmap = ((BitmapDrawable) resources.getDrawable(R.drawable.video_explain_video_download)).getBitmap();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(resources.getColor(R.color.default_blue));

        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = bitmap.getWidth() + getPaddingLeft() + getPaddingRight();
        int h = bitmap.getHeight() + getPaddingTop() + getPaddingBottom();

        // An EXACTLY width also forces the height to heightSize, unless the height mode is UNSPECIFIED.
        // Otherwise the size is the bitmap plus padding, capped under AT_MOST.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        //Measure Width
        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be this size
            w = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            w = Math.min(w, widthSize);
        }

        //Measure Height
        if (heightMode == MeasureSpec.EXACTLY
                || (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.UNSPECIFIED)) {
            //Must be this size
            h = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            h = Math.min(h, heightSize);
        }

        setMeasuredDimension(w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        width = w;
        height = h;

        // Example: a 280×280 view gives left 99, top 169, progressWidth 70 and maxOffset 111,
        // since the int casts truncate.
        left = (int) (width * leftRatio);
        top = (int) (height * topRatio);
        progressWidth = (int) (width * widthRatio);
        maxOffset = height - top;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawProgress(canvas, progress);
        // While animating, each draw advances progress and requests another draw, forming a frame
        // loop.
        if (animating) {
            updateProgress();
            invalidate();
        }
    }

    private void drawProgress(Canvas canvas, int progress) {
        // The offscreen layer keeps SRC_IN compositing against the bitmap alone, so the rectangle
        // does not paint over whatever lies beneath the view.
        int layerID = canvas.saveLayer(0, 0, width, height, paint, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        paint.setXfermode(xfermode);
        canvas.drawRect(left, top, left + progressWidth, top + progress, paint);
        // Clearing the mode lets the next bitmap draw use normal compositing.
        paint.setXfermode(null);
        canvas.restoreToCount(layerID);
    }

    public void startAnimation() {
        if (!animating) {
            animating = true;
            startTime = System.currentTimeMillis();
            postInvalidate();
        }
    }

    private void updateProgress() {
        // Elapsed time wraps every second, so the fill restarts each second; e.g. 500 ms with
        // maxOffset 111 gives progress 55.
        long time = (System.currentTimeMillis() - startTime) % 1000;
        progress = (int) (time / 1000f * maxOffset);
    }

    public void setProgress(int progress) {
        // While the animation runs, the next frame overwrites this value from the clock.
        this.progress = progress;
        postInvalidate();
    }
}
