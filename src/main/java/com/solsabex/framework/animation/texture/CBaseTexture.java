/*
 * Holds a texture's alpha and transform and turns them into a Paint and a Matrix. setAlpha,
 * setScale and setRotation rebuild both right away; setSkew only stores values, so a new skew
 * reaches the matrix at the next call to one of those three. Until one of them runs, paint and
 * matrix stay null and CTexture.draw skips drawing.
 */
package com.solsabex.framework.animation.texture;

import android.graphics.Matrix;
import android.graphics.Paint;

import com.solsabex.framework.animation.sprite.CNode;

/**
 * 定义一个基础的纹理
 */
public class CBaseTexture extends CNode {
    int alpha;

    float rotation;
    float scaleX, scaleY; // 缩放比例
    float baseScaleX = 1f, baseScaleY = 1f; // 自身缩放的基础比例
    float pivotXRatio, pivotYRatio;
    float skewX, skewY;

    Matrix matrix;
    Paint paint;

    public void setAlpha(int alpha) {
        this.alpha = alpha;
        updateTransform();
    }

    public void setScale(float x, float y) {
        this.scaleX = x;
        this.scaleY = y;
        updateTransform();
    }

    public void setSkew(float x, float y) {
        this.skewX = x;
        this.skewY = y;
    }

    public void setRotation(float r) {
        this.rotation = r;
        updateTransform();
    }

    private void updateTransform() {
        if (paint == null) {
            paint = new Paint();
        }
        paint.reset();
        paint.setAlpha(alpha);

        if (matrix == null) {
            matrix = new Matrix();
        }
        matrix.reset();
        matrix.preScale(baseScaleX, baseScaleY, 0, 0);

        int centerX = 0;
        int centerY = 0;
        if (baseScaleX != 0) {
            // The pivot is a fraction of the size: pivotXRatio 0.5 on a 100-wide texture pivots at
            // x 50.
            centerX = (int) (getWidth2() * pivotXRatio);
        }
        if (baseScaleY != 0) {
            centerY = (int) (getHeight2() * pivotYRatio);
        }
        matrix.postScale(scaleX, scaleY, centerX, centerY);
        matrix.postRotate(rotation, centerX, centerY);
        matrix.postSkew(skewX, skewY, centerX, centerY);
    }
}
