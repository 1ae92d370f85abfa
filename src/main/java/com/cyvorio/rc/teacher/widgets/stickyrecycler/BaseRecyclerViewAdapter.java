/*
 * Adapter for a sticky-header RecyclerView: each row wraps its data in a StickyHeadEntity whose
 * item type is the view type, and consecutive rows with the same head name form a section. A
 * load-more footer row is appended when enabled and the list is not empty. Full binds call
 * bindSticky and payload refreshes call bindChild, both with the section index computed by
 * counting head-name changes. When attached to a grid layout, it installs a span lookup so that
 * rows of non-grid types fill the whole line.
 */
package com.cyvorio.rc.teacher.widgets.stickyrecycler;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 吸顶列表的适配器：每项是一个 StickyHeadEntity，条目类型即其 itemType；打开加载更多时末尾多一个
 * 类型为 TYPE_LOAD_MORE 的底部。整项绑定走 bindSticky，带 payload 的局部刷新走 bindChild。
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {

    /**
     * Footer view type; every position past the data list reports it.
     */
    public static final int TYPE_LOAD_MORE = 4;

    protected List<StickyHeadEntity<T>> dataList;
    private boolean loadMoreEnabled;
    private OnItemClickListener<T> onItemClickListener;

    public BaseRecyclerViewAdapter(List<StickyHeadEntity<T>> list) {
        // A null list becomes an empty list; any other list is kept and later modified in place by
        // addData.
        dataList = list == null ? new ArrayList<StickyHeadEntity<T>>() : list;
    }

    /**
     * 某条目类型的布局，默认按 getLayoutForViewType
     */
    protected int getItemLayoutId(int viewType) {
        return getLayoutForViewType(viewType);
    }

    public abstract int getLayoutForViewType(int viewType);

    /**
     * 绑定整项
     */
    public abstract void bindSticky(RecyclerViewHolder holder, int section, int position, T item);

    /**
     * 局部刷新(notifyItemChanged 带 payload)
     */
    protected abstract void bindChild(RecyclerViewHolder holder, int section, int position, T item);

    public List<StickyHeadEntity<T>> getData() {
        return dataList;
    }

    public void setData(List<StickyHeadEntity<T>> list) {
        dataList = list == null ? new ArrayList<StickyHeadEntity<T>>() : list;
        notifyDataSetChanged();
    }

    public void addData(List<StickyHeadEntity<T>> list) {
        int start = dataList.size();
        // Appends to the held list and notifies only the new range, so existing rows are not
        // rebound.
        dataList.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public void setLoadMoreEnabled(boolean enabled) {
        // Notifies only on a real change, because the footer row appears or disappears.
        if (loadMoreEnabled != enabled) {
            loadMoreEnabled = enabled;
            notifyDataSetChanged();
        }
    }

    /**
     * 是否还有下一页
     */
    public boolean hasMore() {
        // Reports the load-more flag as the answer to whether more pages exist.
        return loadMoreEnabled;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // The footer counts only when enabled and data exists: 0 items gives 0 and 5 items gives
        // 6.
        return dataList.size() + (loadMoreEnabled && dataList.size() > 0 ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < dataList.size() ? dataList.get(position).getItemType() : TYPE_LOAD_MORE;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(viewType), parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        // The footer row has nothing to bind.
        if (position >= dataList.size()) {
            return;
        }
        final StickyHeadEntity<T> entity = dataList.get(position);
        bindSticky(holder, getSection(position), position, entity.getData());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's position at click time, so clicks stay correct after inserts;
                // NO_POSITION means the row is being removed, so the click is ignored.
                int pos = holder.getAdapterPosition();
                if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, entity.getData(), pos);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list, or the footer row, gets a full bind; otherwise only bindChild
        // runs.
        if (payloads.isEmpty() || position >= dataList.size()) {
            onBindViewHolder(holder, position);
        } else {
            bindChild(holder, getSection(position), position, dataList.get(position).getData());
        }
    }

    /**
     * 所在分组(按吸顶头名字)的序号
     */
    private int getSection(int position) {
        // Counts changes in head name from row 0 up to position: names A, A, B, B, C give section
        // 1 for position 3. Each call walks all earlier rows.
        int section = 0;
        for (int i = 1; i <= position; i++) {
            if (!TextUtils.equals(dataList.get(i).getStickyHeadName(), dataList.get(i - 1).getStickyHeadName())) {
                section++;
            }
        }
        return section;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof android.support.v7.widget.GridLayoutManager) {
            final android.support.v7.widget.GridLayoutManager grid = (android.support.v7.widget.GridLayoutManager) manager;
            grid.setSpanSizeLookup(new android.support.v7.widget.GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Full-span rows take every column; other rows take one column.
                    return isFullSpan(getItemViewType(position)) ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * 吸顶头和底部占满一行；条目类型 1 是普通格子
     */
    protected boolean isFullSpan(int viewType) {
        // Only view type 1 is a single grid cell; headers, the footer and any other type take the
        // full row.
        return viewType != 1;
    }
}
