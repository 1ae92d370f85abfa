/*
 * Puts header views before another RecyclerView adapter's rows. The first headerViews.size()
 * positions are headers, and every later position is shifted down by that count before it goes to
 * the inner adapter. Each header gets its own view type, which onCreateViewHolder uses to return
 * the stored view instead of asking the inner adapter.
 */
package com.cyvorio.rc.teacher.widgets.headerrecycleview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 给 RecyclerView 的适配器前面加头部；网格布局里头部占满一行
 */
public class HeaderAndFooterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header view types count up from here. The inner adapter's types must avoid these keys, or
     * its rows would be given a header view.
     */
    private static final int BASE_ITEM_TYPE_HEADER = 100000;

    private final SparseArray<View> headerViews = new SparseArray<>();
    private final RecyclerView.Adapter innerAdapter;

    public HeaderAndFooterWrapper(RecyclerView.Adapter adapter) {
        innerAdapter = adapter;
    }

    public void addHeaderView(View view) {
        // Keys rise with each call and SparseArray keeps keys sorted, so keyAt(position) returns
        // headers in the order they were added.
        headerViews.put(headerViews.size() + BASE_ITEM_TYPE_HEADER, view);
    }

    private boolean isHeader(int position) {
        return position < headerViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return headerViews.keyAt(position);
        }
        return innerAdapter.getItemViewType(position - headerViews.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = headerViews.get(viewType);
        if (view != null) {
            // A view can have only one parent, so the header is detached from any earlier parent
            // before it is wrapped again.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!isHeader(position)) {
            // Headers hold fixed views and need no binding. Example: with 2 headers, position 5
            // binds inner position 3.
            innerAdapter.onBindViewHolder(holder, position - headerViews.size());
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (!isHeader(position)) {
            innerAdapter.onBindViewHolder(holder, position - headerViews.size(), payloads);
        }
    }

    @Override
    public int getItemCount() {
        return headerViews.size() + innerAdapter.getItemCount();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        innerAdapter.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only a layout manager already set on the RecyclerView at attach time gets the full-width
        // header lookup.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            final GridLayoutManager.SpanSizeLookup inner = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (isHeader(position)) {
                        return gridLayoutManager.getSpanCount();
                    }
                    // The previous lookup is reused with shifted positions. Without one, each item
                    // takes a single span.
                    return inner == null ? 1 : inner.getSpanSize(position - headerViews.size());
                }
            });
        }
    }
}
