/*
 * Immutable list item that holds a payload, a view type that marks head rows among ordinary rows,
 * and the name of the head group it belongs to.
 */
package com.cyvorio.rc.teacher.widgets.stickyrecycler;

/**
 * 吸顶列表的一项：数据、条目类型(吸顶头也是一种类型)和所属吸顶头的名字
 */
public class StickyHeadEntity<T> {

    private final T data;
    private final int itemType;
    private final String stickyHeadName;

    public StickyHeadEntity(T data, int itemType, String stickyHeadName) {
        this.data = data;
        this.itemType = itemType;
        this.stickyHeadName = stickyHeadName;
    }

    public T getData() {
        return data;
    }

    public int getItemType() {
        return itemType;
    }

    public String getStickyHeadName() {
        return stickyHeadName;
    }
}
