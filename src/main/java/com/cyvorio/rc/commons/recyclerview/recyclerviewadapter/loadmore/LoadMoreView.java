/*
 * Drives the footer shown while a list loads more items: a stored status code picks which of three
 * child views is visible when convert binds a holder. Subclasses supply the layout and the ids of
 * the loading, failed and end views. An end view id of 0 means there is no end view, and both the
 * end-view toggle and isLoadEndGone honour that.
 */
package com.cyvorio.rc.commons.recyclerview.recyclerviewadapter.loadmore;

import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;

import com.cyvorio.rc.commons.recyclerview.recyclerviewadapter.BaseViewHolder;

/**
 * 加载更多布局
 */
public abstract class LoadMoreView {

    /**
     * Starts at 1, the code under which convert hides all three views.
     */
    private int loadMoreStatus = 1;
    private boolean loadEndGone = false;

    public void setLoadMoreStatus(int loadMoreStatus) {
        this.loadMoreStatus = loadMoreStatus;
    }

    public int getLoadMoreStatus() {
        return loadMoreStatus;
    }

    public void convert(BaseViewHolder holder) {
        // Any code other than 1 to 4 matches no case, so every view keeps its previous visibility;
        // for example, status 3 makes only the fail view visible.
        switch (loadMoreStatus) {
            case 1:
                setLoadingVisible(holder, false);
                setLoadFailVisible(holder, false);
                setLoadEndVisible(holder, false);
                break;
            case 2:
                setLoadingVisible(holder, true);
                setLoadFailVisible(holder, false);
                setLoadEndVisible(holder, false);
                break;
            case 3:
                setLoadingVisible(holder, false);
                setLoadFailVisible(holder, true);
                setLoadEndVisible(holder, false);
                break;
            case 4:
                setLoadingVisible(holder, false);
                setLoadFailVisible(holder, false);
                setLoadEndVisible(holder, true);
                break;
        }
    }

    /**
     * 隐藏或显示loading view
     */
    private void setLoadingVisible(BaseViewHolder holder, boolean visible) {
        holder.setVisible(getLoadingViewId(), visible);
    }

    /**
     * 隐藏或显示加载失败 view
     */
    private void setLoadFailVisible(BaseViewHolder holder, boolean visible) {
        holder.setVisible(getLoadFailViewId(), visible);
    }

    /**
     * 隐藏或显示加载完成 view
     */
    private void setLoadEndVisible(BaseViewHolder holder, boolean visible) {
        int viewId = getLoadEndViewId();
        // An id of 0 marks a layout without an end view, so it is skipped instead of being looked
        // up in the holder.
        if (viewId != 0) {
            holder.setVisible(viewId, visible);
        }
    }

    /**
     * Without a load end view, the load end state is always treated as gone.
     */
    public final boolean isLoadEndGone() {
        if (getLoadEndViewId() == 0) {
            return true;
        } else {
            return loadEndGone;
        }
    }

    /***
     * 加载更多布局默认布局
     */
    @LayoutRes
    public abstract int getLoadMoreLayoutId();

    @IdRes
    protected abstract int getLoadingViewId();

    @IdRes
    protected abstract int getLoadFailViewId();

    @IdRes
    protected abstract int getLoadEndViewId();
}
