package com.solsabex.framework.imageloader.base;

import android.graphics.Bitmap;

import com.solsabex.framework.imageloader.base.displayer.ImageDisplayer;

/**
 * 图片加载器
 */
public interface ILoader {

    /** 异步加载 url 交给 displayer 显示；defaultResId 为加载中与失败时的图，0 为无 */
    void loadImage(String url, ImageDisplayer displayer, int defaultResId, ImageLoaderListener listener);

    /** 同步加载，失败返回 null */
    Bitmap loadImageSync(String url);
}
