/*
 * Shows the user's favorited courses in a pull-to-refresh list that loads further pages as the
 * user scrolls, and lets each entry be un-favorited or opened in the audio player. The action and
 * type passed to loadData pick the branch taken in onProcess, which builds either a page request
 * or a cancel POST, and in onGet, which handles the result. Pages are kept in favoriteInfos: a
 * first-page result replaces it and later pages are appended. The collectionId of the last loaded
 * item is sent as the cursor for the next page. A completed cancel always reloads from the first
 * page, so the list never needs to be edited locally.
 */
package com.cyvorio.bukelistening.mine;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.LoadMoreListView;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.bukelistening.R;
import com.cyvorio.bukelistening.fragment.PlayAudioFragment;
import com.cyvorio.bukelistening.mine.adapter.BukeListenFavoritAdapter;
import com.cyvorio.bukelistening.mine.bean.BukeListenFavoritInfos;
import com.cyvorio.bukelistening.utils.ActionUtils;
import com.cyvorio.bukelistening.utils.OnlineServices;
import com.cyvorio.rc.commons.xutils.CommonUIFragmentHelper;
import com.cyvorio.rc.commons.xutils.TypefaceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏的课程界面
 */
@Scene("BukeListenFavoritFragment")
public class BukeListenFavoritFragment extends BaseUIFragment<CommonUIFragmentHelper> {

    /**
     * Action codes shared by loadData, onProcess and onGet; any other action falls through to the
     * base class in onProcess.
     */
    private static final int ACTION_GET_LIST = 0;
    private static final int ACTION_CANCEL_FAVORIT = 1;

    /**
     * Every loaded favorite in display order; replaced by a first-page result (possibly with null)
     * and appended to by later pages, and indexed directly by item position on click.
     */
    public List<BukeListenFavoritInfos.FavoriteInfo> favoriteInfos;

    /**
     * Copied from each list response and checked before requesting another page, so scrolling to
     * the end after the last page sends nothing.
     */
    public boolean hasMore;

    private BukeListenFavoritAdapter adapter;

    private SwipeRefreshLayout refreshLayout;

    private LoadMoreListView listView;

    private View emptyView;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.buke_listen_favorit_fragment, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        getUIFragmentHelper().getTitleBar().setTitle("收藏");
        getUIFragmentHelper().getTitleBar().getTitleText().setTextSize(18);
        getUIFragmentHelper().getTitleBar().getTitleText().setTypeface(TypefaceUtils.getSecondaryTypeface());
        getUIFragmentHelper().getTitleBar().setTitleColor(getResources().getColor(R.color.white));
        getUIFragmentHelper().getTitleBar().setTitleBgColor(getResources().getColor(R.color.buke_listen_bg_blue));
        getUIFragmentHelper().getTitleBar().setBackButton(R.drawable.buke_listen_back_blue, 0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        emptyView = view.findViewById(R.id.buke_listen_favorit_fragment_empty);
        view.findViewById(R.id.buke_listen_favorit_fragment_empty_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionUtils.backToHome(BukeListenFavoritFragment.this);
            }
        });

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.buke_listen_favorit_fragment_refresh);
        listView = (LoadMoreListView) view.findViewById(R.id.buke_listen_favorit_fragment_list);
        adapter = new BukeListenFavoritAdapter(getActivity());
        adapter.setOnFavoritChangeListener(new BukeListenFavoritAdapter.OnFavoritChangeListener() {
            @Override
            public void onFavoritChanged(String sectionId) {
                // The sectionId travels as args[0] into onProcess, where it becomes the POST
                // parameter; the page reload happens later in onGet.
                loadData(ACTION_CANCEL_FAVORIT, 2, sectionId);
            }
        });
        listView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Type 1 asks for the first page, and onGet then replaces the whole list and stops
                // the refresh spinner.
                loadData(ACTION_GET_LIST, 1);
            }
        });

        listView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (hasMore) {
                    // Type 2 makes onProcess use the last loaded item's collectionId as the
                    // cursor, so at least one item must already be loaded.
                    loadData(ACTION_GET_LIST, 2);
                }
            }
        });

        //进入播放页面
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle args = new Bundle();
                // The clicked position is used directly as an index into favoriteInfos, the same
                // list handed to the adapter in onGet.
                args.putString("bundle_args_section_id", favoriteInfos.get(position).sectionId);

                BaseUIFragment detailFragment = BaseUIFragment.newFragment(getActivity(), PlayAudioFragment.class);
                detailFragment.setArguments(args);
                showPopFragment(detailFragment);
            }
        });

        // First load when the view is created; it goes through the same first-page path as a
        // pull-to-refresh.
        loadData(ACTION_GET_LIST, 1);
    }

    @Override
    public BaseObject onProcess(int action, int type, Object... args) {
        // For the list request, type 1 means a fresh first page and any other type means the
        // next page.
        if (action == ACTION_GET_LIST) {
            // Example: if the last loaded item has collectionId c20, the next page is requested
            // with c20, while a fresh load passes null.
            String favoriteId = type == 1 ? null : favoriteInfos.get(favoriteInfos.size() - 1).collectionId;
            String url = OnlineServices.getMyCollectionUrl(favoriteId);
            return new DataAcquirer<BukeListenFavoritInfos>().get(url, new BukeListenFavoritInfos());
        } else if (action == ACTION_CANCEL_FAVORIT) {
            String url = OnlineServices.cancelCollectionBaseUrl();
            // The security parameters from OnlineServices are extended with the section to cancel
            // and sent as a POST.
            ArrayList<KeyValuePair> params = OnlineServices.getSecurityService();
            params.add(new KeyValuePair("sectionId", args[0].toString()));
            return new DataAcquirer<BaseObject>().post(url, params, new BaseObject());
        }
        return super.onProcess(action, type, args);
    }

    @Override
    public void onGet(int action, int type, BaseObject result, Object... args) {
        super.onGet(action, type, result, args);

        if (action == ACTION_GET_LIST) {
            BukeListenFavoritInfos favoritInfos = (BukeListenFavoritInfos) result;
            // hasMore is updated on every list response, including a first-page reload after a
            // cancel.
            hasMore = favoritInfos.hasMore;
            if (type == 1) {
                favoriteInfos = favoritInfos.favoriteList;
                // Only first-page loads stop the refresh spinner, because only they can be started
                // by a swipe.
                refreshLayout.setRefreshing(false);
            } else if (favoritInfos.favoriteList != null) {
                favoriteInfos.addAll(favoritInfos.favoriteList);
            }

            // When nothing is loaded, the empty view replaces the list and the adapter keeps
            // whatever it was last given.
            if (favoriteInfos == null || favoriteInfos.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                adapter.setFavoritInfos(favoriteInfos);
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        }

        //取消收藏后重新请求数据
        if (action == ACTION_CANCEL_FAVORIT) {
            // Type 1 replaces the list, so the cancelled item disappears once the server response
            // arrives.
            loadData(ACTION_GET_LIST, 1);
        }
    }
}
