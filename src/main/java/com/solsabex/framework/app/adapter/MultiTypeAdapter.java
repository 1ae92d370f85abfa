/*
 * Presents several child ListAdapters as one continuous list. Positions run through the children
 * in list order: each position-based method subtracts each child's count until the position falls
 * inside one child, then delegates with the local offset. View types are renumbered into a
 * separate range per child, and getViewTypeCount returns the sum of those ranges, so convertView
 * recycling stays within one child. With no child list, the adapter reports zero items and one
 * view type.
 */
package com.solsabex.framework.app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.List;

/**
 * 基本的复合ListAdapter, 将多个ListApater合并成一个展示
 *
 */
public abstract class MultiTypeAdapter extends BaseAdapter {

    /**
     * Children in display order; every method treats null as an empty list.
     */
    private List<ListAdapter> adapters;

    @Override
    public int getCount() {
        int result = 0;
        if (adapters == null) {
            return result;
        }
        for (int i = 0; i < adapters.size(); i++) {
            result += adapters.get(i).getCount();
        }
        return result;
    }

    @Override
    public Object getItem(int position) {
        if (adapters == null) {
            return null;
        }
        // Example: with child counts 3 and 5, position 4 is not below 3, so offset becomes 1 and
        // the second child's item 1 is returned.
        int offset = position;
        for (int i = 0; i < adapters.size(); i++) {
            final ListAdapter adapter = adapters.get(i);
            int count = adapter.getCount();
            if (offset < count) {
                return adapter.getItem(offset);
            }
            offset -= count;
        }
        // Reached only when position is at or past the total count.
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (adapters == null) {
            return 0;
        }
        int offset = position;
        for (int i = 0; i < adapters.size(); i++) {
            final ListAdapter adapter = adapters.get(i);
            int count = adapter.getCount();
            if (offset < count) {
                return adapter.getItemId(offset);
            }
            offset -= count;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Reports at least one type, since an Adapter must declare a positive view type count.
        if (adapters == null || adapters.size() == 0) {
            return 1;
        }
        int result = 0;
        for (int i = 0; i < adapters.size(); i++) {
            int atypes = adapters.get(i).getViewTypeCount();
            // A child reporting zero or fewer types still reserves one slot, which matches the
            // typeOffset step in getItemViewType.
            atypes = atypes > 0 ? atypes : 1;
            result += atypes;
        }
        return result;
    }

    @Override
    public int getItemViewType(int position) {
        if (adapters == null) {
            return super.getItemViewType(position);
        }
        int offset = position;
        // Sum of the type ranges of children already skipped; with children of 2 and 3 types, a
        // second-child item of local type 1 becomes type 3.
        int typeOffset = 0;
        for (int i = 0; i < adapters.size(); i++) {
            final ListAdapter adapter = adapters.get(i);
            int count = adapter.getCount();
            if (offset < count) {
                // The child's own type is shifted past the types of earlier children, so two
                // children using the same type number never share recycled views.
                int type = adapter.getItemViewType(offset);
                // Negative types such as Adapter.IGNORE_ITEM_VIEW_TYPE pass through unshifted, so
                // the list still skips recycling for them.
                return type < 0 ? type : typeOffset + type;
            }
            int atypes = adapter.getViewTypeCount();
            typeOffset += atypes > 0 ? atypes : 1;
            offset -= count;
        }
        // Positions past the end fall back to BaseAdapter's defaults.
        return super.getItemViewType(position);
    }

    @Override
    public boolean isEnabled(int position) {
        if (adapters == null) {
            return super.isEnabled(position);
        }
        int offset = position;
        for (int i = 0; i < adapters.size(); i++) {
            final ListAdapter adapter = adapters.get(i);
            int count = adapter.getCount();
            if (offset < count) {
                return adapter.isEnabled(offset);
            }
            offset -= count;
        }
        return super.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (adapters == null) {
            return null;
        }
        int offset = position;
        for (int i = 0; i < adapters.size(); i++) {
            final ListAdapter adapter = adapters.get(i);
            int count = adapter.getCount();
            if (offset < count) {
                // convertView is passed straight through; each child's types occupy their own
                // range, so it always comes from the same child.
                return adapter.getView(offset, convertView, parent);
            }
            offset -= count;
        }
        return null;
    }
}
