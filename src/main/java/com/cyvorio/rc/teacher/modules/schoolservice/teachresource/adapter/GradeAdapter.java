/*
 * ListView adapter that draws grade items with adapter_item_grade and a GradeViewHolder. Its list
 * can be swapped at runtime through updateGrades, which replaces the base class's list reference
 * and asks the attached list to redraw.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource.adapter;

import android.view.View;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.bean.GradeSelectBean;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.interfaces.LifeCircleContext;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.viewholder.GradeViewHolder;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.viewholder.HWBaseViewHolder;

import java.util.List;

public class GradeAdapter extends HWListBaseAdapter {

    public GradeAdapter(LifeCircleContext lifeCircleContext, List dataList) {
        super(lifeCircleContext, dataList);
    }

    @Override
    protected int getItemLayoutId(int position) {
        return R.layout.adapter_item_grade;
    }

    @Override
    public HWBaseViewHolder createViewHolder(View view) {
        return newGradeViewHolder(view);
    }

    public GradeViewHolder newGradeViewHolder(View view) {
        return new GradeViewHolder(this, view);
    }

    /**
     * Keeps the caller's list by reference rather than copying it, so later edits to grades appear
     * on the next redraw. notifyDataSetChanged is required because setDataList only swaps the
     * field and does not refresh anything.
     */
    public void updateGrades(List<GradeSelectBean> grades) {
        setDataList(grades);
        notifyDataSetChanged();
    }
}
