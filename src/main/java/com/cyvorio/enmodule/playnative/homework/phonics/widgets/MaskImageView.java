/*
 * Draws the normal image, then covers it with a mask bitmap stretched to the view's size and
 * erases part of that mask from the left, so more of the image shows as currentSegment rises. The
 * mask is drawn and erased in an offscreen layer, so clearing removes only mask pixels and leaves
 * the image beneath intact. With up to three segments one full-height strip is cleared. With more,
 * the top half is cleared first and then the bottom half. Callers set segmentCount, then step
 * currentSegment, which redraws.
 */
package com.cyvorio.enmodule.playnative.homework.phonics.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cyvorio.enmodule.R;

@SuppressLint("AppCompatCustomView")
public class MaskImageView extends ImageView {
    private Paint paint;
    private Xfermode xfermode;

    private Bitmap maskBitmap;
    /**
     * 遮照段数, 默认3段
     */
    private int segmentCount = 3;
    /**
     * 已经播放的遮照片段数量
     */
    private int currentSegment = 0;

    public void setSegmentCount(int segmentCount) {
        // Counts below 1 are ignored, so segmentCount stays at least 1 and the divisions in onDraw
        // never divide by zero.
        if (segmentCount < 1) return;
        this.segmentCount = segmentCount;
    }

    public void setCurrentSegment(int currentSegment) {
        if (this.segmentCount < 1) return;
        // Not clamped; a value above the segment count gives a width beyond the canvas, which just
        // clears the whole row.
        this.currentSegment = currentSegment;
        invalidate();
    }

    public int getSegmentCount() {
        return segmentCount;
    }

    public int getCurrentSegment() {
        return currentSegment;
    }

    public MaskImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaskImageView(Context context) {
        super(context);
        init();
    }

    private void init() {
        paint = new Paint();
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.phonics_mask_img);
    }

    /**
     * 设置遮照图片
     */
    public void setMaskBitmap(Bitmap bitmap) {
        maskBitmap = bitmap;
        // The new mask starts fully covering the image; nothing is redrawn here, so the change
        // shows at the next invalidate.
        currentSegment = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (maskBitmap != null) {
            int width = canvas.getWidth();
            int height = canvas.getHeight();

            // The layer keeps CLEAR confined to the mask drawn into it; restoring then composites
            // the partly erased mask over the image drawn by super.onDraw.
            int layer = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);

            canvas.drawBitmap(maskBitmap, null, new Rect(0, 0, width, height), paint);
            // From here on, each drawRect with this paint makes pixels transparent instead of
            // painting them.
            paint.setXfermode(xfermode);

            if (segmentCount > 3) {
                /* 段数大于3, 有延展后半部分 */
                int oneHalfSegment = segmentCount / 2;
                // Example: 5 segments give 2 for the top half and 3 for the bottom; at
                // currentSegment 3 the top is fully cleared and the bottom is cleared to
                // width*1/3.
                int otherHalfSegment = segmentCount % 2 == 0 ? oneHalfSegment : oneHalfSegment + 1;

                if (currentSegment <= oneHalfSegment) {
                    /* 在前半部分 */
                    int pixelWidth = width * currentSegment / oneHalfSegment;
                    canvas.drawRect(0, 0, pixelWidth, height / 2, paint);
                } else {
                    /* 在后半部分 */
                    /* 前半部分清除区域 */
                    canvas.drawRect(0, 0, width, height / 2, paint);
                    /* 后半部分清除区域 */
                    int pixelWidth = width * (currentSegment - oneHalfSegment) / otherHalfSegment;
                    canvas.drawRect(0, height / 2, pixelWidth, height, paint);
                }
            } else {
                /* 段数在3以内 */
                int pixelWidth = width * currentSegment / segmentCount;
                canvas.drawRect(0, 0, pixelWidth, height, paint);
            }

            // The reset is needed because the same paint draws the mask on the next onDraw; left
            // as CLEAR, the mask would not appear.
            paint.setXfermode(null);
            canvas.restoreToCount(layer);
        }
    }
}
