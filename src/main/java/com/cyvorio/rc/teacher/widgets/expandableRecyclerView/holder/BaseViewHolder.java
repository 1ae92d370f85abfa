/*
 * Row holder for ExpandableRecyclerViewAdapter that looks up a group or child sub-view by ids a
 * subclass supplies.
 */
package com.cyvorio.rc.teacher.widgets.expandableRecyclerView.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 可展开列表的一行：组行或组内的一项(viewType)
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    protected Context context;
    protected int viewType;
    /** 组行的视图(getGroupViewId)，子项行上为 null */
    public View groupView;
    /** 子项行的视图(getChildViewId)，组行上为 null */
    public View childView;

    public BaseViewHolder(Context context, View itemView, int viewType) {
        super(itemView);
        this.context = context;
        this.viewType = viewType;
        // The id getters run inside this super constructor, so subclasses must return constants
        // rather than values from their own fields, which are not yet set.
        groupView = itemView.findViewById(getGroupViewId());
        childView = itemView.findViewById(getChildViewId());
    }

    public abstract int getGroupViewId();

    public abstract int getChildViewId();
}
