/*
 * ListView counterpart of FullImageListAdapter, using the same layout and holder type.
 * HWListBaseAdapter inflates adapter_item_full_image only when no recycled row is offered. It
 * creates the holder through createViewHolder and keeps it in the row's tag for later reuse.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource.adapter;

import android.view.View;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.interfaces.LifeCircleContext;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.viewholder.FullImageListViewHolder;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.viewholder.HWBaseViewHolder;

import java.util.List;

public class FullScreenImageAdapter extends HWListBaseAdapter {
    public FullScreenImageAdapter(LifeCircleContext lifeCircleContext, List dataList) {
        super(lifeCircleContext, dataList);
    }

    @Override
    protected int getItemLayoutId(int position) {
        // The argument is whatever getItemViewType returns, which this class leaves at the
        // BaseAdapter default, and it is ignored anyway.
        return R.layout.adapter_item_full_image;
    }

    @Override
    public HWBaseViewHolder createViewHolder(View view) {
        return newFullImageViewHolder(view);
    }

    public FullImageListViewHolder newFullImageViewHolder(View view) {
        return new FullImageListViewHolder(this, view);
    }
}
