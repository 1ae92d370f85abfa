/*
 * Wraps a Bitmap in a Serializable holder and gives it back through a getter.
 */
package cn.cyvorio.scanthing.newalbum.beans;

import android.graphics.Bitmap;

import java.io.Serializable;

public class SerializableBitmap implements Serializable {
    private Bitmap bitmap;

    public SerializableBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
