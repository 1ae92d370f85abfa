/*
 * Shows a pull-to-refresh list of live courses whose header carries a paging banner with one dot
 * per banner. Loads are started with loadDefaultData(1) from the base fragment: when the view is
 * created, on a pull, and on a "setting_text_book_version" friend action. onProcess fetches an
 * OnlineLiveCourseListInfo from OnlineServices, and onGet stores it and calls updateViews, which
 * fills the list and the banner. Banner auto-scroll runs on a main-looper Handler that posts
 * message 1 every 6 s, pauses while the banner is dragged, and is cleared when the view is
 * destroyed.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.live;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.main.base.BoxTitleBar;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.schoolservice.live.adapter.LiveCourseHeadBannerAdapter;
import com.cyvorio.rc.teacher.modules.schoolservice.live.adapter.LiveCourseListAdapter;
import com.cyvorio.rc.teacher.modules.schoolservice.live.bean.LiveCourseListItem;
import com.cyvorio.rc.teacher.modules.schoolservice.live.bean.OnlineLiveCourseListInfo;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.ViewUtil;
import com.cyvorio.rc.teacher.widgets.recyclerviewadapter.BaseQuickAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * 直播课列表
 */
public class LiveCourseListFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {
    private static final String CLASS_NAME = "com.cyvorio.rc.teacher.modules.schoolservice.live.LiveCourseListFragment";

    private LiveCourseListAdapter courseListAdapter;
    private LiveCourseHeadBannerAdapter bannerAdapter;
    private RecyclerView recyclerView;
    private View headView;
    private SwipeRefreshLayout refreshLayout;

    private View headBannerView;
    private ViewPager bannerPager;
    private LinearLayout hintPanel;

    private OnlineLiveCourseListInfo courseListInfo;

    @Override
    public void onFriendsDataChange(Intent data) {
        super.onFriendsDataChange(data);
        String action = data.getStringExtra("friend_action");
        if ("setting_text_book_version".equals(action)) {
            loadDefaultData(1);
        }
    }

    @Override
    public void setVisibleToUser(boolean visibleToUser) {
        super.setVisibleToUser(visibleToUser);
        // Logs the "zbk" event each time the fragment becomes visible, and nothing when it is
        // hidden.
        if (visibleToUser) {
            BoxLogUtils.logEventWithParams("zbk", BoxLogUtils.buildParams(), false);
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_live_course_list, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        BoxTitleBar boxTitleBar = getUIFragmentHelper().getBoxTitleBar();
        // The shared title bar is hidden, and the VdsAgent call reports the same visibility change
        // to the analytics SDK.
        boxTitleBar.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility((View) boxTitleBar, View.GONE);

        initListViews(view);

        // The handler is created before loadData because startAutoScroll, reached through
        // updateViews, uses it without a null check. It runs handleAutoScroll on the main thread,
        // where the pager may be touched.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleAutoScroll(msg);
            }
        };

        loadData();
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        if (handler != null) {
            // Drops any queued auto-scroll message, so none reaches the pager after its view is
            // gone.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {


        }
    }

    @Override
    public BaseObject onProcess(int index, int what, Object... param) {
        // Ignores index, what and param and always requests the same URL, so each load replaces
        // the whole list.
        String url = OnlineServices.getLiveCourseListUrl();
        return new DataAcquirer<OnlineLiveCourseListInfo>().acquire(url, new OnlineLiveCourseListInfo(),
                -1L);
    }

    @Override
    public void onGet(int index, int what, BaseObject result, Object... param) {
        super.onGet(index, what, result, param);
        // The spinner is stopped here and in onFail alike, so a finished load ends the pull
        // whatever its outcome.
        refreshLayout.setRefreshing(false);
        courseListInfo = (OnlineLiveCourseListInfo) result;
        updateViews();
    }

    @Override
    public void onFail(int index, int what, BaseObject error, Object... param) {
        super.onFail(index, what, error, param);
        refreshLayout.setRefreshing(false);
    }

    private void initListViews(View contentView) {
        // The header must exist before setHeaderView below, so it is built first.
        initHeadView();

        refreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeColors(0xFFFFCD00, 0xFFCD00);
        // The refresh indicator travels from 0 to 20 dp from the top.
        refreshLayout.setProgressViewOffset(false, UIUtils.dip2px(0.0F), UIUtils.dip2px(20.0F));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDefaultData(1);
            }
        });

        courseListAdapter = new LiveCourseListAdapter(R.layout.item_live_course_list_view, null, 1002);

        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycleView);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(courseListAdapter);

        courseListAdapter.setHeaderView(headView);
        courseListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes the adapter's data list. The logged lesson_st is status
                // minus one, so status 2 is sent as "1". The course's h5url then opens as a web
                // page titled with courseName.
                LiveCourseListItem item = (LiveCourseListItem) adapter.getData().get(position);
                HashMap map = BoxLogUtils.buildParams();
                map.put("lesson_id", item.liveId);//课程id
                map.put("lesson_st", "" + (item.status - 1));//状态
                BoxLogUtils.logEventWithParams("kc", map, false);
                getUIFragmentHelper().openWebPage(item.h5url, item.courseName);
            }
        });

    }

    private void initHeadView() {
        headView = LayoutInflater.from(getActivity()).inflate(R.layout.view_live_course_list_head, null);
        headBannerView = headView.findViewById(R.id.view_head_banner);
        ViewUtil.setWidthByScreenRatio(headBannerView, 1.0F, 0.64266664F);
        bannerPager = (ViewPager) headView.findViewById(R.id.vp_live_banner_pager);
        hintPanel = (LinearLayout) headView.findViewById(R.id.ll_live_banner_hint_panel);
        bannerPager.setOnPageChangeListener(pageChangeListener);
    }

    private void loadData() {
        loadDefaultData(1);
    }

    private void updateViews() {
        // A null result leaves the current list and banner as they were.
        if (courseListInfo == null) {
            return;
        }
        courseListAdapter.setScoolVip(courseListInfo.isSchoolVip);
        courseListAdapter.replaceData(courseListInfo.historyList);

        // The list is replaced first, so it updates even when there are no banners and the banner
        // area is hidden.
        if (courseListInfo.bannerList == null || courseListInfo.bannerList.isEmpty()) {
            headBannerView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(headBannerView, View.GONE);
        } else {
            headBannerView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(headBannerView, View.VISIBLE);
            // The adapter is built on the first non-empty result and reused after that, refreshed
            // with notifyDataSetChanged.
            if (bannerAdapter == null) {
                bannerAdapter = new LiveCourseHeadBannerAdapter(this);
                bannerAdapter.setItems(courseListInfo.bannerList);
                bannerPager.setAdapter(bannerAdapter);

                // Starts well past page 0, so the pager can also be swiped backwards. Pages map to
                // banners by remainder, as in onPageSelected: with 3 banners, page 30 is banner 30
                // % 3 = 0, the first one.
                bannerPager.setCurrentItem(courseListInfo.bannerList.size() * 10);
            } else {
                bannerAdapter.setItems(courseListInfo.bannerList);
                bannerAdapter.notifyDataSetChanged();
            }

            // Dots and auto-scroll appear only when the adapter reports more than one page.
            if (bannerAdapter != null && bannerAdapter.getCount() > 1) {
                buildHintDots(courseListInfo.bannerList);
                startAutoScroll();
            }
        }

    }

    private void buildHintDots(List<LiveCourseListItem> items) {
        // Old dots are removed first so reloads do not stack them. All dots share one LayoutParams
        // with 3 dp on each side.
        hintPanel.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = com.cyvorio.base.utils.UIUtils.dip2px(3.0F);
        params.rightMargin = params.leftMargin;

        for (int i = 0; i < items.size(); i++) {
            ImageView dotView = new ImageView(getActivity());
            dotView.setImageResource(R.drawable.pager_hint_dot);
            hintPanel.addView(dotView, params);
            // The dot for the page currently shown starts selected, mapped by remainder as in
            // onPageSelected.
            if (i == bannerPager.getCurrentItem() % items.size()) {
                dotView.setSelected(true);
            }
        }
    }

    private boolean autoScrollEnabled = true;
    private Handler handler;
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int i) {
            // Selects the dot at the page number modulo the dot count: with 5 dots, page 52
            // selects dot 2. With no dots the loop body never runs, so the remainder is never
            // taken by zero.
            for (int j = 0; j < hintPanel.getChildCount(); j++) {
                View dotView = hintPanel.getChildAt(j);
                if (j == i % hintPanel.getChildCount()) {
                    dotView.setSelected(true);
                } else {
                    dotView.setSelected(false);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
            // While the banner is dragged, pull-to-refresh is switched off and auto-scroll is
            // paused, so neither acts during the drag. Any other state, idle or settling, turns
            // refresh back on and restarts the 6 s wait.
            if (i == ViewPager.SCROLL_STATE_DRAGGING) {
                refreshLayout.setEnabled(false);
                stopAutoScroll();
            } else {
                refreshLayout.setEnabled(true);
                startAutoScroll();
            }
        }
    };

    /**
     * Removing message 1 first keeps a single pending step, so repeated calls restart the 6000 ms
     * wait instead of queuing extra scrolls.
     */
    private void startAutoScroll() {
        autoScrollEnabled = true;
        handler.removeMessages(1);
        Message msg = handler.obtainMessage(1);
        handler.sendMessageDelayed(msg, 6000);
    }

    private void stopAutoScroll() {
        // Clearing the flag also stops a message that has already been delivered from scrolling or
        // re-posting.
        autoScrollEnabled = false;
        handler.removeMessages(1);
    }

    private void handleAutoScroll(Message msg) {
        if (msg.what == 1) {
            //滚动到下一页
            try {
                // Returns without re-posting, so auto-scroll stays off until startAutoScroll runs
                // again; the same holds when the activity is gone or finishing.
                if (!autoScrollEnabled)
                    return;
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                int currentItem = bannerPager.getCurrentItem();
                int next = currentItem + 1;
                // At the last page the pager jumps to page 0 without animation instead of running
                // past the end: with a count of 100, page 99 gives next 100 and lands on 0.
                if (bannerAdapter != null && next == bannerAdapter.getCount()) {
                    bannerPager.setCurrentItem(0, false);
                } else {
                    bannerPager.setCurrentItem(next, true);
                }

                // Re-posts itself so the banner keeps advancing every 6000 ms.
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 6000);
            } catch (Exception e) {
                LogUtil.e("dev_user", e);
            }
        }
    }
}
