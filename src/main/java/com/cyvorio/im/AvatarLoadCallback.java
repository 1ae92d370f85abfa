/*
 * Handles a profile fetch made for an avatar view. On success it stores the profile in the
 * fetcher's shared LRU cache and its database table, then draws a combined avatar into imageView
 * on the UI thread. On error it passes resId to the image loader with a round displayer.
 */
package com.cyvorio.im;

import android.widget.ImageView;

import com.solsabex.framework.imageloader.base.displayer.RoundDisplayer;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.im.database.IMProfile;

class AvatarLoadCallback implements IMProfileFetcherCallback {
    IMConversationFetcher fetcher;
    ImageView imageView;
    int resId;

    @Override
    public void onSuccess(final IMProfile profile) {
        // Cache and table are written before the post, so the profile is stored even when
        // imageView is null and nothing is drawn.
        fetcher.profileCache.put(profile.username, profile);
        fetcher.profileTable.replaceProfile(profile);
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (imageView != null) {
                    fetcher.showCombinedAvatar(imageView,profile);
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
                    ImageFetcher.getInstance().loadImage("", new RoundDisplayer(imageView), resId);
                }
            }
        });
    }
}
