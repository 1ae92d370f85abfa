/*
 * Draws a bitmap icon and floods a bar-shaped part of it with the main colour, clipped to the
 * icon's own pixels, to show download progress. onSizeChanged turns fixed ratios of the view size
 * into the bar rectangle and the pixel range the fill can grow through. progress is either set
 * directly or, between start and stop, recomputed each frame from elapsed time, so the fill grows
 * downward once a second. onDraw keeps invalidating while running to drive that loop. The bitmap
 * and paint are created in onFinishInflate, and onMeasure and onDraw rely on them.
 */
package com.cyvorio.enmodule.widgets.video;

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

import com.cyvorio.enmodule.R;

/**
 * 视频下载View
 */
public class VideoDowloadView extends View {

    private Resources resources;

    private Bitmap bitmap;
    private Paint paint;
    private PorterDuffXfermode xfermode;

    private int viewWidth;
    private int viewHeight;

    private int barLeft;
    private int barTop;
    private int barWidth;
    private int progressRange;

    /**
     * Fractions of the view size that locate the bar. For a 280x280 view, barLeft is 99, barTop is
     * 169 and barWidth is 70, since each cast truncates, and progressRange is 280 - 169 = 111.
     */
    private float leftRatio = 0.3571f;
    private float topRatio = 0.6071f;
    private float widthRatio = 0.25f;

    /**
     * Height of the fill in pixels below barTop, not a percentage; progressRange is its value for
     * a full bar.
     */
    private int progress = 0;

    private boolean running = false;

    private long startTime;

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
        paint.setColor(resources.getColor(R.color.color_main));
        // SRC_IN keeps the drawn colour only where the layer already holds the bitmap's pixels,
        // scaled by their alpha, so the fill takes the icon's shape.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = bitmap.getWidth() + getPaddingLeft() + getPaddingRight();
        int height = bitmap.getHeight() + getPaddingTop() + getPaddingBottom();

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // EXACTLY takes the parent's size, AT_MOST caps the bitmap-plus-padding size, and
        // UNSPECIFIED keeps that size.
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            width = widthSpecSize;
        } else if (widthSpecMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSpecSize);
        }

        // An exact width forces the height to heightSpecSize unless the height mode is unspecified.
        if (heightSpecMode == MeasureSpec.EXACTLY
                || (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode != MeasureSpec.UNSPECIFIED)) {
            height = heightSpecSize;
        } else if (heightSpecMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSpecSize);
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

        barLeft = (int) (viewWidth * leftRatio);
        barTop = (int) (viewHeight * topRatio);
        barWidth = (int) (viewWidth * widthRatio);

        // The fill can grow from barTop down to the bottom edge.
        progressRange = viewHeight - barTop;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawProgress(canvas, progress);
        // Invalidating from inside onDraw schedules the next frame, so the animation keeps going
        // until stop clears running.
        if (running) {
            updateProgress();
            invalidate();
        }
    }

    private void drawProgress(Canvas canvas, int progress) {
        // A separate layer makes SRC_IN composite only against the bitmap, not against whatever is
        // already under the view. restoreToCount merges the layer back.
        int saveCount = canvas.saveLayer(0, 0, viewWidth, viewHeight, paint, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        paint.setXfermode(xfermode);
        canvas.drawRect(barLeft, barTop, barLeft + barWidth, barTop + progress, paint);
        // Cleared so that the next bitmap draw with this shared paint uses normal blending.
        paint.setXfermode(null);
        canvas.restoreToCount(saveCount);
    }

    public void start() {
        // Repeated start calls while running leave startTime alone, so the cycle is not restarted.
        if (!running) {
            running = true;
            startTime = System.currentTimeMillis();
            postInvalidate();
        }
    }

    public void stop() {
        running = false;
        // Zero progress draws an empty rect, leaving just the bitmap.
        progress = 0;
        postInvalidate();
    }

    private void updateProgress() {
        long ts = System.currentTimeMillis() - startTime;
        // Only the position within the current second counts. 2350 ms elapsed gives 350, so with
        // progressRange 111, progress is 0.35 * 111 = 38 px.
        ts %= 1000;
        progress = (int) (ts / 1000.0f * progressRange);
    }

    /**
     * While running, the next frame overwrites this value from the elapsed time. postInvalidate
     * allows this to be called off the UI thread.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }
}
