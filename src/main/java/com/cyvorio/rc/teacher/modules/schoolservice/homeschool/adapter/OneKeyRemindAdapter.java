/*
 * Detail-list adapter whose rows all use the one-key remind layout, each bound by a
 * OneKeyRemindViewHolder built with this adapter and the row view. The context and data list pass
 * straight to DetailListBaseAdapter, which handles inflating, recycling and calling bind.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool.adapter;

import android.view.View;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.schoolservice.homeschool.interfaces.SSLifeCircleContext;
import com.cyvorio.rc.teacher.modules.schoolservice.homeschool.viewholders.DetailBaseViewHolder;
import com.cyvorio.rc.teacher.modules.schoolservice.homeschool.viewholders.OneKeyRemindViewHolder;

import java.util.List;

public class OneKeyRemindAdapter extends DetailListBaseAdapter {

    public OneKeyRemindAdapter(SSLifeCircleContext lifeCircleContext, List dataType) {
        super(lifeCircleContext, dataType);
    }

    @Override
    public DetailBaseViewHolder createViewHolder(View view) {
        return createOneKeyRemindViewHolder(view);
    }


    /**
     * Public factory that returns the concrete holder type; createViewHolder goes through it.
     */
    public OneKeyRemindViewHolder createOneKeyRemindViewHolder(View view) {
        return new OneKeyRemindViewHolder(this, view);
    }

    @Override
    protected int getLayoutId(int viewType) {
        // There is only one layout, whatever view type is asked for.
        return R.layout.adapter_onekey_remind;
    }
}
