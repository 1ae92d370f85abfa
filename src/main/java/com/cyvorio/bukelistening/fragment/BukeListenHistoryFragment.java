/*
 * Lists the user's listening history one page at a time, ten entries per request. The first load
 * (type 1) starts from cursor "0" and either shows the empty view or replaces the list. Scrolling
 * to the end starts type 2 loads, but only while the last response said more entries exist. Each
 * such load uses the last entry's historyId as the cursor and appends what it gets. Tapping an
 * entry opens PlayAudioFragment for its section and logs a page-view event, and the empty view's
 * button returns to the home screen.
 */
package com.cyvorio.bukelistening.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.bukelistening.R;
import com.cyvorio.bukelistening.bean.BukeListenHistoryListInfo;
import com.cyvorio.bukelistening.fragment.adapter.BukeListenHistoryAdapter;
import com.cyvorio.bukelistening.fragment.adapter.LoadMoreListener;
import com.cyvorio.bukelistening.utils.ActionUtils;
import com.cyvorio.bukelistening.utils.OnlineServices;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.TypefaceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 布课听历史列表
 */
public class BukeListenHistoryFragment extends BaseUIFragment {
    @AttachViewStrId("rcl_buke_listen_history")
    private RecyclerView historyList;

    @AttachViewStrId("img_back")
    private View backButton;

    @AttachViewStrId("tv_go_listen")
    private TextView goListenButton;

    @AttachViewStrId("rl_empty")
    private View emptyView;

    @AttachViewStrId("rl_content")
    private View contentView;

    @AttachViewStrId("title")
    private TextView titleView;

    private BukeListenHistoryAdapter adapter;

    private BukeListenHistoryAdapter.BukeListenHistoryViewClickListener itemClickListener;


    /**
     * Holds every entry loaded so far; its last element supplies the cursor for the next page.
     */
    public List<BukeListenHistoryListInfo.ListenHistory> histories = new ArrayList<>();

    /**
     * Starts false and is set only by a non-empty first page or by a later page, so an empty first
     * response never turns on loading more.
     */
    private boolean hasMore;

    private int requestCode = 4097;

    private int pageSize = 10;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.fragment_buke_listen_history, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        initViews();
        loadData(requestCode, 1);

    }

    private void initViews() {
        titleView.setTypeface(TypefaceUtils.getSecondaryTypeface());
        historyList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new BukeListenHistoryAdapter();
        historyList.setAdapter(adapter);
        historyList.addOnScrollListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The footer is switched to its loading state before the request goes out, so the
                // user sees the page being fetched.
                if (hasMore) {
                    adapter.setFooterState(adapter.LOADING);
                    loadData(requestCode, 2);
                }
            }
        });
        itemClickListener = new BukeListenHistoryAdapter.BukeListenHistoryViewClickListener() {
            @Override
            public void onHistoryClick(BukeListenHistoryListInfo.ListenHistory listen) {
                Bundle args = new Bundle();
                args.putString("bundle_args_section_id", listen.sectionId);
                PlayAudioFragment fragment = newFragment(getContext(), PlayAudioFragment.class);
                fragment.setArguments(args);
                showFragment(fragment);
                HashMap<String, String> params = new HashMap<>();
                params.put("lujingid", "3");
                BoxLogUtils.logEventWithParams("bktsj_bfym_pv", params, false);
            }
        };
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        goListenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionUtils.backToHome(BukeListenHistoryFragment.this);
            }
        });
    }


    @Override
    public BaseObject onProcess(int action, int type, Object... exts) {
        if (action == requestCode) {
            if (type == 1) {
                String url = OnlineServices.getListenHistoryUrl("0", pageSize + "");
                DataAcquirer acquirer = new DataAcquirer();
                return acquirer.acquire(url, new BukeListenHistoryListInfo(), -1);
            } else {
                // Cursor paging: the id of the last loaded entry asks the server for the entries
                // after it, with "0" used when the list is empty. If the entries end with
                // historyId "87", the url carries "87" and "10".
                String url = OnlineServices.getListenHistoryUrl(histories.size() > 0 ? histories.get(histories.size() - 1).historyId : "0", pageSize + "");
                DataAcquirer acquirer = new DataAcquirer();
                return acquirer.acquire(url, new BukeListenHistoryListInfo(), -1);
            }
        }
        return super.onProcess(action, type, exts);
    }

    @Override
    public void onGet(int action, int type, BaseObject result, Object... exts) {
        super.onGet(action, type, result, exts);
        if (action == requestCode) {
            BukeListenHistoryListInfo info = (BukeListenHistoryListInfo) result;
            if (type == 1) {
                // An empty first page switches to the empty view and leaves histories and hasMore
                // unchanged.
                if (info.historyList.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    contentView.setVisibility(View.VISIBLE);
                    histories.clear();
                    histories.addAll(info.historyList);
                    hasMore = info.hasMore;
                    adapter.setData(histories, itemClickListener, info.nowTime);
                }

            } else {
                // Later pages are appended both to histories, which keeps the cursor current, and
                // to the adapter through appendData, instead of sending the whole list again.
                histories.addAll(info.historyList);
                hasMore = info.hasMore;
                adapter.appendData(info.historyList, info.nowTime);
            }
        }
    }

    @Override
    public void onFail(int action, int type, BaseObject ext, Object... exts) {
        super.onFail(action, type, ext, exts);
        // Every failure, including a failed first load, puts the footer in its error state; the
        // empty view is not shown.
        adapter.setFooterState(adapter.ERROR);
    }
}
