/*
 * Wraps each bitmap handed over by the image loader in a RoundedDrawable. That drawable paints the
 * bitmap through a shader inside a rectangle whose top corners and bottom corners have separate
 * radii. display takes one of three paths: it crops to aspectRatio when that is positive,
 * otherwise it draws the bitmap as is, or it first draws a desaturated copy when grayscale is set.
 * The drawable keeps a source rectangle on the bitmap. Whenever its bounds change, it maps that
 * rectangle onto a destination rectangle through the shader's matrix, and draw then fills a
 * rounded path over the destination. Bounds must be set before draw, because destRect starts
 * empty.
 */
package com.cyvorio.fs.xutils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.solsabex.framework.imageloader.base.LoadedFrom;
import com.solsabex.framework.imageloader.base.displayer.ImageDisplayer;

public class FSRoundedBitmapDisplayer extends ImageDisplayer {

    protected final int cornerRadiusTop;
    protected final int cornerRadiusBottom;
    protected final int margin;
    /**
     * A value of zero or below turns cropping off. Only the ratio constructor sets this and only
     * the boolean constructor sets grayscale, so the two modes never combine.
     */
    protected float aspectRatio = -1;
    protected boolean grayscale;

    public FSRoundedBitmapDisplayer(ImageView imageView, int cornerRadiusTop, int cornerRadiusBottom, int margin, float ratio) {
        super(imageView.getContext(), imageView);
        this.cornerRadiusTop = cornerRadiusTop;
        this.cornerRadiusBottom = cornerRadiusBottom;
        this.margin = margin;
        this.aspectRatio = ratio;
    }

    public FSRoundedBitmapDisplayer(ImageView imageView, int cornerRadiusTop, int cornerRadiusBottom, int margin, boolean grayscale) {
        super(imageView.getContext(), imageView);
        this.cornerRadiusTop = cornerRadiusTop;
        this.cornerRadiusBottom = cornerRadiusBottom;
        this.margin = margin;
        this.grayscale = grayscale;
    }

    /**
     * Uses the same radius on all four corners, with no margin and no grayscale.
     */
    public FSRoundedBitmapDisplayer(ImageView imageView, int cornerRadius) {
        this(imageView, cornerRadius, cornerRadius, 0, false);
    }

    @Override
    public void display(Bitmap bitmap, LoadedFrom loadedFrom) {
        // The ratio test comes first, so a positive ratio wins over every other setting.
        if (aspectRatio > 0) {
            imageView.setImageDrawable(new RoundedDrawable(bitmap, cornerRadiusTop, cornerRadiusBottom, margin, aspectRatio));
        } else if (!grayscale) {
            imageView.setImageDrawable(new RoundedDrawable(bitmap, cornerRadiusTop, cornerRadiusBottom, margin));
        } else {
            Bitmap grayBitmap = toGrayscale(bitmap);
            if (grayBitmap != null && !grayBitmap.isRecycled()) {
                imageView.setImageDrawable(new RoundedDrawable(grayBitmap, cornerRadiusTop, cornerRadiusBottom, margin));
            }
        }
    }

    /**
     * Draws the original onto a new bitmap of the same size through a color matrix with saturation
     * 0, which drops color but keeps brightness. The original is left unchanged, and the copy uses
     * ARGB_4444, so each channel holds 4 bits.
     */
    private Bitmap toGrayscale(Bitmap bmpOriginal) {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();

        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return bmpGrayscale;
    }

    public static class RoundedDrawable extends Drawable {
        protected float topRadius;
        protected float bottomRadius;
        /**
         * The part of the bitmap that is shown: the bitmap minus inset pixels on every edge, in
         * bitmap pixels.
         */
        protected RectF sourceRect;
        /**
         * Target area in drawable-local coordinates. It stays empty until onBoundsChange runs.
         */
        protected RectF destRect = new RectF();
        protected BitmapShader shader;
        protected Paint paint;
        protected int inset;
        private Path path;
        protected float aspectRatioValue;

        /**
         * Shows the whole bitmap minus inset pixels on each edge, without cropping.
         */
        public RoundedDrawable(Bitmap bitmap, int topRadius, int bottomRadius,
                               int inset) {
            this.topRadius = topRadius;
            this.bottomRadius = bottomRadius;
            this.inset = inset;

            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
                    Shader.TileMode.CLAMP);
            sourceRect = new RectF(
                    inset,
                    inset,
                    bitmap.getWidth() - inset,
                    bitmap.getHeight() - inset);

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(shader);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            path = new Path();
        }

        public RoundedDrawable(Bitmap bitmap, int topRadius, int bottomRadius, int inset, float ratio) {
            this.topRadius = topRadius;
            this.bottomRadius = bottomRadius;
            this.inset = inset;
            this.aspectRatioValue = ratio;

            Bitmap cropBmp;
            float bmpWidth = (float) bitmap.getWidth();
            float bmpHeight = (float) bitmap.getHeight();
            float bmpRatio = bmpWidth / bmpHeight;
            // Crops the bitmap about its center to the requested width-to-height ratio before the
            // shader is built. A bitmap wider than the target keeps its height: for 400x200 and
            // ratio 1.0, bmpRatio is 2.0, so the width becomes 200 and the crop starts at x = (400
            // - 200) / 2 = 100.
            if (bmpRatio > ratio) {
                int newBmpHeight = bitmap.getHeight();
                int newBmpWidth = (int) (newBmpHeight * ratio);
                cropBmp = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - newBmpWidth) / 2, 0, newBmpWidth, newBmpHeight);
            } else if (bmpRatio < ratio) {
                int newBmpWidth = bitmap.getWidth();
                int newBmpHeight = (int) (newBmpWidth / ratio);
                cropBmp = Bitmap.createBitmap(bitmap, 0, (bitmap.getHeight() - newBmpHeight) / 2, newBmpWidth, newBmpHeight);
            } else {
                int newBmpWidth = bitmap.getWidth();
                int newBmpHeight = (int) (newBmpWidth / ratio);
                cropBmp = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - newBmpWidth) / 2, (bitmap.getHeight() - newBmpHeight) / 2, newBmpWidth, newBmpHeight);
            }

            shader = new BitmapShader(cropBmp, Shader.TileMode.CLAMP,
                    Shader.TileMode.CLAMP);
            sourceRect = new RectF(
                    inset,
                    inset,
                    cropBmp.getWidth() - inset,
                    cropBmp.getHeight() - inset);

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(shader);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            path = new Path();
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);

            // Only the width and height of the bounds are used, so the destination always starts
            // at (inset, inset). FILL stretches each axis on its own: a 100x100 bitmap with inset
            // 5 gives source 5..95, and 200x200 bounds give destination 5..195, a scale of 190 /
            // 90.
            destRect.set(inset, inset, bounds.width() - inset, bounds.height() - inset);

            Matrix shaderMatrix = new Matrix();
            shaderMatrix.setRectToRect(sourceRect, destRect, Matrix.ScaleToFit.FILL);
            shader.setLocalMatrix(shaderMatrix);
        }

        @Override
        public void draw(Canvas canvas) {
            // The path is rebuilt on every draw because destRect can change between draws.
            path.reset();
            // The array gives x and y radii for the top-left, top-right, bottom-right and
            // bottom-left corners in that order, so the first four values round the top corners
            // and the last four round the bottom corners.
            path.addRoundRect(destRect, new float[]{topRadius, topRadius, topRadius, topRadius, bottomRadius,
                    bottomRadius, bottomRadius, bottomRadius}, Path.Direction.CCW);
            canvas.drawPath(path, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }

        /**
         * Reported as translucent because the rounded corners leave pixels uncovered.
         */
        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
