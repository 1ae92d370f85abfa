/*
 * ListView adapter for textbook settings rows. It uses adapter_item_setting_textbook and a
 * SettingTextBookViewHolder, with row reuse and binding inherited from HWListBaseAdapter.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource.adapter;

import android.view.View;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.interfaces.LifeCircleContext;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.viewholder.HWBaseViewHolder;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.viewholder.SettingTextBookViewHolder;

import java.util.List;

/**
 * 设置教材adapter
 */
public class SettingTextBookAdapter extends HWListBaseAdapter {

    public SettingTextBookAdapter(LifeCircleContext lifeCircleContext, List dataList) {
        super(lifeCircleContext, dataList);
    }

    @Override
    protected int getItemLayoutId(int position) {
        // The view type is ignored, so every row gets this layout.
        return R.layout.adapter_item_setting_textbook;
    }

    @Override
    public HWBaseViewHolder createViewHolder(View view) {
        return newSettingTextBookViewHolder(view);
    }

    public SettingTextBookViewHolder newSettingTextBookViewHolder(View view) {
        return new SettingTextBookViewHolder(this, view);
    }
}
