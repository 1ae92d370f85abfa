/*
 * Draws a scanner overlay: a mask outside a centered square frame, a corner image stretched to the
 * frame and a scan line that moves down it. The frame rectangle is computed on the first draw,
 * shrunk to the shorter side when needed, and passed once to an optional listener. Each draw
 * advances the line and schedules the next redraw of the frame area about 16 ms later, so the
 * animation keeps running while the view is drawn.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;

public class QRView extends View {

    public static interface RectListener {
        public void onFrameReady(Rect rect);
    }

    private RectListener listener;

    private final Xfermode mSrcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    private final Xfermode mSrcOverMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);

    private Context mContext;
    private int mFrameWidth;
    private int mFrameHeight;
    private Paint mMaskPaint;
    private Paint mBitmapPaint;
    private Rect mFrameRect;
    private int mMaskColor;
    private Bitmap mFrameLineBitmap;
    private Bitmap mCornerBitmap;
    /**
     * Offset of the scan line below the frame top, advanced by 5 px on every draw.
     */
    private int mScanPos = 0;
    private int mScanLineWidth;
    /**
     * Ensures onFrameReady fires at most once, on the first draw that finds a listener set.
     */
    private boolean mFirstLayout = true;

    public QRView(Context context) {
        this(context, null);
    }

    public QRView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.QRViewStyle);
        mMaskColor = arr.getColor(1,
                0x33000000);
        mFrameWidth = arr.getDimensionPixelSize(0,
                UIUtils.dip2px(context, 258));
        mFrameHeight = mFrameWidth;
        // Both bitmaps are scaled here to the configured frame size, before draw may shrink the
        // frame; the corner image is scaled on both axes, the line only in width.
        mCornerBitmap = loadBitmap(arr.getResourceId(2,
                R.drawable.scans_box), true, true);
        mFrameLineBitmap = loadBitmap(arr.getResourceId(3,
                R.drawable.scans_line), true, false);
        mScanLineWidth = mFrameLineBitmap.getWidth();
        mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFrameRect = new Rect();
        arr.recycle();
    }

    public void setListener(RectListener l) {
        listener = l;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int drawW = canvas.getWidth();
        int drawH = canvas.getHeight();
        // An empty rect marks the first draw, where the frame is fitted to the shorter side and
        // centered; later draws never recompute it, even if the canvas size changes.
        if (mFrameRect.width() <= 0) {
            int drawWidth = Math.min(drawW, drawH);
            if (drawWidth < mFrameWidth) {
                mFrameHeight = mFrameWidth = drawWidth;
            }
            int l = (drawW - mFrameWidth) / 2;
            int t = (drawH - mFrameHeight) / 2;
            mFrameRect.set(l, t, l + mFrameWidth, t + mFrameHeight);
        }
        // A listener set after the first draw is never called.
        if (mFirstLayout && listener != null) {
            mFirstLayout = false;
            listener.onFrameReady(mFrameRect);
        }

        mMaskPaint.setColor(mMaskColor);
        // Four bands cover the areas above, left of, right of and below the frame; the side and
        // bottom bands begin one pixel past the frame's right and bottom edges.
        canvas.drawRect(0, 0, drawW, mFrameRect.top, mMaskPaint);
        canvas.drawRect(0, mFrameRect.top, mFrameRect.left, mFrameRect.bottom + 1, mMaskPaint);
        canvas.drawRect(mFrameRect.right + 1, mFrameRect.top, drawW, mFrameRect.bottom + 1,
                mMaskPaint);
        canvas.drawRect(0, mFrameRect.bottom + 1, drawW, drawH, mMaskPaint);
        canvas.drawBitmap(mCornerBitmap, mFrameRect.left, mFrameRect.top, mBitmapPaint);
        mScanPos += 5;
        // The line wraps once it would pass the bottom: in a frame 774 px tall it is drawn at 0,
        // 5, … 770 and then restarts at 0.
        if (mFrameRect.top + mScanPos > mFrameRect.bottom) {
            mScanPos = 0;
        }
        // Centers the line horizontally; a 600 px line in a 774 px frame is offset by 87.
        int padding = (mFrameRect.width() - mScanLineWidth) / 2;
        canvas.drawBitmap(mFrameLineBitmap, mFrameRect.left + padding, mFrameRect.top + mScanPos,
                mBitmapPaint);
        // Only the frame plus a 6 px margin is invalidated, so the mask outside it is not redrawn
        // on each tick.
        postInvalidateDelayed(16, mFrameRect.left - 6, mFrameRect.top - 6, mFrameRect.right + 6,
                mFrameRect.bottom + 6);
    }

    /**
     * Scales a drawable resource to the frame width and/or height, returning the original bitmap
     * when both factors are 1. The resource must be a BitmapDrawable, otherwise the cast throws.
     */
    public Bitmap loadBitmap(int resID, boolean xScale, boolean yScale) {
        Drawable drawable = getResources().getDrawable(resID);
        Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
        final int oldWidth = bmp.getWidth();
        final int oldHeight = bmp.getHeight();
        float scaleWidth = 1;
        float scaleHeight = 1;
        if (xScale) {
            scaleWidth = mFrameWidth * 1.0f / oldWidth;
        }
        if (yScale) {
            scaleHeight = mFrameHeight * 1.0f / oldHeight;
        }
        if (scaleWidth == scaleHeight && scaleWidth == 1) {
            return bmp;
        }
        final Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        bmp = Bitmap.createBitmap(bmp, 0, 0, oldWidth, oldHeight, matrix, true);
        return bmp;
    }
}
