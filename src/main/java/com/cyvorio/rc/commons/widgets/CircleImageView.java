/*
 * Draws an image cropped to a circle, with a white ring and a blue progress arc on top. onMeasure
 * makes the view square, sized from its smaller side plus the border width. onDraw paints the
 * image as a shader-filled circle, taking the bitmap loaded by setImageUrl or, failing that, the
 * view's own BitmapDrawable. drawRing then adds the ring and an arc showing progress out of
 * maxValue. setImageUrl loads through ImageFetcher and keeps only the result for the newest URL.
 */
package com.cyvorio.rc.commons.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.solsabex.framework.imageloader.base.ImageLoaderListener;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.rc.commons.R;

/**
 * <p>带进度条的圆形图片</p>
 */
public class CircleImageView extends AppCompatImageView {
    // 外环宽度
    private int borderWidth = 10;
    // 图片缩放
    private float scale;
    // 图片半径
    private int radius;
    // 圆心坐标
    private int center;
    // 当前进度
    private int progress;
    // 最大值
    private int maxValue;
    // 进度弧扫过的角度
    private float sweepAngle;
    //图片的加载路径
    private String imageUrl;
    // 画笔
    private Paint bitmapPaint;
    private Paint ringPaint;
    // 网络加载的图片
    private Bitmap bitmap;
    private Context context;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The radius is half the smaller measured side, and the ring's width is added on each
        // side. For example, a measured 100x80 with borderWidth 10 gives radius 40 and center 50,
        // so the final size is 100x100.
        radius = Math.min(getMeasuredWidth(), getMeasuredHeight()) / 2;
        center = radius + borderWidth;
        setMeasuredDimension(center * 2, center * 2);
    }

    public void setImageUrl(final String url) {
        imageUrl = url;
        ImageFetcher.getInstance().loadImage(url, null, new ImageLoaderListener() {

            @Override
            public void onProgressUpdate(String loadUrl, View view, int current, int total) {

            }

            @Override
            public void onLoadComplete(String loadUrl, Bitmap loadedBitmap, Object objUrl) {
                // A result for an earlier URL that arrives after setImageUrl has been called again
                // is dropped, so an older image never replaces a newer one.
                if (!TextUtils.equals(url, imageUrl)) {
                    return;
                }
                // The previous bitmap is recycled before it is replaced, so a bitmap this view has
                // held must not be drawn anywhere else afterwards.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    bitmap = null;
                }
                bitmap = loadedBitmap;
                // postInvalidate can be called from any thread, so the redraw is requested
                // whichever thread delivers the callback.
                postInvalidate();
            }
        });
    }


    /**
     * Redraws at once. setMaxValue does not redraw, so a new maximum shows only on the next draw.
     */
    public void setprogress(int progress) {
        this.progress = progress;
        invalidate();

    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }


    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // Both paints are rebuilt on every draw, hence the lint suppression. drawRing depends on
        // the ringPaint created here.
        bitmapPaint = new Paint();
        ringPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        ringPaint.setAntiAlias(true);
        Drawable defaultDrawable = getDrawable();
        if (bitmap != null) {
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // Scales the shorter side of the bitmap to the diameter. For example, a 200x100 bitmap
            // with radius 40 gives scale 80/100 = 0.8, so the 100-pixel side spans 80 pixels.
            scale = (radius * 2.0f) / Math.min(bitmap.getHeight(), bitmap.getWidth());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            shader.setLocalMatrix(matrix);
            bitmapPaint.setShader(shader);
            canvas.drawCircle(center, center, radius, bitmapPaint);
        } else if (defaultDrawable instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) defaultDrawable).getBitmap();
            BitmapShader shader = new BitmapShader(b, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            scale = (radius * 2.0f) / Math.min(b.getHeight(), b.getWidth());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            shader.setLocalMatrix(matrix);
            bitmapPaint.setShader(shader);
            canvas.drawCircle(center, center, radius, bitmapPaint);
        } else {
            // With no loaded bitmap and no BitmapDrawable, the image draws the normal way,
            // uncropped, and the ring is still drawn over it.
            super.onDraw(canvas);
        }

        drawRing(canvas);
    }

    private void drawRing(Canvas canvas) {
        ringPaint.setShader(null);
        ringPaint.setColor(getResources().getColor(R.color.white));
        ringPaint.setStrokeWidth(borderWidth);
        ringPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(center, center, radius, ringPaint);

        // The rectangle is offset by borderWidth and spans one diameter, so the arc follows the
        // same circle as the white ring.
        RectF rectF = new RectF(borderWidth, borderWidth, radius * 2 + borderWidth, radius * 2 + borderWidth);
        ringPaint.setShader(null);
        ringPaint.setColor(getResources().getColor(R.color.blue));
        ringPaint.setStrokeWidth(borderWidth);
        // At zero progress the square cap is used; otherwise round caps give the arc rounded ends.
        if (0 == progress) {
            ringPaint.setStrokeCap(Paint.Cap.SQUARE);
        } else {
            ringPaint.setStrokeCap(Paint.Cap.ROUND);
        }
        // Progress is a share of maxValue, measured clockwise from the top. For example, progress
        // 30 of 120 sweeps 90 degrees, from 12 o'clock to 3 o'clock.
        sweepAngle = ((progress * 360.0f) / maxValue);
        canvas.drawArc(rectF, -90, sweepAngle, false, ringPaint);
    }


}
