package com.cyvorio.fs.xutils.ImagePicker.bean;

import java.io.Serializable;

/**
 * 选中的一张图片或一段视频
 */
public class FSImageItem implements Serializable {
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
        return o instanceof FSImageItem && path != null && path.equalsIgnoreCase(((FSImageItem) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.toLowerCase().hashCode();
    }
}
