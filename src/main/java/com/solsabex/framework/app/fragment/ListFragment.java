/*
 * Builds a paged list page on BaseUIFragment. onCreateViewImpl puts a LoadMoreListView inside a
 * refresh layout, wires pull-to-refresh to loadDefaultData(1) and reaching the end of the list to
 * loadDefaultData(2). The request callbacks share the mLoading flag: onPreAction sets it, onGet
 * and onFail clear it, and the end-of-list handler does nothing while it is set. Only action 0
 * results reach the adapter, after they pass through the overridable convertToList chain.
 * Subclasses supply the adapter and the item conversion by overriding any link of the two
 * delegation chains.
 */
package com.solsabex.framework.app.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.widget.LoadMoreListView;
import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表页面: 下拉刷新加载第一页(type 1), 滑到底部加载下一页(type 2);
 * onProcess取数据, convertToList把结果转为列表项
 */
public class ListFragment<T extends BaseUIFragmentHelper, K> extends BaseUIFragment<T> {

    protected SwipeRefreshLayout refreshLayout;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected LoadMoreListView listView;
    protected LoadMoreListView loadMoreListView;
    protected SingleTypeAdapter<K> listAdapter;

    /**
     * Set by setHasMore. Together with mLoadMoreEnabled it decides whether a next page is
     * requested and whether the footer spinner shows.
     */
    private boolean mHasMore;
    /**
     * True from onPreAction until onGet or onFail, so a second next-page request is not started
     * while one is in flight.
     */
    private boolean mLoading;
    private boolean mLoadMoreEnabled = true;

    /**
     * 默认布局为下拉刷新中的列表; 子类可先建自己的布局, 再由getRefreshLayout/getLoadMoreListView给出
     */
    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // refreshLayout must be assigned before getLoadMoreListView runs, because
        // newLoadMoreListView reads it to decide whether to add the list as its child.
        refreshLayout = getRefreshLayout();
        listView = getLoadMoreListView();
        swipeRefreshLayout = refreshLayout;
        loadMoreListView = listView;
        listAdapter = buildListAdapter();
        // If the chain gives no adapter, the list stays empty, and onGet later returns before it
        // touches any items.
        if (listAdapter != null) {
            // listView is used here and below without a null check, so an overriding
            // getLoadMoreListView must return a view.
            listView.setAdapter(listAdapter);
        }
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadDefaultData(1);
                }
            });
        }
        listView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Example: hasMore true, load-more enabled and no request pending, so page type 2
                // is requested. With a request pending, reaching the end is ignored.
                if (mLoadMoreEnabled && mHasMore && !mLoading) {
                    loadDefaultData(2);
                }
            }
        });
        // When getRefreshLayout returns null, the bare list becomes the root and pull-to-refresh
        // is not wired.
        return refreshLayout != null ? refreshLayout : listView;
    }

    protected SwipeRefreshLayout getRefreshLayout() {
        return newSwipeRefreshLayout();
    }

    protected LoadMoreListView getLoadMoreListView() {
        return newLoadMoreListView();
    }

    protected SwipeRefreshLayout newSwipeRefreshLayout() {
        return new SwipeRefreshLayout(getActivity());
    }

    protected LoadMoreListView newLoadMoreListView() {
        LoadMoreListView view = new LoadMoreListView(getActivity());
        // The list is added only when a refresh layout exists. With none, onCreateViewImpl returns
        // the list itself as the root view.
        if (refreshLayout != null && view.getParent() == null) {
            refreshLayout.addView(view);
        }
        return view;
    }

    /**
     * 列表的适配器; 子类覆盖以下任一名字即可
     */
    protected SingleTypeAdapter<K> buildListAdapter() {
        // The default chain buildListAdapter, createAdapter, createListAdapter ends in null.
        // Overriding any link cuts off the links after it.
        return createAdapter();
    }

    protected SingleTypeAdapter<K> createAdapter() {
        return createListAdapter();
    }

    protected SingleTypeAdapter<K> createListAdapter() {
        return null;
    }

    /**
     * 把一页结果转为列表项; 子类覆盖以下任一名字即可
     */
    public List<K> convertToList(BaseObject baseObject) {
        // Same delegation pattern, ending in convertItems, which returns null by default. A null
        // result makes onGet leave the list unchanged.
        return parseItems(baseObject);
    }

    public List<K> parseItems(BaseObject baseObject) {
        return parseItemList(baseObject);
    }

    public List<K> parseItemList(BaseObject baseObject) {
        return parseListItems(baseObject);
    }

    public List<K> parseListItems(BaseObject baseObject) {
        return toItemList(baseObject);
    }

    public List<K> toItemList(BaseObject baseObject) {
        return convertItems(baseObject);
    }

    public List<K> convertItems(BaseObject baseObject) {
        return null;
    }

    /**
     * 刷新第一页前清空列表
     */
    protected void clearData() {
        clearListData();
    }

    protected void clearListData() {
        // Does nothing when no adapter was built.
        if (listAdapter != null) {
            listAdapter.setItems(null);
        }
    }

    public void stopRefreshing() {
        setRefreshing(false);
    }

    protected void initListConfig() {
    }

    /**
     * 列表为空时的提示
     */
    protected void initEmptyView() {
        // The hint argument is empty; EmptyView shows the description because it prefers desc over
        // hint.
        getEmptyView().showEmpty("", "暂无数据");
    }

    public void setHasMore(boolean hasMore) {
        mHasMore = hasMore;
        // The footer shows only when both flags are true. For example, hasMore true with load-more
        // disabled keeps it hidden.
        listView.setLoadingFootVisible(hasMore && mLoadMoreEnabled);
    }

    public void setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
        // Re-enabling does not show the footer again; the next setHasMore call decides that.
        if (!enabled) {
            listView.setLoadingFootVisible(false);
        }
    }

    public void setLoadingFinished(boolean finished) {
        // Inverted: setLoadingFinished(true) clears mLoading and allows the next page request.
        mLoading = !finished;
    }

    public void setRefreshing(boolean refreshing) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(refreshing);
        }
    }

    @Override
    public void onPreAction(int action, int type) {
        super.onPreAction(action, type);
        // Set for every action, not only for the list request.
        mLoading = true;
    }

    /**
     * 列表请求(action 0)的结果: type 1替换列表, type 2追加
     */
    @Override
    public void onGet(int action, int type, BaseObject result, Object... params) {
        super.onGet(action, type, result, params);
        // The loading flag and the refresh spinner are reset for every action, before the action 0
        // filter.
        mLoading = false;
        stopRefreshing();
        if (action != 0 || listAdapter == null) {
            return;
        }
        List<K> items = convertToList(result);
        if (items == null) {
            return;
        }
        // A type 2 result is appended only when the adapter already holds a list. Otherwise it
        // replaces the list, as a refresh does.
        if (type == 2 && listAdapter.getItems() != null) {
            listAdapter.addItems(items);
        } else {
            clearData();
            // The adapter receives its own ArrayList copy, not the list that convertToList
            // returned.
            listAdapter.setItems(new ArrayList<K>(items));
        }
        // Checked after both branches, so an empty page appended to a non-empty list does not show
        // the hint.
        if (listAdapter.getCount() == 0) {
            initEmptyView();
        }
    }

    @Override
    public void onFail(int action, int type, BaseObject result, Object... params) {
        super.onFail(action, type, result, params);
        // A failed request keeps the current items and mHasMore, so reaching the end again can
        // retry.
        mLoading = false;
        stopRefreshing();
    }
}
