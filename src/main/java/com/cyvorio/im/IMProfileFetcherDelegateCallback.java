/*
 * Wraps another callback. On success it first stores the profile in the fetcher's shared cache and
 * table, then forwards the profile. Errors are only forwarded. fetcher must be set before
 * onSuccess runs, while a null callback just skips forwarding.
 */
package com.cyvorio.im;

import com.cyvorio.im.database.IMProfile;

class IMProfileFetcherDelegateCallback implements IMProfileFetcherCallback {

    IMProfileFetcher fetcher;
    IMProfileFetcherCallback callback;

    @Override
    public void onSuccess(IMProfile profile) {
        IMProfileFetcher.profileCache.put(profile.userId, profile);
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
