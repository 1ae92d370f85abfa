package com.solsabex.framework.animation.texture;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class BitmapManager extends LruCache<String, Bitmap> {

    public static BitmapManager create() {
        // The cache is sized in kilobytes by sizeOf, so the limit is 10240 KB and not a
        // count of 10240 entries.
        return new BitmapManager(10 * 1024);
    }

    /**
     * Returns the size of the entry for {@code key} and {@code value} in
     * user-defined units. The default implementation returns 1 so that size
     * is the number of entries and max size is the maximum number of entries.
     * <p/>
     * <p>
     * An entry's size must not change while it is in the cache.
     */
    @Override
    protected int sizeOf(String key, Bitmap value) {
        // The entry size must stay constant while cached, and a bitmap recycled while it is cached
        // would change this value to 0.
        return measureBitmap(key, value) / 1024;
    }

    private BitmapManager(int maxSize) {
        super(maxSize);
    }

    protected void notifyRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);

    }

    protected int measureBitmap(String key, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return 0;
        }
        // This assumes 4 bytes per pixel, so a 100x100 bitmap counts as 40000.
        return bitmap.getWidth() * bitmap.getHeight() * 4;
    }

    /**
     * Called for entries that have been evicted or removed. This method is
     * invoked when a value is evicted to make space, removed by a call to
     * {@link #remove}, or replaced by a call to {@link #put}. The default
     * implementation does nothing.
     * <p/>
     * <p>
     * The method is called without synchronization: other threads may
     * access the cache while this method is executing.
     *
     * @param evicted  true if the entry is being removed to make space, false
     *                 if the removal was caused by a {@link #put} or {@link #remove}.
     * @param oldValue the old value for {@code key}.
     * @param newValue the new value for {@code key}, if it exists. If non-null,
     *                 this removal was caused by a {@link #put}. Otherwise it was caused by
     *                 an eviction or a {@link #remove}.
     */
    @Override
    protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        // Removal notifications go through notifyRemoved so that subclasses can override that
        // method instead.
        notifyRemoved(evicted, key, oldValue, newValue);
    }
}
