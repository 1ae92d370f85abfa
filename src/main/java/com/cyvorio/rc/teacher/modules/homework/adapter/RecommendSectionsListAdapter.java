/*
 * Backs an expandable list of sections: each group is a top-level SectionInfo, and its children
 * come from that section's children list. Group rows show the name with an up or down arrow for
 * the expanded state. Child rows show the name in blue when its sectionId matches selectedId.
 * setSections replaces the data and refreshes, while setSelectedId only stores the id for the next
 * bind.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo;

import java.util.ArrayList;

public class RecommendSectionsListAdapter extends BaseExpandableListAdapter {

    /**
     * Starts empty, so the counts work before setSections is called; setSections replaces this
     * list reference rather than copying its contents.
     */
    private ArrayList<OnlineSectionInfo.SectionInfo> sections = new ArrayList<>();

    private Context context;

    /**
     * Compared with each child's sectionId in getChildView through TextUtils.equals, which treats
     * two nulls as equal.
     */
    private String selectedId;

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition, childPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }

    public RecommendSectionsListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Does not redraw; the highlight moves only on the next bind of the child rows.
     */
    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }

    public void setSections(ArrayList<OnlineSectionInfo.SectionInfo> sections) {
        this.sections = sections;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return sections.size();
    }

    public OnlineSectionInfo.SectionInfo getGroupItem(int groupPosition) {
        return sections.get(groupPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        VolumeHolder holder;
        if (convertView == null) {
            holder = new VolumeHolder();
            convertView = View.inflate(this.context, R.layout.layout_recommend_section_chapter_item, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_chapter_name);
            holder.dividerView = convertView.findViewById(R.id.divider);
            holder.stateView = (ImageView) convertView.findViewById(R.id.select_state);
            convertView.setTag(holder);
        } else {
            holder = (VolumeHolder) convertView.getTag();
        }
        OnlineSectionInfo.SectionInfo sectionInfo = getGroupItem(groupPosition);
        holder.titleView.setText(sectionInfo.sectionName);
        // The arrow drawable is set on every bind, so recycled group rows always follow the
        // current expanded state.
        if (isExpanded) {
            holder.stateView.setBackgroundResource(R.drawable.up);
        } else {
            holder.stateView.setBackgroundResource(R.drawable.down);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Returns 0 for a null or empty children list, so the list asks for no child views in such a
     * group.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if (getGroupItem(groupPosition).children == null || getGroupItem(groupPosition).children.size() == 0) {
            return 0;
        }
        return getGroupItem(groupPosition).children.size();
    }

    public OnlineSectionInfo.SectionInfo getChildItem(int groupPosition, int childPosition) {
        // Returns null only when the group has no children; getChildrenCount reports 0 for that
        // group, so getChildView does not reach this case.
        if (getGroupItem(groupPosition).children == null || getGroupItem(groupPosition).children.size() == 0) {
            return null;
        }
        return getGroupItem(groupPosition).children.get(childPosition);
    }

    /**
     * Ids are plain positions, and child ids restart at 0 in each group, so a child id is unique
     * only together with its group.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ListHolder holder;
        if (convertView == null) {
            holder = new ListHolder();
            convertView = View.inflate(this.context, R.layout.layout_recommend_section_list_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_list_item_name);
            convertView.setTag(holder);
        } else {
            holder = (ListHolder) convertView.getTag();
        }
        OnlineSectionInfo.SectionInfo sectionInfo = getChildItem(groupPosition, childPosition);
        holder.nameView.setText(sectionInfo.sectionName);
        if (TextUtils.equals(this.selectedId, sectionInfo.sectionId)) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.default_blue));
        } else {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.color_311851));
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Declares no methods.
     */
    public interface OnSelectSectionListener {


    }

    class ListHolder {
        public TextView nameView;

    }

    /**
     * Holder for group rows, stored as the row view's tag.
     */
    class VolumeHolder {

        TextView titleView;

        ImageView stateView;

        View dividerView;
    }
}
