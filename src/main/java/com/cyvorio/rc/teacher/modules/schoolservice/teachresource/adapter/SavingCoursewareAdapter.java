/*
 * ListView adapter for courseware rows using adapter_item_courseware. Its one extra piece of state
 * is selectMode, which is fixed at construction and passed into each CoursewareViewHolder as it is
 * created. HWListBaseAdapter does the rest.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource.adapter;

import android.view.View;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.bean.CoursewareBean;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.interfaces.LifeCircleContext;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.viewholder.CoursewareViewHolder;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.viewholder.HWBaseViewHolder;

import java.util.List;

public class SavingCoursewareAdapter extends HWListBaseAdapter {


    /**
     * There is no setter, so every holder this adapter creates gets the same value.
     */
    private boolean selectMode;

    public SavingCoursewareAdapter(LifeCircleContext lifeCircleContext, List<CoursewareBean> dataList, boolean selectMode) {
        super(lifeCircleContext, dataList);
        this.selectMode = selectMode;
    }

    @Override
    protected int getItemLayoutId(int position) {
        return R.layout.adapter_item_courseware;
    }

    @Override
    public HWBaseViewHolder createViewHolder(View view) {
        return newCoursewareViewHolder(view);
    }

    public CoursewareViewHolder newCoursewareViewHolder(View view) {
        // Holders are made only for newly inflated rows, so selectMode is read when each row is
        // first built.
        return new CoursewareViewHolder(this, view, selectMode);
    }
}
