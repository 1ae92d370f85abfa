/*
 * Treats a null collection the same as an empty one.
 */
package com.solsabex.framework.utils;

import java.util.Collection;

/**
 * 集合判断
 */
public class CollectionUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
