/*
 * Where a loaded image came from, mirroring the library's source names one for one.
 */
package com.solsabex.framework.imageloader.base;

/**
 * 图片来源
 */
public enum LoadedFrom {
    NETWORK, DISC_CACHE, MEMORY_CACHE
}
