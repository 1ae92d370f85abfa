/*
 * ListView adapter that draws lesson rows with adapter_item_lession and a LessionViewHolder. It
 * relies on HWListBaseAdapter for row reuse, holder caching and binding, and it overrides only the
 * layout and holder choice.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource.adapter;

import android.view.View;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.interfaces.LifeCircleContext;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.viewholder.HWBaseViewHolder;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.viewholder.LessionViewHolder;

import java.util.List;

public class LessionAdapter extends HWListBaseAdapter {

    public LessionAdapter(LifeCircleContext lifeCircleContext, List dataList) {
        super(lifeCircleContext, dataList);
    }

    @Override
    protected int getItemLayoutId(int position) {
        // One layout for all rows, whatever view type is passed.
        return R.layout.adapter_item_lession;
    }

    @Override
    public HWBaseViewHolder createViewHolder(View view) {
        return newLessionViewHolder(view);
    }

    public LessionViewHolder newLessionViewHolder(View view) {
        return new LessionViewHolder(this, view);
    }
}
