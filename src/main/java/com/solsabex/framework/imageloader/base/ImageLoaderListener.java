/*
 * Callbacks for an asynchronous image load; in ULImageLoader, the object passed on completion is
 * the target view.
 */
package com.solsabex.framework.imageloader.base;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 图片加载回调，失败时 bitmap 为 null
 */
public interface ImageLoaderListener {

    void onLoadComplete(String url, Bitmap bitmap, Object object);

    void onProgressUpdate(String url, View view, int current, int total);
}
