/*
 * Implements ILoader on Universal-Image-Loader. Each call builds display options that show one
 * placeholder resource and cache in memory and on disk, and wraps the caller's displayer and
 * listener in the library's own callback types. The library loads into the displayer's ImageView,
 * then hands the bitmap to the custom displayer, which calls ImageDisplayer.display with the
 * source converted to this package's enum. The library singleton is initialised lazily on first
 * use with a default configuration from the application context.
 */
package com.solsabex.framework.imageloader;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.solsabex.framework.imageloader.base.ILoader;
import com.solsabex.framework.imageloader.base.ImageLoaderListener;
import com.solsabex.framework.imageloader.base.LoadedFrom;
import com.solsabex.framework.imageloader.base.displayer.ImageDisplayer;
import com.solsabex.framework.utils.BaseApp;

/**
 * 基于 Universal-Image-Loader 的图片加载
 */
public class ULImageLoader implements ILoader {

    /**
     * The library requires init before use; this runs it once, on whichever call comes first, so
     * no separate setup step is needed.
     */
    private ImageLoader loader() {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(BaseApp.getAppContext()));
        }
        return loader;
    }

    @Override
    public void loadImage(String url, final ImageDisplayer displayer, int defaultResId,
                          final ImageLoaderListener listener) {
        // One resource serves as the loading, empty-address and failure image.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultResId)
                .showImageForEmptyUri(defaultResId)
                .showImageOnFail(defaultResId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new BitmapDisplayer() {
                    @Override
                    public void display(Bitmap bitmap, ImageAware imageAware,
                                        com.nostra13.universalimageloader.core.assist.LoadedFrom loadedFrom) {
                        // Converts by constant name, so the two enums must keep matching names; an
                        // unmatched name throws IllegalArgumentException. The imageAware is
                        // ignored and the displayer draws into its own view.
                        displayer.display(bitmap, LoadedFrom.valueOf(loadedFrom.name()));
                    }
                })
                .build();
        // A null listener gives null library listeners, so no callbacks are wrapped.
        ImageLoadingListener loadingListener = listener == null ? null : new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Failure is reported as a null bitmap; start and cancel events are not forwarded.
                listener.onLoadComplete(imageUri, null, view);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onLoadComplete(imageUri, loadedImage, view);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        };
        ImageLoadingProgressListener progressListener = listener == null ? null : new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                listener.onProgressUpdate(imageUri, view, current, total);
            }
        };
        // The view is wrapped so the library can track it and show the placeholder.
        loader().displayImage(url, new ImageViewAware(displayer.getImageView()), options,
                loadingListener, progressListener);
    }

    @Override
    public Bitmap loadImageSync(String url) {
        // Blocks the calling thread until the image is loaded.
        return loader().loadImageSync(url);
    }
}
