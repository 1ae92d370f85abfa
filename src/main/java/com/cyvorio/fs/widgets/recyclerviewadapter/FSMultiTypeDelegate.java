/*
 * Resolves a RecyclerView item's view type from the list data, letting a subclass classify each
 * non-null item, and looks a view type up in a layout-id table.
 */
package com.cyvorio.fs.widgets.recyclerviewadapter;

import android.util.SparseIntArray;

import java.util.List;

public abstract class FSMultiTypeDelegate<T> {

    public static final int DEFAULT_VIEW_TYPE = -0xff;
    public static final int TYPE_NOT_FOUND = -404;


    private SparseIntArray layoutIdMap = new SparseIntArray();


    public final int getItemViewType(List<T> data, int position) {
        T t = data.get(position);
        return t != null ? getItemType(t) : DEFAULT_VIEW_TYPE;
    }

    protected abstract int getItemType(T t);


    public final int getLayoutId(int viewType) {
        // Returns TYPE_NOT_FOUND when the view type has no layout id in the table.
        return layoutIdMap.get(viewType, TYPE_NOT_FOUND);
    }


}
