/*
 * Builds the listening home screen: a banner carousel, a tab that switches between a radio panel
 * and subscribed courses, and people-listen, rank, category and message lists, all filled from one
 * home-info response. Data goes loadData, then onProcess fetches it, then onGet stores it in
 * mHomeInfo and refreshData pushes it into the views and adapters and restarts a 3-second handler
 * tick that advances the banner and the message list. The first load (flag 1) also rebuilds a play
 * queue from the last listened section and plays a greeting clip and looping background music.
 * Later reloads (flag 2) come from swipe-to-refresh, becoming visible again or a payment
 * broadcast, and can open a task reward dialog. A PlayManager status listener drives the radio
 * play icon, and clicks open other fragments or hand URLs to hybrid or web handlers.
 */
package com.cyvorio.bukelistening.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.imageloader.base.displayer.RoundDisplayer;
import com.solsabex.framework.service.navigate.exception.SceneNotFoundException;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.bukelistening.BottomPlayerManager;
import com.cyvorio.bukelistening.R;
import com.cyvorio.bukelistening.bean.BukeHomeInfo;
import com.cyvorio.bukelistening.bean.OnlineSectionList;
import com.cyvorio.bukelistening.bean.Section;
import com.cyvorio.bukelistening.fragment.adapter.BukeHomeBannerAdapter;
import com.cyvorio.bukelistening.fragment.adapter.BukeHomeCategoryAdapter;
import com.cyvorio.bukelistening.fragment.adapter.BukeHomeMsgAdapter;
import com.cyvorio.bukelistening.fragment.adapter.BukeHomeRankListAdapter;
import com.cyvorio.bukelistening.fragment.adapter.BukeOrderAdapter;
import com.cyvorio.bukelistening.fragment.adapter.BukePeopleListenAdapter;
import com.cyvorio.bukelistening.mine.ListenRecordFragment;
import com.cyvorio.bukelistening.mine.MineListenFragment;
import com.cyvorio.bukelistening.mine.MineMsgFragment;
import com.cyvorio.bukelistening.play.PlayManager;
import com.cyvorio.bukelistening.play.PlayStatusObserver;
import com.cyvorio.bukelistening.utils.OnlineServices;
import com.cyvorio.rc.commons.database.bean.UserItem;
import com.cyvorio.rc.commons.services.AudioServiceGraded;
import com.cyvorio.rc.commons.services.module.ModuleManager;
import com.cyvorio.rc.commons.xutils.ActionUtils;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.GrayUtil;
import com.cyvorio.rc.commons.xutils.Utils;
import com.cyvorio.rc.commons.xutils.WebUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Scene("BukeListeningHomeFragment")
public class BukeListeningHomeFragment extends BaseUIFragment {
    public static final String HTTP_PROTOCAL = "http";
    public static final String HTTPS_PROTOCAL = "https";
    /**
     * URL scheme that jump2Hybird routes to in-app module handling; getMethod also needs "hybird:"
     * to appear in the decoded URL before it looks for a method name.
     */
    public static final String HYBIRD_PROTOCAL = "hybird";

    /**
     * Action codes passed to loadData and back through onPreAction, onProcess and onGet; MSG_NEXT
     * shares the value 1 with the section-list action, but it is a Handler message code, so the
     * two never meet.
     */
    private static final int ACTION_GET_HOME_INFO = 4097;
    private static final int ACTION_GET_SECTION_LIST = 1;
    private static final int MSG_NEXT = 1;
    /**
     * Milliseconds between carousel ticks, used both by startLooper and by the re-post at the end
     * of each tick in handleMessageImpl.
     */
    private static final int NEXT_DELAY = 3000;

    @AttachViewStrId("iv_buffering")
    private ImageView mIvBuffering;
    @AttachViewStrId("img_back")
    private ImageView mBackImg;
    @AttachViewStrId("rl_tab_my_order")
    private RelativeLayout mTabMyOrderRl;
    @AttachViewStrId("rcl_tab_my_order")
    private RecyclerView mTabMyOrderRcl;
    @AttachViewStrId("rl_tab_buke_radio")
    private RelativeLayout mTabBukeRadioRl;
    @AttachViewStrId("tv_tab_my_order")
    private TextView mTabOrderTv;
    @AttachViewStrId("lot_head")
    private LottieAnimationView mLotHead;
    @AttachViewStrId("tv_tab_buke_radio")
    private TextView mTabBukeRadioTv;
    @AttachViewStrId("banner_view")
    private ViewPager mBannerView;
    @AttachViewStrId("tv_buke_radio_title")
    private TextView mBukeRadioTitleTv;
    @AttachViewStrId("tv_older_radio")
    private View mBukeRadioOlderView;
    @AttachViewStrId("rlc_people_listen")
    private RecyclerView mPeopleListenRcl;
    @AttachViewStrId("ll_more_people_listen")
    private LinearLayout mMorePeopleListenLl;
    @AttachViewStrId("rcl_rank_list")
    private RecyclerView mRankListRcl;
    @AttachViewStrId("ll_all_rank_list")
    private LinearLayout mAllRankListLl;
    @AttachViewStrId("swip_refresh")
    private SwipeRefreshLayout mRefreshLayout;
    @AttachViewStrId("slv_content")
    private ScrollView mScrollContentView;
    @AttachViewStrId("rcl_msg")
    private RecyclerView mMsgRcl;
    @AttachViewStrId("rl_msg")
    private RelativeLayout mMsgRlv;
    @AttachViewStrId("msg_more_tv")
    private TextView mMoreMsgTv;
    @AttachViewStrId("rcl_category")
    private RecyclerView mCategoryRcl;
    @AttachViewStrId("tv_category_1")
    private TextView mCategoryTv1;
    @AttachViewStrId("tv_category_2")
    private TextView mCategoryTv2;
    @AttachViewStrId("tv_category_3")
    private TextView mCategoryTv3;
    @AttachViewStrId("tv_more_people_listen")
    private TextView mMorePeopleListenTv;
    @AttachViewStrId("iv_radio_new")
    private ImageView mImgRadioNew;
    @AttachViewStrId("rl_head_icon")
    private RelativeLayout mHeadIconRlv;
    @AttachViewStrId("img_head_icon")
    private ImageView mHeadImg;
    @AttachViewStrId("ll_rank_container")
    private View mRankContainerView;
    @AttachViewStrId("rl_buke_radio")
    private RelativeLayout mBukeRandioRlv;
    @AttachViewStrId("img_buke_radio_plaly")
    private ImageView mBukeRadioPlayView;
    private BukeOrderAdapter mBukeOrderAdapter;
    private BukeHomeBannerAdapter mBannerAdapter;
    private BukePeopleListenAdapter mBukePeopleListenAdapter;
    private BukeHomeMsgAdapter mBukeHomeMsgAdapter;
    private BukeHomeRankListAdapter mBukeHomeRankListAdapter;
    private BukeHomeCategoryAdapter mBukeHomeCategoryAdapter;
    /**
     * Last home-info response; null until the first onGet, so the listeners and refresh helpers
     * check it before reading fields.
     */
    private BukeHomeInfo mHomeInfo;
    private Handler mHandler;
    /**
     * Guard read at the start of each carousel tick; stopLooper clears it so a message already
     * being handled does nothing.
     */
    private boolean mLooping = true;
    private View.OnClickListener mOnClickLickListener;
    private BukeHomeBannerAdapter.BannerAdaprerClickListener mBannerViewClickListener;
    private BukePeopleListenAdapter.PeopleListenAdapterClickListener mPeopleListenViewClickListener;
    private BukeOrderAdapter.BukeOrderAdapterClickListener mOrderViewClickListener;
    private BukeHomeRankListAdapter.BukeHomeRankListClickListener mBukeHomeRankListClickListener;
    private BukeHomeMsgAdapter.MsgViewClickListener mMsgViewClickListener;
    private PlayManager mPlayManager;
    private AudioServiceGraded mAudioService;
    private BukeHomeCategoryAdapter.CategoryViewClickListener mCategroyViewClickListener;
    private com.nineoldandroids.animation.ObjectAnimator mHeadAnimation;
    /**
     * Registered with PlayManager in initDefaultDataAndView and removed in onDestroyViewImpl; each
     * callback only touches the radio views when the section now playing is the home-info radio
     * section, matched by sectionId.
     */
    private PlayStatusObserver.OnPlayStatusListener mOnPlayStatusListener = new PlayStatusObserver.OnPlayStatusListener() {
        @Override
        public void onPause() {
            if (mHomeInfo != null && mHomeInfo.radio != null) {
                if (mPlayManager.getCurrentSection() != null && TextUtils.equals(mPlayManager.getCurrentSection().sectionId, mHomeInfo.radio.sectionId)) {
                    playBufferingAnimation();
                }

            }
        }

        @Override
        public void onStop() {
            if (mHomeInfo != null && mHomeInfo.radio != null) {
                if (mPlayManager.getCurrentSection() != null && TextUtils.equals(mPlayManager.getCurrentSection().sectionId, mHomeInfo.radio.sectionId)) {
                    mBukeRadioPlayView.setImageResource(R.drawable.buke_home_radio_play_icon);
                }

            }
        }

        @Override
        public void onError() {

        }

        @Override
        public void onPrepared() {

        }

        @Override
        public void onPlay() {
            // Records the playing state for other screens, then playBackSong sees isPlaying() true
            // and stops the greeting clip and pauses the background music, so app audio never
            // overlaps course audio.
            AppPreferences.setValue("buke_listen_is_song_playing", true);
            playBackSong();
            if (mHomeInfo != null && mHomeInfo.radio != null) {
                // The radio button shows a pause icon only while its own section plays; any other
                // section resets it to the play icon.
                if (mPlayManager.getCurrentSection() != null && TextUtils.equals(mPlayManager.getCurrentSection().sectionId, mHomeInfo.radio.sectionId)) {
                    stopBufferingAnimation();
                    mBukeRadioPlayView.setImageResource(R.drawable.buke_home_radio_pause_icon);
                } else {
                    mBukeRadioPlayView.setImageResource(R.drawable.buke_home_radio_play_icon);
                }

            }
        }

        @Override
        public void onComplete() {
            if (mHomeInfo != null && mHomeInfo.radio != null) {
                if (mPlayManager.getCurrentSection() != null && TextUtils.equals(mPlayManager.getCurrentSection().sectionId, mHomeInfo.radio.sectionId)) {
                    mBukeRadioPlayView.setImageResource(R.drawable.buke_home_radio_play_icon);
                }

            }

        }
    };
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int i) {
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageScrollStateChanged(int i) {
            // State 1 is ViewPager's dragging state: while the user drags a banner,
            // swipe-to-refresh is disabled so the gesture is not taken by the refresh layout, and
            // auto-advance stops; settling or idle turns both back on and restarts the full
            // 3-second delay.
            if (i == 1) {
                mRefreshLayout.setEnabled(false);
                stopLooper();
            } else {
                mRefreshLayout.setEnabled(true);
                startLooper();
            }
        }
    };
    /**
     * Section id used to rebuild the play queue; set by getUserLastestListenSectionId and read by
     * onProcess and onGet for the section-list action.
     */
    private String mLastPlaySectinId;
    private ObjectAnimator mBufferingAnimator;
    private boolean mShouldShowTaskAwardDialog;
    /**
     * Value of the "from" argument, added to the type 18 event in uMengCount when it is not empty.
     */
    private String mFrom = "";

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.fragment_buke_listening_home, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The bottom player is attached here and released in onDestroyViewImpl.
        BottomPlayerManager.getInstance(this).attachFragment(this);
        // initListeners must run before registListeners: registListeners hands the click listener
        // field to the views, and it would still be null if the order were swapped.
        initListeners();
        registListeners();
        initDefaultDataAndView();
        mRefreshLayout.setEnabled(true);
        // A pull reload stops the carousel first; refreshData in onGet restarts it once the new
        // data is shown, and onFail only hides the spinner.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                stopLooper();
                loadData(ACTION_GET_HOME_INFO, 2);
            }
        });

        if (getArguments() != null) {
            mFrom = getArguments().getString("from");
            // When the screen is opened from a URL intent it jumps straight to that URL and marks
            // itself hidden, so the first load neither shows the bottom player nor starts the
            // background music.
            if (TextUtils.equals(getArguments().getString("bundle_args_from"), "bundle_args_from_url_intent")) {
                jump2Hybird(getArguments().getString("bundle_args_url"));
                isVisible = false;
            }
        }
        // Flag 1 marks the first load; onGet uses it to set isDataLoaded, rebuild the play queue
        // and play the greeting clip.
        loadData(ACTION_GET_HOME_INFO, 1);

        BoxLogUtils.logEventWithParams("bktsj", null, false);
    }

    private void registListeners() {
        mBackImg.setOnClickListener(mOnClickLickListener);
        mTabBukeRadioTv.setOnClickListener(mOnClickLickListener);
        mTabOrderTv.setOnClickListener(mOnClickLickListener);
        mBukeRadioOlderView.setOnClickListener(mOnClickLickListener);
        mBannerView.setOnPageChangeListener(mPageChangeListener);
        mCategoryTv1.setOnClickListener(mOnClickLickListener);
        mCategoryTv2.setOnClickListener(mOnClickLickListener);
        mCategoryTv3.setOnClickListener(mOnClickLickListener);
        mMorePeopleListenLl.setOnClickListener(mOnClickLickListener);
        mAllRankListLl.setOnClickListener(mOnClickLickListener);
        mHeadImg.setOnClickListener(mOnClickLickListener);
        mBukeRandioRlv.setOnClickListener(mOnClickLickListener);
        mMoreMsgTv.setOnClickListener(mOnClickLickListener);
    }

    private void initDefaultDataAndView() {
        mPlayManager = PlayManager.getInstance(getActivity());
        // The online-source flag mirrors whether something was already playing on entry;
        // playBackSong skips the background music while it is true.
        if (mPlayManager.isPlaying()) {
            mPlayManager.setOnlineSource(true);
        } else {
            mPlayManager.setOnlineSource(false);
        }
        // Audio service used for the greeting clip and the background loop, each played under its
        // own key so they can be stopped separately.
        mAudioService = (AudioServiceGraded) BaseApp.getAppContext().getSystemService(
                "srv_bg_audio_graded");

        UserItem userItem = Utils.findCurrentUserItem();
        if (userItem != null && !TextUtils.isEmpty(userItem.headPhoto)) {
            ImageFetcher.getInstance().loadImage(userItem.headPhoto, new RoundDisplayer(mHeadImg),
                    R.drawable.buke_default_user_head_icon);
        }
        mPlayManager.getStatusObserver().addListener(mOnPlayStatusListener);
        // Bobs the head icon 20 px down and 20 px up every 1.5 s with linear timing; repeat count
        // -1 loops it until onDestroyViewImpl cancels it.
        mHeadAnimation = com.nineoldandroids.animation.ObjectAnimator.ofFloat(mHeadIconRlv, "translationY", 0, 20, 0, -20, 0);
        mHeadAnimation.setInterpolator(new LinearInterpolator());
        mHeadAnimation.setRepeatCount(-1);
        mHeadAnimation.setRepeatMode(1);
        mHeadAnimation.setDuration(1500);
        mHeadAnimation.start();
        mLotHead.playAnimation();
        // Carousel ticks are handled on the main looper because they change views; messages are
        // passed to handleMessageImpl.
        mHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleMessageImpl(msg);
            }
        };
        initBannerView();
        initTabView();
        initPeopleListenView();
        initRankListView();
        initCategoryView();
        initMsgView();
    }

    private void initBannerView() {
        mBannerView.setOffscreenPageLimit(3);
        // Side margin centres a 327 dp banner in the window, and the vertical margin keeps a
        // 105:285 ratio to it. Example: a 1080 px window at density 3 gives (1080 - 981) / 2 = 49
        // px sides and 49 * 105 / 285 = 18 px top and bottom with integer division.
        int padding = (UIUtils.getWindowWidth(getActivity()) - UIUtils.dip2px(327f)) / 2;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mBannerView.getLayoutParams();
        int vERICALPadding = (padding * 105) / 285;
        layoutParams.setMargins(padding, vERICALPadding, padding, vERICALPadding);
        mBannerView.setLayoutParams(layoutParams);
        // Keeps three pages on each side alive so the scaled neighbours stay visible beside the
        // centred banner.
        mBannerView.setPageTransformer(true, new ScalePagerTransformer());
        try {
            // Replaces ViewPager's private scroller by reflection so each page change takes 800 ms
            // with an accelerating curve; if the field can't be reached, the stack trace is
            // printed and the default scroller stays.
            Field filed = ViewPager.class.getDeclaredField("mScroller");
            filed.setAccessible(true);
            FixedSpeedScroller speedScroller = new FixedSpeedScroller(mBannerView.getContext(),
                    new AccelerateInterpolator());
            filed.set(mBannerView, speedScroller);

            speedScroller.setScrollDuration(800);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initTabView() {
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "font/FZCY.TTF");
        mTabOrderTv.setTypeface(typeface);
        mTabBukeRadioTv.setTypeface(typeface);
        // The subscription list scrolls horizontally; nested scrolling is turned off so it does
        // not fight the outer ScrollView.
        mTabMyOrderRcl.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mBukeOrderAdapter = new BukeOrderAdapter();
        mTabMyOrderRcl.setAdapter(mBukeOrderAdapter);
        mTabMyOrderRcl.setNestedScrollingEnabled(false);

    }

    private void initPeopleListenView() {
        // Vertical scrolling is disabled so the list lays out all its rows inside the outer
        // ScrollView instead of scrolling on its own.
        mPeopleListenRcl.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        mBukePeopleListenAdapter = new BukePeopleListenAdapter();
        mPeopleListenRcl.setAdapter(mBukePeopleListenAdapter);
    }

    private void initRankListView() {
        // The rank section is shown or hidden once, when the view is built; later reloads still
        // fill the adapter but don't change this visibility.
        if (GrayUtil.isRankListEnabled()) {
            mRankContainerView.setVisibility(View.VISIBLE);
        } else {
            mRankContainerView.setVisibility(View.GONE);
        }
        mRankListRcl.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mBukeHomeRankListAdapter = new BukeHomeRankListAdapter();
        mRankListRcl.setAdapter(mBukeHomeRankListAdapter);
    }

    private void initCategoryView() {
        mCategoryRcl.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        mBukeHomeCategoryAdapter = new BukeHomeCategoryAdapter();
        // The category adapter gets the full window width, measured once here.
        mBukeHomeCategoryAdapter.setContainerWidth(UIUtils.getWindowWidth(getActivity()));
        mCategoryRcl.setAdapter(mBukeHomeCategoryAdapter);

    }

    private void initMsgView() {
        // A custom smooth scroller slows the message ticker: 20 / density ms per pixel, so at
        // density 3 a 100 px row takes about 667 ms.
        mMsgRcl.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                LinearSmoothScroller linearSmoothScroller =
                        new LinearSmoothScroller(recyclerView.getContext()) {
                            @Override
                            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                                return 20f / displayMetrics.density;
                            }
                        };
                linearSmoothScroller.setTargetPosition(position);
                startSmoothScroll(linearSmoothScroller);
            }
        });
        mMsgRcl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 消息列表只随轮播滚动，拦截手动拖动
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
        mBukeHomeMsgAdapter = new BukeHomeMsgAdapter();
        mMsgRcl.setAdapter(mBukeHomeMsgAdapter);

    }

    private void initListeners() {
        mOnClickLickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves all the plain views, choosing the action by view id; most
                // branches log an event through uMengCount before acting.
                if (v.getId() == R.id.img_back) {
                    finish();
                } else if (v.getId() == R.id.tv_tab_my_order) {
                    uMengCount(3);
                    refreshTabView(false);
                } else if (v.getId() == R.id.tv_tab_buke_radio) {
                    uMengCount(2);
                    refreshTabView(true);
                    mImgRadioNew.setVisibility(View.GONE);
                } else if (v.getId() == R.id.rl_buke_radio) {
                    // Radio play/pause button. Nothing happens until the home info and its radio
                    // entry have arrived.
                    if (mHomeInfo == null || mHomeInfo.radio == null) {
                        return;
                    }
                    try {
                        // sectionNumber must parse as an integer; a parse error, or any other
                        // exception in this block, is caught and printed, and playback is left
                        // unchanged.
                        Section section = new Section(mHomeInfo.radio.courseId, mHomeInfo.radio.sectionId,
                                Integer.parseInt(mHomeInfo.radio.sectionNumber), mHomeInfo.radio.sectionName,
                                mHomeInfo.radio.audioUrl, -1, "", "布克电台");
                        // Same section as the current one: when it is playing the tap does
                        // nothing; when it is not, status 5 leads to stop() and any other status
                        // leads to play(). A different section replaces the current one and starts
                        // playing.
                        if (mPlayManager.getCurrentSection() != null && TextUtils.equals(section.sectionId, mPlayManager.getCurrentSection().sectionId)) {
                            if (!mPlayManager.isPlaying()) {
                                if (mPlayManager.getPlayStatus() == 5) {
                                    mPlayManager.stop();
                                } else {
                                    mPlayManager.play();
                                }
                            }
                        } else {
                            mPlayManager.setCurrentSection(section);
                            mPlayManager.play();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (v.getId() == R.id.tv_older_radio) {
                    uMengCount(4);
                    BukeRadioListFragment listFragment = (BukeRadioListFragment) Fragment.instantiate(getActivity(), BukeRadioListFragment.class.getName());
                    showFragment(listFragment);
                } else if (v.getId() == R.id.tv_category_1) {
                    uMengCount(8);
                    jump2CourseList("1");
                } else if (v.getId() == R.id.tv_category_2) {
                    uMengCount(9);
                    jump2CourseList("3");
                } else if (v.getId() == R.id.tv_category_3) {
                    uMengCount(10);
                    jump2CourseList("4");
                } else if (v.getId() == R.id.ll_more_people_listen) {
                    uMengCount(5);
                    BukePeopleListenListFragment listenListFragment = (BukePeopleListenListFragment) Fragment.instantiate(getActivity(), BukePeopleListenListFragment.class.getName());
                    showFragment(listenListFragment);
                } else if (v.getId() == R.id.ll_all_rank_list) {
                    uMengCount(7);
                    RankFragment rankFragment = (RankFragment) Fragment.instantiate(getActivity(), RankFragment.class.getName());
                    showFragment(rankFragment);
                } else if (v.getId() == R.id.img_head_icon) {
                    uMengCount(13);
                    MineListenFragment mineListenFragment = newFragment(getActivity(),
                            MineListenFragment.class);
                    showFragment(mineListenFragment);
                } else if (v.getId() == R.id.msg_more_tv) {
                    uMengCount(15);
                    MineMsgFragment mineMsgFragment = (MineMsgFragment) Fragment.instantiate(getActivity(), MineMsgFragment.class.getName());
                    showFragment(mineMsgFragment);
                }
            }
        };
        // The listeners below are handed to the adapters by the refresh helpers; each logs its own
        // event, then navigates.
        mBannerViewClickListener = new BukeHomeBannerAdapter.BannerAdaprerClickListener() {
            @Override
            public void onBannerClick(BukeHomeInfo.BannerList bannerList, int position) {
                uMengCount(1, bannerList.bannerId);
                jump2BannerIntent(bannerList);
            }
        };
        mPeopleListenViewClickListener = new BukePeopleListenAdapter.PeopleListenAdapterClickListener() {
            @Override
            public void onItemClick(BukeHomeInfo.CatePeople catePeople, int position) {
                jump2CourseDetail(catePeople.courseId, "1");
                // Logged position is 1-based: the item at adapter position 2 is reported as "6.3".
                // The course detail gets come-from "1" here and "2" from the category list.
                uMengCount(6, catePeople.courseId, "6", "6." + (position + 1));
            }
        };
        mOrderViewClickListener = new BukeOrderAdapter.BukeOrderAdapterClickListener() {
            @Override
            public void onMoreClick() {
                MineListenFragment moreOrderFragment = (MineListenFragment) Fragment.instantiate(getActivity(), MineListenFragment.class.getName());
                showFragment(moreOrderFragment);

            }

            @Override
            public void onOrderClick(BukeHomeInfo.Subscribe subscribe, int position) {
                uMengCount(17);
                jump2CourseDetail(subscribe.courseId);
            }
        };
        mBukeHomeRankListClickListener = new BukeHomeRankListAdapter.BukeHomeRankListClickListener() {
            @Override
            public void onRankClick(BukeHomeInfo.RankList rankList) {
                uMengCount(16);
                // Opens the tapped user's listen record by user id and logs a second event with
                // path id "1"; type 16 already logs a path id "5" event.
                Bundle bundle = new Bundle();
                bundle.putString("bundle_args_user_id", rankList.userId);
                ListenRecordFragment listenRecordFragment = (ListenRecordFragment) Fragment.instantiate(getActivity(), ListenRecordFragment.class.getName());
                listenRecordFragment.setArguments(bundle);
                showFragment(listenRecordFragment);
                Map<String,String> eventParam = new HashMap<>();
                eventParam.put("lujingid", "1");
                BoxLogUtils.logEventWithParams("bktsj_txdj_pv",eventParam,false);
            }
        };
        mMsgViewClickListener = new BukeHomeMsgAdapter.MsgViewClickListener() {
            @Override
            public void onMessageClick(BukeHomeInfo.Message message) {
                uMengCount(14);
                // Message type "1" opens the rank screen with the type as argument, "2" opens the
                // player only when a section id is present, "3" and "4" open course detail; any
                // other type is only logged.
                if (TextUtils.equals(message.type, "1")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("buke_listening_rank_ANCHOR", message.type);
                    RankFragment rankFragment = (RankFragment) Fragment.instantiate(getActivity(), RankFragment.class.getName());
                    rankFragment.setArguments(bundle);
                    showFragment(rankFragment);
                } else if (TextUtils.equals(message.type, "2")) {
                    if (!TextUtils.isEmpty(message.sectionId)) {
                        Map<String, String> eventParams = new HashMap<>();
                        eventParams.put("lujingid", "2");
                        BoxLogUtils.logEventWithParams("bktsj_bfym_pv", eventParams, false);
                        jump2PlayDetail(message.sectionId);
                    }
                } else if (TextUtils.equals(message.type, "3") || TextUtils.equals(message.type, "4")) {
                    jump2CourseDetail(message.courseId);
                }
            }
        };
        mCategroyViewClickListener = new BukeHomeCategoryAdapter.CategoryViewClickListener() {
            @Override
            public void onCategoryClick(BukeHomeInfo.CateList categoryTag) {
                // Category ids "2" and "5" log their own events; every category then opens its
                // course list.
                if (TextUtils.equals(categoryTag.cateId, "2")) {
                    uMengCount(11);
                } else if (TextUtils.equals(categoryTag.cateId, "5")) {
                    uMengCount(12);
                }
                jump2CourseList(categoryTag.cateId);
            }

            @Override
            public void onCourseClick(BukeHomeInfo.CourseList course, String module, int order) {
                // The module name doubles as the part id and as the prefix of the 1-based
                // position: order 0 in module "3" is logged as "3.1".
                uMengCount(6, course.courseId, module, module + "." + (order + 1));
                jump2CourseDetail(course.courseId, "2");
            }

        };
    }

    /**
     * Swaps the two tabs: the selected one gets the selected background and 15 dp text, the other
     * 14 dp, and only the matching panel stays visible.
     */
    private void refreshTabView(boolean isBukeRadio) {
        if (isBukeRadio) {
            mTabOrderTv.setBackgroundResource(R.drawable.buke_home_tab_unselected);
            mTabBukeRadioTv.setBackgroundResource(R.drawable.buke_home_tab_selected);
            mTabOrderTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            mTabBukeRadioTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            mTabBukeRadioRl.setVisibility(View.VISIBLE);
            mTabMyOrderRl.setVisibility(View.GONE);
        } else {
            mTabOrderTv.setBackgroundResource(R.drawable.buke_home_tab_selected);
            mTabBukeRadioTv.setBackgroundResource(R.drawable.buke_home_tab_unselected);
            mTabOrderTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            mTabBukeRadioTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            mTabBukeRadioRl.setVisibility(View.GONE);
            mTabMyOrderRl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPreAction(int action, int flag) {
        // While the swipe spinner is showing, the pre-action step is skipped entirely, so a second
        // reload started mid-refresh doesn't run the base class's pre-action.
        if (mRefreshLayout.isRefreshing()) {
            return;
        }
        // Flag-2 home reloads show the swipe spinner instead of the base pre-action; onGet and
        // onFail hide it again.
        if (action == ACTION_GET_HOME_INFO && flag == 2) {
            mRefreshLayout.setRefreshing(true);
        } else {
            super.onPreAction(action, flag);
        }
    }

    @Override
    public BaseObject onProcess(int action, int flag, Object... paramArgs) {
        if (action == ACTION_GET_HOME_INFO) {
            // Fetches the home page into a new BukeHomeInfo; the section-list request below uses a
            // different last argument, 0.
            return new DataAcquirer<BukeHomeInfo>().acquire(
                    OnlineServices.getMainPageUrl(), new BukeHomeInfo(), -1l);
        } else if (action == ACTION_GET_SECTION_LIST) {
            // With no last section id the request falls back to the base class instead of
            // fetching.
            if (!TextUtils.isEmpty(mLastPlaySectinId)) {
                return new DataAcquirer<OnlineSectionList>().acquire(
                        OnlineServices.getSectionListUrl(mLastPlaySectinId), new OnlineSectionList(), 0l);
            } else {
                return super.onProcess(action, flag, paramArgs);
            }
        } else {
            return super.onProcess(action, flag, paramArgs);
        }
    }


    @Override
    public void onGet(int action, int flag, BaseObject object, Object... paramArgs) {
        super.onGet(action, flag, object, paramArgs);
        // Every home-info response, first or reload, replaces mHomeInfo and refreshes all
        // sections, which also restarts the carousel.
        if (action == ACTION_GET_HOME_INFO) {
            mRefreshLayout.setRefreshing(false);
            mHomeInfo = (BukeHomeInfo) object;
            refreshData();
            if (flag == 1) {
                isDataLoaded = true;
                // Rebuilds the play queue only when PlayManager holds no sections yet: pick the
                // last listened section id, then fetch its section list.
                if (mPlayManager.getSectionList().size() < 1) {
                    getUserLastestListenSectionId();
                    loadData(ACTION_GET_SECTION_LIST, 2);
                }

                // Type 18 logs "1" when the user has any subscription and "0" otherwise.
                if (mHomeInfo != null) {
                    if (mHomeInfo.subscribeList.size() > 0) {
                        uMengCount(18, "1");
                    } else {
                        uMengCount(18, "0");
                    }
                }


                if (isVisible) {
                    BottomPlayerManager.getInstance(this).setPlayerVisibility(0);
                }
                // Users with subscriptions start on the subscription tab; the radio's red point
                // shows the "new" badge only in that case.
                if (mHomeInfo != null && mHomeInfo.subscribeList.size() > 0) {
                    refreshTabView(false);
                    if (mHomeInfo.radio != null && mHomeInfo.radio.redPoint) {
                        mImgRadioNew.setVisibility(View.VISIBLE);
                    }
                }

                // Greeting clip when nothing plays: a 50/50 random pick between two clips, each in
                // a "_girl" file when the user's sex is "1" and a "_boy" file otherwise, including
                // when no user is found. It is keyed separately from the background loop so both
                // can be stopped on their own.
                if (!mPlayManager.isPlaying()) {
                    UserItem userItem = Utils.findCurrentUserItem();
                    if (Math.random() > 0.5) {
                        if (userItem != null && TextUtils.equals(userItem.sex, "1")) {
                            mAudioService.play(BukeListeningHomeFragment.class.getName() + "enter_song",
                                    "music/buke_listen/buke_listen_home_enter_song1_girl.mp3", false);
                        } else {
                            mAudioService.play(BukeListeningHomeFragment.class.getName() + "enter_song",
                                    "music/buke_listen/buke_listen_home_enter_song1_boy.mp3", false);
                        }
                    } else {
                        if (userItem != null && TextUtils.equals(userItem.sex, "1")) {
                            mAudioService.play(BukeListeningHomeFragment.class.getName() + "enter_song",
                                    "music/buke_listen/buke_listen_home_enter_song2_girl.mp3", false);
                        } else {
                            mAudioService.play(BukeListeningHomeFragment.class.getName() + "enter_song",
                                    "music/buke_listen/buke_listen_home_enter_song2_boy.mp3", false);
                        }

                    }
                }
                playBackSong();
            } else if (flag == 2) {
                if (mHomeInfo.taskStatus == 1) {
                    showTaskRewardDialog();
                }
            }

        } else if (action == ACTION_GET_SECTION_LIST) {
            // The fetched sections become the play queue; each one whose id matches the last
            // played id becomes current and refreshes the bottom player, so with duplicate ids the
            // last match wins.
            OnlineSectionList sectionList = (OnlineSectionList) object;
            mPlayManager.setSectionList(sectionList.sections);
            for (Section section : sectionList.sections) {

                if (TextUtils.equals(section.sectionId, mLastPlaySectinId)) {
                    mPlayManager.setCurrentSection(section);
                    BottomPlayerManager.getInstance(this).updateSectionInfo();
                }
            }
        }
    }

    @Override
    public void onFail(int action, int flag, BaseObject object, Object... paramArgs) {
        super.onFail(action, flag, object, paramArgs);
        // Only the spinner is reset on failure; mHomeInfo keeps the previous response.
        mRefreshLayout.setRefreshing(false);
    }

    /**
     * Visibility flag read by playBackSong and by the first onGet; set false for URL-intent
     * launches and updated by setVisibleToUser.
     */
    protected boolean isVisible = true;
    /**
     * Set by the first successful home load; until then becoming visible neither reloads nor
     * starts the background music.
     */
    private boolean isDataLoaded = false;

    @Override
    public void setVisibleToUser(boolean visible) {
        super.setVisibleToUser(visible);

        // Coming back into view after the first load reloads the home info with flag 2, so task
        // rewards and purchases are picked up.
        if (visible && this.isInited() && isDataLoaded) {
            loadData(ACTION_GET_HOME_INFO, 2);
        }
        this.isVisible = visible;
        if (isInited()) {
            playBackSong();
        }
    }

    private void playBackSong() {
        // Background music plays only when the screen is visible, nothing plays in PlayManager,
        // data has loaded and the source is not online. The 300 ms delay runs through
        // UiThreadHandler, and the conditions are not checked again when it fires.
        if (isVisible && !mPlayManager.isPlaying() && isDataLoaded && !mPlayManager.isOnlineSource()) {
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAudioService.play(
                            BukeListeningHomeFragment.class.getName(),
                            "music/buke_listen/buke_listen_home_bg_song.mp3", true);
                }
            }, 300);
        } else {
            // In every other case the greeting clip is stopped and the audio service is paused.
            mAudioService.stop(
                    BukeListeningHomeFragment.class.getName() + "enter_song", false);
            mAudioService.pauseAudio();
        }

    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        playBackSong();
    }

    /**
     * Stops the banner carousel and the head animation, then tears down in reverse of setup:
     * greeting and background audio, the play status listener, then the bottom player. The "is
     * playing" preference is written after the pause check, so it reflects the final state.
     */
    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        stopLooper();
        mHeadAnimation.cancel();
        mAudioService.stop(
                BukeListeningHomeFragment.class.getName() + "enter_song", false);
        mAudioService.stopByKey(BukeListeningHomeFragment.class.getName());
        mPlayManager.getStatusObserver().removeListener(mOnPlayStatusListener);
        if (mPlayManager.isPaused()) {
            mPlayManager.pause();
        }
        AppPreferences.setValue("buke_listen_is_song_playing", mPlayManager.isPlaying());
        BottomPlayerManager.getInstance(this).release();
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();

    }

    /**
     * Pushes mHomeInfo into every section, then restarts the 3-second carousel tick.
     */
    private void refreshData() {
        refreshBukeRadioInfo();
        refreshBukeOrderInfo();
        refreshPeopleListenInfo();
        refreshRankListInfo();
        refreshMsgInfo();
        refreshCategoryInfo();
        refreshBannderInfo();
        startLooper();
    }

    private void refreshBannderInfo() {
        if (mHomeInfo != null) {
            mBannerAdapter = new BukeHomeBannerAdapter();
            mBannerView.setAdapter(mBannerAdapter);
            mBannerAdapter.setBanners(mHomeInfo.bannerList, mBannerViewClickListener);
            // The pager starts at ten times the banner count, so with 4 banners it opens at item
            // 40; the carousel jumps back to item 0 only when it reaches the adapter's count.
            mBannerView.setCurrentItem(mHomeInfo.bannerList.size() * 10);
        }
    }

    private void refreshBukeRadioInfo() {
        if (mHomeInfo != null) {

            // Radio title is built as "第" + section number + "期：" + section name; this line reads
            // radio without a null check, unlike the click and play-status code.
            mBukeRadioTitleTv.setText("第" + mHomeInfo.radio.sectionNumber + "期：" + mHomeInfo.radio.sectionName);
            mTabBukeRadioRl.setOnClickListener(mOnClickLickListener);
        }
    }

    private void refreshBukeOrderInfo() {
        if (mHomeInfo != null && mBukeOrderAdapter != null) {
            mBukeOrderAdapter.setData(mHomeInfo.subscribeList, mOrderViewClickListener, mHomeInfo.nowTime);
        }
    }

    private void refreshMsgInfo() {
        // The message block is shown only when there is at least one message; the carousel scrolls
        // it only when there are two or more.
        if (mHomeInfo != null && mBukeHomeMsgAdapter != null && mHomeInfo.messageList.size() > 0) {
            mMsgRlv.setVisibility(View.VISIBLE);
            mBukeHomeMsgAdapter.setMessages(mHomeInfo.messageList, mMsgViewClickListener);
        } else {
            mMsgRlv.setVisibility(View.GONE);
        }
    }

    private void refreshPeopleListenInfo() {
        if (mHomeInfo != null && mBukePeopleListenAdapter != null) {
            mBukePeopleListenAdapter.setData(mHomeInfo.catePeopleList, mPeopleListenViewClickListener);
        }
    }

    private void refreshRankListInfo() {
        if (mHomeInfo != null && mBukeHomeRankListAdapter != null) {
            List<BukeHomeInfo.RankList> rankLists = new ArrayList<>();
            boolean hasHeaderView = false;
            // The user's own rank is put in front as a header row when it is above 5 or equals 0.
            // Example: rankNumber "12" adds the header with hasHeaderView true; "3" adds nothing.
            // rankNumber must parse as an integer, or parseInt throws out of refreshData.
            if (mHomeInfo.myRank != null && (Integer.parseInt(mHomeInfo.myRank.rankNumber) > 5 || Integer.parseInt(mHomeInfo.myRank.rankNumber) == 0)) {
                rankLists.add(mHomeInfo.myRank);
                hasHeaderView = true;
            }
            rankLists.addAll(mHomeInfo.rankList);
            mBukeHomeRankListAdapter.setData(rankLists, mBukeHomeRankListClickListener, hasHeaderView);

        }
    }

    private void refreshCategoryInfo() {
        if (mHomeInfo != null && mBukeHomeCategoryAdapter != null) {
            mBukeHomeCategoryAdapter.setCategories(mHomeInfo.cateList, mCategroyViewClickListener);
        }
        if (mHomeInfo != null) {
            if (mHomeInfo.cateMiddleList != null) {
                // Only the first three middle categories name the three fixed labels; extra
                // entries are ignored, and with fewer entries the remaining labels keep their old
                // text.
                for (int i = 0; i < mHomeInfo.cateMiddleList.size(); i++) {
                    if (i == 0) {
                        mCategoryTv1.setText(mHomeInfo.cateMiddleList.get(i).name);
                    } else if (i == 1) {
                        mCategoryTv2.setText(mHomeInfo.cateMiddleList.get(i).name);
                    } else if (i == 2) {
                        mCategoryTv3.setText(mHomeInfo.cateMiddleList.get(i).name);
                    }
                }
            }
        }

    }

    private void handleMessageImpl(Message msg) {
        // One carousel tick: move the banner to the next page, scroll the message list one row,
        // then post the next tick 3 seconds later. An exception anywhere in the tick is swallowed
        // and skips the re-post, so the cycle then stops until the next startLooper.
        if (msg.what == MSG_NEXT) {
            try {
                if (!mLooping) {
                    return;
                }
                // A finishing activity or banners not yet loaded end the tick without re-posting.
                if (getActivity() == null || getActivity().isFinishing() || mBannerAdapter == null) {
                    return;
                }
                int current = mBannerView.getCurrentItem();
                current++;
                // Reaching the adapter's count jumps back to item 0 without animation; every other
                // step animates through FixedSpeedScroller.
                if (current == mBannerAdapter.getCount()) {
                    mBannerView.setCurrentItem(0, false);
                } else {
                    mBannerView.setCurrentItem(current, true);
                }
                if (mHomeInfo != null && mHomeInfo.messageList.size() > 1) {
                    // Scrolling to the first visible row + 1 moves the ticker on by exactly one
                    // message at a time.
                    int firstPosition = ((LinearLayoutManager) mMsgRcl.getLayoutManager()).findFirstVisibleItemPosition() + 1;
                    mMsgRcl.smoothScrollToPosition(firstPosition);
                }
                // Removing before re-posting keeps at most one MSG_NEXT pending, even if
                // startLooper also posted one.
                mHandler.removeMessages(MSG_NEXT);
                mHandler.sendEmptyMessageDelayed(MSG_NEXT, NEXT_DELAY);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Opens the course list for a category id passed as an argument.
     */
    private void jump2CourseList(String categoryId) {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_args_category_id", categoryId);
        BukeCourseListFragment courseListFragment = (BukeCourseListFragment) Fragment.instantiate(getActivity(), BukeCourseListFragment.class.getName());
        courseListFragment.setArguments(bundle);
        showFragment(courseListFragment);
    }

    /**
     * 内置跳转
     */
    private void jump2CourseDetail(String courseId) {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_args_course_id", courseId);
        CourseDetailFragment courseDetailFragment = (CourseDetailFragment) Fragment.instantiate(getActivity(), CourseDetailFragment.class.getName());
        courseDetailFragment.setArguments(bundle);
        showFragment(courseDetailFragment);
    }

    /**
     * Same as the one-argument overload, plus a come-from value ("1" from people-listen, "2" from
     * the category list).
     */
    private void jump2CourseDetail(String courseId, String comeFrom) {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_args_course_id", courseId);
        bundle.putString("bundle_args_come_from", comeFrom);
        CourseDetailFragment courseDetailFragment = (CourseDetailFragment) Fragment.instantiate(getActivity(), CourseDetailFragment.class.getName());
        courseDetailFragment.setArguments(bundle);
        showFragment(courseDetailFragment);
    }

    /**
     * Opens the player page for one section, created through BaseUIFragment.newFragment rather
     * than Fragment.instantiate.
     */
    private void jump2PlayDetail(String sectionId) {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_args_section_id", sectionId);
        PlayAudioFragment playAudioFragment = BaseUIFragment.newFragment(getActivity(), PlayAudioFragment.class);
        playAudioFragment.setArguments(bundle);
        showFragment(playAudioFragment);
    }


    private void jump2BannerIntent(BukeHomeInfo.BannerList bannerList) {
        // Banners without an H5 URL only log the click.
        if (TextUtils.isEmpty(bannerList.h5Url)) {
            return;
        }
        jump2Hybird(bannerList.h5Url);

    }


    private void jump2Hybird(String url) {
        ModuleManager moduleManager = (ModuleManager) getSystemService("com.cyvorio.module_manager");
        Bundle bundle = new Bundle();
        // A "hybird" scheme is handled in-app by its method name; any other scheme, or a URL with
        // no colon (getProtocal returns null), opens the main module's web scene with the raw URL
        // as "weburl".
        if (TextUtils.equals(getProtocal(url), HYBIRD_PROTOCAL)) {
            String method = getMethod(url);
            // 没有method的hybird链接直接交给网页处理
            switch (method == null ? "" : method) {
                // A null method is switched on as "" because a switch on a null String throws
                // NullPointerException. Course detail opens the module page and returns before the
                // hybrid handler.
                case "openBukeListenCourseDetail":
                    String courseId = getValue(url, "courseId");
                    bundle.putString("bundle_args_course_id", courseId);
                    moduleManager.showModuleWithArg(this,"bukelistening", "courseDetail", bundle);
                    return;
                // openBukeListening opens the player when a section id is present, then breaks, so
                // the URL is still passed to WebUtils.openHybridUrl below.
                case "openBukeListening":
                    String sectionId = getValue(url, "sectionId");
                    if (!TextUtils.isEmpty(sectionId)) {
                        bundle.putString("bundle_args_section_id", sectionId);
                        moduleManager.showModuleWithArg(this, "bukelistening", "playAudioFragment", bundle);
                    }
                    break;
            }
            WebUtils.openHybridUrl(this, url);
        } else {
            bundle.putString("weburl",url
            );
            moduleManager.showModuleWithArg(this,"module_id_cyvorio_main","web",bundle);
        }

    }

    /**
     * Restarting clears any pending tick first, so repeated calls never stack timers; the first
     * advance comes a full 3 seconds later.
     */
    private void startLooper() {
        mLooping = true;
        mHandler.removeMessages(MSG_NEXT);
        Message message = mHandler.obtainMessage(MSG_NEXT);
        mHandler.sendMessageDelayed(message, NEXT_DELAY);
    }

    /**
     * Clears the flag and the queued tick; a tick already running sees the flag and returns
     * without re-posting.
     */
    private void stopLooper() {
        mLooping = false;
        mHandler.removeMessages(MSG_NEXT);
    }

    /**
     * Scroller that ignores the duration ViewPager asks for and uses its own; the default is 1500
     * ms, and initBannerView sets it to 800 ms.
     */
    class FixedSpeedScroller extends Scroller {
        private int scrollDuration = 1500;

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        /**
         * Both overloads replace the requested duration, so every page change takes the same time
         * however far it moves.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }

        public void setScrollDuration(int duration) {
            this.scrollDuration = duration;
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // A payment-success broadcast reloads the home info with flag 2, refreshing subscriptions
        // and checking for a task reward.
        if (intent != null && TextUtils.equals(intent.getStringExtra(ActionUtils.friendAction), "com.cyvorio.rc.action_buke_listening_pay_success")) {
            loadData(ACTION_GET_HOME_INFO, 2);
        }
    }

    //获取截取后的协议
    public String getProtocal(String url) {
        try {
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            String decodedUrl = URLDecoder.decode(url, "UTF-8");
            if (!TextUtils.isEmpty(decodedUrl) && decodedUrl.indexOf(":") != -1) {
                return decodedUrl.substring(0, decodedUrl.indexOf(":"));
            }
        } catch (UnsupportedEncodingException e) {
        }
        return null;
    }

    //获取截取后的method
    public String getMethod(String url) {
        try {
            String decodedUrl = URLDecoder.decode(url, "UTF-8");
            String method_start = "method/";
            if (!TextUtils.isEmpty(decodedUrl) && decodedUrl.indexOf(HYBIRD_PROTOCAL + ":") != -1
                    && decodedUrl.indexOf(method_start) != -1) {
                int start = decodedUrl.indexOf(method_start) + method_start.length();
                if (start >= decodedUrl.length()) {
                    return null;
                }
                int end = decodedUrl.indexOf("?", start);
                if (end == -1) {
                    end = decodedUrl.length();
                }
                return decodedUrl.substring(start, end);
            }
        } catch (UnsupportedEncodingException e) {
        }
        return null;
    }

    /**
     * @param key 输入在链接中的key值
     * @return 返回传进Key值所对应的value
     */
    public String getValue(String url, String key) {
        try {
            String decodedUrl = URLDecoder.decode(url, "UTF-8");
            if (!TextUtils.isEmpty(decodedUrl)
                    && !TextUtils.isEmpty(key)
                    && decodedUrl.indexOf(key) != -1) {
                // The value starts one character past the first place the key occurs, which skips
                // the '=' after it, and ends at the next '&' or the end. Example: key "sectionId"
                // in "...?sectionId=42&a=b" gives "42". Absent key, empty key or empty URL gives
                // null.
                int start = decodedUrl.indexOf(key) + key.length() + 1;
                if (start >= decodedUrl.length()) {
                    return null;
                }
                int end = decodedUrl.indexOf("&", start);
                if (end == -1) {
                    end = decodedUrl.length();
                }

                return decodedUrl.substring(start, end);
            }
        } catch (UnsupportedEncodingException e) {
        }
        return null;
    }

    /**
     * Queue seed, in order of preference: the section id PlayManager recorded, else the first
     * subscription's section, else the radio section. When none exists the previous value stays,
     * and onProcess then skips the fetch.
     */
    private void getUserLastestListenSectionId() {
        if (mPlayManager != null && !TextUtils.isEmpty(mPlayManager.getRecordedSectionId())) {
            mLastPlaySectinId = mPlayManager.getRecordedSectionId();
        } else if (mHomeInfo != null && mHomeInfo.subscribeList.size() > 0) {
            mLastPlaySectinId = mHomeInfo.subscribeList.get(0).sectionId;
        } else if (mHomeInfo != null && mHomeInfo.radio != null) {
            mLastPlaySectinId = mHomeInfo.radio.sectionId;
        }
    }

    /**
     * Shrinks side banners vertically and fades them as they move off centre.
     */
    class ScalePagerTransformer implements ViewPager.PageTransformer {


        @Override
        public void transformPage(View page, float position) {
            // Scale falls by |position| with a floor of 0.85, and alpha maps that 0.85–1 range
            // onto 0.5–1. Example: position 0 gives scale 1 and alpha 1; position 0.1 gives scale
            // 0.9 and alpha about 0.67; 0.15 or more gives 0.85 and 0.5.
            float scale = Math.max(0.85f, 1 - Math.abs(position));
            page.setScaleY(scale);
            page.setAlpha(0.5f + (scale - 0.85f) / ( 1 - 0.85f) * (1 - 0.5f));

        }
    }

    /**
     * Creates a new endless 1.5 s rotation each time it is called, cancelling the one before, so
     * stopBufferingAnimation has only the last one to cancel.
     */
    private void playBufferingAnimation() {
        mIvBuffering.setVisibility(View.VISIBLE);
        if (mBufferingAnimator != null) {
            mBufferingAnimator.cancel();
        }
        mBufferingAnimator = ObjectAnimator.ofFloat(mIvBuffering, "rotation", 0f, 360f);
        mBufferingAnimator.setInterpolator(new LinearInterpolator());
        mBufferingAnimator.setDuration(1500);
        mBufferingAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        mBufferingAnimator.setRepeatMode(ObjectAnimator.INFINITE);
        mBufferingAnimator.start();
    }

    /**
     * Hides the spinner and cancels the last animator; it is safe to call before any animation
     * exists.
     */
    private void stopBufferingAnimation() {
        mIvBuffering.setVisibility(View.GONE);
        if (mBufferingAnimator != null) {
            mBufferingAnimator.cancel();
        }
    }

    /**
     * Opens the task reward scene only when GrayUtil enables it, with from "7" and task reward 5.
     * If no such scene is registered, the exception is printed and nothing is shown.
     */
    private void showTaskRewardDialog() {
        // 显示任务奖励弹层
        if (GrayUtil.isTaskRewardEnabled()) {
            mShouldShowTaskAwardDialog = false;
            try {
                Bundle bundle = new Bundle();
                bundle.putString("from", "7");
                bundle.putInt("bundle_args_task_reward", 5);
                getUIFragmentHelper().openScene("TaskRewardDialog", bundle);
            } catch (SceneNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 统计事件
     *
     * @param type 事件类型
     * @param args 事件参数
     */
    protected void uMengCount(int type, Object... args) {
        // Maps each event type to one or two fixed event names; types outside 1–18 log nothing.
        switch (type) {
            case 1:
                Map<String, String> params = new HashMap<>();
                // Types 1, 6 and 18 read their parameters from args as Strings, so callers must
                // pass enough String arguments: 1 for type 1, 3 for type 6 and 1 for type 18.
                params.put("bnnnerid", (String) args[0]);
                BoxLogUtils.logEventWithParams("sy_banner_pv", params, false);
                break;
            case 2:
                BoxLogUtils.logEventWithParams("sy_bkdt_pv", null, false);
                break;
            case 3:
                BoxLogUtils.logEventWithParams("sy_wddy_pv", null, false);
                break;
            case 4:
                BoxLogUtils.logEventWithParams("sy_wqjm_pv", null, false);
                break;
            case 5:
                BoxLogUtils.logEventWithParams("sy_djdzt_pv", null, false);
                break;
            case 6:
                Map<String, String> params6 = new HashMap<>();
                params6.put("courseid", (String) args[0]);
                params6.put("partid", (String) args[1]);
                params6.put("positionid", (String) args[2]);
                BoxLogUtils.logEventWithParams("sy_xl_pv", params6, false);
                break;
            case 7:
                BoxLogUtils.logEventWithParams("sy_qbphb_pv", null, false);
                break;
            case 8:
                BoxLogUtils.logEventWithParams("sy_gxy_pv", null, false);
                break;
            case 9:
                BoxLogUtils.logEventWithParams("sy_mzw_pv", null, false);
                break;
            case 10:
                BoxLogUtils.logEventWithParams("sy_sys_pv", null, false);
                break;
            case 11:
                BoxLogUtils.logEventWithParams("sy_wybxbgd_pv", null, false);
                break;
            case 12:
                BoxLogUtils.logEventWithParams("sy_kwzzsgd_pv", null, false);
                break;
            case 13:
                BoxLogUtils.logEventWithParams("sy_wd_pv", null, false);
                break;
            case 14:
                BoxLogUtils.logEventWithParams("sy_xx_pv", null, false);
                break;
            case 15:
                BoxLogUtils.logEventWithParams("sy_gdxx_pv", null, false);
                break;
            // Type 16 logs two events, the second with path id "5".
            case 16:
                BoxLogUtils.logEventWithParams("sy_txdj_pv", null, false);
                Map<String,String> eventParams = new HashMap<>();
                eventParams.put("lujingid","5");
                BoxLogUtils.logEventWithParams("bktsj_txdj_pv",eventParams,false);
                break;
            case 17:
                BoxLogUtils.logEventWithParams("sy_xl_pv", null, false);
                break;
            case 18:
                // Type 18 carries whether the user has subscriptions ("1" or "0") and, when
                // present, the "from" argument the screen was opened with.
                Map<String, String> params18 = new HashMap<>();
                params18.put("hasbought", (String) args[0]);
                if (!TextUtils.isEmpty(mFrom)) {
                    params18.put("from", mFrom);
                }
                BoxLogUtils.logEventWithParams("bktsj_pv", params18, false);
                break;
        }

    }
}
