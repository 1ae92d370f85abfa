/*
 * Shows sections already chosen for homework, each with a check mark driven by its isSelected
 * flag. Tapping a checked row unselects it, removes it from the HomeworkService and from this
 * adapter's items, and then calls the remove listener. Tapping an unchecked row selects it and
 * adds it to the service. In both cases the selected listener is told about the tapped section
 * afterwards.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo.SectionInfo;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;

/**
 * 课时选择
 */
public class SelectedSectionsAdapter extends SingleTypeAdapter<SectionInfo> {

    /**
     * Looked up by name from the constructor's Context, which must answer with a HomeworkService.
     */
    private final HomeworkService homeworkService;
    private OnSectionSelectedListener selectedListener;
    private OnSelectedRemoveListener removeListener;

    public SelectedSectionsAdapter(Context context) {
        super(context);
        homeworkService = (HomeworkService) context.getSystemService("com.knownbox.wb.teacher_assign_task_service");
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            view = View.inflate(context, R.layout.layout_section_list_item, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) view.findViewById(R.id.tv_section_name);
            holder.dividerView = view.findViewById(R.id.divider);
            holder.checkView = (ImageView) view.findViewById(R.id.iv_check);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final SectionInfo section = getItem(i);
        holder.titleView.setText(section.name);
        // Replaced on each bind so the listener captures this row's section and holder.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The new state is derived from the check view before it flips, keeping section,
                // check and title in step.
                section.isSelected = !holder.checkView.isSelected();
                holder.checkView.setSelected(!holder.checkView.isSelected());
                holder.titleView.setSelected(!holder.titleView.isSelected());
                if (section.isSelected) {
                    homeworkService.addSection(section);
                } else {
                    homeworkService.removeSection(section);
                    // Only unselecting removes the row, so positions after it shift up. onRemove
                    // runs once the item is gone.
                    removeItem(section);
                    if (removeListener != null) {
                        removeListener.onRemove();
                    }
                }

                // Called for both select and unselect, after the service and the list have been
                // updated.
                if (selectedListener != null) {
                    selectedListener.onSectionSelected(section);
                }
            }
        });

        // Rebinds the check state from the model, because a recycled view still shows the previous
        // row.
        holder.checkView.setSelected(section.isSelected);
        holder.titleView.setSelected(section.isSelected);

        return view;
    }

    public void setOnSelectedRemoveListener(OnSelectedRemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    public void setOnSectionSelectedListener(OnSectionSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    class ViewHolder {
        public TextView titleView;
        public View dividerView;
        public ImageView checkView;
    }

    public interface OnSelectedRemoveListener {
        void onRemove();
    }

    public interface OnSectionSelectedListener {
        void onSectionSelected(SectionInfo info);
    }
}
