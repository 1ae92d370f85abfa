/*
 * Feeds an expandable list of chapters (groups) and their lessons (children) from
 * OnlineSectionInfo data. Each group shows an arrow for its expand state, and each child shows a
 * checkbox or an arrow icon. Child clicks go to an OnSectionSelectedListener as a selection or,
 * when assignType is 11, as a preview; lessons without questions ignore clicks. For several assign
 * types, the HomeworkService obtained from the context caps selection at five lessons. Data
 * arrives only through setSections, which also refreshes the list.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.chinese;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;

import java.util.List;

/**
 * 章节列表适配器
 */
public class ChineseSectionListAdapter extends BaseExpandableListAdapter {

    /**
     * Null until setSections is called. The group methods return 0 or null then, while the child
     * methods index it directly.
     */
    private List<OnlineSectionInfo.SectionInfo> sectionList;
    private Context context;
    private OnSectionSelectedListener selectedListener;
    private int assignType;
    private HomeworkService homeworkService;

    /**
     * The service is looked up by a custom name through getSystemService and cast to
     * HomeworkService; the lint suppression covers that non-standard name.
     */
    @SuppressLint("WrongConstant")
    public ChineseSectionListAdapter(Context context, int assignType) {
        super();
        this.context = context;
        this.assignType = assignType;
        homeworkService = (HomeworkService) context
                .getSystemService("com.knownbox.wb.teacher_assign_task_service");
    }

    public void setSections(List<OnlineSectionInfo.SectionInfo> sections) {
        this.sectionList = sections;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return sectionList == null ? 0 : sectionList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return sectionList == null ? null : sectionList.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, and child ids repeat across groups.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpand, View convertView, ViewGroup parent) {
        VolumeHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_math_chapter_item, null);
            holder = new VolumeHolder();
            holder.chapterName = (TextView) convertView.findViewById(R.id.tv_chapter_name);
            holder.selectState = (ImageView) convertView.findViewById(R.id.select_state);
            convertView.setTag(holder);
        } else {
            holder = (VolumeHolder) convertView.getTag();
        }
        // The arrow follows the expand state passed in, so it is reset on every bind, including
        // for recycled views.
        if (isExpand) {
            holder.selectState.setBackgroundResource(R.drawable.up);
        } else {
            holder.selectState.setBackgroundResource(R.drawable.down);
        }
        final OnlineSectionInfo.SectionInfo info = sectionList.get(groupPosition);
        holder.chapterName.setText(info.name);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return sectionList.get(groupPosition).children == null ? 0
                : sectionList.get(groupPosition).children.size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return sectionList.get(groupPosition).children == null ? null
                : sectionList.get(groupPosition).children.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        ListenHolder holder = null;
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.layout_ch_daily_section_list_item, null);
            holder = new ListenHolder();
            holder.sectionName = (TextView) convertView
                    .findViewById(R.id.tv_section_name);
            holder.sectionTag = (TextView) convertView
                    .findViewById(R.id.tv_section_tag);
            holder.checkIcon = (ImageView)convertView
                    .findViewById(R.id.iv_check);

            holder.labelView = (TextView) convertView.findViewById(R.id.iv_label);

            convertView.setTag(holder);
        } else {
            holder = (ListenHolder) convertView.getTag();
        }
        final OnlineSectionInfo.SectionInfo section = sectionList.get(groupPosition).children
                .get(childPosition);

        // isPublished controls both the tag's visibility here and the name's selected state below.
        holder.sectionTag.setVisibility(section.isPublished ? View.VISIBLE : View.GONE);
        holder.sectionName.setText(section.name);
        final ListenHolder listenHolder = holder;
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Lessons without questions ignore clicks; their row shows the label instead of
                // the check icon.
                if (!section.hasQuestion)
                    return;

                // For assign types 1, 8, 10, 13 and 22, a click on an unchecked lesson while the
                // service holds exactly 5 selected sections shows a toast and stops. A checked row
                // skips this test so it can still be cleared. Any other count lets the click
                // through.
                if ((assignType == 1
                        || assignType == 8
                        || assignType == 13
                        || assignType == 10
                        || assignType == 22)
                        && !listenHolder.checkIcon.isSelected()
                        && homeworkService.getSelectedSections() != null &&
                        homeworkService.getSelectedSections().size() == 5) {
                    ToastUtil.showToast(context, "最多可选择5个课时~");
                    return;
                }

                // With no listener set, a click that passes the checks has no effect.
                if (selectedListener != null) {
                    if (assignType == 11) {
                        selectedListener.onSectionPreview(section);
                    } else {
                        selectedListener.onSectionSelected(section);
                    }
                }
            }
        });
        holder.sectionName.setSelected(section.isPublished);
        // Type 11 always shows the right-arrow icon and ignores isSelected; other types show a
        // checkbox that mirrors section.isSelected.
        if (assignType == 11) {
            holder.checkIcon.setImageResource(R.drawable.assign_section_right_icon);
        } else {
            holder.checkIcon.setImageResource(R.drawable.selector_checkbox);
            holder.checkIcon.setSelected(section.isSelected);
        }
        if (!section.hasQuestion) {
            holder.checkIcon.setVisibility(View.GONE);
            holder.labelView.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.VISIBLE);
            holder.labelView.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void setOnSectionSelectedListener(OnSectionSelectedListener listener) {
        this.selectedListener = listener;
    }

    /**
     * Receives child clicks: preview for assign type 11, selection for every other type.
     */
    public interface OnSectionSelectedListener {
        void onSectionSelected(OnlineSectionInfo.SectionInfo section);

        /*预览*/
        void onSectionPreview(OnlineSectionInfo.SectionInfo section);

    }

    /**
     * Caches one lesson row's views and is stored as the row's tag for reuse.
     */
    class ListenHolder {

        public TextView sectionName;
        public TextView sectionTag;
        public ImageView checkIcon;

        public TextView labelView;

        public ListenHolder() {

        }
    }

    /**
     * Caches one chapter row's name and arrow views for reuse.
     */
    class VolumeHolder {
        TextView chapterName;
        ImageView selectState;

        public VolumeHolder() {
        }
    }
}
