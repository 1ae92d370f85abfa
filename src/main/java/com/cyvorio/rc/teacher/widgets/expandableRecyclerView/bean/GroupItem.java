/*
 * Holds one group for ExpandableRecyclerViewAdapter: fixed data and a fixed child list, plus an
 * expanded flag that the adapter flips on tap.
 */
package com.cyvorio.rc.teacher.widgets.expandableRecyclerView.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 可展开列表的一组：组数据、组内各项和是否展开
 */
public class GroupItem {

    private final Object groupData;
    private final List childList;
    private boolean expanded;

    public GroupItem(Object groupData, List childList, boolean expanded) {
        this.groupData = groupData;
        // A null child list becomes an empty one, so row counting never meets null.
        this.childList = childList == null ? new ArrayList() : childList;
        this.expanded = expanded;
    }

    public Object getGroupData() {
        return groupData;
    }

    public List getChildList() {
        return childList;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
