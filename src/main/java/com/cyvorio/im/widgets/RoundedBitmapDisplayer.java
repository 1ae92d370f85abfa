/*
 * Displays a loaded bitmap in an ImageView as a drawable with rounded corners. display chooses one
 * of three paths: crop the bitmap to a whole-number width-to-height ratio when ratio is positive,
 * use it as is, or first redraw it desaturated when grayscale is set. RoundedDrawable maps the
 * bitmap, minus inset pixels on each side, onto its bounds through a shader matrix set in
 * onBoundsChange. draw fills a rounded-rectangle path with that shader, so nothing shows until
 * bounds are set.
 */
package com.cyvorio.im.widgets;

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

public class RoundedBitmapDisplayer extends ImageDisplayer {
    protected final int radiusX;
    protected final int radiusY;
    protected final int inset;
    protected boolean grayscale;
    /**
     * This is the width-to-height crop ratio, and the default of -1 means no crop.
     */
    protected int ratio = -1;

    /**
     * @param imageView view
     * @param radiusX   x radius
     * @param radiusY   y radius
     * @param inset     inset
     */
    public RoundedBitmapDisplayer(ImageView imageView, int radiusX, int radiusY, int inset, boolean grayscale) {
        super(imageView.getContext(), imageView);
        this.radiusX = radiusX;
        this.radiusY = radiusY;
        this.inset = inset;
        this.grayscale = grayscale;
    }

    public RoundedBitmapDisplayer(ImageView imageView, int radius) {
        this(imageView, radius, radius, 0, false);
    }

    @Override
    public void display(Bitmap bitmap, LoadedFrom from) {
        // A positive ratio takes precedence, so the grayscale flag is ignored on this branch.
        if (ratio > 0) {
            imageView.setImageDrawable(new RoundedDrawable(bitmap, radiusX, radiusY, inset, ratio));
        } else {
            if (!grayscale) {
                imageView.setImageDrawable(new RoundedDrawable(bitmap, radiusX, radiusY, inset));
            } else {
                Bitmap tmpBitmap = toGrayscale(bitmap);
                // The grey copy is installed only when it exists and is not recycled; otherwise
                // the view keeps its previous drawable.
                if (null != tmpBitmap && !tmpBitmap.isRecycled()) {
                    imageView.setImageDrawable(new RoundedDrawable(tmpBitmap, radiusX, radiusY, inset));
                }
            }
        }
    }

    private Bitmap toGrayscale(Bitmap bmpOriginal) {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();

        // ARGB_4444 stores 4 bits per channel, so the grey copy has fewer tones than the source.
        // Saturation 0 makes each drawn pixel grey.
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


    /**
     * Round the corners of an image
     */
    public static class RoundedDrawable extends Drawable {

        protected float radiusX;

        protected float radiusY;

        protected int inset;

        protected int ratio;


        protected RectF bounds = new RectF();

        protected BitmapShader shader;

        protected RectF sourceRect;

        protected Paint paint;

        public RoundedDrawable(Bitmap bitmap, int radiusX, int radiusY, int inset) {
            this.radiusX = radiusX;
            this.radiusY = radiusY;
            this.inset = inset;

            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // This is the part of the bitmap shown, with inset pixels trimmed from each edge. For
            // example, a 100x80 bitmap with inset 5 gives 5,5 to 95,75.
            sourceRect = new RectF(inset, inset, bitmap.getWidth() - inset, bitmap.getHeight() - inset);

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(shader);
            paint.setFilterBitmap(true);
            paint.setDither(true);

            path = new Path();
        }

        public RoundedDrawable(Bitmap bitmap, int radiusX, int radiusY, int inset ,int ratio) {
            this.radiusX = radiusX;
            this.radiusY = radiusY;
            this.inset = inset;
            this.ratio = ratio;

            // This centre-crops to the ratio. A 300x100 bitmap with ratio 2 has an aspect of 3,
            // which is greater than 2, so it keeps 200x100 starting at x 50.
            if ((float) bitmap.getWidth() / (float) bitmap.getHeight() > (float) ratio) {
                int dHeight = bitmap.getHeight();
                int dWidth = dHeight * ratio;
                bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - dWidth) / 2, 0, dWidth, dHeight);

            } else {
                int dWidth = bitmap.getWidth();
                // Taller bitmaps keep their width instead. With 100x300 and ratio 2, dHeight is
                // 50, taken from y 125; integer division floors the height.
                int dHeight = dWidth / ratio;
                bitmap = Bitmap.createBitmap(bitmap, 0, (bitmap.getHeight() - dHeight) / 2, dWidth, dHeight);
            }

            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            sourceRect = new RectF(inset, inset, bitmap.getWidth() - inset, bitmap.getHeight() - inset);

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

            // The parameter shadows the field, hence this.bounds. FILL stretches each axis
            // independently, so a 200x100 source in a 100x100 view is halved horizontally only.
            this.bounds.set(inset, inset, bounds.width() - inset, bounds.height() - inset);

            Matrix shaderMatrix = new Matrix();
            shaderMatrix.setRectToRect(sourceRect, this.bounds, Matrix.ScaleToFit.FILL);
            shader.setLocalMatrix(shaderMatrix);
        }

        private Path path;

        @Override
        public void draw(Canvas canvas) {
            // The path is rebuilt from the current bounds on each draw. radiusX sets both axes of
            // the top corners and radiusY those of the bottom corners.
            path.reset();
            path.addRoundRect(this.bounds, new float[]{radiusX, radiusX, radiusX, radiusX, radiusY, radiusY, radiusY, radiusY
            }, Path.Direction.CCW);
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

        @Override
        public int getOpacity() {
            // The area outside the rounded path is left unpainted, so the drawable is never
            // reported opaque.
            return PixelFormat.TRANSLUCENT;
        }

    }

}
