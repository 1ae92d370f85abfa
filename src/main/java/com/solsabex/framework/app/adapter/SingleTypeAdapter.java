/*
 * Base ListView adapter over one list of items. It tracks the list, the count and position-based
 * ids, and each mutator calls notifyDataSetChanged so attached lists redraw. Subclasses supply
 * getView.
 */
package com.solsabex.framework.app.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 基本的单类型集合适配器
 *
 */
public abstract class SingleTypeAdapter<T> extends BaseAdapter {

    protected Context context;
    private List<T> items;

    public SingleTypeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    @Override
    public T getItem(int position) {
        if (items == null) {
            return null;
        }
        // Positions at or past the end return null rather than throwing.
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
        // Ignored when no list has been set; otherwise appends into the caller's own list, which
        // must support addAll.
        if (this.items != null) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * 移除item
     *
     * @param item
     */
    public void removeItem(T item) {
        // Requires a list set through setItems; only the first element equal to item is removed,
        // and nothing is refreshed if no element matches.
        if (items.contains(item)) {
            items.remove(item);
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
