/*
 * Rounds the corners of a combined bitmap. The parent layout manager first builds the composite
 * image. combineBitmap then paints it through a bitmap shader onto a new square canvas, filling a
 * rounded-rectangle path. The radius is given in dp and converted to pixels once, in the
 * constructor. The rect, paint, shader and path fields are rebuilt or reset on every call.
 */
package com.cyvorio.im.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.othershe.combinebitmap.helper.Utils;
import com.othershe.combinebitmap.layout.WechatLayoutManager;

public class DIYWXLayoutManager extends WechatLayoutManager {


    private Path path;


    protected RectF rect = new RectF();

    public DIYWXLayoutManager(Context context, float cornerRadius) {
        // The helper converts the dp radius to pixels, and the bottom corners reuse the same
        // value.
        this.cornerRadius = Utils.dp2px(context, cornerRadius);
        bottomCornerRadius = this.cornerRadius;
    }

    @Override
    public Bitmap combineBitmap(int corner, int scale, int color, int hideNumber, Bitmap[] bitmaps) {
        Bitmap output = super.combineBitmap(corner, scale, color, hideNumber, bitmaps);

        // The path fills only part of this square ARGB_8888 bitmap, so pixels outside the rounded
        // corners stay transparent.
        Bitmap result = Bitmap.createBitmap(corner, corner, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        rect.set(0, 0, corner, corner);

        // With no local matrix, the shader maps output pixels one to one from the origin, and
        // CLAMP repeats edge pixels beyond its size.
        shader = new BitmapShader(output, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        path = new Path();
        path.reset();
        // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left, in that order.
        path.addRoundRect(rect, new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, bottomCornerRadius, bottomCornerRadius, bottomCornerRadius, bottomCornerRadius}, Path.Direction.CCW);

        canvas.drawPath(path, paint);

        return result;
    }


    /**
         * Image corner radius (pixels).
         */
        protected final float cornerRadius;

        /**
         * Image corner radius (pixels).
         */
        protected final float bottomCornerRadius;

    protected Paint paint;

    protected BitmapShader shader;

}
