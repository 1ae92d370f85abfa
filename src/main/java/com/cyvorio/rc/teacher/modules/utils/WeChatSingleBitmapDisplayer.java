/*
 * Fits a loaded bitmap into a box whose longer side is maxSize. It resizes the ImageView's layout
 * params to the bitmap's aspect ratio, then shows the bitmap center-cropped.
 */
package com.cyvorio.rc.teacher.modules.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.solsabex.framework.imageloader.base.LoadedFrom;
import com.solsabex.framework.imageloader.base.displayer.ImageDisplayer;

/**
 * 图片显示，CENTER_CROP类型
 */
public class WeChatSingleBitmapDisplayer extends ImageDisplayer {
    private int maxSize = 0;

    public WeChatSingleBitmapDisplayer(ImageView imageView, int maxSize) {
        super(imageView.getContext(), imageView);
        this.maxSize = maxSize;
    }

    @Override
    public void display(Bitmap bitmap, LoadedFrom loadedFrom) {
        if (bitmap != null) {
            int height = bitmap.getHeight();
            int width = bitmap.getWidth();
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int outerWidth = 0;
            int outerHeight = 0;
            if (height > width) {
                // For a tall image the height takes maxSize and the width is scaled to match. For
                // example, maxSize 300 and a 400x800 bitmap give 150x300. Square images take the
                // else branch and become maxSize by maxSize.
                outerHeight = maxSize;
                outerWidth = Math.min((int) (maxSize * width / (float)height), maxSize);
            } else {
                outerWidth = maxSize;
                outerHeight = Math.min((int) (maxSize * height / (float)width), maxSize);
            }

            // The layout params are changed in place, so the view must already have them.
            imageView.getLayoutParams().width = outerWidth;
            imageView.getLayoutParams().height = outerHeight;
            imageView.setImageBitmap(bitmap);
        }
    }
}
