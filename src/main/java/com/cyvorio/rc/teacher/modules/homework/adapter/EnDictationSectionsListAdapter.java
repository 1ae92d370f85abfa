/*
 * Feeds a two-level expandable list in which each group is a SectionInfo shown as a chapter row
 * with an up or down arrow, and each child is one entry of that group's children list shown as a
 * checkable section row. setData swaps in the whole list and redraws, and children are read
 * straight from the group objects, so both levels come from that one list. Tapping a child row
 * passes that child to the registered OnSectionSelectedListener, but only when its hasQuestion is
 * true. The adapter only displays isSelected and never changes it, though it does shorten long
 * names in the model.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo;

import java.util.List;

public class EnDictationSectionsListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<OnlineSectionInfo.SectionInfo> sections;
    private int type;

    @SuppressLint("WrongConstant")
    public EnDictationSectionsListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list and the type value together, then asks attached views to redraw; a null
     * list gives zero groups through getGroupCount.
     */
    public void setData(List<OnlineSectionInfo.SectionInfo> sections, int type) {
        this.sections = sections;
        this.type = type;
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
        // Only a null children list is guarded here, and it counts as an empty group; the sections
        // list itself is expected to be set.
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

    /**
     * Ids are the plain positions, so an id follows the position rather than the section object.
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
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A holder is built and stored in the tag only for a fresh row; a recycled row reuses the
        // one already there.
        VolumeHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_en_chapter_item, null);
            holder = new VolumeHolder();
            holder.tvChapterName = (TextView) convertView.findViewById(R.id.tv_chapter_name);
            holder.ivSelectState = (ImageView) convertView.findViewById(R.id.select_state);
            holder.dividerBottom=convertView.findViewById(R.id.divider_bottom);
            convertView.setTag(holder);
        } else {
            holder = (VolumeHolder) convertView.getTag();
        }
        // The arrow and bottom divider are set on every bind because a recycled row may come from
        // a group in the other state; each visibility change is also reported to VdsAgent.
        if(isExpanded){
            holder.ivSelectState.setBackgroundResource(R.drawable.arrow_grey_up_new);
            holder.dividerBottom.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.dividerBottom, View.VISIBLE);
        }else{
            holder.ivSelectState.setBackgroundResource(R.drawable.arrow_grey_down_new);
            holder.dividerBottom.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.dividerBottom, View.GONE);
        }
        OnlineSectionInfo.SectionInfo section = sections.get(groupPosition);
        holder.tvChapterName.setText(section.name);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ListenHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_en_dictation_section_list_item, null);
            holder = new ListenHolder();
            holder.tvSectionName = (TextView) convertView.findViewById(R.id.tv_section_name);
            holder.tvSectionTag = (TextView) convertView.findViewById(R.id.tv_section_tag);
            holder.ivCheck = (ImageView) convertView.findViewById(R.id.iv_check);
            holder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(holder);
        } else {
            holder = (ListenHolder) convertView.getTag();
        }

        // The child comes straight from the group's children list, so the row shows the same
        // object the listener will later receive.
        final OnlineSectionInfo.SectionInfo section = sections.get(groupPosition).children.get(childPosition);
        int tagVisibility = section.isPublished ? View.VISIBLE : View.GONE;
        holder.tvSectionTag.setVisibility(tagVisibility);
        VdsAgent.onSetViewVisibility(holder.tvSectionTag, tagVisibility);
        // A new listener is set on each bind so the tap captures this row's current section, not
        // the one the recycled view showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (listener != null) {
                    if (section.hasQuestion) {
                        listener.onSectionSelected(section);
                    }
                }
            }
        });
        // Shortens the name in the model itself: a 40-character name becomes its first 30
        // characters plus three dots, 33 in all, which no longer passes the check, so later binds
        // leave it alone; a 33-character name stays whole.
        if (section.name.length() > 33) {
            section.name = section.name.substring(0, 30) + "...";
        }
        holder.tvSectionName.setText(section.name);
        // Sections with questions get the selectable color list and checkbox; those without get a
        // flat grey color and the unselectable check icon.
        if (section.hasQuestion) {
            holder.tvSectionName.setTextColor(parent.getContext().getResources().getColorStateList(R.color.selector_select_teacher_new));
            holder.ivCheck.setImageResource(R.drawable.selector_checkbox_new);
        } else {
            holder.tvSectionName.setTextColor(parent.getContext().getResources().getColor(R.color.color_aeb2ba));
            holder.ivCheck.setImageResource(R.drawable.icon_check_unableselect_new);
        }
        // Both views take the model's selected state, which the selector resources in the first
        // branch use to switch their look.
        holder.ivCheck.setSelected(section.isSelected);
        holder.tvSectionName.setSelected(section.isSelected);
        // Only the first child of each group hides its divider; every later child shows it.
        if (childPosition == 0) {
            holder.divider.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.divider, View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.divider, View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches a child row's views in its tag so findViewById runs only when the row is first
     * inflated.
     */
    class ListenHolder {
        public TextView tvSectionName;
        public TextView tvSectionTag;
        public ImageView ivCheck;
        public View divider;
    }

    /**
     * The same caching for chapter rows.
     */
    class VolumeHolder {
        TextView tvChapterName;
        ImageView ivSelectState;
        View dividerBottom;
    }

    /**
     * Null until set, in which case taps do nothing.
     */
    private OnSectionSelectedListener listener;

    public void setOnSectionSelectedListener(OnSectionSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnSectionSelectedListener {
        void onSectionSelected(OnlineSectionInfo.SectionInfo section);
    }
}
