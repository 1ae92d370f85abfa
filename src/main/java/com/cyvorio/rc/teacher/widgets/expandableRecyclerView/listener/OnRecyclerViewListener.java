/*
 * Callback contracts for ExpandableRecyclerViewAdapter. childPosition is passed only for child
 * rows, and onGroupItemClick arrives after any expand or collapse the tap caused.
 */
package com.cyvorio.rc.teacher.widgets.expandableRecyclerView.listener;

import android.view.View;

/**
 * 可展开列表的点击和长按：position 为列表中的行，groupPosition 为组，childPosition 为组内的项
 */
public interface OnRecyclerViewListener {

    interface OnItemClickListener {
        void onGroupItemClick(int position, int groupPosition, View v);

        void onChildItemClick(int position, int groupPosition, int childPosition, View v);
    }

    interface OnItemLongClickListener {
        void onGroupItemLongClick(int position, int groupPosition, View v);

        void onChildItemLongClick(int position, int groupPosition, int childPosition, View v);
    }
}
