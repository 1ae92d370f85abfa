/*
 * Shows a bitmap as a centred circle, optionally with a ring drawn over its edge. The source is
 * cropped to a square through a shader, so no intermediate bitmap is made, and the result is set
 * on the view directly.
 */
package com.solsabex.framework.imageloader.base.displayer;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ImageView;

import com.solsabex.framework.imageloader.base.LoadedFrom;

/**
 * 圆形显示，可带描边
 */
public class RoundDisplayer extends ImageDisplayer {

    private final int strokeColor;
    private final float strokeWidth;

    public RoundDisplayer(ImageView imageView) {
        // Stroke width 0 means no ring is drawn.
        this(imageView, 0, 0);
    }

    public RoundDisplayer(ImageView imageView, int strokeColor, float strokeWidth) {
        super(imageView.getContext(), imageView);
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
    }

    @Override
    public void display(Bitmap bitmap, LoadedFrom loadedFrom) {
        // Side is the shorter edge; a 200x100 bitmap gives a 100x100 output.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifts the shader by half the excess so the crop is centred; for 200x100 the shift is
        // -50 horizontally and 0 vertically.
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        if (strokeWidth > 0) {
            Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
            stroke.setStyle(Paint.Style.STROKE);
            stroke.setColor(strokeColor);
            stroke.setStrokeWidth(strokeWidth);
            // The radius is cut by half the stroke so the whole ring stays inside the output;
            // width 4 on size 100 draws at radius 48.
            canvas.drawCircle(radius, radius, radius - strokeWidth / 2f, stroke);
        }
        // Sets the view directly, bypassing showBitmap.
        imageView.setImageBitmap(output);
    }
}
