/*
 * A ListView that is its own scroll listener. onScroll records whether the last row is on screen,
 * and onScrollStateChanged fires the OnLastItemVisibleListener when scrolling comes to rest with
 * that row visible. A progress-bar footer starts hidden and is toggled by setLoadingFootVisible.
 * The load status flag is only stored and read back; the scroll callbacks never read it.
 */
package com.solsabex.framework.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * 滑到最后一项时回调加载下一页的ListView, 底部带加载中的footer
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private OnLastItemVisibleListener mOnLastItemVisibleListener;
    private View mFootView;
    private boolean mLoadStatus = true;
    private boolean mLastItemVisible;

    public LoadMoreListView(Context context) {
        this(context, null);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFootView = new ProgressBar(context);
        // Added in the constructor, before any adapter can be set. The false flag makes the footer
        // row not selectable.
        addFooterView(mFootView, null, false);
        mFootView.setVisibility(GONE);
        // A ListView keeps one scroll listener, so a later setOnScrollListener call elsewhere
        // would replace this one and stop the last-item callback.
        setOnScrollListener(this);
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
    }

    public void setLoadingFootVisible(boolean visible) {
        mFootView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 是否还可加载下一页
     */
    public void setLoadStatus(boolean status) {
        mLoadStatus = status;
    }

    public boolean getLoadStatus() {
        return mLoadStatus;
    }

    /**
     * Returns the same flag as getLoadStatus.
     */
    public boolean isLoadMoreEnabled() {
        return mLoadStatus;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires once each time scrolling stops, not on every scroll frame. A list that is never
        // scrolled never reports.
        if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible && mOnLastItemVisibleListener != null) {
            mOnLastItemVisibleListener.onLastItemVisible();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first row 10, 5 rows visible, 15 in total gives 15 >= 15, so true. An empty
        // list gives false.
        mLastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
    }
}
