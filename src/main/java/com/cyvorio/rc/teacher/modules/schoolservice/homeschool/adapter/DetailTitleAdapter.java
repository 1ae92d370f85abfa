/*
 * Detail-list adapter whose rows all use the title layout, each bound by a DetailTitleViewHolder
 * built with this adapter and the row view.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool.adapter;

import android.view.View;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.schoolservice.homeschool.viewholders.DetailBaseViewHolder;
import com.cyvorio.rc.teacher.modules.schoolservice.homeschool.viewholders.DetailTitleViewHolder;

public class DetailTitleAdapter extends DetailListBaseAdapter {


    protected DetailTitleAdapter() {
        // Both the context and the data are null, so getCount reports no rows.
        super(null, null);
    }

    @Override
    public DetailBaseViewHolder createViewHolder(View view) {
        return createTitleViewHolder(view);
    }


    public DetailTitleViewHolder createTitleViewHolder(View view) {
        return new DetailTitleViewHolder(this, view);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.adapter_detail_title;
    }
}
