/*
 * Shows a list of sections in a RecyclerView, one row per SectionInfo with its name and a check
 * icon whose selected state follows section.selected. setSections swaps the list and refreshes
 * every row. onCreateViewHolder and onBindViewHolder delegate to the public createSectionHolder
 * and bindSectionHolder. A row tap hands its SectionInfo to the listener from
 * setOnSectionClickListener; the adapter itself never changes selected.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;

import java.util.List;

public class AISectionSelectAdapter extends RecyclerView.Adapter {
    /**
     * May be null; taps are then ignored.
     */
    private OnSectionClickListener clickListener;

    class SectionHolder extends RecyclerView.ViewHolder {
        TextView labelView, nameView, tagView;
        ImageView checkView;
        public SectionHolder(View itemView) {
            super(itemView);

            labelView = itemView.findViewById(R.id.iv_label);
            nameView = itemView.findViewById(R.id.tv_section_name);
            tagView = itemView.findViewById(R.id.tv_section_tag);
            checkView = itemView.findViewById(R.id.iv_check);
        }
    }

    protected final Context context;
    protected HomeworkService homeworkService;
    protected List<OnlineSectionInfo.SectionInfo> sections;

    @SuppressLint("WrongConstant")
    public AISectionSelectAdapter(Context context) {
        this.context = context;
        // Looks the service up by a custom name, which is why the lint check is suppressed. The
        // cast throws if the context answers that name with another type.
        homeworkService = (HomeworkService) context.getSystemService("com.knownbox.wb.teacher_assign_task_service");
    }

    public void setSections(List<OnlineSectionInfo.SectionInfo> sections) {
        // Keeps the caller's list reference; a null list yields zero rows.
        this.sections = sections;
        notifyDataSetChanged();
    }

    public SectionHolder createSectionHolder(ViewGroup parent, int viewType) {
        return new SectionHolder(LayoutInflater.from(context).inflate(R.layout.layout_math_daily_section_list_item, parent, false));
    }

    public void bindSectionHolder(SectionHolder holder, int position) {
        // A null list or null entry skips binding for that row.
        if (sections == null || sections.get(position) == null)
            return;

        final OnlineSectionInfo.SectionInfo section = sections.get(position);
        holder.nameView.setText(section.sectionName);
        // Visibility is reset on every bind because holders are recycled: the check is always
        // shown and the label and tag are always hidden.
        holder.checkView.setVisibility(View.VISIBLE);
        holder.labelView.setVisibility(View.GONE);
        // Reports the visibility change to the imported analytics SDK alongside each
        // setVisibility.
        VdsAgent.onSetViewVisibility(holder.labelView, View.GONE);
        holder.tagView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(holder.tagView, View.GONE);
        holder.checkView.setSelected(section.selected);
        holder.nameView.setSelected(section.selected);

        // The listener is read at tap time, so one set after binding still receives the tap.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (clickListener != null)
                    clickListener.onSectionClick(section);
            }
        });
    }

    @Override
    public int getItemCount() {
        return sections == null ? 0 : sections.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds only SectionHolder; an override of
        // either method must keep them matched.
        bindSectionHolder((SectionHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSectionHolder(parent, viewType);
    }

    public void setOnSectionClickListener(OnSectionClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnSectionClickListener {
        void onSectionClick(OnlineSectionInfo.SectionInfo section);
    }
}
