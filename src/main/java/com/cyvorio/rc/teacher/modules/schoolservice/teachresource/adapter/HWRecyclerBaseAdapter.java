/*
 * Base for RecyclerView adapters built on the same holder contract as HWListBaseAdapter.
 * onCreateViewHolder passes the view type to getItemLayoutId, inflates that layout with the
 * LifeCircleContext's Context and wraps it through createViewHolder. onBindViewHolder then hands
 * the holder the item at its position. The count is taken from the list, which may be null.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.interfaces.LifeCircleContext;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.viewholder.HWBaseViewHolder;

import java.util.List;

public abstract class HWRecyclerBaseAdapter<T extends HWBaseViewHolder<DataType>, DataType> extends RecyclerView.Adapter implements AdapterBehavior<DataType> {
    private LifeCircleContext mLifeCircleContext;
    private List<DataType> dataList;

    public HWRecyclerBaseAdapter(LifeCircleContext lifeCircleContext, List<DataType> dataList) {
        mLifeCircleContext = lifeCircleContext;
        this.dataList = dataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Delegates to a typed method so subclasses get a T instead of the bare
        // RecyclerView.ViewHolder.
        return inflateViewHolder(parent, viewType);
    }

    public T inflateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = getItemLayoutId(viewType);
        // The view is inflated against parent for its layout params but not attached (false),
        // since RecyclerView attaches it itself.
        View itemView = LayoutInflater.from(mLifeCircleContext.getContext()).inflate(layoutId, parent, false);
        return createViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder this adapter receives was made by inflateViewHolder
        // through createViewHolder.
        bindViewHolder((T) holder, position);
    }

    public void bindViewHolder(T holder, int position) {
        holder.bind(position, dataList.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never reached with it.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public LifeCircleContext getLifeCircleContext() {
        return mLifeCircleContext;
    }

    protected abstract int getItemLayoutId(int viewType);

    public abstract T createViewHolder(View rootView);

    @Override
    public long getItemId(int position) {
        return position;
    }
}
