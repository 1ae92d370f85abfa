/*
 * Shows the teaching-resource recommend page as one vertical list. A header holds five sections: a
 * banner pager, a courseware grid, an activity scroller, a live course card and a skill course
 * heading. The skill course rows themselves fill the list below the header. Data comes in through
 * the framework load hooks: onProcess fetches an OnlineRecommendInfo from the recommend URL, and
 * onGet stores it in recommendInfo and redraws the header through updateViews. The click handlers
 * later read that same recommendInfo. Banner auto-scroll runs on a main-looper Handler that posts
 * message 1 every 3000 ms and pauses while the user drags a banner. The handler is created before
 * the first load so that updateViews can schedule ticks.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource.recommend;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.main.base.BoxTitleBar;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.schoolservice.live.adapter.LiveCourseListAdapter;
import com.cyvorio.rc.teacher.modules.schoolservice.live.bean.LiveCourseListItem;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.MainTeachResouceFragment;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.bean.OnlineRecommendInfo;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.RoundedBitmapDisplayer;
import com.cyvorio.rc.teacher.modules.utils.ViewUtil;
import com.cyvorio.rc.teacher.widgets.VerticalScrollLayout;
import com.cyvorio.rc.teacher.widgets.recyclerviewadapter.BaseQuickAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * 推荐页
 */
public class RecommendFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    /**
     * True between onResumeImpl and onPauseImpl; onPageSelected logs banner exposure only while
     * this is set.
     */
    private boolean resumed;
    /**
     * Main-looper handler that carries the banner-advance message (what == 1); created in
     * onViewCreatedImpl and drained in onDestroyViewImpl.
     */
    private Handler messageHandler;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LiveCourseListAdapter courseListAdapter;
    /**
     * Header inflated in initHeadViews and attached to courseListAdapter, so all header sections
     * scroll above the skill course rows.
     */
    private View headView;

    private View bannerView;
    private ViewPager bannerPager;
    private LinearLayout bannerHintPanel;
    // 是否自动轮播
    private boolean bannerAutoScroll = true;
    /**
     * Created lazily on the first load that has banners; later loads reuse it and only swap its
     * list.
     */
    private RecommendHeadChildBannerAdapter bannerAdapter;

    /**
     * Courseware section: title, version, subject line, an "all" link and a grid of items; hidden
     * until a load brings items.
     */
    private View child2View;
    private TextView child2TitleView, child2VersionView, child2SubjectView, child2AllView;
    private GridView child2Grid;
    private RecommendHeadChild2Adapter child2Adapter;

    /**
     * Activity section, whose items scroll vertically in child3ScrollLayout.
     */
    private View child3View;
    private View child3Container;
    private VerticalScrollLayout child3ScrollLayout;
    private RecommendHeadChild3Adapter child3Adapter;

    /**
     * Live course card with a status label and dot, cover, title, teacher text, subscriber count
     * and an action button.
     */
    private View child4View;
    private TextView child4StatusView, child4TitleView, child4DescView, child4PeopleView, child4SubscribeView;
    private ImageView child4PointView, child4ImageView;

    /**
     * Skill course heading; its rows are the list items of courseListAdapter, not header views.
     */
    private View child5View;

    /**
     * Starts as an empty object so that clicks or page changes before the first load don't
     * dereference null; each onGet replaces it.
     */
    private OnlineRecommendInfo recommendInfo = new OnlineRecommendInfo();

    /**
     * When the intent's friend_action extra equals setting_text_book_version, the page reloads
     * exactly as it does on pull-to-refresh, so the courseware section picks up the new setting.
     */
    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra("friend_action");

        if ("setting_text_book_version".equals(action)) {
            loadDefaultData(2);
        }
    }

    @Override
    public void setVisibleToUser(boolean visibleToUser) {
        super.setVisibleToUser(visibleToUser);
        if (this.messageHandler != null && isInited()) {
            return;
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Inflated without a parent; the framework places the returned view.
        return View.inflate(getActivity(), R.layout.fragment_recommend, null);
    }

    /**
     * Order matters here: views are bound first, then the banner handler is created, and only then
     * is data loaded. updateViews can call startBannerAutoScroll, which dereferences
     * messageHandler.
     */
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        BoxLogUtils.logEventWithParams("jxan01", BoxLogUtils.buildUserParams(), false);
        BoxTitleBar titleBar = getUIFragmentHelper().getBoxTitleBar();
        titleBar.setVisibility(View.GONE);
        bindViews(view);

        // Bound to the main looper so that banner paging, which touches views, runs on the UI
        // thread.
        messageHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleBannerMessage(msg);
            }
        };
        loadData();
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Passing null removes every pending message, so no banner tick fires against a destroyed
        // view hierarchy.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onClick(View v) {
        // Only two ids are handled: the courseware "all" link and the live card button. Any other
        // id does nothing.
        switch (v.getId()) {
            case R.id.tv_head_child_2_all:
                // Does nothing until a load has supplied courseware. The parent tab switch uses
                // the same quality flag that picked the section title.
                if (recommendInfo == null || recommendInfo.qualityCourseware == null) {
                    return;
                }
                HashMap map = BoxLogUtils.buildUserParams();
                BoxLogUtils.logEventWithParams("jxsy03", map, false);
                if (getParentFragment() instanceof MainTeachResouceFragment) {
                    ((MainTeachResouceFragment) getParentFragment()).setCurrentTab(recommendInfo.qualityCourseware.quality);
                }
                break;
            case R.id.tv_head_child_4_subscribe: {
                // Status 1 logs tjkc and opens the course's web page. Statuses 2 and 3 open the
                // live room by liveId. Any other status does nothing.
                if (recommendInfo.liveCourse != null) {
                    switch (recommendInfo.liveCourse.status) {
                        //预约
                        case 1: {
                            HashMap m = BoxLogUtils.buildUserParams();
                            m.put("lesson_id", recommendInfo.liveCourse.liveId);
                            // Subtraction binds before concatenation, so status 1 becomes the
                            // string "0".
                            m.put("lesson_st", recommendInfo.liveCourse.status - 1 + "");
                            BoxLogUtils.logEventWithParams("tjkc", m, false);
                            getUIFragmentHelper().openWebPage(recommendInfo.liveCourse.h5url, recommendInfo.liveCourse.courseName);
                        }
                        break;
                        // 直播中
                        case 2:
                        // 已结束
                        case 3:
                            getUIFragmentHelper().openLiveRoom(recommendInfo.liveCourse.liveId);
                            break;
                        default:
                            break;
                    }
                }
            }
            default:
                break;
        }
    }

    private void bindViews(View view) {
        // Must run first, because headView has to exist before setHeaderView below.
        initHeadViews();
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeColors(0xFFFFCD00, 0xFFFFCD00);
        // The spinner is not scaled, starts at 0 and comes to rest 20dp from the top.
        refreshLayout.setProgressViewOffset(false, UIUtils.dip2px(0), UIUtils.dip2px(20));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh uses the same load type, 2, as the first load.
                loadDefaultData(2);
            }
        });

        // Starts with no data; updateViews later fills it with recommendInfo.skillGetItems through
        // replaceData.
        courseListAdapter = new LiveCourseListAdapter(R.layout.item_live_course_list_view, null, 1001);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
        final LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(courseListAdapter);
        courseListAdapter.setHeaderView(headView);
        courseListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped row's item. It is logged with its liveId and status, then its h5url
                // opens as a web page titled with the course name.
                LiveCourseListItem pageInfo = (LiveCourseListItem) adapter.getData().get(position);
                HashMap map = BoxLogUtils.buildUserParams();
                //点击学习技能课程事件统计
                map.put("lesson_id", pageInfo.liveId);
                // For example, status 2 is logged as "1"; the same status-1 mapping is used in
                // onClick.
                map.put("lesson_st", (pageInfo.status - 1) + "");
                BoxLogUtils.logEventWithParams("tjkc", map, false);
                getUIFragmentHelper().openWebPage(pageInfo.h5url, pageInfo.courseName);
            }
        });
    }

    private void initHeadViews() {
        // Inflated without a parent so it can be handed to the list adapter as a header view.
        headView = LayoutInflater.from(getActivity()).inflate(R.layout.view_recommend_head, null);
        // banner
        bannerView = headView.findViewById(R.id.view_head_banner);
        bannerPager = (ViewPager) headView.findViewById(R.id.vp_recommend_banner_pager);
        // A negative margin makes neighbouring banner pages overlap by 50dp.
        bannerPager.setPageMargin(-UIUtils.dip2px(50));
        bannerHintPanel = (LinearLayout) headView.findViewById(R.id.ll_recommend_banner_hint_panel);

        bannerPager.setOnPageChangeListener(bannerPageListener);

        // head child 2
        child2View = headView.findViewById(R.id.view_head_child_2);
        // Every section except the banner container starts hidden; updateViews reveals each one
        // only when its data is present.
        child2View.setVisibility(View.GONE);
        child2TitleView = (TextView) headView.findViewById(R.id.tv_head_child_2_title);
        child2VersionView = (TextView) headView.findViewById(R.id.tv_head_child_2_version);
        child2SubjectView = (TextView) headView.findViewById(R.id.tv_head_child_2_subject);
        child2AllView = (TextView) headView.findViewById(R.id.tv_head_child_2_all);
        child2Grid = (GridView) headView.findViewById(R.id.gr_head_child_2);
        child2Adapter = new RecommendHeadChild2Adapter(getContext());
        child2Grid.setAdapter(child2Adapter);
        child2Grid.setOnItemClickListener(child2ItemClickListener);

        // head child 3
        child3View = headView.findViewById(R.id.view_head_child_3);
        child3View.setVisibility(View.GONE);
        child3Container = headView.findViewById(R.id.ll_head_child_3_context);
        child3ScrollLayout = (VerticalScrollLayout) headView.findViewById(R.id.vs_head_child_3_scroll_layout);
        child3Adapter = new RecommendHeadChild3Adapter();
        child3ScrollLayout.setAdapter(child3Adapter);
        // An activity tap logs jxsy05 with the activityId, then opens redirectValue as a web page
        // titled with the item's description.
        child3Adapter.setItemClickListener(new RecommendHeadChild3Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(OnlineRecommendInfo.RecommendActivityItem item) {
                HashMap<String, String> params = BoxLogUtils.buildUserParams();
                params.put("resource_id", item.activityId);
                BoxLogUtils.logEventWithParams("jxsy05", params, false);
                getUIFragmentHelper().openWebPage(item.redirectValue, item.description);
            }
        });

        // head child 4
        child4View = headView.findViewById(R.id.view_head_child_4);
        child4View.setVisibility(View.GONE);
        child4StatusView = (TextView) headView.findViewById(R.id.tv_head_child_4_week_course_status);
        child4PointView = (ImageView) headView.findViewById(R.id.iv_head_child_4_week_course_point);
        child4ImageView = (ImageView) headView.findViewById(R.id.iv_head_child_4_img);
        child4TitleView = (TextView) headView.findViewById(R.id.tv_head_child_4_title);
        child4DescView = (TextView) headView.findViewById(R.id.tv_head_child_4_desc);
        child4PeopleView = (TextView) headView.findViewById(R.id.tv_head_child_4_people);
        child4SubscribeView = (TextView) headView.findViewById(R.id.tv_head_child_4_subscribe);
        // head child 5
        child5View = headView.findViewById(R.id.view_head_child_5);
        child5View.setVisibility(View.GONE);
    }

    private void loadData() {
        // Uses load type 2, like refresh and the textbook-version change.
        loadDefaultData(2);
    }

    @Override
    public BaseObject onProcess(int loadType, int pageNum, Object... objects) {
        // Ignores loadType, pageNum and the extra arguments, so every load fetches the same
        // recommend URL.
        String url = OnlineServices.getRecommendCoursewareUrl();
        return new DataAcquirer<OnlineRecommendInfo>().acquire(url, new OnlineRecommendInfo(), -1L);
    }

    @Override
    public void onGet(int loadType, int pageNum, BaseObject data, Object... objects) {
        super.onGet(loadType, pageNum, data, objects);

        // Stops the refresh spinner, replaces the shared recommendInfo with the fetched object,
        // then rebuilds the header from it.
        refreshLayout.setRefreshing(false);
        recommendInfo = (OnlineRecommendInfo) data;
        updateViews();
    }

    @Override
    public void onFail(int loadType, int pageNum, BaseObject data, Object... objects) {
        super.onFail(loadType, pageNum, data, objects);
        // Only stops the spinner; the previous recommendInfo and the views built from it stay as
        // they are.
        refreshLayout.setRefreshing(false);
    }

    /**
     * Each section is shown or hidden from its own slice of recommendInfo. The live card and skill
     * heading have no else branch, so once shown they keep their last content after a later load
     * that lacks that data.
     */
    private void updateViews() {
        if (recommendInfo.banners != null && !recommendInfo.banners.isEmpty()) {
            bannerView.setVisibility(View.VISIBLE);
            if (bannerAdapter == null) {
                bannerAdapter = new RecommendHeadChildBannerAdapter(this);
                bannerAdapter.setBanners(recommendInfo.banners);
                bannerPager.setAdapter(bannerAdapter);
                // The pager starts well past zero so the user can also swipe backwards. Positions
                // map to banners by position % banner count. For example, 3 banners start at item
                // 30, and 30 % 3 = 0 is the first banner, matching the first dot that
                // buildBannerHints selects.
                bannerPager.setCurrentItem(recommendInfo.banners.size() * 10);
            } else {
                bannerAdapter.setBanners(recommendInfo.banners);
                bannerAdapter.notifyDataSetChanged();
            }
            // Dots and auto-scroll are set up only when the adapter reports more than one page, so
            // a single banner stays still.
            if (bannerAdapter != null && bannerAdapter.getCount() > 1) {
                buildBannerHints(recommendInfo.banners);
                startBannerAutoScroll();
            }
        } else {
            bannerView.setVisibility(View.GONE);
        }

        if (recommendInfo.qualityCourseware != null && recommendInfo.qualityCourseware.items != null &&
                recommendInfo.qualityCourseware.items.size() > 0) {
            child2View.setVisibility(View.VISIBLE);
            // The quality flag picks the section title and is also the value passed to the
            // parent's setCurrentTab in onClick.
            child2TitleView.setText(recommendInfo.qualityCourseware.quality ? "优质课件" : " 优质微课");
            child2VersionView.setText(recommendInfo.qualityCourseware.version);
            // Builds "subject · grade · volume册", for example "Math · 3 · 1册" from subject Math,
            // grade 3 and volume 1.
            child2SubjectView.setText(recommendInfo.qualityCourseware.subject + " · " +
                    recommendInfo.qualityCourseware.grade + " · " + recommendInfo.qualityCourseware.volume + "册");
            // The "all" link gets its listener only once the section has data, which the onClick
            // null check relies on.
            child2AllView.setOnClickListener(this);
            child2Adapter.setItems(recommendInfo.qualityCourseware.items);
        } else {
            child2View.setVisibility(View.GONE);
        }

        if (recommendInfo.activities != null && recommendInfo.activities.size() > 0) {
            child3View.setVisibility(View.VISIBLE);
            child3Adapter.setItems(recommendInfo.activities);
        } else {
            child3View.setVisibility(View.GONE);
        }

        // The card is shown only when the live course has a non-empty courseName.
        if (recommendInfo.liveCourse != null && !TextUtils.isEmpty(recommendInfo.liveCourse.courseName)) {
            child4View.setVisibility(View.VISIBLE);

            child4SubscribeView.setOnClickListener(this);

            // Sizes the cover from the screen width before loading, so the rounded displayer draws
            // into its final bounds.
            ViewUtil.setWidthByScreenRatio(child4ImageView, 0.37333333f, 0.6f);
            ImageFetcher.getInstance().loadImage(recommendInfo.liveCourse.picUrl, new RoundedBitmapDisplayer(
                            child4ImageView, UIUtils.dip2px(5)),
                    R.drawable.teacher_recommend_item_def_icon);
            // Statuses 1, 2 and 3 each set the label text, dot visibility, label colour and button
            // text. Any other status leaves these views as they were.
            switch (recommendInfo.liveCourse.status) {
                case 1: //预约
                    child4StatusView.setText("未开始");
                    child4PointView.setVisibility(View.GONE);
                    child4StatusView.setTextColor(0xFF9C9C9C);
                    child4SubscribeView.setText("立即预约");
                    break;
                case 2: //直播中
                    child4StatusView.setText("直播中");
                    child4PointView.setVisibility(View.VISIBLE);
                    child4StatusView.setTextColor(0xFF01AFFE);
                    child4SubscribeView.setText("进入直播");
                    break;
                case 3: //结束
                    child4StatusView.setText("已结束");
                    child4PointView.setVisibility(View.GONE);
                    child4StatusView.setTextColor(0xFFFF4343);
                    child4SubscribeView.setText("已结束");
                    break;
                default:
                    break;
            }

            child4TitleView.setText(recommendInfo.liveCourse.courseName);
            child4DescView.setText(recommendInfo.liveCourse.teacherListDesc);
            // For example, a subscribeNum of 120 shows "120人预约".
            child4PeopleView.setText(recommendInfo.liveCourse.subscribeNum + "人预约");
        }

        if (recommendInfo.skillGetItems != null && recommendInfo.skillGetItems.size() > 0) {
            child5View.setVisibility(View.VISIBLE);
            courseListAdapter.replaceData(recommendInfo.skillGetItems);
        }
    }

    private void buildBannerHints(List<OnlineRecommendInfo.BannerItem> dataInfos) {
        // Cleared first, so repeated loads don't stack extra dots.
        bannerHintPanel.removeAllViews();

        // One LayoutParams instance is shared by every dot, giving each a 3dp margin on both
        // sides.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = com.cyvorio.base.utils.UIUtils.dip2px(3);
        params.rightMargin = params.leftMargin;

        for (int i = 0; i < dataInfos.size(); i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setImageResource(R.drawable.pager_hint_dot);
            bannerHintPanel.addView(imageView, params);
            // The first dot starts selected, matching the banner that setCurrentItem(size * 10)
            // lands on.
            if (i == 0) {
                imageView.setSelected(true);
            }
        }

    }

    private void startBannerAutoScroll() {
        // Clears any pending tick before posting a new one, so repeated calls reset the 3000 ms
        // timer instead of queuing several ticks.
        bannerAutoScroll = true;
        messageHandler.removeMessages(1);
        Message msg = messageHandler.obtainMessage(1);
        messageHandler.sendMessageDelayed(msg, 3000);
    }

    private void stopBannerAutoScroll() {
        // Besides removing the pending tick, the flag makes any tick already being handled return
        // without rescheduling.
        bannerAutoScroll = false;
        messageHandler.removeMessages(1);
    }

    private void handleBannerMessage(Message msg) {
        if (msg.what == 1) {
            // Advances one page and reschedules itself. The reschedule sits inside the try, so an
            // exception logged here ends the loop until startBannerAutoScroll runs again.
            try {
                if (!bannerAutoScroll) {
                    return;
                }

                // Ticks that arrive while the activity is gone or finishing stop the loop without
                // moving the pager.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                // When the next index equals the adapter count, the pager jumps to 0 without
                // animation. For example, with count 5, current item 4 gives index 5, which wraps
                // to 0; otherwise it animates to the next page.
                int index = bannerPager.getCurrentItem() + 1;
                if (bannerAdapter != null && index == bannerAdapter.getCount()) {
                    bannerPager.setCurrentItem(0, false);
                } else {
                    bannerPager.setCurrentItem(index, true);
                }

                messageHandler.removeMessages(1);
                messageHandler.sendEmptyMessageDelayed(1, 3000);

            } catch (Exception e) {
                LogUtil.e("jdoe", e);
            }
        }
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        resumed = false;
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        resumed = true;
    }

    private ViewPager.OnPageChangeListener bannerPageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Selects exactly one dot at position % dot count. For example, position 31 with 3
            // dots selects dot 1.
            for (int i = 0; i < bannerHintPanel.getChildCount(); i++) {
                View childView = bannerHintPanel.getChildAt(i);
                if (i == position % bannerHintPanel.getChildCount()) {
                    childView.setSelected(true);
                } else {
                    childView.setSelected(false);
                }
            }

            // Logs event "2" with the shown banner's bannerId, using the same modulo mapping, but
            // only while the fragment is resumed.
            if (recommendInfo.banners != null && recommendInfo.banners.size() > 0 && resumed) {
                HashMap<String, String> params = new HashMap<>();
                params.put("event", "2");
                params.put("adId", recommendInfo.banners.get(position % recommendInfo.banners.size()).bannerId);
                BoxLogUtils.logEventWithParams("banner_dj_bg", params, false);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // 用户手指开始拖动，暂停自动动画
            if (state == 1) {
                refreshLayout.setEnabled(false);
                stopBannerAutoScroll();
            } else {
                refreshLayout.setEnabled(true);
                startBannerAutoScroll();
            }
        }
    };

    private AdapterView.OnItemClickListener child2ItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @Instrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reports the click to the analytics SDK before anything else.
            VdsAgent.onItemClick(this, parent, view, position, id);
            // Guards the cast below, so only a RecommendHeadChild2Adapter source is read.
            if (parent == null || parent.getAdapter() == null || !(parent.getAdapter() instanceof RecommendHeadChild2Adapter)) {
                return;
            }

            // A courseware tap logs jxsy04 with the itemId, then opens the item's url as a web
            // page titled with its title.
            OnlineRecommendInfo.QualityCoursewareItem item = ((RecommendHeadChild2Adapter) parent.getAdapter()).getItem(position);
            HashMap<String, String> params = new HashMap<>();
            params.put("resource_id", item.itemId);
            BoxLogUtils.logEventWithParams("jxsy04", params, false);
            getUIFragmentHelper().openWebPage(item.url, item.title);
        }
    };

}
