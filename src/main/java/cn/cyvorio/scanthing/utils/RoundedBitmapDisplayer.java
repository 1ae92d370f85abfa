/*
 * Shows a loaded bitmap as a drawable whose two top corners use one radius and two bottom corners
 * another, optionally from a grayscale copy. showBitmap picks the plain or grayscale source and
 * wraps it in RoundedDrawable. That drawable maps an inset rectangle of the bitmap onto an equally
 * inset rectangle of its own bounds in onBoundsChange, then fills a rounded path with a
 * shader-backed paint in draw. onBoundsChange must run before draw, because bounds starts as an
 * empty rectangle and the shader matrix is set only there.
 */
package cn.cyvorio.scanthing.utils;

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

/**
 * Displays a loaded bitmap in an {@link ImageView} with separate top and bottom corner radii,
 * optionally converted to grayscale.
 */
public class RoundedBitmapDisplayer extends ImageDisplayer {

    protected final int topRadius;
    protected final int bottomRadius;
    protected final int inset;

    protected boolean grayscale;

    /**
     * Same radius for all four corners, no inset, colours kept.
     */
    public RoundedBitmapDisplayer(ImageView imageView, int roundedPixels) {
        this(imageView, roundedPixels, roundedPixels, 0, false);
    }

    public RoundedBitmapDisplayer(ImageView pimageView,
                                  int topRadius, int bottomRadius, int inset, boolean grayscale) {
        super(pimageView.getContext(), pimageView);
        this.topRadius = topRadius;
        this.bottomRadius = bottomRadius;
        this.inset = inset;
        this.grayscale = grayscale;
    }

    @Override
    public void showBitmap(Bitmap loadedBitmap, LoadedFrom from) {
        if (!grayscale) {
            e.setImageDrawable(new RoundedDrawable(loadedBitmap, topRadius, bottomRadius, inset));
        } else {
            Bitmap bitmap = toGrayscale(loadedBitmap);
            // The drawable is replaced only when a usable grayscale copy exists; otherwise the
            // view keeps what it showed before.
            if (bitmap != null && !bitmap.isRecycled()) {
                e.setImageDrawable(new RoundedDrawable(bitmap, topRadius, bottomRadius, inset));
            }
        }
    }

    private Bitmap toGrayscale(Bitmap bmpOriginal) {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();

        // ARGB_4444 stores 4 bits per channel, so the copy uses half the memory of ARGB_8888 but
        // shows coarser gradients.
        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 maps each pixel to a weighted gray of its red, green and blue while keeping
        // alpha.
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        // The target has the source's size, so drawing at the origin copies the whole image.
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return bmpGrayscale;
    }

    /**
     * Clips a bitmap to a rounded rectangle by filling a path with a paint whose shader samples
     * the bitmap, so the bitmap itself is never altered.
     */
    public static class RoundedDrawable extends Drawable {

        protected final float topRadius;
        protected final float bottomRadius;
        protected final int inset;

        protected final BitmapShader shader;
        protected final RectF shaderBounds;
        protected final RectF bounds = new RectF();
        protected final Paint paint;
        private Path path;

        public RoundedDrawable(Bitmap bitmap, int topRadius, int bottomRadius, int inset) {
            this.topRadius = topRadius;
            this.bottomRadius = bottomRadius;
            this.inset = inset;

            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

            // For a 100x80 bitmap with inset 4 this is (4, 4, 96, 76), the part of the image that
            // will be stretched to fill the drawable.
            shaderBounds = new RectF(inset, inset, bitmap.getWidth() - inset, bitmap.getHeight() - inset);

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

            // Only the width and height are used, so the rectangle is measured from 0,0 rather
            // than from bounds.left and bounds.top.
            this.bounds.set(inset, inset, bounds.width() - inset, bounds.height() - inset);

            Matrix matrix = new Matrix();
            // FILL scales each axis on its own: with the 100x80 bitmap above, inset 4 and 200x160
            // bounds, 92 px maps to 192 (about 2.09x) and 72 px to 152 (about 2.11x), so the
            // aspect ratio can change.
            matrix.setRectToRect(shaderBounds, this.bounds, Matrix.ScaleToFit.FILL);
            shader.setLocalMatrix(matrix);
        }

        @Override
        public void draw(Canvas canvas) {
            // Without the reset every draw would add another rectangle to the same path.
            path.reset();
            // The radii go top-left, top-right, bottom-right, bottom-left, each as an x,y pair, so
            // the first four values round the top corners.
            path.addRoundRect(bounds, new float[]{topRadius, topRadius, topRadius, topRadius, bottomRadius, bottomRadius, bottomRadius, bottomRadius}, Path.Direction.CCW);
            canvas.drawPath(path, paint);
        }

        @Override
        public int getOpacity() {
            // The cut-away corners are transparent, so the drawable can never be reported opaque.
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
            // Alpha and colour filter go on the shared paint and take effect at the next draw.
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }
    }

}
