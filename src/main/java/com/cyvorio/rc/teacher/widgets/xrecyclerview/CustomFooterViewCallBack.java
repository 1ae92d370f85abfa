/*
 * Lets a custom XRecyclerView footer show its loading, loaded and no-more states in place of the
 * default show or hide.
 */
package com.cyvorio.rc.teacher.widgets.xrecyclerview;

import android.view.View;

/**
 * 自定义加载更多底部的状态回调
 */
public interface CustomFooterViewCallBack {

    void onLoadingMore(View footer);

    void onLoadMoreComplete(View footer);

    void onSetNoMore(View footer, boolean noMore);
}
