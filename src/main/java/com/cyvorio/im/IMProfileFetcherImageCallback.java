/*
 * Shows a fetched profile's photo in an ImageView. On success the profile is written to the shared
 * cache and table, and the photo URL is then loaded through ImageFetcher with a rounded displayer,
 * using defaultImageResId as the placeholder.
 */
package com.cyvorio.im;

import android.widget.ImageView;

import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.im.database.IMProfile;
import com.cyvorio.im.widgets.RoundedBitmapDisplayer;

class IMProfileFetcherImageCallback implements IMProfileFetcherCallback {

    IMProfileFetcher fetcher;
    ImageView imageView;
    int defaultImageResId;

    @Override
    public void onSuccess(final IMProfile profile) {
        IMProfileFetcher.profileCache.put(profile.userId, profile);
        fetcher.profileTable.replaceProfile(profile);
        // Posting keeps view access on the UI thread even if this callback is invoked from another
        // thread.
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // imageView may be unset, and it is checked when the posted task runs, not when
                // the callback fires.
                if (imageView != null) {
                    ImageFetcher.getInstance().loadImage(profile.photoUrl, new RoundedBitmapDisplayer(imageView, 5), defaultImageResId);
                }
            }
        });
    }

    @Override
    public void onError() {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (imageView != null) {
                    // On failure no photo URL is known, so the load is requested with the same
                    // displayer and defaultImageResId, and the cache and table stay unchanged.
                    ImageFetcher.getInstance().loadImage("", new RoundedBitmapDisplayer(imageView, 5), defaultImageResId);
                }
            }
        });
    }

}
