/*
 * Calls onLoadMore when scrolling stops with the last item fully visible, but only if the latest
 * scroll step moved downward. onScrolled records the direction of each step, and
 * onScrollStateChanged reads it once the state becomes idle. With an adapter like
 * BukeRadioAdapter, the last position is its footer row.
 */
package com.cyvorio.bukelistening.fragment.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class LoadMoreListener extends RecyclerView.OnScrollListener {

    /**
     * Reflects only the most recent onScrolled call, so a final step with a dy of 0 or less leaves
     * it false.
     */
    boolean scrolledDown = false;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Requires a LinearLayoutManager or a subclass of it; any other layout manager fails this
        // cast.
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // 当滑动停止  && 最后一个可见的item的位置 == 最后一个条目的位置
        if (newState == RecyclerView.SCROLL_STATE_IDLE && linearLayoutManager.findLastCompletelyVisibleItemPosition() == linearLayoutManager.getItemCount() - 1) {
            if (scrolledDown) {      // 正在向下滑动
                // 加载数据
                onLoadMore();
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // dy大于0 : 向下滑动
        // dy等于0 : 静止
        // dy小于0 : 向上滑动
        scrolledDown = dy > 0 ? true : false;
    }

    // 加载更多
    public abstract void onLoadMore();

}
