/*
 * A photo is identified only by its path. equals and hashCode both use the path, and sorting puts
 * larger dateTaken values first. compareByDate subtracts this photo's time from the other's as a
 * long. It clamps the result to plus or minus Integer.MAX_VALUE, so that a gap of, say,
 * 3,000,000,000 becomes 2147483647 instead of wrapping into the wrong sign.
 */
package cn.cyvorio.scanthing.newalbum.beans;

import android.text.TextUtils;

import java.io.Serializable;

public class PhotoInfos implements Serializable, Comparable {

    public String path;

    public long dateTaken;

    @Override
    public int compareTo(Object obj) {
        return compareByDate((PhotoInfos) obj);
    }

    public PhotoInfos() {

    }

    public PhotoInfos(String path) {
        this.path = path;
    }

    public int compareByDate(PhotoInfos b) {
        long diff = b.dateTaken - this.dateTaken;
        if (diff > Integer.MAX_VALUE)
            return Integer.MAX_VALUE;
        else if (diff < -Integer.MAX_VALUE)
            return -Integer.MAX_VALUE;
        else
            return (int) diff;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PhotoInfos)) {
            return false;
        }
        PhotoInfos other = (PhotoInfos) o;
        // TextUtils.equals also treats two null paths as equal.
        return TextUtils.equals(path, other.path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return this.path + "\n";
    }
}
