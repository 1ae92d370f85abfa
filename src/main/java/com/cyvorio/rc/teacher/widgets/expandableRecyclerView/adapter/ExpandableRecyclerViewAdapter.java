/*
 * Flattens a list of GroupItem into RecyclerView rows: each group is one row, followed by one row
 * per child when it is expanded. locate maps a flat position back to a group index and a child
 * index, with -1 for the group row. Every view-type, bind and click decision goes through locate,
 * so its cost grows with the number of groups. Subclasses supply the row views, holders and
 * binding. Tapping a group row flips its expanded flag and notifies only the affected range.
 */
package com.cyvorio.rc.teacher.widgets.expandableRecyclerView.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cyvorio.rc.teacher.widgets.expandableRecyclerView.bean.GroupItem;
import com.cyvorio.rc.teacher.widgets.expandableRecyclerView.holder.BaseViewHolder;
import com.cyvorio.rc.teacher.widgets.expandableRecyclerView.listener.OnRecyclerViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 可展开的分组列表：每组一行，展开的组下面接着它的各项；点组行展开或收起(isExpandEnabled 时)，
 * 再回调点击监听
 */
public abstract class ExpandableRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    public static final int TYPE_GROUP = 1;
    public static final int TYPE_CHILD = 2;

    protected Context context;
    private List<GroupItem> groupItems;
    private OnRecyclerViewListener.OnItemClickListener onItemClickListener;
    private OnRecyclerViewListener.OnItemLongClickListener onItemLongClickListener;

    public ExpandableRecyclerViewAdapter(Context context, List<GroupItem> groupItems) {
        this.context = context;
        this.groupItems = groupItems == null ? new ArrayList<GroupItem>() : groupItems;
    }

    public abstract View createGroupView(ViewGroup parent);

    public abstract View createChildView(ViewGroup parent);

    public abstract BaseViewHolder createItemViewHolder(Context context, View itemView, int viewType);

    public abstract void onBindGroupViewHolder(BaseViewHolder holder, int listPosition, int groupIndex, Object data);

    public abstract void onBindChildViewHolder(BaseViewHolder holder, int listPosition, int groupIndex, int childIndex, Object data);

    /**
     * 点组行时是否展开或收起
     */
    public boolean isExpandEnabled() {
        return true;
    }

    /**
     * The elements of this raw list are cast to GroupItem when iterated, and null becomes an empty
     * list.
     */
    public void setData(List data) {
        groupItems = data == null ? new ArrayList<GroupItem>() : data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnRecyclerViewListener.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnRecyclerViewListener.OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (GroupItem group : groupItems) {
            // Example: a group expanded with 2 children, one collapsed with 5, and one expanded
            // with 0 give 3 + 1 + 1 = 5 rows.
            count += 1 + (group.isExpanded() ? group.getChildList().size() : 0);
        }
        return count;
    }

    /**
     * @return {组序号, 组内序号}，组行的组内序号为 -1
     */
    private int[] locate(int position) {
        // index is the flat position of the current group's row. With the groups above, position 2
        // gives {0, 1} and position 3 gives {1, -1}. Children of collapsed groups take no
        // positions.
        int index = 0;
        for (int g = 0; g < groupItems.size(); g++) {
            if (index == position) {
                return new int[]{g, -1};
            }
            index++;
            GroupItem group = groupItems.get(g);
            if (group.isExpanded()) {
                int size = group.getChildList().size();
                if (position < index + size) {
                    return new int[]{g, position - index};
                }
                index += size;
            }
        }
        // Reached only for a position at or past getItemCount().
        throw new IndexOutOfBoundsException("position " + position);
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = viewType == TYPE_GROUP ? createGroupView(parent) : createChildView(parent);
        return createItemViewHolder(context, itemView, viewType);
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        // position is used only for binding. The click handlers re-read the holder's adapter
        // position, because toggling inserts or removes rows without rebinding the rows below.
        int[] location = locate(position);
        GroupItem group = groupItems.get(location[0]);
        if (location[1] < 0) {
            onBindGroupViewHolder(holder, position, location[0], group.getGroupData());
        } else {
            onBindChildViewHolder(holder, position, location[0], location[1], group.getChildList().get(location[1]));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                // NO_POSITION means the row is being removed or the data awaits a layout, so the
                // tap is ignored.
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                int[] loc = locate(pos);
                if (loc[1] < 0) {
                    if (isExpandEnabled()) {
                        // The toggle runs before the listener, so onGroupItemClick sees the new
                        // expanded state.
                        toggle(pos, groupItems.get(loc[0]));
                    }
                    if (onItemClickListener != null) {
                        onItemClickListener.onGroupItemClick(pos, loc[0], v);
                    }
                } else if (onItemClickListener != null) {
                    onItemClickListener.onChildItemClick(pos, loc[0], loc[1], v);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int pos = holder.getAdapterPosition();
                if (onItemLongClickListener == null || pos == RecyclerView.NO_POSITION) {
                    // Returning false lets the long press fall through when no listener is set.
                    return false;
                }
                int[] loc = locate(pos);
                if (loc[1] < 0) {
                    onItemLongClickListener.onGroupItemLongClick(pos, loc[0], v);
                } else {
                    onItemLongClickListener.onChildItemLongClick(pos, loc[0], loc[1], v);
                }
                return true;
            }
        });
    }

    /**
     * position must be the group's own row, and its children occupy the size rows right after it.
     * The group row is then refreshed so it rebinds with the new state.
     */
    private void toggle(int position, GroupItem group) {
        int size = group.getChildList().size();
        group.setExpanded(!group.isExpanded());
        if (group.isExpanded()) {
            notifyItemRangeInserted(position + 1, size);
        } else {
            notifyItemRangeRemoved(position + 1, size);
        }
        notifyItemChanged(position);
    }
}
