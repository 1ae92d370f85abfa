/*
 * Shows the user's messages with pull-to-refresh and load-more paging. Both the initial call and a
 * pull-to-refresh issue loadDefaultData(1), and reaching the last row issues loadDefaultData(2).
 * onProcess then builds the request URL, and onGet replaces or extends msgList, stores hasMore and
 * toggles the empty view. Paging is keyed by a message id instead of a page number, so msgList has
 * to hold every loaded message in order.
 */
package com.cyvorio.bukelistening.mine;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.LoadMoreListView;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.bukelistening.R;
import com.cyvorio.bukelistening.mine.adapter.ListenMsgAdapter;
import com.cyvorio.bukelistening.mine.bean.MineMsgInfos;
import com.cyvorio.bukelistening.utils.OnlineServices;
import com.cyvorio.rc.commons.xutils.CommonUIFragmentHelper;
import com.cyvorio.rc.commons.xutils.TypefaceUtils;

import java.util.List;

@Scene("BukeListengMsgFragment")
public class MineMsgFragment extends BaseUIFragment<CommonUIFragmentHelper> {

    private LoadMoreListView listView;
    private ListenMsgAdapter adapter;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Holds all loaded messages; the last element's messageId is the cursor for the next request.
     */
    public List<MineMsgInfos.ListenMsgInfo> msgList;

    /**
     * False until the first response, so load-more does nothing before data arrives.
     */
    public boolean hasMore;

    private View emptyView;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.mine_msg_fragment, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setTitle("消息");
        getUIFragmentHelper().getBoxTitleBar().getTitleText().setTextSize(18);
        getUIFragmentHelper().getBoxTitleBar().getTitleText().setTypeface(TypefaceUtils.getSecondaryTypeface());
        getUIFragmentHelper().getBoxTitleBar().setTitleColor(getResources().getColor(R.color.white));
        getUIFragmentHelper().getBoxTitleBar().setTitleBgColor(getResources().getColor(R.color.buke_listen_bg_blue));
        getUIFragmentHelper().getBoxTitleBar().setBackButton(R.drawable.buke_listen_back_blue,0,new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        emptyView = view.findViewById(R.id.listen_msg_fragment_empty);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.mine_msg_fragment_refresh);
        listView = (LoadMoreListView) view.findViewById(R.id.mine_msg_fragment_list);
        // The adapter is given the fragment itself rather than the activity.
        adapter = new ListenMsgAdapter(this);
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads from the start and replaces the whole list.
                loadDefaultData(1);
            }
        });
        listView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if(hasMore){
                    loadDefaultData(2);
                }
            }
        });
        loadDefaultData(1);
    }

    /**
     * Type 1 passes null as the cursor, so a refresh ignores anything already loaded.
     */
    @Override
    public BaseObject onProcess(int what, int loadType, Object... params) {
        // paging continues from the id of the last loaded message
        String url = OnlineServices.getMyMessageUrl(loadType == 1?null:msgList.get(msgList.size()-1).messageId);
        return new DataAcquirer<MineMsgInfos>().get(url, new MineMsgInfos());
    }

    @Override
    public void onGet(int what, int loadType, BaseObject result, Object... params) {
        super.onGet(what, loadType, result, params);
        MineMsgInfos mineMsgInfos = (MineMsgInfos) result;
        hasMore = mineMsgInfos.hasMore;
        if(loadType == 1){
            msgList = mineMsgInfos.messageList;
            // Only type 1 loads start from the refresh gesture or the initial call, so only they
            // stop the spinner.
            refreshLayout.setRefreshing(false);
        }else{
            msgList.addAll(mineMsgInfos.messageList);
        }

        // A null or empty list shows the empty view and hides the list.
        if(msgList == null || msgList.size() == 0){
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }else{
            // The adapter also receives newMessageCount from the latest response, on both
            // refreshes and appends.
            adapter.updateData(msgList,mineMsgInfos.newMessageCount);
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }
}
