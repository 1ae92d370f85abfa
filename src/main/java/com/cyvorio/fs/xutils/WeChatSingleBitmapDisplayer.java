/*
 * Sizes the ImageView so that the bitmap's longer side becomes maxSize and the shorter side keeps
 * the bitmap's proportions, then shows the bitmap with center crop. A null bitmap leaves the view
 * untouched.
 */
package com.cyvorio.fs.xutils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.solsabex.framework.imageloader.base.LoadedFrom;
import com.solsabex.framework.imageloader.base.displayer.ImageDisplayer;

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
            // Square bitmaps take the else branch and get maxSize on both sides. For 300x600 with
            // maxSize 400, the height is 400 and the width is (400 * 300) / 600 = 200.
            if (height > width) {
                int realHeight = maxSize;
                int realWidth = Math.min((int) ((float) (maxSize * width) / height), maxSize);
                // The view must already have layout parameters, since they are edited in place.
                imageView.getLayoutParams().width = realWidth;
                imageView.getLayoutParams().height = realHeight;
            } else {
                int realWidth = maxSize;
                int realHeight = Math.min((int) ((float) (maxSize * height) / width), maxSize);
                imageView.getLayoutParams().width = realWidth;
                imageView.getLayoutParams().height = realHeight;
            }
            imageView.setImageBitmap(bitmap);
        }
    }
}
