/*
 * Keeps the expanded state and a lazily created child list for items that implement IExpandable.
 */
package com.cyvorio.rc.teacher.modules.homework.rvadapter.entity;

import com.cyvorio.rc.commons.recyclerview.recyclerviewadapter.entity.IExpandable;

import java.util.ArrayList;
import java.util.List;

/**
 * 可展开条目的基类，展开时子条目插入在它之后
 */
public abstract class AbstractExpandableItem<T> implements IExpandable<T> {
    protected boolean mExpandable = false;
    protected List<T> mSubItems;

    @Override
    public boolean isExpanded() {
        return mExpandable;
    }

    @Override
    public void setExpanded(boolean expanded) {
        mExpandable = expanded;
    }

    @Override
    public List<T> getSubItems() {
        // Returns null until the first addSubItem call.
        return mSubItems;
    }

    public void addSubItem(T subItem) {
        // The list is created on first use, so items without children never allocate one.
        if (mSubItems == null) {
            mSubItems = new ArrayList<>();
        }
        mSubItems.add(subItem);
    }
}
