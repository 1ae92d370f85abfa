/*
 * Teacher-side quick adapter that keeps the shared BaseQuickAdapter's behaviour, adds a load-more
 * setter that also binds to a RecyclerView, and offers an item-click listener whose callback
 * receives this package's adapter type. Clicks are received by a wrapper in the shared type and
 * forwarded.
 */
package com.cyvorio.rc.teacher.widgets.recyclerviewadapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * 教师端的通用适配器，沿用通用的 BaseQuickAdapter；点击回调带回本包的适配器类型
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends com.cyvorio.rc.commons.recyclerview.recyclerviewadapter.BaseQuickAdapter<T, K> {

    public BaseQuickAdapter(@LayoutRes int layoutResId, @Nullable List<T> data) {
        super(layoutResId, data);
    }

    public BaseQuickAdapter(@Nullable List<T> data) {
        super(data);
    }

    public BaseQuickAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }

    /**
     * 打开加载更多，并绑定到列表(尚未绑定时)
     */
    public void setOnLoadMoreListener(RequestLoadMoreListener requestLoadMoreListener, RecyclerView recyclerView) {
        // Binding happens only when no RecyclerView is bound yet; otherwise only the listener
        // changes.
        setOnLoadMoreListener(requestLoadMoreListener);
        if (getRecyclerView() == null) {
            bindToRecyclerView(recyclerView);
        }
    }

    /**
     * An overload taking this package's listener type, so the inherited setter stays available;
     * null clears the listener, otherwise clicks are forwarded with this adapter in place of the
     * shared adapter argument.
     */
    public void setOnItemClickListener(@Nullable final OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : new com.cyvorio.rc.commons.recyclerview.recyclerviewadapter.BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(com.cyvorio.rc.commons.recyclerview.recyclerviewadapter.BaseQuickAdapter adapter, View view, int position) {
                listener.onItemClick(BaseQuickAdapter.this, view, position);
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }
}
