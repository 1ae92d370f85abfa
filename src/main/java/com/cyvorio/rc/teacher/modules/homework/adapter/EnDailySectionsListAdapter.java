/*
 * Feeds an expandable list in which each group is a section and its children are that section's
 * child sections. Data and a style code arrive together through setSectionData, and group and
 * child rows are built from them with holders cached in each row's tag. Tapping a child hands its
 * SectionInfo to the OnSectionSelectedListener; the adapter does not change the selection itself,
 * so rows show a new state only after the data is updated and redrawn.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo;
import com.cyvorio.rc.teacher.modules.utils.Utils;

import java.util.List;

public class EnDailySectionsListAdapter extends BaseExpandableListAdapter {

    @SuppressLint("WrongConstant")
    public EnDailySectionsListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Sections and listStyle are replaced together before redrawing. listStyle is read on every
     * child bind, so recycled child rows show the icon of the current style.
     */
    public void setSectionData(List<OnlineSectionInfo.SectionInfo> sections, int listStyle) {
        this.sections = sections;
        this.listStyle = listStyle;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // A null list counts as zero groups.
        if (sections == null) {
            return 0;
        } else {
            return sections.size();
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose children list is null counts as having no children.
        if (sections.get(groupPosition).children == null) {
            return 0;
        } else {
            return sections.get(groupPosition).children.size();
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (sections == null) {
            return null;
        } else {
            return sections.get(groupPosition);
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null for a group with no children list; otherwise indexes straight into that
        // list.
        if (sections.get(groupPosition).children == null) {
            return null;
        } else {
            return sections.get(groupPosition).children.get(childPosition);
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions: group ids are the group index, child ids the index within the
        // group.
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
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // On first inflate, the check icon's drawable from the layout is saved in the holder so
        // later binds can restore it after a style swapped it out.
        ListenHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_en_daily_section_list_item, null);
            holder = new ListenHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_section_name);
            holder.tagText = (TextView) convertView.findViewById(R.id.tv_section_tag);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_check);
            holder.defaultCheckIcon = holder.checkIcon.getDrawable();
            holder.divider = convertView.findViewById(R.id.divider);
            holder.pageText = (TextView) convertView.findViewById(R.id.tv_section_page);
            convertView.setTag(holder);
        } else {
            holder = (ListenHolder) convertView.getTag();
        }
        // Styles 11 and 25 show a right arrow in place of the check icon; every other style puts
        // the saved default back, which matters for a recycled row that last showed the arrow.
        if (listStyle == 11 || listStyle == 25) {
            holder.checkIcon.setImageResource(R.drawable.arrow_grey_right_new);
        } else {
            holder.checkIcon.setImageDrawable(holder.defaultCheckIcon);
        }
        final OnlineSectionInfo.SectionInfo section = sections.get(groupPosition).children.get(childPosition);
        // The tag label appears only for published sections.
        int tagVisibility = section.isPublished ? View.VISIBLE : View.GONE;
        holder.tagText.setVisibility(tagVisibility);
        VdsAgent.onSetViewVisibility(holder.tagText, tagVisibility);
        holder.nameText.setText(section.sectionName);
        // The click listener is set on every bind so it reports this row's section, not the one a
        // recycled view showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (sectionListener != null) {
                    sectionListener.onSectionSelected(section);
                }
            }
        });
        // Both the icon and the name take their selected state from the section's isSelected.
        holder.checkIcon.setSelected(section.isSelected);
        holder.nameText.setSelected(section.isSelected);
        // The first child of each group has no divider; every later child shows one.
        if (childPosition == 0) {
            holder.divider.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.divider, View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.divider, View.VISIBLE);
        }
        // The page label is shown only when pageNumber is non-empty and Utils.isBookUnset returns true.
        // For example, page "12" shows "(P12)".
        if (!TextUtils.isEmpty(section.pageNumber) && Utils.isBookUnset(context)){
            holder.pageText.setText("(P" + section.pageNumber + ")");
            holder.pageText.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.pageText, View.VISIBLE);
        } else {
            holder.pageText.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.pageText, View.GONE);
        }
        return convertView;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        VolumeHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_en_chapter_item, null);
            holder = new VolumeHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_chapter_name);
            holder.arrowIcon = (ImageView) convertView.findViewById(R.id.select_state);
            holder.bottomDivider = convertView.findViewById(R.id.divider_bottom);
            convertView.setTag(holder);
        } else {
            holder = (VolumeHolder) convertView.getTag();
        }
        // Expanded groups show an up arrow and a bottom divider, collapsed ones a down arrow and
        // no divider. The arrow is set as the view's background, not its image.
        if (isExpanded) {
            holder.arrowIcon.setBackgroundResource(R.drawable.arrow_grey_up_new);
            holder.bottomDivider.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.bottomDivider, View.VISIBLE);
        } else {
            holder.arrowIcon.setBackgroundResource(R.drawable.arrow_grey_down_new);
            holder.bottomDivider.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.bottomDivider, View.GONE);
        }
        final OnlineSectionInfo.SectionInfo section = sections.get(groupPosition);
        holder.titleText.setText(section.sectionName);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private Context context;
    /**
     * Style code from setSectionData; only 11 and 25 change the child icon.
     */
    private int listStyle;
    /**
     * Top-level sections whose children lists give the child rows; null until setSectionData is
     * called.
     */
    private List<OnlineSectionInfo.SectionInfo> sections;

    class VolumeHolder {
        TextView titleText;
        ImageView arrowIcon;
        View bottomDivider;
    }

    /**
     * Child row views plus the check drawable taken from the layout, captured once per inflated
     * row.
     */
    class ListenHolder {
        public TextView nameText;
        public TextView tagText;
        public ImageView checkIcon;
        public View divider;
        TextView pageText;
        Drawable defaultCheckIcon;
    }

    public interface OnSectionSelectedListener {
        public void onSectionSelected(OnlineSectionInfo.SectionInfo sectionInfo);
    }

    private OnSectionSelectedListener sectionListener;

    /**
     * Only one listener is kept; setting another replaces it, and with null, child taps report
     * nothing.
     */
    public void setOnSectionSelectedListener(OnSectionSelectedListener listener) {
        this.sectionListener = listener;
    }
}
