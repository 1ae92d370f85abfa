/*
 * Teacher-side view holder that extends the shared BaseViewHolder unchanged, passing the item view
 * through.
 */
package com.cyvorio.rc.teacher.widgets.recyclerviewadapter;

import android.view.View;

/**
 * 教师端的 ViewHolder，沿用通用的 BaseViewHolder
 */
public class BaseViewHolder extends com.cyvorio.rc.commons.recyclerview.recyclerviewadapter.BaseViewHolder {

    public BaseViewHolder(View view) {
        super(view);
    }
}
