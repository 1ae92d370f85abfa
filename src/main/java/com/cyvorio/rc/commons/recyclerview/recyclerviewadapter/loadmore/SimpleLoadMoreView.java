/*
 * Default load-more footer that supplies the bundled layout and its loading, failed and end view
 * ids, so the end view is present and the id-0 case never applies.
 */
package com.cyvorio.rc.commons.recyclerview.recyclerviewadapter.loadmore;

import com.cyvorio.rc.commons.R;

public final class SimpleLoadMoreView extends LoadMoreView {

    @Override
    public int getLoadMoreLayoutId() {
        return R.layout.load_more_view;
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
