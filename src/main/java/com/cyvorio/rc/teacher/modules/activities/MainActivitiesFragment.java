/*
 * Shows the banner list fetched from the banner-list URL as a vertical list of image cards with
 * pull-to-refresh, and turns a tap into a web page, a campaign screen or a WeChat mini program
 * while sending log events. onViewCreatedImpl builds the views, records the screen width and calls
 * loadData(0, 1), as the refresh listener does too. The base fragment then fetches through
 * onProcess/getRequestUrlModelPair and reports back through onGetCache, onGet or onFail. A
 * non-empty result is kept in mActivitesInfo and handed to the adapter, and anything else shows
 * the empty view. Cards are created only after items arrive, so screenWidth is already set when
 * each holder sizes its image.
 */
package com.cyvorio.rc.teacher.modules.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.UrlModelPair;
import com.solsabex.framework.app.widget.LoadingView;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.ActivitesInfo;
import com.cyvorio.rc.teacher.modules.beans.ActivitesItem;
import com.cyvorio.rc.teacher.modules.campaign.CampaignMainFragment;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.services.redPoint.RedPointService;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.RoundedBitmapDisplayer;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.wxapi.WXUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

@Scene("gotoActivityVC")
public class MainActivitiesFragment extends BaseUIFragment<UIFragmentHelper> {
    private RecyclerView mContent;
    private ActivityAdapter mAdapter;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Public constant that the code here never reads.
     */
    public static final String ACTIVITY_CLICK = "activity_click";
    /**
     * Last result from onGet with a non-empty item list; doBannerLog and isDataChange read it.
     */
    private ActivitesInfo mActivitesInfo;
    /**
     * Width of the default display in pixels; while it is 0, card images keep the height from
     * their layout.
     */
    private int screenWidth;
    /**
     * Set only by onGetCache and never displayed; only isDataChange compares it.
     */
    private ActivitesInfo mCachedActivitesInfo;

    /**
     * Inner rather than static so the constructor can read the fragment's screenWidth.
     */
    public class ActivityHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ActivitesItem item;
        private OnActivityClickListener clickListener;
        public ActivityHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_activity);
            if (screenWidth>0) {
                // Height is (screenWidth - 30 dp) * 6 / 23, truncated; if dip2px(30f) gives 90, a
                // 1080 px screen gives 990 * 6 / 23 = 258 px. The cast requires the image's parent
                // in the item layout to be a LinearLayout, and the width is left as laid out.
                int width = (int) ((screenWidth- UIUtils.dip2px(30f))*6/23f);
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                ((LinearLayout.LayoutParams) layoutParams).height = width;
            }
        }

        /**
         * A recycled holder is rebound here, and the item and listener are stored in fields so the
         * single click handler always reports the item bound last. The image loads with 3 dp
         * rounded corners and falls back to default_campaign_bg.
         */
        public void bind(ActivitesItem activiteItem, final OnActivityClickListener listener) {
            item = activiteItem;
            clickListener = listener;
            ImageFetcher.getInstance().loadImage(activiteItem.picUrl, new RoundedBitmapDisplayer(imageView, UIUtils.dip2px(3f), UIUtils.dip2px(3f),
                    0, 4), R.drawable.default_campaign_bg);
            //具体点击任务事件
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (clickListener != null) {
                        clickListener.onActivityClick(item);
                    }
                }
            });
        }
    }


    /**
     * Keeps the caller's list reference rather than a copy, and redraws every row whenever it is
     * replaced.
     */
    public class ActivityAdapter extends RecyclerView.Adapter {
        private OnActivityClickListener clickListener;
        private List<ActivitesItem> items;


        public ActivityAdapter(OnActivityClickListener listener) {
            clickListener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ActivityHolder) holder, position);
        }

        public ActivityHolder createHolder(ViewGroup parent, int viewType) {
            return new ActivityHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_activity_task_item, parent, false));
        }

        public void bindHolder(ActivityHolder holder, int position) {
            // While items is null, getItemCount returns 0, so no row is bound before the first
            // successful load.
            if (items != null) {
                holder.bind(items.get(position), clickListener);
            }
        }

        @Override
        public int getItemCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        public void setItems(List<ActivitesItem> items) {
            this.items = items;
            // Redraws the whole list; no per-item change events are sent.
            notifyDataSetChanged();
        }
    }



    /**
     * Read from the from_main_recommend argument; when true the fragment can be slid away and the
     * title bar keeps its back button.
     */
    private boolean fromMainRecommend;
    /*
         * 下拉刷新
         */
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Runs the same load as the first one; onGet or onFail stops the spinner.
            loadData(0, 1);
        }
    };

    @SystemService("com.cyvorio.redpoint")
    private RedPointService mRedPointService;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // With no arguments, fromMainRecommend stays false.
        if (getArguments() != null) {
            fromMainRecommend = getArguments().getBoolean("from_main_recommend");
            if (fromMainRecommend) {
                setSlideable(true);
            }
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.fragment_main_acitivities, null);
        return view;
    }

    /**
     * Click handling logs the activityId found in the link's query, sends title-based events,
     * opens the target chosen by useNativePage, and then sends a click event with the item's
     * activityId.
     */
    private OnActivityClickListener listener = new OnActivityClickListener() {
        @Override
        public void onActivityClick(ActivitesItem item) {
            // item.url must not be null, because contains would throw.
            String link = item.url;
            //解析参数 获取到活动id
            if (link.contains("?")) {
                // Everything after the first "?" is split on "&" and "=" and URL-decoded; a
                // parameter without a value is stored with an empty value, and a
                // later duplicate key overwrites an earlier one.
                String baseUrl1 = link.substring(0, link.indexOf("?")) + "?";
                // Example: for "page?activityId=7&from", baseUrl1 is "page?" and params1 becomes
                // "activityId=7&from", giving activityId = "7" and from = "".
                String params1 = link.replace(baseUrl1, "");
                String[] paramStr1 = params1.split("&");
                Hashtable<String, Object> params2 = new Hashtable<String, Object>();
                for (int j = 0; j < paramStr1.length; j++) {
                    // A value that itself holds "=" is cut at that sign, so "k=a=b" stores "a".
                    String[] key1 = paramStr1[j].split("=");
                    try {
                        // UTF-8 is always supported, but URLDecoder throws
                        // IllegalArgumentException on a malformed % escape, and this catch does
                        // not handle it.
                        params2.put(URLDecoder.decode(key1[0], "UTF-8"), key1.length > 1 ? URLDecoder.decode(key1[1], "UTF-8") : "");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // Only activityId is logged from the parsed query; the other parameters are
                // discarded.
                if (params2.containsKey("activityId")) {
                    Map<String, String> map = new HashMap<>();
                    map.put("activityId", ((String) params2.get("activityId")));
                    BoxLogUtils.logEventWithParams("jxhd11", map, false);
                }
            }

            // The isEmpty check keeps a null title away from equals.
            if (!TextUtils.isEmpty(item.title) && item.title.equals("3学科任务")) {
                BoxLogUtils.logEvent("ckz28");
            }

            //增加活动点击记录
            Map<String, String> map = new HashMap<>();
            map.put("title", item.title);
            // The title is sent even when it is null.
            UmengUtils.logEvent(UmengUtils.bHomeworkBanner, map);
            // useNativePage 0 opens the URL in a web page, 1 opens the campaign screen, 3 launches a WeChat
            // mini program; any other type only sends the logs.
            if (item.useNativePage == 0) {
                // This one title opens through the helper's openWebPage instead of an embedded
                // WebFragment.
                if (!TextUtils.isEmpty(item.title) && item.title.equals("课程拉新")) {
                    getUIFragmentHelper().openWebPage(item.url, item.title);
                    
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString(WebFragment.TITLE, item.title);
                    bundle.putString(WebFragment.WEBURL, item.url);
                    // Fragment.instantiate attaches the bundle as arguments, and that is how
                    // WebFragment receives the title and URL.
                    WebFragment webFragment = (WebFragment) Fragment.instantiate(getActivity(),
                            WebFragment.class.getName(), bundle);
                    showFragment(webFragment);
                }

            } else if (1 == item.useNativePage) {
                // The campaign screen gets no data from the tapped item.
                CampaignMainFragment webFragment = BaseUIFragment.newFragment(getActivity(),
                        CampaignMainFragment.class);
                showFragment(webFragment);
            } else if (3 == item.useNativePage) {
                final HashMap<String, String> hashMap = new HashMap<>();
                // Type 3 requires wechatWindowInfo to be non-null or this throws.
                hashMap.put("name", item.title);
                // The tbmini event is sent before the launch.
                BoxLogUtils.logEventWithParams("tbmini", hashMap, true);
                WXUtils.openMiniProgram(getContext(), item.wechatWindowInfo.userName, item.title, item.wechatWindowInfo.path, 0);
            }

            HashMap<String, String> stringStringHashMap1 = new HashMap<>();
            // Event "1" here, while doBannerLog sends "2" for every loaded item under the same
            // event name.
            stringStringHashMap1.put("event", "1");
            stringStringHashMap1.put("adId", item.activityId);
            BoxLogUtils.logEventWithParams("banner_dj_bg", stringStringHashMap1, false);

        }

    };


    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        //每次进入Fragment计数
        BoxLogUtils.logEvent("jxhd10");
        if (!fromMainRecommend) {
            // The back button is hidden unless the fragment was opened from the main recommend
            // page.
            getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(false);
        }
        
        getUIFragmentHelper().getBoxTitleBar().setTitle("活动");

        mContent = (RecyclerView) view.findViewById(R.id.rv_content);
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.homework_refreshlayout);
        mRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.blue_default));
        mRefreshLayout.setOnRefreshListener(mOnRefreshListener);

        mAdapter = new ActivityAdapter(listener);
        mContent.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mContent.setAdapter(mAdapter);
        // Without an activity, screenWidth stays 0 and card heights come from the layout.
        if (getActivity() != null) {
            //获取手机屏幕宽度 用于处理banner适配不同尺寸手机
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
        }
        // Same load arguments as the pull-to-refresh listener.
        loadData(0, 1);
    }

    @Override
    public ActivitesInfo onProcess(int loadType, int page, Object... objects) {
        // Blocking fetch: DataAcquirer fills a fresh ActivitesInfo from the banner-list URL, and
        // its result goes to onGet or onFail.
        super.onProcess(loadType, page, objects);
        String url = OnlineServices.getBannerListUrl();
        DataAcquirer<ActivitesInfo> acquirer = new DataAcquirer<ActivitesInfo>();
        ActivitesInfo activitesInfo = acquirer.acquire(url, new ActivitesInfo(), -1L);
        return activitesInfo;
    }

    @Override
    public UrlModelPair getRequestUrlModelPair(int loadType, int page, Object... params) {
        // Must use the same URL and model type as onProcess so both request paths describe the
        // same data.
        String url = OnlineServices.getBannerListUrl();
        return new UrlModelPair(url, new ActivitesInfo());
    }

    @Override
    public void onPreAction(int loadType, int page) {
        LoadingView loadingView = getLoadingView();
        // The full-screen loading view stays hidden for every load, so the swipe spinner is the
        // only progress shown; VdsAgent reports the visibility change to the GrowingIO agent.
        loadingView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(loadingView, View.GONE);
    }

    @Override
    public void onGetCache(int loadType, int page, BaseObject result) {
        super.onGetCache(loadType, page, result);
        // The cached result is only stored, never pushed to the adapter; cards appear only from
        // onGet.
        mCachedActivitesInfo = (ActivitesInfo) result;
    }

    @Override
    public void onGet(int loadType, int page, BaseObject result, Object... objects) {
        super.onGet(loadType, page, result, objects);
        // The spinner is stopped before the result is checked, so it also stops when the result is
        // ignored.
        if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }
        if (result instanceof ActivitesInfo) {
            ActivitesInfo activitesInfo = (ActivitesInfo) result;
            //判断接口返回数据是否为空
            if (activitesInfo.items != null && !activitesInfo.items.isEmpty()) {
                mActivitesInfo = activitesInfo;
                mAdapter.setItems(mActivitesInfo.items);

            } else {
                // onFail ignores its arguments, so these values only satisfy the signature.
                onFail(0, 0, null, new Object());
            }
        }
    }


    /**
     * 判断当前数据与缓存数据的条目数是否相同
     */
    private boolean isDataChange() {
        // Returns true only when both results exist and have the same number of items; either one
        // missing gives false, and a null items list throws.
        if (mActivitesInfo != null && mCachedActivitesInfo != null) {
            return (mActivitesInfo.items.size() == mCachedActivitesInfo.items.size());
        }
        return false;
    }

    @Override
    public void onFail(int loadType, int page, BaseObject result, Object... objects) {
        // mRefreshLayout is null until onViewCreatedImpl runs, so this check lets onFail run
        // before the view exists.
        if (mRefreshLayout != null && mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }
        showContent();
        String title;
        String description;
        title = "当前还没有活动哦";
        description = "新的活动正在赶来的路上，敬请期待";
        // The same fixed empty-state message is shown for network failure and for an empty list.
        getUIFragmentHelper().getBoxEmptyView().showEmpty(R.drawable.icon_no_activities, title, description, null, null);
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);

    }

    public void doBannerLog() {
        // Does nothing until a non-empty load has stored mActivitesInfo; after that it sends one
        // event per item.
        if (mActivitesInfo != null && mActivitesInfo.items != null && mActivitesInfo.items.size() > 0) {
            for (ActivitesItem item : mActivitesInfo.items) {
                HashMap<String, String> stringStringHashMap = new HashMap<>();
                stringStringHashMap.put("event", "2");
                stringStringHashMap.put("adId", item.activityId);
                BoxLogUtils.logEventWithParams("banner_dj_bg", stringStringHashMap, false);
            }
        }
    }

    /**
     * The adapter hands this to every holder, and each holder passes its bound item on a tap.
     */
    public interface OnActivityClickListener {
        void onActivityClick(ActivitesItem item);
    }
}
