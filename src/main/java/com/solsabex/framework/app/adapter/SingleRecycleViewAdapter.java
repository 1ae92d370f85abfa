/*
 * Base RecyclerView adapter over one list of items bound through HashViewHolder. Subclasses create
 * and bind holders, while this class tracks the list, the count and position-based ids. setItems
 * replaces the list and refreshes; addItems appends to it.
 */
package com.solsabex.framework.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.solsabex.framework.app.holder.HashViewHolder;

import java.util.List;

/**
 * 基本的单类型集合适配器
 *
 */
public abstract class SingleRecycleViewAdapter<T> extends RecyclerView.Adapter<HashViewHolder> {

    protected Context context;
    private List<T> items;

    public SingleRecycleViewAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    public T getItem(int position) {
        if (items == null) {
            return null;
        }
        // Positions at or past the size return null instead of throwing; negative positions still
        // reach List.get.
        if (position < items.size()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * 追加item
     *
     * @param items
     */
    public void addItems(List<T> items) {
        // Appending does nothing until setItems has supplied a list, and the supplied list must be
        // modifiable.
        if (this.items != null) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when items move.
        return position;
    }

}
