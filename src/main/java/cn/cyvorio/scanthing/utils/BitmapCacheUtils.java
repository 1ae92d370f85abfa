/*
 * Holds one process-wide bitmap, wrapped in a SerializableBitmap, behind a lazily created
 * singleton. cacheBitmap replaces any previous entry, getBitmap reads it back, and clearBitmap
 * drops the reference.
 */
package cn.cyvorio.scanthing.utils;

import android.graphics.Bitmap;

import cn.cyvorio.scanthing.newalbum.beans.SerializableBitmap;

public class BitmapCacheUtils {
    public SerializableBitmap bitmap;
    private volatile static BitmapCacheUtils instance = null;

    private BitmapCacheUtils(){}

    /**
     * Double-checked locking; the volatile field makes other threads see a fully constructed
     * instance.
     */
    public static BitmapCacheUtils getInstance(){
        if (instance == null){
            synchronized (BitmapCacheUtils.class){
                if (instance == null){
                    instance = new BitmapCacheUtils();
                }
            }
        }
        return instance;
    }

    public void cacheBitmap(Bitmap bitmap){
        clearBitmap();
        this.bitmap = new SerializableBitmap(bitmap);
    }

    /**
     * Requires an earlier cacheBitmap call: the field is null before that and after clearBitmap,
     * and it is dereferenced here directly.
     */
    public Bitmap getBitmap() {
        return bitmap.getBitmap();
    }

    public void clearBitmap(){
        if(bitmap != null){
            bitmap = null;
        }
    }
}
