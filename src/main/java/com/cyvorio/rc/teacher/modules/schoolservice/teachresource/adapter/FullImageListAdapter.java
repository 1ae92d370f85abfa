/*
 * RecyclerView adapter that shows every item of a raw data list with the adapter_item_full_image
 * layout and a FullImageListViewHolder. HWRecyclerBaseAdapter handles inflation, binding and
 * counting. For each new row it asks getItemLayoutId for the layout and then createViewHolder for
 * the holder.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource.adapter;

import android.view.View;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.interfaces.LifeCircleContext;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.viewholder.FullImageListViewHolder;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.viewholder.HWBaseViewHolder;

import java.util.List;

public class FullImageListAdapter extends HWRecyclerBaseAdapter {

    public FullImageListAdapter(LifeCircleContext lifeCircleContext, List dataList) {
        super(lifeCircleContext, dataList);
    }

    @Override
    public HWBaseViewHolder createViewHolder(View view) {
        return newFullImageViewHolder(view);
    }

    public FullImageListViewHolder newFullImageViewHolder(View view) {
        return new FullImageListViewHolder(this, view);
    }

    @Override
    protected int getItemLayoutId(int position) {
        // The view type is ignored, so every row uses the same layout.
        return R.layout.adapter_item_full_image;
    }
}
