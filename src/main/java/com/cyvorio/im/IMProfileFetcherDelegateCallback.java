package com.cyvorio.im;

import com.cyvorio.im.database.IMProfile;

/**
 * Stores the profile, then forwards both outcomes to the wrapped callback, which may be null.
 */
class IMProfileFetcherDelegateCallback implements IMProfileFetcherCallback {

    IMProfileFetcher fetcher;
    IMProfileFetcherCallback callback;

    @Override
    public void onProfileFetched(IMProfile profile) {
        IMProfileFetcher.profileCache.put(profile.userId, profile);
        fetcher.profileTable.saveProfile(profile);
        if (callback != null) {
            callback.onProfileFetched(profile);
        }
    }

    @Override
    public void onFetchFailed() {
        if (callback != null) {
            callback.onFetchFailed();
        }
    }

}
