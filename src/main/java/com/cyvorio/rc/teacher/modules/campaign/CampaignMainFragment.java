/*
 * Shows a pull-to-refresh list of campaigns with the user's gold count and an optional shop bar at
 * the bottom, and opens a tapped campaign either as a web page or as a native detail screen. The
 * first load is started with load type 1 once the view is built. Later loads use type 2 and come
 * from the swipe gesture or from the fragment becoming visible again. onProcess fetches the
 * campaign list for task 0, and onGet fills the gold text, the shop bar and the adapter from that
 * one response, while onGet and onFail both stop the refresh spinner.
 */
package com.cyvorio.rc.teacher.modules.campaign;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineCampaignInfo;
import com.cyvorio.rc.teacher.modules.campaign.adapter.CampaignAdapter;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.LoadMoreListView;

public class CampaignMainFragment extends BaseUIFragment<UIFragmentHelper> {

    private SwipeRefreshLayout refreshLayout;
    private LoadMoreListView listView;
    private CampaignAdapter adapter;
    private RelativeLayout bottomLayout;
    private TextView goldText;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_campaign, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        UIFragmentHelper helper = getUIFragmentHelper();
        helper.getBoxTitleBar().setTitle("完成任务赚金币");

        goldText = (TextView) view.findViewById(R.id.tv_campaign_gold);
        bottomLayout = (RelativeLayout) view.findViewById(R.id.bottom);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.campaign_refreshlayout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.blue_default));
        // A swipe reloads with load type 2, the same type used when the fragment becomes visible
        // again, while the load at the end of onViewCreatedImpl uses type 1.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDefaultData(2);
            }
        });
        listView = (LoadMoreListView) view.findViewById(R.id.campaign_list);
        adapter = new CampaignAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count the header views, so the header count is subtracted to get
                // the adapter index, and a tap on a header gives a negative index and is ignored;
                // with one header, a tap at position 3 reads adapter item 2.
                if (position - listView.getHeaderViewsCount() >= 0) {
                    OnlineCampaignInfo.CampaignInfo item = (OnlineCampaignInfo.CampaignInfo) adapter.getItem(position - listView.getHeaderViewsCount());
                    // Type 1 opens the campaign URL in a WebFragment and type 2 opens
                    // CampaignDetailFragment; a tap on an item of any other type does nothing.
                    if (item.type == 1) {
                        UmengUtils.onEvent(UmengUtils.bGoldcoinBannerWeb);
                        Bundle bundle = new Bundle();
                        bundle.putString(WebFragment.TITLE, "邀请老师得金币");
                        // The parameters are joined onto item.url with a leading '&' and no '?' is
                        // added, and only the user name goes through Uri.encode, which
                        // percent-encodes spaces and non-ASCII characters.
                        String url = item.url
                                + "&token=" + Utils.getCurrentUserId()
                                + "&activityId="+ item.activityId
                                + "&type=" + item.type
                                + "&username=" + Uri.encode(Utils.getCurrentUser().userName);
                        bundle.putString(WebFragment.WEBURL, url);
                        WebFragment webFragment = newFragment(getActivity(), WebFragment.class);
                        webFragment.setArguments(bundle);
                        showFragment(webFragment);
                    } else if (item.type == 2) {
                        UmengUtils.onEvent(UmengUtils.bGoldcoinBannerNative);
                        Bundle bd = new Bundle();
                        // The detail screen gets the campaign through these two argument keys, the
                        // id as a string and the type as an int.
                        bd.putString("activityId", item.activityId);
                        bd.putInt("type", item.type);
                        CampaignDetailFragment detailFragment = newFragment(getActivity(), CampaignDetailFragment.class);
                        detailFragment.setArguments(bd);
                        showFragment(detailFragment);
                    }
                }
            }
        });
        loadDefaultData(1);
    }

    @Override
    public BaseObject onProcess(int taskId, int loadType, Object... params) {
        // Only task 0 is handled here, with a GET into a new OnlineCampaignInfo; other task ids go
        // to the base class.
        if (taskId == 0) {
            DataAcquirer<OnlineCampaignInfo> acquirer = new DataAcquirer<>();
            String url = OnlineServices.getActivityListUrl();
            OnlineCampaignInfo data = new OnlineCampaignInfo();
            return acquirer.get(url, data);
        }
        return super.onProcess(taskId, loadType, params);
    }

    @Override
    public void onGet(int taskId, int loadType, final BaseObject result, Object... params) {
        super.onGet(taskId, loadType, result, params);
        // The spinner is cleared before the result is checked, so an empty response still ends a
        // pull-to-refresh.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        final OnlineCampaignInfo campaignInfo = (OnlineCampaignInfo) result;
        // A missing or empty list shows the empty view, hides the shop bar and returns before the
        // gold count or the adapter is touched, so items from an earlier load remain in the
        // adapter.
        if (campaignInfo.campaignList == null || campaignInfo.campaignList.isEmpty()) {
            getUIFragmentHelper().getBoxEmptyView().showEmpty("活动正在建设中，请耐心等待");
            bottomLayout.setVisibility(View.GONE);
            return;
        }
        // A missing gold count and the literal text "null" both show as 0; any other value is
        // shown exactly as sent.
        if (TextUtils.isEmpty(campaignInfo.goldCount) || campaignInfo.goldCount.equals("null")) {
            goldText.setText("0");
        } else {
            goldText.setText(campaignInfo.goldCount);
        }
        // The shop bar shows only when the response has a shop URL, and its click listener is
        // replaced on each load so it reads the latest campaignInfo.
        if (!TextUtils.isEmpty(campaignInfo.shopUrl)) {
            bottomLayout.setVisibility(View.VISIBLE);
            bottomLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bd = new Bundle();
                    bd.putString(WebFragment.TITLE, "金币商城");
                    // A token is added only when the URL has no "token" in it yet: a URL with no
                    // query gains "?token=<id>", one such as "shop?a=1" has both '?' and '=' and
                    // gains "&token=<id>", and a URL already holding "token" is passed unchanged.
                    if (!TextUtils.isEmpty(campaignInfo.shopUrl) && !campaignInfo.shopUrl.contains("token")) {
                        // Build the URL locally so repeated clicks don't keep appending separators
                        String shopUrl = campaignInfo.shopUrl;
                        shopUrl += shopUrl.contains("?") ? "" : "?";
                        shopUrl += shopUrl.contains("=") ? "&" : "";
                        bd.putString(WebFragment.WEBURL, shopUrl + "token=" + Utils.getCurrentUserId());
                    } else {
                        bd.putString(WebFragment.WEBURL, campaignInfo.shopUrl);
                    }
                    WebFragment fragment= newFragment(getActivity(), WebFragment.class);
                    fragment.setArguments(bd);
                    showFragment(fragment);
                }
            });
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
        // The adapter is filled last and only for a non-empty list.
        adapter.setItems(campaignInfo.campaignList);
    }

    @Override
    public void onFail(int taskId, int loadType, BaseObject result, Object... params) {
        super.onFail(taskId, loadType, result, params);
        // Clearing the spinner is the only extra step on failure, so the current list and gold
        // count stay on screen.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        // Coming back into view reloads with type 2, the pull-to-refresh type, and only once
        // isInited() returns true.
        if (isVisibleToUser && isInited()) {
            loadDefaultData(2);
        }
    }
}
