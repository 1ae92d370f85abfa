/*
 * Declares lookup, insertion and key test for a key-to-many-values map.
 */
package com.altemex.edu.oraleval.sdk.sep15.utils.googlebase;

import java.util.Collection;

public interface Multimap {

    Collection get(Object key);

    void put(Object key, Object val);

    boolean containsKey(Object key);
}
