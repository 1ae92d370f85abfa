/*
 * Two-level expandable list: groups are sections, and each group's children are the string maps in
 * that section's extraData. A group row shows one of three states. A section without questions is
 * greyed, shows the waiting label and has no arrow. A published section shows the published label.
 * Any other section shows neither label. The arrow image follows the group's expanded state.
 * Clicking a child reports the section id and the child's "id" entry to OnSectionSelectedListener.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.eng.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo;
import com.cyvorio.rc.teacher.modules.utils.ScreenSizeUtils;

import java.util.HashMap;
import java.util.List;

public class EnSelectPaperTestUnitAdapter extends BaseExpandableListAdapter {
    private Context context;
    private int screenWidth;
    private List<OnlineSectionInfo.SectionInfo> sections;
    private OnSectionSelectedListener listener;

    public EnSelectPaperTestUnitAdapter(Context context) {
        this.context = context;
        // Read once here, then used by getGroupView to cap title widths.
        screenWidth = ScreenSizeUtils.getScreenWidth();
    }

    public void setSections(List<OnlineSectionInfo.SectionInfo> sections) {
        this.sections = sections;
        notifyDataSetChanged();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getGroupCount() {
        // A null list gives 0 groups, so the list never asks for children or group views.
        if (null == sections) {
            return 0;
        }
        return sections.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Reached only for group positions below getGroupCount, so sections is non-null here. A
        // null extraData counts as zero children.
        if (null == sections.get(groupPosition).extraData) {
            return 0;
        }
        return sections.get(groupPosition).extraData.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (null == sections) {
            return null;
        }
        return sections.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (null == sections.get(groupPosition).extraData) {
            return null;
        }
        return sections.get(groupPosition).extraData.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so child ids repeat across groups: the first child of every
        // group has id 0.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        VolumeHolder viewHolder;
        if (null == convertView) {
            View view = View.inflate(context, R.layout.item_en_select_paper_test, null);
            viewHolder = new VolumeHolder();
            viewHolder.titleView = view.findViewById(R.id.tv_select_paper_test_unit_name);
            viewHolder.publishView = view.findViewById(R.id.tv_select_paper_test_publish);
            viewHolder.waitView = view.findViewById(R.id.tv_select_paper_test_wait);
            viewHolder.arrowView = view.findViewById(R.id.iv_en_select_paper_test_arrow);
            view.setTag(viewHolder);
            convertView = view;
        } else {
            viewHolder = (VolumeHolder) convertView.getTag();
        }
        // Set on every bind from isExpanded, so a recycled row never shows another group's arrow.
        if (isExpanded) {
            viewHolder.arrowView.setImageResource(R.drawable.arrow_grey_up_new);
        } else {
            viewHolder.arrowView.setImageResource(R.drawable.arrow_grey_down_new);
        }
        final OnlineSectionInfo.SectionInfo section = sections.get(groupPosition);
        viewHolder.titleView.setText(section.name);
        OnlineSectionInfo.SectionInfo sectionInfo = sections.get(groupPosition);
        viewHolder.titleView.setText(sectionInfo.name);
        // waitView's paint measures both status strings, so their widths use the label's text
        // size.
        Paint paint = viewHolder.waitView.getPaint();
        // the title width leaves room for the status label beside it
        if (!sectionInfo.hasQuestion) {
            viewHolder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color_8d969f));
            viewHolder.waitView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(viewHolder.waitView, View.VISIBLE);
            viewHolder.publishView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(viewHolder.publishView, View.GONE);
            viewHolder.arrowView.setVisibility(View.GONE);
            // If the screen is 1080 px, dip2px(62F) gives 186 px and the label measures 120 px,
            // the title may use up to 1080 - 186 - 120 = 774 px.
            int textWidth = (int) paint.measureText(context.getString(R.string.en_select_look_forward));
            int titleMax = screenWidth - UIUtils.dip2px(62F) - textWidth;
            viewHolder.titleView.setMaxWidth(titleMax);
        } else if (sectionInfo.isPublished) {
            viewHolder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color_333333));
            viewHolder.waitView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(viewHolder.waitView, View.GONE);
            viewHolder.publishView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(viewHolder.publishView, View.VISIBLE);
            viewHolder.arrowView.setVisibility(View.VISIBLE);
            // Reserves 80dp rather than 62dp in this state, since the arrow stays visible beside
            // the published label.
            int textWidth = (int) paint.measureText(context.getString(R.string.en_select_last_arrange));
            int titleMax = screenWidth - UIUtils.dip2px(80F) - textWidth;
            viewHolder.titleView.setMaxWidth(titleMax);
        } else {
            // Plain state. The max width is cleared here, so a recycled view drops any cap set on it
            // earlier.
            viewHolder.titleView.setMaxWidth(Integer.MAX_VALUE);
            viewHolder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color_333333));
            viewHolder.waitView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(viewHolder.waitView, View.GONE);
            viewHolder.publishView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(viewHolder.publishView, View.GONE);
            viewHolder.arrowView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ListenHolder viewHolder;
        if (null == convertView) {
            View view = View.inflate(context, R.layout.item_en_select_paper_test_child, null);
            viewHolder = new ListenHolder();
            viewHolder.titleView = view.findViewById(R.id.tv_select_paper_test_unit_name);
            viewHolder.divider = view.findViewById(R.id.divider);
            view.setTag(viewHolder);
            convertView = view;
        } else {
            viewHolder = (ListenHolder) convertView.getTag();
        }
        final OnlineSectionInfo.SectionInfo section = sections.get(groupPosition);
        // Reached only for child positions below getChildrenCount, so extraData is non-null here.
        final HashMap<String, String> child = sections.get(groupPosition).extraData.get(childPosition);
        viewHolder.titleView.setText(child.get("title"));
        // Set again on every bind so a recycled row reports the section and child it currently
        // shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (null != listener) {
                    // The section's id is passed as the volumeId argument.
                    listener.onSectionSelected(section.id, child.get("id"));
                }
            }
        });
        // The first child of each group hides its divider and later children show it. Both
        // branches run because rows are recycled.
        if (childPosition == 0) {
            viewHolder.divider.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(viewHolder.divider, View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(viewHolder.divider, View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class VolumeHolder {
        TextView titleView;
        TextView publishView;
        TextView waitView;
        ImageView arrowView;
    }

    class ListenHolder {
        public TextView titleView;
        public View divider;
    }

    /**
     * The listener is read when a child is clicked, so it can be set after the list is shown.
     */
    public void setSectionSelectedListener(OnSectionSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnSectionSelectedListener {
        void onSectionSelected(String volumeId, String id);
    }
}
