/*
 * A picked image or video, passed between screens as a Parcelable or through Serializable. Two
 * items are equal when their paths match ignoring case. The hash is computed from the lower-cased
 * path so that it agrees with equals.
 */
package com.cyvorio.fs.xutils.ImagePicker.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 选中的一张图片或一段视频
 */
public class FSImageItem implements Parcelable, Serializable {
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_VIDEO = 1;

    private String path;
    public String name;
    /** TYPE_IMAGE 或 TYPE_VIDEO */
    public int type = TYPE_IMAGE;
    /** 视频封面 */
    public String thumbnail;
    /** 视频时长（毫秒） */
    public long duration;
    /**
     * Size in bytes, as read from the media store's SIZE column.
     */
    public long size;
    /** 在内容中的位置 */
    public int index;
    /** 已压缩过，path指向压缩后的文件 */
    public boolean isCompressed;
    /** 发送原图 */
    public boolean isOriginal;
    /** 选中时的序号（从1起），-1为未选中 */
    public int selectedNum = -1;
    /** 在已选列表中的位置（从0起） */
    public int selectedIndex;

    public FSImageItem() {
    }

    public FSImageItem(String path, String name) {
        this(path, name, false);
    }

    public FSImageItem(String path, String name, boolean isOriginal) {
        this.path = path;
        this.name = name;
        this.isOriginal = isOriginal;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** 同一文件即同一项 */
    @Override
    public boolean equals(Object o) {
        // An item with a null path equals no item, itself included.
        return o instanceof FSImageItem && path != null && path.equalsIgnoreCase(((FSImageItem) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.toLowerCase().hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The read order in CREATOR must match this write order field by field. Booleans are
        // written as 1 or 0.
        dest.writeString(path);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeString(thumbnail);
        dest.writeLong(duration);
        dest.writeLong(size);
        dest.writeInt(index);
        dest.writeInt(isCompressed ? 1 : 0);
        dest.writeInt(isOriginal ? 1 : 0);
        dest.writeInt(selectedNum);
        dest.writeInt(selectedIndex);
    }

    /**
     * Android looks up this field to recreate items from a Parcel.
     */
    public static final Creator<FSImageItem> CREATOR = new Creator<FSImageItem>() {
        @Override
        public FSImageItem createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so path is read before name, matching the
            // first two writes.
            FSImageItem item = new FSImageItem(in.readString(), in.readString());
            item.type = in.readInt();
            item.thumbnail = in.readString();
            item.duration = in.readLong();
            item.size = in.readLong();
            item.index = in.readInt();
            // Any value other than 1 reads as false.
            item.isCompressed = in.readInt() == 1;
            item.isOriginal = in.readInt() == 1;
            item.selectedNum = in.readInt();
            item.selectedIndex = in.readInt();
            return item;
        }

        @Override
        public FSImageItem[] newArray(int size) {
            return new FSImageItem[size];
        }
    };
}
