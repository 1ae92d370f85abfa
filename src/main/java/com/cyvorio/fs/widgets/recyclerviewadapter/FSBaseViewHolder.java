/*
 * ViewHolder that only forwards its item view to BaseViewHolder and adds no behaviour.
 */
package com.cyvorio.fs.widgets.recyclerviewadapter;

import android.view.View;

import com.cyvorio.rc.commons.recyclerview.recyclerviewadapter.BaseViewHolder;

/**
 * 家校模块列表项的ViewHolder
 */
public class FSBaseViewHolder extends BaseViewHolder {

    public FSBaseViewHolder(View view) {
        super(view);
    }
}
