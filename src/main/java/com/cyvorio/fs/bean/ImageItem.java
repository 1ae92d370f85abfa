/*
 * Describes an image resource by path and title, with selection, timing, index and range fields.
 * Equality and hashing compare paths without regard to case, while parceling carries only the path
 * and title.
 */
package com.cyvorio.fs.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * 图片资源
 */
public class ImageItem implements Parcelable, Serializable {

    public String title;
    public boolean selected;
    private String path;
    //开始变量
    public long startTime;
    //结束变量
    public long endTime;
    public int kind;
    public boolean network;
    public int index;

    public String thumbnail;
    public int startIndex = -1;
    public int endIndex = -1;

    @Override
    public boolean equals(Object o) {
        try {
            ImageItem item = (ImageItem) o;
            return item != null && (path == null ? item.path == null : path.equalsIgnoreCase(item.path));
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Hashes the case-folded path with the same 31 multiplier as String.hashCode, so items
        // that are equal under equalsIgnoreCase hash alike; a null path hashes to 0.
        int h = 0;
        if (path != null) {
            for (int i = 0; i < path.length(); i++) {
                h = 31 * h + Character.toLowerCase(Character.toUpperCase(path.charAt(i)));
            }
        }
        return h;
    }

    public ImageItem() {
    }

    public ImageItem(String path, String title) {
        this(path, title, false, 0, 0, 0);
    }

    /**
     * @param path      地址
     * @param title     名字
     * @param selected  是否选择
     * @param startTime 开始变量
     * @param endTime   结束变量
     */
    public ImageItem(String path, String title, boolean selected, int index, long startTime, long endTime) {
        if (path != null) {
            this.path = path.replace("\\", "");
        }
        this.title = title;
        kind = 0;
        this.selected = selected;
        this.startTime = startTime;
        this.endTime = endTime;
        // The network flag checks the raw argument and is set only for paths starting with http.
        if (!TextUtils.isEmpty(path)) {
            if (path.startsWith("http")) {
                network = true;
            }
        }
    }

    /**
     * Reads the path and then the title, the same order writeToParcel writes them; all other
     * fields return to their defaults.
     */
    protected ImageItem(Parcel in) {
        path = in.readString();
        title = in.readString();
    }

    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(title);
    }

    public void setPath(String path) {

        // setPath keeps backslashes and never clears network, so a local path set after a network
        // one stays flagged.
        if (!TextUtils.isEmpty(path)) {
            if (path.startsWith("http")) {
                network = true;
            }
        }
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
