/*
 * Process-wide lookup of IM profiles by username that puts a 100-entry in-memory LRU in front of
 * IMProfileTable. Reads try memory first and fill it from the table on a database hit; saves write
 * to both.
 */
package com.cyvorio.im.cache;

import android.support.v4.util.LruCache;

import com.solsabex.framework.database.DataBaseManager;
import com.cyvorio.im.database.IMProfile;
import com.cyvorio.im.database.IMProfileTable;

public class IMProfileCache {

    private static IMProfileCache instance;

    /**
     * Static, so every caller shares one cache; the capacity counts entries because the default
     * LruCache size of each entry is 1.
     */
    private static final LruCache<String, IMProfile> profileCache = new LruCache<>(100);

    private IMProfileTable profileTable = null;

    private IMProfileCache() {
        profileTable = DataBaseManager.getInstance().getTable(IMProfileTable.class);
    }

    public static IMProfileCache getInstance() {
        // Lazy creation, so the table lookup in the constructor runs on the first getInstance
        // call.
        if (instance == null) {
            synchronized (IMProfileCache.class) {
                if (instance == null) {
                    instance = new IMProfileCache();
                }
            }
        }

        return instance;
    }

    public IMProfile getProfile(String username) {
        IMProfile profile = profileCache.get(username);
        if (profile != null) {
            return profile;
        }

        // A miss in both memory and table returns null and caches nothing, so repeated lookups of
        // an unknown name reach the database each time.
        profile = profileTable.queryByUsername(username);
        if (profile != null) {
            profileCache.put(username, profile);
            return profile;
        }

        return null;
    }

    public void saveProfile(IMProfile profile) {
        // The username is the cache key and LruCache rejects a null key, so profile.username must
        // be set before saving.
        profileCache.put(profile.username, profile);
        profileTable.replaceProfile(profile);
    }
}
