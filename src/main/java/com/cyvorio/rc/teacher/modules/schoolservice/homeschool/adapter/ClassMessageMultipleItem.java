/*
 * Pairs a MessageItem with the view type that MessageAdapter switches on to pick a row layout.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool.adapter;

import com.cyvorio.rc.teacher.widgets.recyclerviewadapter.entity.MultiItemEntity;

public class ClassMessageMultipleItem implements MultiItemEntity {
    private int itemType;

    public MessageItem messageItem;

    @Override
    public int getItemType() {
        return itemType;
    }
}
