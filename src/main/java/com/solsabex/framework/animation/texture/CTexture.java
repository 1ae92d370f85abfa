/*
 * Paints a bitmap through the Paint and Matrix built by CBaseTexture, translated to the texture's
 * node position, and skips the draw when the bitmap is missing or recycled.
 */
package com.solsabex.framework.animation.texture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

/**
 * 用于定义纹理
 */
public class CTexture extends CBaseTexture {

    private Bitmap bitmap;

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (bitmap == null || matrix == null || paint == null) {
            return;
        }
        if (bitmap.isRecycled()) {
            return;
        }
        Point point = getPosition();
        // save and restore keep the translate from leaking into later drawing on the same canvas.
        canvas.save();

        if (point == null) {
            canvas.translate(0, 0);
        } else {
            canvas.translate(point.x, point.y);
        }
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, paint);
        }
        canvas.restore();
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
