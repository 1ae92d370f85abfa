/*
 * Adapter that forwards every query listed here to another ExpandableListAdapter and relays its
 * data-set notifications, so the list refreshes when the inner data changes. The inner adapter
 * stays reachable through getWrappedAdapter.
 */
package com.cyvorio.rc.teacher.widgets.fgelv;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;

/**
 * 包一层的分组列表适配器，供 FloatingGroupExpandableListView 取分组头来画浮动头；其余全交给被包的适配器
 */
public class WrapperExpandableListAdapter extends BaseExpandableListAdapter {

    private final ExpandableListAdapter wrapped;

    public WrapperExpandableListAdapter(ExpandableListAdapter wrapped) {
        this.wrapped = wrapped;
        // Relays changes and invalidations to this adapter's own observers, such as the list it is
        // set on. A null wrapped adapter makes this line throw.
        wrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    /**
     * Returns the original adapter so callers can reach its own type and methods.
     */
    public ExpandableListAdapter getWrappedAdapter() {
        return wrapped;
    }

    @Override
    public int getGroupCount() {
        return wrapped.getGroupCount();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return wrapped.getChildrenCount(groupPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return wrapped.getGroup(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return wrapped.getChild(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return wrapped.getGroupId(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return wrapped.getChildId(groupPosition, childPosition);
    }

    @Override
    public boolean hasStableIds() {
        // Passed through so the list's id-based handling matches the inner adapter.
        return wrapped.hasStableIds();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // When this wrapper is set on FloatingGroupExpandableListView, the floating header also
        // comes from here, with the same convertView reuse as normal group rows.
        return wrapped.getGroupView(groupPosition, isExpanded, convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return wrapped.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return wrapped.isChildSelectable(groupPosition, childPosition);
    }
}
