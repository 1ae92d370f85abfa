/*
 * Gives the homework module its own ViewHolder type by extending the shared recycler adapter
 * ViewHolder, adding no behaviour.
 */
package com.cyvorio.rc.teacher.modules.homework.rvadapter;

import android.view.View;

/**
 * 作业模块的 ViewHolder，沿用通用的 BaseViewHolder
 */
public class BaseViewHolder extends com.cyvorio.rc.commons.recyclerview.recyclerviewadapter.BaseViewHolder {

    /**
     * Passes the row view unchanged to the shared holder's constructor.
     */
    public BaseViewHolder(View view) {
        super(view);
    }
}
