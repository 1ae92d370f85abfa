/*
 * Adapter base that adds nothing to BaseQuickAdapter except limiting view holders to
 * FSBaseViewHolder. The layout resource and the optional list go straight to the base constructor.
 */
package com.cyvorio.fs.widgets.recyclerviewadapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.cyvorio.rc.commons.recyclerview.recyclerviewadapter.BaseQuickAdapter;

import java.util.List;

/**
 * 家校模块的列表适配器，用通用的BaseQuickAdapter
 */
public abstract class FSBaseQuickAdapter<T, K extends FSBaseViewHolder> extends BaseQuickAdapter<T, K> {

    public FSBaseQuickAdapter(@LayoutRes int layoutResId, @Nullable List<T> data) {
        super(layoutResId, data);
    }
}
