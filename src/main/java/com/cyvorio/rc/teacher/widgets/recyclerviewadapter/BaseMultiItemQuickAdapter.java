/*
 * Teacher-side multi-type adapter that keeps the shared BaseMultiItemQuickAdapter's behaviour and
 * adds a setter that turns on load-more and binds to a RecyclerView in a single call.
 */
package com.cyvorio.rc.teacher.widgets.recyclerviewadapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.cyvorio.rc.teacher.widgets.recyclerviewadapter.entity.MultiItemEntity;

import java.util.List;

/**
 * 教师端的多条目适配器，沿用通用的 BaseMultiItemQuickAdapter
 */
public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder> extends com.cyvorio.rc.commons.recyclerview.recyclerviewadapter.BaseMultiItemQuickAdapter<T, K> {

    public BaseMultiItemQuickAdapter(@Nullable List<T> data) {
        super(data);
    }

    /**
     * 打开加载更多，并绑定到列表(尚未绑定时)
     */
    public void setOnLoadMoreListener(RequestLoadMoreListener requestLoadMoreListener, RecyclerView recyclerView) {
        setOnLoadMoreListener(requestLoadMoreListener);
        // Binding happens only if the adapter is not bound yet, so a later call with a different
        // RecyclerView only replaces the listener.
        if (getRecyclerView() == null) {
            bindToRecyclerView(recyclerView);
        }
    }
}
