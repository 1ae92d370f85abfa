/*
 * Keeps chat partner profiles in a shared 100-entry in-memory LRU cache that is backed by a
 * database table, and fetches missing profiles on a pooled background thread. hasProfile checks
 * the cache first and then the table. fetchProfile hands an IMProfileFetcherRunnable to the
 * executor, and the runnable's success callback writes the profile into both stores. The single
 * instance is created lazily under the class lock.
 */
package com.cyvorio.im;

import android.support.v4.util.LruCache;

import com.solsabex.framework.database.DataBaseManager;
import com.cyvorio.im.database.IMProfile;
import com.cyvorio.im.database.IMProfileTable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IMProfileFetcher {

    /**
     * Package-visible so the callback classes can write into it directly, keyed by profile.userId.
     */
    static final LruCache<String, IMProfile> profileCache = new LruCache<>(100);

    private static IMProfileFetcher instance;

    public static synchronized IMProfileFetcher getInstance() {
        if (instance == null) {
            instance = new IMProfileFetcher();
        }
        return instance;
    }

    IMProfileTable profileTable = DataBaseManager.getInstance().getTable(IMProfileTable.class);

    private ExecutorService executor;

    private IMProfileFetcher() {
        executor = Executors.newCachedThreadPool();
    }

    public boolean hasProfile(String userId) {
        if (profileCache.get(userId) != null) {
            return true;
        }

        // A table hit does not put the profile back into the cache, so later calls query the table
        // again.
        if (profileTable.queryByUsername(userId) != null) {
            return true;
        }

        return false;
    }

    // Runs the fetch on a background thread.
    public void fetchProfile(String userId) {
        // The runnable invokes this callback through UiThreadHandler.post, so these cache and
        // table writes run on that handler's thread rather than the executor's.
        executor.execute(new IMProfileFetcherRunnable(userId, new IMProfileFetcherCallback() {

            @Override
            public void onSuccess(IMProfile profile) {
                profileCache.put(profile.userId, profile);
                profileTable.replaceProfile(profile);
            }

            // Failures store nothing, so hasProfile keeps returning false for this id.
            @Override
            public void onError() {
            }

        }));
    }

}
