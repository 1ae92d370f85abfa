/*
 * Single callback that LoadMoreRecyclerView invokes when a downward scroll reaches the last item.
 */
package com.cyvorio.rc.teacher.widgets.stickyrecycler;

/**
 * 列表滑到最后一项时请求下一页
 */
public interface OnRecyclerLoadMoreListener {

    void onLoadMore();
}
