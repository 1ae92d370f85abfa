/*
 * Fires a load-more callback when a downward scroll leaves the adapter's last item on screen. The
 * constructor registers a scroll listener that checks isLastItemVisible on each scroll step with
 * positive dy. The listener field can be set or replaced at any time. The callback fires again on
 * every further downward step while the last item stays visible, so the receiver must ignore calls
 * that arrive during a load.
 */
package com.cyvorio.rc.teacher.widgets.stickyrecycler;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 滑到最后一项时回调加载下一页的 RecyclerView(线性或网格布局)
 */
public class LoadMoreRecyclerView extends RecyclerView {

    private OnRecyclerLoadMoreListener onRecyclerLoadMoreListener;

    public LoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // dy > 0 limits the check to scrolling toward the end, so upward scrolls and
                // layout passes with dy 0 never trigger loading.
                if (dy > 0 && isLastItemVisible()) {
                    if (onRecyclerLoadMoreListener != null) {
                        onRecyclerLoadMoreListener.onLoadMore();
                    }
                }
            }
        });
    }

    public void setOnRecyclerLoadMoreListener(OnRecyclerLoadMoreListener listener) {
        onRecyclerLoadMoreListener = listener;
    }

    private boolean isLastItemVisible() {
        LayoutManager layoutManager = getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so grids pass this check too; any other
        // manager, or a missing adapter, reports false.
        if (!(layoutManager instanceof LinearLayoutManager) || getAdapter() == null) {
            return false;
        }
        int count = getAdapter().getItemCount();
        // Example: with 20 items, the last visible position must be at least 19; an empty adapter
        // never counts as being at the end.
        return count > 0 && ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() >= count - 1;
    }
}
