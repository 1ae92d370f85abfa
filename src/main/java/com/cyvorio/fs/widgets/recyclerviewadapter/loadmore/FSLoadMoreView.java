package com.cyvorio.fs.widgets.recyclerviewadapter.loadmore;

import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;

import com.cyvorio.fs.widgets.recyclerviewadapter.FSBaseViewHolder;

public abstract class FSLoadMoreView {

    /**
     * Status 1 hides every view, so a fresh instance starts with nothing visible.
     */
    private int loadMoreStatus = 1;
    private boolean loadEndGone = false;


    public void setLoadMoreStatus(int loadMoreStatus) {
        this.loadMoreStatus = loadMoreStatus;
    }

    public int getLoadMoreStatus() {
        return loadMoreStatus;
    }

    public void convert(FSBaseViewHolder holder) {

        // Status 2 shows loading, 3 shows fail, 4 shows end. Any other value matches no case and
        // leaves every view as it was.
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

    private void setLoadingVisible(FSBaseViewHolder holder, boolean visible) {
        holder.setVisible(getLoadingViewId(), visible);
    }

    private void setLoadFailVisible(FSBaseViewHolder holder, boolean visible) {
        holder.setVisible(getLoadFailViewId(), visible);
    }

    /**
     * An end view id of 0 means there is no end view, so it is skipped instead of being looked up.
     */
    private void setLoadEndVisible(FSBaseViewHolder holder, boolean visible) {
        int loadEndViewId = getLoadEndViewId();
        if (loadEndViewId != 0) {
            holder.setVisible(loadEndViewId, visible);
        }
    }

    /**
     * @return Layout id
     */
    @LayoutRes
    public abstract int getLayoutId();

    /**
     * @return load More loading view id
     */
    @IdRes
    protected abstract int getLoadingViewId();

    /**
     * @return load More load fail view id
     */
    @IdRes
    protected abstract int getLoadFailViewId();

    /**
     * @return loadMore load end  view id
     * if you do not want to show end view, you can just return 0
     */
    @IdRes
    protected abstract int getLoadEndViewId();


    public final boolean isLoadEndGone() {
        //LoadEndView is special. If there is no LoadEndView, Do not care what the loadEndGone is (just return true)
        //If there is LoadEndView, depend on loadEndGone flag.
        return getLoadEndViewId() == 0 ? true : loadEndGone;
    }
}
