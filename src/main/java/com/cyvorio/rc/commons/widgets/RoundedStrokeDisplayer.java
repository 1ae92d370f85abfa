/*
 * Shows a loaded bitmap as a drawable with the same corner radius on every corner and an optional
 * border drawn over it. The drawable maps the margin-inset area of the bitmap onto its own
 * margin-inset bounds through a BitmapShader. It fills a rounded rectangle with that shader, then
 * strokes the same rectangle when a border was requested.
 */
package com.cyvorio.rc.commons.widgets;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.solsabex.framework.imageloader.base.LoadedFrom;
import com.solsabex.framework.imageloader.base.displayer.ImageDisplayer;

public class RoundedStrokeDisplayer extends ImageDisplayer {
    protected final int cornerRadius;
    protected final int margin;
    /**
     * Boxed so that null can mean no border; a stroke width of 0 also turns the border off.
     */
    protected final Integer strokeColor;
    protected final float strokeWidth;

    public RoundedStrokeDisplayer(ImageView imageView, int r, Integer strokeColor, float strokeWidth) {
        this(imageView, r, 0, strokeColor, strokeWidth);
    }

    public RoundedStrokeDisplayer(ImageView imageView, int r, int margin, Integer strokeColor, float strokeWidth) {
        super(imageView.getContext(), imageView);
        this.cornerRadius = r;
        this.margin = margin;
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
    }

    public void showBitmap(Bitmap bitmap, LoadedFrom loadedFrom) {
        e.setImageDrawable(new RoundedDrawable(bitmap, this.cornerRadius, this.margin, this.strokeColor, this.strokeWidth));
    }

    public static class RoundedDrawable extends Drawable {
        protected final float radius;
        protected final RectF destRect = new RectF();
        protected final Paint fillPaint;
        protected final Paint strokePaint;
        protected final float strokeWidth;
        protected final float strokeRadius;
        protected final int margin;
        protected final BitmapShader shader;
        protected final RectF srcRect;

        public RoundedDrawable(Bitmap bitmap, int radius, int marginArg, Integer strokeColor, float strokeWidth) {
            this.radius = (float) radius;
            this.margin = marginArg;
            this.shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // The source area is the bitmap inset by the margin: a 100x100 bitmap with margin 5
            // uses the 90x90 region starting at (5,5).
            this.srcRect = new RectF((float) marginArg, (float) marginArg, (float) (bitmap.getWidth() - marginArg), (float) (bitmap.getHeight() - marginArg));
            this.fillPaint = new Paint();
            this.fillPaint.setAntiAlias(true);
            this.fillPaint.setShader(this.shader);
            this.fillPaint.setFilterBitmap(true);
            this.fillPaint.setDither(true);
            // With no color or a zero width, strokePaint stays null and draw skips the border.
            if (strokeColor != null && strokeWidth != 0.0F) {
                this.strokePaint = new Paint();
                this.strokePaint.setStyle(Paint.Style.STROKE);
                this.strokePaint.setColor(strokeColor.intValue());
                this.strokePaint.setStrokeWidth(strokeWidth);
                this.strokePaint.setAntiAlias(true);
            } else {
                this.strokePaint = null;
            }
            this.strokeWidth = strokeWidth;
            this.strokeRadius = radius - strokeWidth / 2.0F;
        }

        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            // Each axis is scaled separately onto the inset bounds, so the bitmap stretches when
            // the shapes differ: a 90x90 source on a 180x90 destination doubles x and leaves y at
            // 1.
            this.destRect.set((float) this.margin, (float) this.margin, (float) (bounds.width() - this.margin), (float) (bounds.height() - this.margin));
            Matrix matrix = new Matrix();
            matrix.setRectToRect(this.srcRect, this.destRect, Matrix.ScaleToFit.FILL);
            this.shader.setLocalMatrix(matrix);
        }

        public void draw(Canvas canvas) {
            canvas.drawRoundRect(this.destRect, this.radius, this.radius, this.fillPaint);
            if (this.strokePaint != null) {
                // The border is drawn after the fill so it overlaps the image edge. Because it is
                // centered on the outline of destRect, half its width falls outside that
                // rectangle, into the margin.
                canvas.drawRoundRect(this.destRect, this.radius, this.radius, this.strokePaint);
            }

        }

        public void setAlpha(int alpha) {
            // Alpha and color filter reach only the fill paint; the border keeps its own color and
            // opacity.
            this.fillPaint.setAlpha(alpha);
        }

        public void setColorFilter(ColorFilter cf) {
            this.fillPaint.setColorFilter(cf);
        }

        public int getOpacity() {
            // -3 is PixelFormat.TRANSLUCENT.
            return -3;
        }
    }
}
