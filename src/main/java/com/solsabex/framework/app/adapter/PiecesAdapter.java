/*
 * Deprecated composite adapter that joins the child ListAdapters held in an insertion-ordered map
 * into one list. Each position is resolved by subtracting child counts in map order and delegating
 * to the matching child with the local offset. View types get a separate range per child, using
 * the same scheme as MultiTypeAdapter. AdapterObserver passes a child's change or invalidation on
 * to this adapter's own observers, and ViewAdapter wraps a list of prebuilt views as a child in
 * which each view is its own type.
 */
package com.solsabex.framework.app.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 基本的复合ListAdapter, 将多个ListApater合并成一个展示
 *
 */
@Deprecated
public class PiecesAdapter extends BaseAdapter {

    /**
     * Display order is the map's insertion order, not key order; calling put again with an
     * existing key replaces that child but keeps its original position.
     */
    protected LinkedHashMap<Integer, ListAdapter> adapters = new LinkedHashMap<Integer, ListAdapter>();
    /**
     * A single instance; it keeps no per-child state, so it reacts the same whichever child fires.
     */
    protected AdapterObserver observer = new AdapterObserver();

    class AdapterObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            // Any child's change is reported as a change to the whole list, because the positions
            // of later children shift too.
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    }

    @Override
    public int getCount() {
        int result = 0;
        if (adapters == null) {
            return result;
        }
        // Counts are summed in map order; the result is zero when the map is empty.
        for (Integer key : adapters.keySet()) {
            ListAdapter adapter = adapters.get(key);
            result += adapter.getCount();
        }
        return result;
    }

    @Override
    public Object getItem(int position) {
        if (adapters == null) {
            return null;
        }
        // Example: with children of 2 and 4 items, position 3 skips the first child (offset
        // becomes 1) and returns the second child's item 1.
        int offset = position;
        for (Integer key : adapters.keySet()) {
            final ListAdapter adapter = adapters.get(key);
            int count = adapter.getCount();
            if (offset < count) {
                return adapter.getItem(offset);
            }
            offset -= count;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (adapters == null) {
            return 0;
        }
        int offset = position;
        for (Integer key : adapters.keySet()) {
            final ListAdapter adapter = adapters.get(key);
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
        // Never reports fewer than one type, as Adapter requires; a child reporting zero or fewer
        // types counts as one.
        if (adapters == null || adapters.size() == 0) {
            return 1;
        }
        int result = 0;
        for (Integer key : adapters.keySet()) {
            int atypes = adapters.get(key).getViewTypeCount();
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
        // Types of skipped children accumulate here; with children of 1 and 2 types, a
        // second-child item of type 0 maps to 1.
        int typeOffset = 0;
        for (Integer key : adapters.keySet()) {
            final ListAdapter adapter = adapters.get(key);
            int count = adapter.getCount();
            if (offset < count) {
                // The child's type is shifted past the types of earlier children, so children do
                // not collide on type numbers.
                int type = adapter.getItemViewType(offset);
                // Negative types are returned unshifted so that ignored types stay ignored.
                return type < 0 ? type : typeOffset + type;
            }
            offset -= count;
            int atypes = adapter.getViewTypeCount();
            typeOffset += atypes > 0 ? atypes : 1;
        }
        // Positions past the end fall back to BaseAdapter's defaults, here and in isEnabled.
        return super.getItemViewType(position);
    }

    @Override
    public boolean isEnabled(int position) {
        if (adapters == null) {
            return super.isEnabled(position);
        }
        int offset = position;
        for (Integer key : adapters.keySet()) {
            final ListAdapter adapter = adapters.get(key);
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
        for (Integer key : adapters.keySet()) {
            final ListAdapter adapter = adapters.get(key);
            int count = adapter.getCount();
            if (offset < count) {
                return adapter.getView(offset, convertView, parent);
            }
            offset -= count;
        }
        return null;
    }

    /**
     * Child adapter over a list of prebuilt views: getView ignores convertView and returns the
     * stored view itself.
     */
    class ViewAdapter extends BaseAdapter {

        List<View> views;

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object getItem(int position) {
            return views.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return views.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            // Each position is its own type, so the list never hands one stored view back for a
            // different position; getViewTypeCount matches this with one type per view.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Math.max keeps the count at one or more when the list is empty.
            return Math.max(1, views.size());
        }
    }
}
