/*
 * A RecyclerView view holder that looks up each child view by id once and caches it in a
 * SparseArray, so repeated getView calls for the same id skip findViewById.
 */
package com.solsabex.framework.app.holder;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * 按id缓存子view的ViewHolder
 */
public class HashViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<View>();

    public HashViewHolder(View itemView) {
        super(itemView);
    }

    public View getView(int id) {
        View view = mViews.get(id);
        // An id with no matching view stores null, which reads as a miss, so every such call
        // searches again.
        if (view == null) {
            view = itemView.findViewById(id);
            mViews.put(id, view);
        }
        return view;
    }
}
