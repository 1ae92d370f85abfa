// Stand-in for the Qiniu short-video SDK (a video engine, not rebuilt here): a GL sprite that draws a bitmap over a
// frame (a renderer, not rebuilt): it takes its placement and passes the frame through unchanged.
package com.qiniu.pili.droid.shortvideo.gl.sprite;

import android.graphics.Bitmap;

public class BitmapSprite {
    private final Bitmap bitmap;

    public BitmapSprite(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setFlipped(boolean flipped) {
    }

    public void setAlpha(float alpha) {
    }

    public void setRotation(float rotation) {
    }

    public void setPosition(float x, float y) {
    }

    public void setScale(float x, float y) {
    }

    public void setOutputSize(int width, int height) {
    }

    public void setup() {
    }

    public int drawFrame(int texId) {
        return texId;
    }

    public void release() {
        bitmap.recycle();
    }
}
