/*
 * Draws a loaded bitmap into one ImageView. display is the entry point and by default forwards to
 * showBitmap, so a subclass changes drawing by overriding either one.
 */
package com.solsabex.framework.imageloader.base.displayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.solsabex.framework.imageloader.base.LoadedFrom;

/**
 * 把加载好的图片显示到 ImageView，子类覆盖 display（或 showBitmap）改变显示方式
 */
public class ImageDisplayer {

    protected final Context context;
    protected final ImageView imageView;
    /**
     * Holds the same view as imageView.
     */
    protected final ImageView e;

    public ImageDisplayer(Context context, ImageView imageView) {
        this.context = context;
        this.imageView = imageView;
        this.e = imageView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * Subclasses overriding display skip showBitmap entirely, as RoundDisplayer does.
     */
    public void display(Bitmap bitmap, LoadedFrom loadedFrom) {
        showBitmap(bitmap, loadedFrom);
    }

    public void showBitmap(Bitmap bitmap, LoadedFrom loadedFrom) {
        imageView.setImageBitmap(bitmap);
    }
}
