/*
 * Shows a list of sections so the teacher can pick one, reports the pick through
 * OnSectionSelectedListener, and then closes. onCreateView fills sectionList and the starting
 * position from the creation bundle. onViewCreatedImpl sizes the ListView to the row count and
 * restores the checked row. The row adapter reads the ListView's checked position to draw each
 * row's selected state. Sections flagged notAnalysed are drawn with a label instead of a check
 * icon and cannot be picked, and the listener must be set with setListener before a row is tapped
 * to receive the result.
 */
package com.cyvorio.rc.teacher.modules.homework.recommend;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;

public class SelectSectionDialog extends FrameDialog implements View.OnClickListener {
    /**
     * Starts empty in the constructor and is filled from the bundle. Tapped rows are looked up in
     * it by position.
     */
    private ArrayList<OnlineSectionInfo.SectionInfo> sectionList;
    /**
     * The row marked as checked when the view is built. It stays 0 when no bundle is given, so the
     * first row is checked by default.
     */
    private int selectedPosition;
    private OnlineSectionInfo.SectionInfo selectedSection;
    private ListView listView;
    private SectionAdapter adapter;
    private OnSectionSelectedListener listener;

    public SelectSectionDialog() {
        sectionList = new ArrayList<>();
    }

    /**
     * When a bundle is supplied it must carry a "sectionList" entry, whose items are appended to
     * the list, and "selected_position" sets the first checked row. With no bundle the dialog
     * opens with an empty list.
     */
    @Override
    public View onCreateView(Bundle bundle) {
        if (bundle != null) {
            sectionList.addAll((ArrayList<OnlineSectionInfo.SectionInfo>) bundle.getSerializable("sectionList"));
            selectedPosition = bundle.getInt("selected_position");
        }
        return View.inflate(getActivityIn(), R.layout.dialog_select_section, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.section_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        adapter = new SectionAdapter(getContext());
        adapter.setItems(sectionList);
        listView.setAdapter(adapter);
        // the list shows at most 8 rows before scrolling
        int len = sectionList.size() > 8 ? 8 : sectionList.size();
        // The height is the row count times a 49dp row. For example, 3 sections give 3 × 49dp, 12
        // sections are capped at 8 × 49dp, and an empty list gives a height of 0.
        int listHeight = len * UIUtils.dip2px(49f);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = listHeight;
        listView.setLayoutParams(params);
        // A tap on an enabled row stores its position and redraws the rows so the new check shows.
        // It then hands the position and section to the listener, if one is set, and closes the
        // dialog.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // selectedSection is assigned before the notAnalysed check, so a tap on a blocked
                // row still overwrites it even though nothing else changes.
                selectedSection = sectionList.get(position);
                // Rows flagged notAnalysed ignore the tap: the dialog stays open and the listener
                // is not called.
                if (selectedSection.notAnalysed) {
                    return;
                }
                selectedPosition = position;
                adapter.notifyDataSetChanged();
                if (listener != null && selectedSection != null) {
                    listener.onSectionSelected(selectedPosition, selectedSection);
                }
                finish();
            }
        });
        // Restores the checked row from the bundle. The adapter compares each row against
        // getCheckedItemPosition, so this call is what draws the first check.
        listView.setItemChecked(selectedPosition, true);
        // Cancel closes the dialog without calling the listener.
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.tv_cancel) {
            finish();
        }
    }

    public void setListener(OnSectionSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnSectionSelectedListener {
        void onSectionSelected(int position, OnlineSectionInfo.SectionInfo section);
    }

    /**
     * Binds each section to a reused row view through the Holder kept in the view's tag, so the
     * findViewById lookups run once per created view.
     */
    private class SectionAdapter extends SingleTypeAdapter<OnlineSectionInfo.SectionInfo> {

        public SectionAdapter(Context context) {
            super(context);
        }

        /**
         * Highlights a row by comparing it with the ListView's checked position rather than
         * selectedPosition.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.layout_section_list_item, null);
                holder = new Holder();
                convertView.setTag(holder);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_section_name);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_check);
                holder.divider = convertView.findViewById(R.id.divider);
                holder.noAssignText = (TextView) convertView.findViewById(R.id.tv_no_assign);
            } else {
                holder = (Holder) convertView.getTag();
            }
            OnlineSectionInfo.SectionInfo section = (OnlineSectionInfo.SectionInfo) getItem(position);
            holder.nameText.setText(section.sectionName);
            // notAnalysed rows show the label and hide the check icon. Other rows hide the label
            // and show the icon, marked selected when the row is the checked one. Both branches
            // set every visibility, so a recycled view does not keep the previous row's state.
            if (section.notAnalysed) {
                holder.noAssignText.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(holder.noAssignText, View.VISIBLE);
                holder.checkIcon.setVisibility(View.GONE);
            } else {
                holder.noAssignText.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.noAssignText, View.GONE);
                holder.checkIcon.setVisibility(View.VISIBLE);
                holder.checkIcon.setSelected(listView.getCheckedItemPosition() == position);
            }
            // The name text is marked selected for the checked row whichever branch ran.
            holder.nameText.setSelected(listView.getCheckedItemPosition() == position);
            // The first row hides its divider with INVISIBLE, which keeps the divider's layout
            // space, unlike GONE.
            int dividerVisibility = position == 0 ? View.INVISIBLE : View.VISIBLE;
            holder.divider.setVisibility(dividerVisibility);
            VdsAgent.onSetViewVisibility(holder.divider, dividerVisibility);
            return convertView;
        }
        class Holder {
            TextView nameText;
            ImageView checkIcon;
            View divider;
            TextView noAssignText;
        }
    }
}
