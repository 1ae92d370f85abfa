/*
 * Wraps another profile callback. A fetched profile is first written to the fetcher's shared LRU
 * cache and table and then forwarded, while errors are only forwarded; a null wrapped callback
 * means the profile is stored only.
 */
package com.cyvorio.im;

import com.cyvorio.im.database.IMProfile;

class ProfileCacheCallback implements IMProfileFetcherCallback {
    IMConversationFetcher fetcher;
    IMProfileFetcherCallback callback;

    @Override
    public void onSuccess(IMProfile profile) {
        fetcher.profileCache.put(profile.username, profile);
        fetcher.profileTable.replaceProfile(profile);
        if (callback != null) {
            callback.onSuccess(profile);
        }
    }

    @Override
    public void onError() {
        if (callback != null) {
            callback.onError();
        }
    }
}
