/*
 * A Parcelable record for one local image or video: its path and display name plus the selection
 * state ImagePicker updates. Two items are equal when their paths match ignoring case.
 */
package com.cyvorio.rc.teacher.widgets.ImagePicker.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 本机的一张图片或一段视频
 */
public class ImageItem implements Parcelable {
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_VIDEO = 1;

    private String path;
    public String name;
    /** TYPE_IMAGE 或 TYPE_VIDEO */
    public int type = TYPE_IMAGE;
    /** 视频时长（毫秒） */
    public long duration;
    /** 发送原图 */
    public boolean isOrigin;
    /** 选中时的序号（从1起），-1为未选中 */
    public int checkedNum = -1;
    /** 在已选列表中的位置（从0起） */
    public int selectedIndex;

    public ImageItem(String path, String name) {
        this.path = path;
        this.name = name;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; changing one side alone
     * corrupts every field after the change.
     */
    protected ImageItem(Parcel in) {
        path = in.readString();
        name = in.readString();
        type = in.readInt();
        duration = in.readLong();
        isOrigin = in.readByte() != 0;
        checkedNum = in.readInt();
        selectedIndex = in.readInt();
    }

    public String getPath() {
        return path;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeLong(duration);
        dest.writeByte((byte) (isOrigin ? 1 : 0));
        dest.writeInt(checkedNum);
        dest.writeInt(selectedIndex);
    }

    @Override
    public int describeContents() {
        return 0;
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

    /** 同一文件即同一项 */
    @Override
    public boolean equals(Object o) {
        // Case-insensitive path comparison; an item whose path is null is equal to no item.
        return o instanceof ImageItem && path != null && path.equalsIgnoreCase(((ImageItem) o).path);
    }

    @Override
    public int hashCode() {
        // Lower-casing keeps the hash consistent with the case-insensitive equals, so paths
        // differing only in case share a hash.
        return path == null ? 0 : path.toLowerCase().hashCode();
    }
}
