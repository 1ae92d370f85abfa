/*
 * Contract for an item that owns a list of sub-items and a flag saying whether they are currently
 * expanded.
 */
package com.cyvorio.rc.commons.recyclerview.recyclerviewadapter.entity;

import java.util.List;

/**
 * 可展开的条目：展开时其子条目插入在它之后
 */
public interface IExpandable<T> {

    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<T> getSubItems();
}
