/*
 * Feeds a two-level expandable list of sections: each SectionInfo in the list is a group row with
 * its name and an up or down arrow, and the entries of its children list are the rows beneath it.
 * Child rows show a tag when hasPackage is set, reflect isSelected through the selected state of
 * the check icon and name, and report taps to OnSectionSelectedListener. The adapter never changes
 * isSelected itself; a tap only reaches the listener.
 */
package com.cyvorio.rc.teacher.modules.homework.daily;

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
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo.SectionInfo;

import java.util.List;

public class MathDailySectionsListAdapter extends BaseExpandableListAdapter {

	private Context context;

	/**
	 * Null until setSections is called; only getGroupCount and getGroup check for that.
	 */
	private List<SectionInfo> sections;

	class VolumeHolder {
		TextView chapterName;
        ImageView selectState;
	}

	class ListenHolder {
		public TextView sectionName;
		public TextView sectionTag;
		public ImageView checkIcon;
	}

	public interface OnSectionSelectedListener {
		void onSectionSelected(SectionInfo sectionInfo);
	}

	private OnSectionSelectedListener onSectionSelectedListener;
	@SuppressLint("WrongConstant")
	public MathDailySectionsListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the given list itself rather than a copy and asks the list to redraw.
	 */
	public void setSections(List<SectionInfo> sections) {
		this.sections = sections;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		// No sections yet yields an empty list rather than an error.
		if (sections == null) {
			return 0;
		} else {
			return sections.size();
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
	public long getGroupId(int groupPosition) {
		// Positions double as ids for groups and for children.
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		VolumeHolder holder;
		if (null == convertView) {
			convertView = View.inflate(context, R.layout.layout_math_chapter_item, null);
			holder = new VolumeHolder();
			holder.chapterName = (TextView) convertView.findViewById(R.id.tv_chapter_name);
            holder.selectState = (ImageView) convertView.findViewById(R.id.select_state);
			convertView.setTag(holder);
		} else {
			holder = (VolumeHolder) convertView.getTag();
		}
        // The arrow points up while the group is open and down while it is closed.
        if (isExpanded) {
            holder.selectState.setBackgroundResource(R.drawable.up);
        } else {
            holder.selectState.setBackgroundResource(R.drawable.down);
        }
		SectionInfo sectionInfo = sections.get(groupPosition);
		holder.chapterName.setText(sectionInfo.name);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose children list is null counts as having zero rows.
		if (sections.get(groupPosition).children == null) {
			return 0;
		} else {
			return sections.get(groupPosition).children.size();
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if (sections.get(groupPosition).children == null) {
			return null;
		} else {
			return sections.get(groupPosition).children.get(childPosition);
		}
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ListenHolder holder;

		if (null == convertView) {
			convertView = View.inflate(context, R.layout.layout_math_daily_section_list_item, null);

			holder = new ListenHolder();
			holder.sectionName = (TextView) convertView.findViewById(R.id.tv_section_name);
			holder.sectionTag = (TextView) convertView.findViewById(R.id.tv_section_tag);
			holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_check);

			convertView.setTag(holder);
		} else {
			holder = (ListenHolder) convertView.getTag();
		}

		final SectionInfo section = sections.get(groupPosition).children
				.get(childPosition);
		// The tag shows only for sections with hasPackage and is reset on each bind, so recycled
		// rows do not keep it.
		int tagVisibility = section.hasPackage?View.VISIBLE:View.GONE;
		holder.sectionTag.setVisibility(tagVisibility);
		VdsAgent.onSetViewVisibility(holder.sectionTag, tagVisibility);
		holder.sectionName.setText(section.name);
		// The listener is set on the whole row and captures this child, so a tap reports the
		// section the row currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				if (onSectionSelectedListener != null) {
					onSectionSelectedListener.onSectionSelected(section);
				}
			}
		});
		// Selection is shown through each view's selected state rather than by swapping resources
		// here.
		holder.checkIcon.setSelected(section.isSelected);
		holder.sectionName.setSelected(section.isSelected);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	public void setOnSectionSelectedListener(OnSectionSelectedListener onSectionSelectedListener) {
		this.onSectionSelectedListener = onSectionSelectedListener;
	}
}
