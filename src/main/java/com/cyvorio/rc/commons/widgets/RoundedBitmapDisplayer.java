/*
 * Shows a loaded bitmap as a drawable with rounded corners inside an optional margin, using one
 * radius for both top corners and another for both bottom corners. showBitmap chooses between a
 * center crop to a width-to-height ratio, the bitmap as given, or a grayscale copy. The nested
 * drawable paints through a BitmapShader whose matrix maps the margin-inset area of the bitmap
 * onto the margin-inset bounds of the drawable, and fills a rounded path with it.
 */
package com.cyvorio.rc.commons.widgets;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.solsabex.framework.imageloader.base.LoadedFrom;
import com.solsabex.framework.imageloader.base.displayer.ImageDisplayer;

public class RoundedBitmapDisplayer extends ImageDisplayer {
    protected final int topRadius;
    protected final int bottomRadius;
    protected final int margin;
    protected boolean grayscale;
    /**
     * Width-to-height ratio used for cropping; -1 means no crop. Only the ratio constructors set
     * it, and they leave grayscale false.
     */
    protected float aspectRatio = -1;

    public RoundedBitmapDisplayer(ImageView imageView, int topRadius, int bottomRadius, int margin, float ratio) {
        super(imageView.getContext(), imageView);
        this.topRadius = topRadius;
        this.bottomRadius = bottomRadius;
        this.margin = margin;
        this.aspectRatio = ratio;
    }

    public RoundedBitmapDisplayer(ImageView imageView, int topRadius, int bottomRadius, int margin, boolean grayscale) {
        super(imageView.getContext(), imageView);
        this.topRadius = topRadius;
        this.bottomRadius = bottomRadius;
        this.margin = margin;
        this.grayscale = grayscale;
    }

    public RoundedBitmapDisplayer(ImageView imageView, int r) {
        this(imageView, r, r, 0, false);
    }

    public RoundedBitmapDisplayer(ImageView imageView, int r, int bottomRaius, int margin) {
        this(imageView, r, bottomRaius, margin, false);
    }

    public RoundedBitmapDisplayer(ImageView imageView, int r, float ratio) {
        this(imageView, r, r, 0, ratio);
    }

    public void showBitmap(Bitmap bitmap, LoadedFrom loadedFrom) {
        // A positive ratio takes precedence over grayscale. A gray copy that is null or recycled
        // leaves the current drawable unchanged.
        if (aspectRatio > 0) {
            e.setImageDrawable(new RoundedDrawable(bitmap, topRadius, bottomRadius, margin, aspectRatio));
        } else {
            if (!grayscale) {
                e.setImageDrawable(new RoundedDrawable(bitmap, topRadius, bottomRadius, margin));
            } else {
                Bitmap grayImage = toGrayscale(bitmap);
                if (grayImage != null && !grayImage.isRecycled()) {
                    e.setImageDrawable(new RoundedDrawable(grayImage, topRadius, bottomRadius, margin));
                }
            }
        }

    }

    private Bitmap toGrayscale(Bitmap bmpOriginal) {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();
        // Draws the original through a zero-saturation color matrix into a new ARGB_4444 bitmap of
        // the same size; the original bitmap is not modified.
        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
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
        /**
         * srcRect is the bitmap inset by margin on each side; destRect is the drawable bounds
         * inset the same way, and onBoundsChange fills it in.
         */
        protected RectF srcRect;
        protected RectF destRect = new RectF();
        protected Paint paint;
        protected float bottomRadius;
        protected float topRadius;
        protected int margin;
        protected BitmapShader shader;
        protected float ratio;
        private Path path;

        public RoundedDrawable(Bitmap bitmap, int topRadius, int bottomRadius, int margin) {
            this.topRadius = topRadius;
            this.bottomRadius = bottomRadius;
            this.margin = margin;
            this.shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            this.srcRect = new RectF(margin, margin, bitmap.getWidth() - margin, bitmap.getHeight() - margin);
            this.paint = new Paint();
            this.paint.setAntiAlias(true);
            this.paint.setShader(this.shader);
            this.paint.setFilterBitmap(true);
            this.paint.setDither(true);
            path = new Path();
        }

        public RoundedDrawable(Bitmap bitmap, int topRadiusArg, int bottomRadiusArg, int marginArg, float ratio) {
            this.topRadius = topRadiusArg;
            this.bottomRadius = bottomRadiusArg;
            this.margin = marginArg;
            this.ratio = ratio;

            // Center crop to ratio: a 400x200 bitmap with ratio 1 has bitmapRatio 2, so its width
            // is cut to 200 starting at x=100; a 200x400 bitmap instead keeps a height of 200
            // starting at y=100.
            float bitmapRatio = bitmap.getWidth() / (float) bitmap.getHeight();
            Bitmap newBitmap;
            if (bitmapRatio > ratio) {
                int bh = bitmap.getHeight();
                int bw = (int) (bh * ratio);
                newBitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - bw) / 2, 0, bw, bh);
            } else if (bitmapRatio < ratio) {
                int bw = bitmap.getWidth();
                int bh = (int) (bw / ratio);
                newBitmap = Bitmap.createBitmap(bitmap, 0, (bitmap.getHeight() - bh) / 2, bw, bh);
            } else {
                // When the ratios match, the full width is kept. bh is truncated to an int, so it
                // can be a pixel short of the height, and both offsets come out as 0.
                int bw = bitmap.getWidth();
                int bh = (int) (bw / ratio);
                newBitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - bw) / 2, (bitmap.getHeight() - bh) / 2, bw, bh);
            }
            this.shader = new BitmapShader(newBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            this.srcRect = new RectF(margin, margin, newBitmap.getWidth() - margin, newBitmap.getHeight() - margin);
            this.paint = new Paint();
            this.paint.setAntiAlias(true);
            this.paint.setShader(this.shader);
            this.paint.setFilterBitmap(true);
            this.paint.setDither(true);
            path = new Path();
        }

        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            // FILL scales each axis separately: a 200x100 bitmap with margin 10 gives a 180x80
            // source, and 400x200 bounds give a 380x180 destination, so x scales about 2.11 and y
            // 2.25.
            this.destRect.set((float) this.margin, (float) this.margin, (float) (bounds.width() - this.margin), (float) (bounds.height() - this.margin));
            Matrix matrix = new Matrix();
            matrix.setRectToRect(this.srcRect, this.destRect, Matrix.ScaleToFit.FILL);
            this.shader.setLocalMatrix(matrix);
        }

        public void draw(Canvas canvas) {
            path.reset();
            // addRoundRect takes x and y radii clockwise from the top-left corner, so the first
            // four values round the top corners and the last four round the bottom corners.
            path.addRoundRect(destRect, new float[]{(float) this.topRadius, (float) this.topRadius, (float) this.topRadius, (float) this.topRadius, (float) this.bottomRadius, (float) this.bottomRadius, (float) this.bottomRadius, (float) this.bottomRadius}, Path.Direction.CCW);
            canvas.drawPath(path, this.paint);
        }

        public void setAlpha(int alpha) {
            // Alpha and color filter are set on the shader paint, so they change how the bitmap
            // itself is drawn.
            this.paint.setAlpha(alpha);
        }

        public void setColorFilter(ColorFilter cf) {
            this.paint.setColorFilter(cf);
        }

        public int getOpacity() {
            // -3 is PixelFormat.TRANSLUCENT, because the rounded corners leave transparent pixels.
            return -3;
        }
    }
}
