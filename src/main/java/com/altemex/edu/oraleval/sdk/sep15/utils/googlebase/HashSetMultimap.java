/*
 * Stores several distinct values per key as one HashSet per key inside a HashMap. get returns that
 * live set, or null for a key never put.
 */
package com.altemex.edu.oraleval.sdk.sep15.utils.googlebase;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

public class HashSetMultimap implements Multimap {

    HashMap map = new HashMap();

    public static HashSetMultimap create() {
        return new HashSetMultimap();
    }

    @Override
    public Collection get(Object key) {
        return (Collection) map.get(key);
    }

    @Override
    public void put(Object key, Object val) {
        // Creates and registers the set on first use for a key, so a repeated value for one key is
        // kept only once.
        Collection set = get(key);
        if (null == set) {
            set = new HashSet();
            map.put(key, set);
        }
        set.add(val);
    }

    @Override
    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }
}
