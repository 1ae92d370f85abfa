/*
 * Gives the base load-more view one fixed layout plus the ids of its loading, load-fail and
 * load-end child views.
 */
package com.cyvorio.fs.widgets.recyclerviewadapter.loadmore;

import com.cyvorio.fs.R;

public final class FSSimpleLoadMoreView extends FSLoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.fs_load_more_view;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }
}
