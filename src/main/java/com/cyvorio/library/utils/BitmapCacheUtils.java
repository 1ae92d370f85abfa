/*
 * A class with a private constructor and no members, so it cannot be instantiated.
 */
package com.cyvorio.library.utils;

public class BitmapCacheUtils {
    private BitmapCacheUtils() {
    }

}
