/*
 * Shows volumes as groups. For each child section it builds a fresh nested ExpandableListView
 * backed by a SectionsChapterListAdapter, giving the outer list a third visible level. Each nested
 * list is given an explicit height of 49dp per visible row: one row when collapsed, or its
 * children count plus one when expanded. Which nested lists are open is remembered in expandedKeys
 * as "group|child" strings, so the state survives the outer list rebuilding child views.
 * setSections clears that memory.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo.SectionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 课时册子列表
 */
public class SectionsVolumeListAdapter extends BaseExpandableListAdapter {

    private List<SectionInfo> sections;
    /**
     * Each entry is "groupPosition|childPosition"; for example, "2|0" means the first section of
     * the third volume is expanded.
     */
    private List<String> expandedKeys = new ArrayList<>();
    private Context context;
    /**
     * Passed unchanged to every SectionsChapterListAdapter built in getChildView.
     */
    private int sectionType;

    public SectionsVolumeListAdapter(Context context, int sectionType) {
        super();
        this.context = context;
        this.sectionType = sectionType;
    }

    /**
     * Positions from the old data would point at other sections, so the expanded keys are dropped
     * along with the old list.
     */
    public void setSections(List<SectionInfo> sections) {
        this.sections = sections;
        expandedKeys.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        if (sections == null) {
            return 0;
        }
        return sections.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Requires setSections to have supplied a non-null list; a null children list counts as
        // empty.
        if (sections.get(groupPosition).children == null) {
            return 0;
        }
        return sections.get(groupPosition).children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (sections == null) {
            return null;
        }
        return sections.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (sections.get(groupPosition).children == null) {
            return null;
        }
        return sections.get(groupPosition).children.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        VolumeHolder holder;
        if (view == null) {
            view = View.inflate(context, R.layout.layout_sections_volumelist_item, null);
            holder = new VolumeHolder();
            holder.titleView = (TextView) view.findViewById(R.id.volumelist_item_name);
            view.setTag(holder);
        } else {
            holder = (VolumeHolder) view.getTag();
        }

        SectionInfo info = sections.get(groupPosition);
        holder.titleView.setText(info.name);
        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        // The passed-in view is not reused. A new list and adapter are built on every call, so a
        // nested list's open state lives only in expandedKeys.
        ExpandableListView listView = new ExpandableListView(context);
        // -1 is MATCH_PARENT width; the height starts at a single 49dp row.
        listView.setLayoutParams(new AbsListView.LayoutParams(-1, UIUtils.dip2px(49.0F)));
        listView.setDivider(null);
        listView.setGroupIndicator(null);
        listView.setChildIndicator(null);
        final SectionInfo section = (SectionInfo) getChild(groupPosition, childPosition);
        final SectionsChapterListAdapter subAdapter = new SectionsChapterListAdapter(context, section, sectionType);
        listView.setAdapter(subAdapter);
        final ExpandableListView tempList = listView;
        // Reapplies the remembered state. An open nested list over a section with 3 children gets
        // (3 + 1) × 49dp: one row for its header plus one per child.
        if (expandedKeys.contains(groupPosition + "|" + childPosition)) {
            listView.expandGroup(0);
            // A null children list counts as no children.
            tempList.setLayoutParams(new AbsListView.LayoutParams(-1, ((section.children == null ? 0 : section.children.size()) + 1) * UIUtils.dip2px(49.0F)));
        } else {
            listView.collapseGroup(0);
            tempList.setLayoutParams(new AbsListView.LayoutParams(-1, UIUtils.dip2px(49.0F)));
        }
        // The listeners are set after the initial expand or collapse, so restoring state does not
        // add keys again. Later taps update expandedKeys and resize with the same formula.
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupIndex) {
                expandedKeys.add(groupPosition + "|" + childPosition);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(-1, ((section.children == null ? 0 : section.children.size()) + 1) * UIUtils.dip2px(49.0F));
                tempList.setLayoutParams(layoutParams);
            }
        });

        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupIndex) {
                // The argument is a String, so List.remove(Object) removes the matching key rather
                // than an index.
                expandedKeys.remove(groupPosition + "|" + childPosition);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(-1, UIUtils.dip2px(49.0F));
                tempList.setLayoutParams(layoutParams);
            }
        });
        // Shifts the nested list 5 raw pixels to the right; this value is not converted from dp.
        listView.setPadding(5, 0, 0, 0);
        return listView;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class VolumeHolder {
        TextView titleView;
    }
}
