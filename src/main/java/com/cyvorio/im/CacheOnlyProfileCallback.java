/*
 * Stores each successfully fetched profile in the fetcher's shared memory cache and its database
 * table, and ignores fetch errors.
 */
package com.cyvorio.im;

import com.cyvorio.im.database.IMProfile;

class CacheOnlyProfileCallback implements IMProfileFetcherCallback {
    IMConversationFetcher fetcher;

    @Override
    public void onSuccess(IMProfile profile) {
        fetcher.profileCache.put(profile.username, profile);
        fetcher.profileTable.replaceProfile(profile);
    }

    @Override
    public void onError() {

    }
}
