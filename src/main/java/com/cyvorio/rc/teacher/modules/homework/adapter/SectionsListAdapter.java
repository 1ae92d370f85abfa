/*
 * Feeds a two-level expandable list of sections: each top-level SectionInfo is a group row with an
 * up/down arrow, and its children list supplies the child rows. A tap on a child either toggles
 * that child's selection and mirrors it into the shared HomeworkService through
 * addSection/removeSection, or, when mode is 11, only hands the SectionInfo to the
 * OnSectionInfoListener. The number of selected sections is capped by reading the service's
 * selected list: at 10 when subject is "2", and at 5 for modes 1, 8, 10 and 13 otherwise. Rows
 * appear only after setSectionData, and the subject cap applies only once setSubject has been
 * called.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo.SectionInfo;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;

import java.util.List;

/**
 * 课时列表
 */
public class SectionsListAdapter extends BaseExpandableListAdapter {

    /**
     * Group rows; each element's children supply that group's child rows. Null until
     * setSectionData, in which case getGroupCount reports zero.
     */
    private List<SectionInfo> sections;
    private Context context;
    /**
     * Shared selection store looked up in the constructor. Child taps count it against the cap,
     * then add to or remove from it.
     */
    private HomeworkService homeworkService;
    /**
     * Chooses how child rows behave. 11 routes taps to sectionInfoListener and swaps the check
     * icon. 1, 8, 10 and 13 turn on the 5-section cap for subjects other than "2".
     */
    private int mode;
    public OnSectionInfoListener sectionInfoListener;
    private OnSectionSelectedListener selectedListener;
    /**
     * Compared with TextUtils.equals, so a null subject simply takes the non-"2" branch.
     */
    private String subject;

    public SectionsListAdapter(Context context) {
        super();
        // Looked up by name from the given Context, which must answer this name with a
        // HomeworkService for the cast to succeed.
        homeworkService = (HomeworkService) context.getSystemService("com.knownbox.wb.teacher_assign_task_service");
        this.context = context;
    }

    /**
     * Replaces data, mode and listener together and redraws. The list is held by reference, so
     * later changes to it show after the next notify.
     */
    public void setSectionData(List<SectionInfo> sections, int mode, OnSectionInfoListener sectionInfoListener) {
        this.sections = sections;
        this.mode = mode;
        this.sectionInfoListener = sectionInfoListener;
        notifyDataSetChanged();
    }

    public void setSubject(String subject) {
        this.subject = subject;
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
        // Requires setSectionData to have supplied a non-null list; a null children list counts as
        // an empty group.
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
        // Recycled rows carry their VolumeHolder in the tag, so findViewById runs only when a row
        // is first inflated.
        if (view == null) {
            view = View.inflate(context, R.layout.layout_chapter_item, null);
            holder = new VolumeHolder();
            holder.titleView = (TextView) view.findViewById(R.id.tv_chapter_name);
            holder.dividerView = view.findViewById(R.id.divider);
            holder.stateView = (ImageView) view.findViewById(R.id.select_state);
            view.setTag(holder);
        } else {
            holder = (VolumeHolder) view.getTag();
        }

        SectionInfo info = sections.get(groupPosition);
        holder.titleView.setText(info.name);

        if (isExpanded) {
            holder.stateView.setBackgroundResource(R.drawable.up);
        } else {
            holder.stateView.setBackgroundResource(R.drawable.down);
        }
        // Only the first group hides its divider. INVISIBLE keeps the divider's space, so every
        // group row keeps the same height. The VdsAgent call reports the change to the GrowingIO
        // analytics SDK.
        if (groupPosition == 0) {
            holder.dividerView.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(holder.dividerView, View.INVISIBLE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.dividerView, View.VISIBLE);
        }

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        final ListenHolder holder;
        if (view == null) {
            view = View.inflate(context, R.layout.layout_section_item, null);
            holder = new ListenHolder();
            holder.nameView = (TextView) view.findViewById(R.id.tv_section_name);
            holder.dividerView = view.findViewById(R.id.divider);
            holder.checkView = (ImageView) view.findViewById(R.id.iv_check);
            // Applied only at inflation, so the icon follows the mode in effect when the row was
            // first created.
            if (mode == 11) {
                holder.checkView.setImageResource(R.drawable.assign_section_right_icon);
            }
            view.setTag(holder);
        } else {
            holder = (ListenHolder) view.getTag();
        }

        // Divider and name are both indented 41dp on every bind, setting child rows in from their
        // group.
        RelativeLayout.LayoutParams dividerLP = (RelativeLayout.LayoutParams) holder.dividerView.getLayoutParams();
        dividerLP.leftMargin = UIUtils.dip2px(41.0F);
        holder.dividerView.setLayoutParams(dividerLP);

        RelativeLayout.LayoutParams nameLP = (RelativeLayout.LayoutParams) holder.nameView.getLayoutParams();
        nameLP.leftMargin = UIUtils.dip2px(41.0F);
        holder.nameView.setLayoutParams(nameLP);


        final SectionInfo info = sections.get(groupPosition).children.get(childPosition);

        holder.nameView.setText(info.name);
        // A new listener is attached on each bind so it captures this row's info and holder rather
        // than those of a recycled row.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (mode != 11) {
                    if (TextUtils.equals(subject, "2")) {
                        // The cap is checked only when the tap would select and only for an exact
                        // count. With 10 sections already in the service, an 11th tap shows a
                        // toast and returns before any state changes. Deselecting is never
                        // blocked.
                        if (!holder.checkView.isSelected() && homeworkService.getSelectedSections() != null && homeworkService.getSelectedSections().size() == 10) {
                            ToastUtil.showToast(context, "最多可选择10个课时~");
                            return;
                        }
                    } else {
                        if ((mode == 1)
                                || (mode == 8)
                                || (mode == 13)
                                || (mode == 10)) {
                            // Same rule with a limit of 5. For any other mode and subject no cap
                            // applies.
                            if (!holder.checkView.isSelected() && homeworkService.getSelectedSections() != null && homeworkService.getSelectedSections().size() == 5) {
                                ToastUtil.showToast(context, "最多可选择5个课时~");
                                return;
                            }
                        }
                    }

                    // The new state is read from the check view before it flips, so info, the
                    // check view and the name view change together. For example, an unselected row
                    // becomes selected in all three, and then addSection runs.
                    info.isSelected = !holder.checkView.isSelected();
                    holder.checkView.setSelected(!holder.checkView.isSelected());
                    holder.nameView.setSelected(!holder.nameView.isSelected());
                    if (info.isSelected) {
                        homeworkService.addSection(info);
                    } else {
                        homeworkService.removeSection(info);
                    }
                    // The listener receives the new state after the service has been updated.
                    if (selectedListener != null) {
                        selectedListener.onSelectedChanged(info.isSelected);
                    }
                } else {
                    // In mode 11 the tap changes no selection state; it only reports the section.
                    if (sectionInfoListener != null) {
                        sectionInfoListener.onSectionClick(info);
                    }
                }
            }
        });

        // Restores the check state from the model on every bind, because a recycled view still
        // shows the previous row's state.
        holder.checkView.setSelected(info.isSelected);
        holder.nameView.setSelected(info.isSelected);

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setOnSectionSelectedListener(OnSectionSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    class VolumeHolder {
        TextView titleView;
        View dividerView;
        ImageView stateView;
    }

    class ListenHolder {
        public TextView nameView;
        public View dividerView;
        public ImageView checkView;
    }

    public interface OnSectionSelectedListener {
        void onSelectedChanged(boolean isChecked);
    }

    public interface OnSectionInfoListener {
        void onSectionClick(SectionInfo info);
    }
}
