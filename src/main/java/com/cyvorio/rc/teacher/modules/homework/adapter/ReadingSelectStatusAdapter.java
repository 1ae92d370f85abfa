/*
 * Lists the packages of one ReadingInfo as checkbox-style labels whose selected state comes from a
 * HomeworkService. That service is fetched by name from the context's system services when the
 * adapter is built. Each bind asks isTabSelected with the package id to set the label's selected
 * state and text color. A tap calls isReadingSelected with a null reading info when that tab is
 * not selected, and selectTab when it is. setReadingInfo replaces the source and redraws every
 * row.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionReadingInfo;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;

public class ReadingSelectStatusAdapter extends RecyclerView.Adapter {

    /**
     * Every use is guarded by a null check; without a service, binds skip the selection styling
     * and taps do nothing.
     */
    private HomeworkService homeworkService;

    private OnlineSectionReadingInfo.ReadingInfo readingInfo;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTaskHolder((TaskHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTaskHolder(parent, viewType);
    }

    public ReadingSelectStatusAdapter(Context context){
        super();
        // The service is looked up by a custom name through Context.getSystemService, and the cast
        // requires the returned object to be a HomeworkService.
        homeworkService = (HomeworkService) context.getSystemService("com.knownbox.wb.teacher_assign_task_service");
    }

    public void setReadingInfo(OnlineSectionReadingInfo.ReadingInfo readingInfo) {
        this.readingInfo = readingInfo;
        notifyDataSetChanged();
    }

    public TaskHolder createTaskHolder(ViewGroup parent, int viewType) {
        return new TaskHolder(
                LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.layout_reading_status_item, parent, false));
    }

    public void bindTaskHolder(TaskHolder holder, int position) {
        // readingInfo and packageList are non-null here, because getItemCount returns 0 when
        // either is null and no position is bound then.
        holder.bind(readingInfo.packageList.get(position), homeworkService);
    }

    @Override
    public int getItemCount() {
        return readingInfo == null || readingInfo.packageList == null? 0 : readingInfo.packageList.size();
    }

    public static class TaskHolder extends RecyclerView.ViewHolder {
        private TextView statusText;
        public TaskHolder(View itemView) {
            super(itemView);
            statusText = (TextView) itemView.findViewById(R.id.tv_status);
        }

        public void bind(final OnlineSectionReadingInfo.PackageInfo packageInfo, final HomeworkService service){
            // setCompoundDrawables draws nothing without bounds, so the checkbox drawable is sized
            // to 15dp square on every bind before it is attached.
            Drawable checkDrawable = statusText.getContext().getResources().getDrawable(R.drawable.selector_reading_checkbox);
            checkDrawable.setBounds(0, 0, UIUtils.dip2px(15.0F), UIUtils.dip2px(15.0F));
            statusText.setCompoundDrawables(checkDrawable, null, null, null);
            // This padding is a raw pixel value, not converted from dp like the drawable size.
            statusText.setCompoundDrawablePadding(5);
            //处理默认
            if (service != null){
                // The package id as a string is the tab key; a selected tab gets white text and an
                // unselected one the gray color resource.
                if (service.isTabSelected(String.valueOf(packageInfo.packageId))) {
                    statusText.setSelected(true);
                    statusText.setTextColor(statusText.getContext().getResources().getColor(R.color.white));
                }else{
                    statusText.setSelected(false);
                    statusText.setTextColor(statusText.getContext().getResources().getColor(R.color.color_c1c4c7));
                }
            }
            statusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (service != null){
                        // Both branches key the service by the same string form of packageId,
                        // since String.valueOf and concatenation with "" give the same text.
                        if (!service.isTabSelected(String.valueOf(packageInfo.packageId))){
                            service.isReadingSelected(packageInfo.packageId+"", (OnlineSectionReadingInfo.ReadingInfo) null);
                        }else{
                            service.selectTab(packageInfo.packageId+"");
                        }
                    }
                }
            });
            statusText.setText(packageInfo.packageName);
        }
    }
}
