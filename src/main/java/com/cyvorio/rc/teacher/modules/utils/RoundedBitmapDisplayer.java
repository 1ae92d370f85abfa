/*
 * Exposes the shared rounded-corner image displayer under this package; every constructor hands
 * its arguments unchanged to the matching parent constructor, so all drawing behavior lives in the
 * parent.
 */
package com.cyvorio.rc.teacher.modules.utils;

import android.widget.ImageView;

/**
 * 圆角图片显示，取自公共RoundedBitmapDisplayer
 */
public class RoundedBitmapDisplayer extends com.cyvorio.rc.commons.widgets.RoundedBitmapDisplayer {

    public RoundedBitmapDisplayer(ImageView imageView, int r) {
        super(imageView, r);
    }

    public RoundedBitmapDisplayer(ImageView imageView, int r, int bottomRadius, int margin) {
        super(imageView, r, bottomRadius, margin);
    }

    public RoundedBitmapDisplayer(ImageView imageView, int topRadius, int bottomRadius, int margin, float ratio) {
        super(imageView, topRadius, bottomRadius, margin, ratio);
    }

    /**
     * Shares its first four parameter types with the float overload above; the type of the last
     * argument decides which parent constructor runs.
     */
    public RoundedBitmapDisplayer(ImageView imageView, int topRadius, int bottomRadius, int margin, boolean grayscale) {
        super(imageView, topRadius, bottomRadius, margin, grayscale);
    }

    public RoundedBitmapDisplayer(ImageView imageView, int r, float ratio) {
        super(imageView, r, ratio);
    }
}
