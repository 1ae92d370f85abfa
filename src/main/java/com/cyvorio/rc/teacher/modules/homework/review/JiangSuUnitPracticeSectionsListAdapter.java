/*
 * Feeds an ExpandableListView with a two-level list of sections, where each group row shows a
 * section name and each child row shows one of its subsections. Groups come from the list handed
 * to setSections, and children come from each group's children list. Group rows show an up or down
 * arrow that follows the expansion state. Child rows reflect the model flags isPublished,
 * isSelected and hasQuestion, and forward taps to the registered OnSectionSelectedListener. Group
 * and child ids are simply their positions.
 */
package com.cyvorio.rc.teacher.modules.homework.review;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo;

import java.util.List;

/**
 * 单元知识练习章节目录、小节目录列表适配器
 */
public class JiangSuUnitPracticeSectionsListAdapter extends BaseExpandableListAdapter {
    /**
     * Held by reference as passed to setSections; null until then, which the group-level methods
     * treat as an empty list.
     */
    private List<OnlineSectionInfo.SectionInfo> sections;
    /**
     * Used for inflating rows and cast to Activity in getChildView to read the screen width, so it
     * must be an Activity.
     */
    private Context context;
    private OnSectionSelectedListener sectionSelectedListener;

    @SuppressLint("WrongConstant")
    public JiangSuUnitPracticeSectionsListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the whole list and asks the list view to rebind every visible row.
     */
    public void setSections(List<OnlineSectionInfo.SectionInfo> sections) {
        this.sections = sections;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // A null list yields zero groups, so no row methods are asked for before setSections is
        // called.
        return sections == null ? 0 : sections.size();
    }

    @Override
    public long getGroupId(int position) {
        return position;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return sections == null ? null : sections.get(groupPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        // Reuses the holder stored in the view's tag, so findViewById runs only when a row is
        // first inflated.
        VolumeHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_math_chapter_item, null);
            holder = new VolumeHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_chapter_name);
            holder.stateImage = (ImageView) convertView.findViewById(R.id.select_state);
            convertView.setTag(holder);
        } else {
            holder = (VolumeHolder) convertView.getTag();
        }
        if (isExpanded) {
            holder.stateImage.setBackgroundResource(R.drawable.up);
        } else {
            holder.stateImage.setBackgroundResource(R.drawable.down);
        }
        // No null check is needed here because the list asks only for positions below
        // getGroupCount, which is 0 while sections is null.
        OnlineSectionInfo.SectionInfo info = sections.get(groupPosition);
        holder.nameText.setText(info.name);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A section whose children list is null counts as having no children, so it expands to
        // nothing.
        return sections.get(groupPosition).children == null ? 0 : sections
                .get(groupPosition).children.size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return sections.get(groupPosition).children == null ? null : sections
                .get(groupPosition).children.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        ListenHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(this.context,
                    R.layout.layout_math_daily_section_list_item, null);
            holder = new ListenHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_section_name);
            holder.tagText = (TextView) convertView.findViewById(R.id.tv_section_tag);
            holder.checkImage = (ImageView) convertView.findViewById(R.id.iv_check);
            holder.labelText = (TextView) convertView.findViewById(R.id.iv_label);
            convertView.setTag(holder);
        } else {
            holder = (ListenHolder) convertView.getTag();
        }
        // Safe to dereference children because the list asks for children only when
        // getChildrenCount returned more than zero.
        final OnlineSectionInfo.SectionInfo section = sections.get(groupPosition).children
                .get(childPosition);
        holder.tagText.setVisibility(section.isPublished ? View.VISIBLE : View.GONE);
        // Caps the name width at the screen width minus UIUtils.dip2px(120), leaving room for the
        // tag and icons beside it.
        holder.nameText.setMaxWidth(UIUtils.getScreenWidth((Activity) context)
                - UIUtils.dip2px(120.0F));
        holder.nameText.setText(section.name);
        // The listener is re-created on every bind so that a recycled row reports its current
        // section. It reads the field at click time, so a listener set after binding still
        // receives the callback.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sectionSelectedListener != null) {
                    sectionSelectedListener.onSectionSelected(section);
                }
            }
        });
        holder.checkImage.setSelected(section.isSelected);
        holder.nameText.setSelected(section.isSelected);

        // Rows with questions show the check icon; rows without show the label instead and are
        // disabled, and a disabled View does not dispatch its OnClickListener.
        holder.checkImage.setVisibility(section.hasQuestion ? View.VISIBLE : View.GONE);
        holder.labelText.setVisibility(section.hasQuestion ? View.GONE : View.VISIBLE);
        convertView.setEnabled(section.hasQuestion);
        return convertView;
    }

    /**
     * Caches the name text and expand-arrow views of a group row.
     */
    class VolumeHolder {
        TextView nameText;
        ImageView stateImage;
    }

    /**
     * Caches the four views of a child row.
     */
    class ListenHolder {
        // 知识点
        public TextView nameText;
        // 已发布
        public TextView tagText;
        // 选择图标
        public ImageView checkImage;

        // 没有题目
        public TextView labelText;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public void setOnSectionSelectedListener(OnSectionSelectedListener listener) {
        this.sectionSelectedListener = listener;
    }

    /**
     * Receives the subsection whose row was tapped.
     */
    public interface OnSectionSelectedListener {
        void onSectionSelected(OnlineSectionInfo.SectionInfo section);
    }
}
