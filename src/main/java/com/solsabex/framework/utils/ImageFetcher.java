/*
 * Every asynchronous overload ends in the one shared ULImageLoader through mLoader.loadImage with
 * an ImageDisplayer, and a plain ImageView is wrapped in one built from the view's own context.
 * The url-and-tag overload instead calls getBitmap on a new background thread and hands the Bitmap
 * back through UiThreadHandler.
 */
package com.solsabex.framework.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.solsabex.framework.imageloader.ULImageLoader;
import com.solsabex.framework.imageloader.base.ILoader;
import com.solsabex.framework.imageloader.base.ImageLoaderListener;
import com.solsabex.framework.imageloader.base.displayer.ImageDisplayer;

/**
 * 图片加载入口: 异步显示到ImageView或ImageDisplayer, 或同步取Bitmap
 */
public class ImageFetcher {

    private static ImageFetcher sInstance;

    private final ILoader mLoader = new ULImageLoader();

    /**
     * Lazily created under the class lock, so concurrent first calls still share one instance.
     */
    public static synchronized ImageFetcher getInstance() {
        if (sInstance == null) {
            sInstance = new ImageFetcher();
        }
        return sInstance;
    }

    public void loadImage(String url, ImageDisplayer displayer, int defaultResId, ImageLoaderListener listener) {
        mLoader.loadImage(url, displayer, defaultResId, listener);
    }

    public void loadImage(String url, ImageDisplayer displayer, int defaultResId) {
        loadImage(url, displayer, defaultResId, null);
    }

    public void loadImage(String url, ImageView imageView, int defaultResId, ImageLoaderListener listener) {
        loadImage(url, new ImageDisplayer(imageView.getContext(), imageView), defaultResId, listener);
    }

    public void loadImage(String url, ImageView imageView, int defaultResId) {
        loadImage(url, imageView, defaultResId, null);
    }

    /**
     * 只取图片不显示: 后台加载后在UI线程回调 onLoadComplete(url, bitmap, tag), 失败时bitmap为null
     */
    public void loadImage(final String url, final String tag, final ImageLoaderListener listener) {
        // A new thread per call, with no pooling or cancellation.
        new Thread() {
            @Override
            public void run() {
                final Bitmap bitmap = getBitmap(url);
                // listener is called without a null check on the UI thread, so it must be
                // non-null; tag is passed back unchanged.
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoadComplete(url, bitmap, tag);
                    }
                });
            }
        }.start();
    }

    /**
     * 同步取图片(含"drawable://"、"file://"地址), 失败为null
     */
    public Bitmap getBitmap(String url) {
        return mLoader.loadImageSync(url);
    }
}
