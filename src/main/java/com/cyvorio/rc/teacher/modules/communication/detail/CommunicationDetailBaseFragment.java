/*
 * Shows the detail of one posted item, fetched by its "id" and "type" arguments, as a collapsing
 * header plus a two-page pager: a left page supplied by the subclass and a right page listing
 * readers. Requests are built in onProcess by action number, and onGet stores the typed result in
 * mDetailInfo, after which refreshData rebuilds the UI from it. Header audio goes through a shared
 * player service. Its status and progress callbacks, plus a self-reposting Handler, keep
 * mDetailInfo.contentInfo and the header in step. Listeners are attached in onViewCreatedImpl and
 * detached in onDestroyImpl.
 */
package com.cyvorio.rc.teacher.modules.communication.detail;

import android.content.ClipboardManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.service.audio.listener.ProgressChangeListener;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareListener;
import com.cyvorio.base.service.share.ShareService;
import com.cyvorio.fs.FSGestureVideoFragment;
import com.cyvorio.fs.FSPicPreviewListFragment;
import com.cyvorio.fs.widgets.FSDetailFeedItemView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineNoticeDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineNoticeDetailInfoBase;
import com.cyvorio.rc.teacher.modules.dialog.BottomShareDialog;
import com.cyvorio.rc.teacher.modules.main.base.BoxTitleBar;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.schoolservice.homeschool.NoticeTipDialog;
import com.cyvorio.rc.teacher.modules.schoolservice.homeschool.beans.OnlineSurveyDetailInfo;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.cyvorio.rc.teacher.widgets.xrecyclerview.CyvoRioDetailReleasePopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class CommunicationDetailBaseFragment<T extends OnlineNoticeDetailInfoBase> extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {
    /**
     * Action id for the recall request. It must differ from 0, which onProcess and onGet use for
     * loading the detail.
     */
    private final static int ACTION_DELETE_MESSAGE = 0x440;

    /**
     * The what code of the progress-polling message. handleMessage reposts it, and every status
     * branch other than the playing one removes it.
     */
    private final static int MSG_FETCH_AUDIO_POSITION = 1;


    protected AppBarLayout mAppBarLayout;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected FSDetailFeedItemView headerView;
    protected FrameLayout llTabLeft;
    protected TextView tvTabLeft;
    protected FrameLayout llTabRight;
    protected TextView tvTabRight;
    protected ViewPager viewPager;

    /**
     * The remind bar under the pager. It is hidden on the left page and shown on the right page
     * only while mDetailInfo.unPartNum is above zero.
     */
    protected LinearLayout mLlRemind;
    protected TextView mTvRemind;

    /**
     * The right pager page, recreated on every refreshData. It is null until the first load
     * succeeds.
     */
    private CommunicationDetailUnreadListFragment mNoticeUnreadListFragment;
    /**
     * The left pager page, replaced by configLeftFragment on each refreshData.
     */
    private BaseUIFragment mLeftFragment;


    /**
     * The item id from the "id" argument. onProcess reads this field, not its varargs, when
     * building both the detail URL and the recall parameters.
     */
    protected String id;
    /**
     * Parsed from the string "type" argument. Value 1 selects getOralInfoUrl with
     * OnlineOralWorkDetailInfo, 2 selects getSurveyDetailUrl with OnlineSurveyDetailInfo, and any
     * other value selects the normal notice detail. It is also added to most of the logged events.
     */
    protected int type;

    /**
     * The detail from the last successful action-0 load. It is null before then, which is why the
     * audio listeners, copyMessage and shareMessage check it before use.
     */
    protected T mDetailInfo;


    /**
     * The URL most recently reported as started by the player, or empty after an end status. It
     * starts empty rather than null, so the equals calls on it in the progress listener and in
     * onAudioClick cannot throw.
     */
    protected String playingAudioUrl = "";

    private ShareService mShareService;
    /**
     * A shared player, looked up in onViewCreatedImpl. Its callbacks may carry a URL other than
     * this item's audio, so the listeners compare URLs before touching the item's progress.
     */
    protected PlayerBusService mPlayBusService;
    // polls the playback position every 200ms while audio is playing
    private Handler mHander = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_FETCH_AUDIO_POSITION) {
                try {
                    // No value is read back here. The header only changes when
                    // mProgressChangeListener receives a position.
                    mPlayBusService.requestProgress(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The message reschedules itself, so polling continues until a status change or
                // onDestroyImpl removes MSG_FETCH_AUDIO_POSITION. Removing it is the only thing that stops the
                // loop. A failed updateProgress does not break the chain.
                mHander.sendEmptyMessageDelayed(MSG_FETCH_AUDIO_POSITION, 200);
            }
        }
    };


    /**
     * Maps the player's status codes onto the item. Status 4 marks playback started. Statuses 5
     * and 6 stop playback and keep the progress. Statuses -1, 7 and 8 end playback and reset the
     * progress to zero. Other codes are ignored.
     */
    private PlayStatusChangeListener mPlayStatusChangeListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(Song song, int i) {
            String audiourl = song.getUrl();
            // Returns before any UI work when nothing is loaded or the item has no audio, so the
            // header is not touched by status changes before a detail exists.
            if (mDetailInfo == null || mDetailInfo.contentInfo == null || mDetailInfo.contentInfo.audioUrl == null) {
                return;
            }

            String postAudioUrl = mDetailInfo.contentInfo.audioUrl;
            switch (i) {
                case 4:
                    playingAudioUrl = audiourl;
                    // isPlaying is true only if the started song is this item's audio. If a
                    // different URL starts, it becomes false and the bar is reset just below.
                    mDetailInfo.contentInfo.isPlaying = audiourl.equals(postAudioUrl);
                    headerView.setAudioPlaying(mDetailInfo.contentInfo.isPlaying);
                    // Resets the bar to 0 of 100 when some other audio started, so no stale
                    // position stays on this item's header.
                    if (!audiourl.equals(mDetailInfo.contentInfo.audioUrl)) {
                        mDetailInfo.contentInfo.audioProgress = 0;
                        mDetailInfo.contentInfo.audioDuration = 100;
                        headerView.setAudioProgress(mDetailInfo.contentInfo.audioProgress, mDetailInfo.contentInfo.audioDuration);
                    }
                    onPlayAudio(audiourl);
                    if (mHander != null) {
                        // Removing before sending keeps at most one polling message queued, even
                        // when status 4 arrives several times in a row.
                        mHander.removeMessages(MSG_FETCH_AUDIO_POSITION);
                        mHander.sendEmptyMessage(MSG_FETCH_AUDIO_POSITION);
                    }
                    break;
                case 5:
                case 6:
                    // Progress and duration are left unchanged, so the bar stays where playback
                    // stopped and a later resume continues from there.
                    mDetailInfo.contentInfo.isPlaying = false;
                    headerView.setAudioPlaying(mDetailInfo.contentInfo.isPlaying);
                    onStopAudio(audiourl);
                    if (mHander != null) {
                        mHander.removeMessages(MSG_FETCH_AUDIO_POSITION);
                    }
                    break;
                case -1:
                case 7:
                case 8:
                    // Clearing playingAudioUrl stops the progress listener from updating this
                    // header. It also makes the next audio click call play rather than resume.
                    playingAudioUrl = "";
                    mDetailInfo.contentInfo.isPlaying = false;
                    mDetailInfo.contentInfo.audioProgress = 0;
                    headerView.setAudioPlaying(mDetailInfo.contentInfo.isPlaying);
                    headerView.setAudioProgress(0, 100);
                    onCompleteAudio(audiourl);
                    if (mHander != null) {
                        mHander.removeMessages(MSG_FETCH_AUDIO_POSITION);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Applies a position to the header only when max is positive and the playing URL is this
     * item's audio, so a zero duration never reaches the bar. onSeekAudio is called for every
     * update with a positive max, whatever the URL.
     */
    private ProgressChangeListener mProgressChangeListener = new ProgressChangeListener() {
        @Override
        public void onProgressChange(long pos, long max) {
            if (max > 0 && mDetailInfo != null && mDetailInfo.contentInfo != null) {
                if (playingAudioUrl.equals(mDetailInfo.contentInfo.audioUrl)) {
                    // Narrowing casts: pos and max values beyond the int range would wrap.
                    mDetailInfo.contentInfo.audioProgress = (int) pos;
                    mDetailInfo.contentInfo.audioDuration = (int) max;
                    headerView.setAudioProgress(mDetailInfo.contentInfo.audioProgress, mDetailInfo.contentInfo.audioDuration);
                }
                onSeekAudio(playingAudioUrl, (int) pos, (int) max);
            }

        }
    };

    /**
     * Subclass hook, called after the header reflects a status-4 start and before polling begins.
     * Empty by default.
     */
    public void onPlayAudio(String url) {

    }

    /**
     * Subclass hook, called after a status -1, 7 or 8 reset of the header. Empty by default.
     */
    public void onCompleteAudio(String url) {

    }

    /**
     * Subclass hook, called after a status 5 or 6 stop. Empty by default.
     */
    public void onStopAudio(String url) {

    }

    /**
     * Subclass hook, called on each update with a positive max. The URL comes from
     * playingAudioUrl, not from the player.
     */
    public void onSeekAudio(String url, int pos, int max) {

    }

    /**
     * Fills the header from the loaded detail. refreshData calls it after the media listener has
     * been set.
     */
    protected abstract void configHeader(FSDetailFeedItemView feedItemView, T detailInfo);

    /**
     * Label for the left tab. refreshData recomputes it after every load.
     */
    protected abstract String configLeftTab(T detailInfo);

    protected abstract String configRightTab(T detailInfo);

    /**
     * Supplies the left pager page. It is called again on each refresh, and the adapter returns
     * that instance for position 0.
     */
    protected abstract BaseUIFragment configLeftFragment(T detailInfo);

    /**
     * Remind bar text for items that are not finished. Finished items show a fixed label instead.
     */
    protected abstract String configRemind();

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Inflated without a parent, so no container layout params are applied to the root.
        return View.inflate(getActivity(), R.layout.layout_communcation_detail_base, null);
    }


    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        id = getArguments().getString("id");
        // Both arguments are required. If there are no arguments, or "type" is missing or not
        // numeric, this method throws before anything else is set up.
        type = Integer.parseInt(getArguments().getString("type"));

        //记录日志
        HashMap<String, String> logListMap = BoxLogUtils.buildLogParams();
        logListMap.put("type", type + "");
        BoxLogUtils.logEventWithParams("jxgt31", logListMap, false);


        // The listeners are attached before the views are bound. onDestroyImpl removes these same
        // instances.
        mPlayBusService = (PlayerBusService) getSystemService("player_bus");
        mPlayBusService.getObserver().addPlayStatusChangeListener(mPlayStatusChangeListener);
        mPlayBusService.getObserver().addProgressChangeListener(mProgressChangeListener);
        mShareService = (ShareService) getSystemService("service_share");

        initTitleBar(view);
        initView(view);
        initViewStatus();
        // Called last because handling the result touches mSwipeRefreshLayout, the header and the
        // pager, which are all bound above.
        loadDefaultData(1);
    }


    private void initTitleBar(View root) {
        mAppBarLayout = (AppBarLayout) root.findViewById(R.id.appBar);
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Elevation grows linearly as the bar collapses, from 0 when expanded to 4 when
                // fully collapsed. For example, an offset of -50 with a range of 200 gives 1. The
                // guard avoids dividing by a zero scroll range.
                if (appBarLayout.getTotalScrollRange() > 0) {
                    ViewCompat.setElevation(appBarLayout, 4 * Math.abs(((float) verticalOffset / (float) appBarLayout.getTotalScrollRange())));
                }
                // Pull-to-refresh is enabled only while the app bar is fully expanded, at offset
                // 0.
                if (verticalOffset == 0) {
                    mSwipeRefreshLayout.setEnabled(true);
                } else {
                    mSwipeRefreshLayout.setEnabled(false);
                }
            }
        });
        ((BoxTitleBar) getTitleBar()).setBackImage(R.drawable.back_icon_gray);
        ((BoxTitleBar) getTitleBar()).hideBottomDivider();

        ((BoxTitleBar) getTitleBar()).setRightImage(R.drawable.teacher_communication_more_icon, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //记录日志
                HashMap<String, String> logListMap = BoxLogUtils.buildLogParams();
                BoxLogUtils.logEventWithParams("jxgt07", logListMap, false);
                // A new popup is built on each tap, anchored to the tapped icon.
                CyvoRioDetailReleasePopupWindow popupWindow = new CyvoRioDetailReleasePopupWindow(getActivity(), v);
                popupWindow.setOnClickItemListener(new CyvoRioDetailReleasePopupWindow.OnClickItemListener() {
                    @Override
                    public void onCopyClick() {
                        copyMessage();
                    }

                    @Override
                    public void onDeleteClick() {
                        // deleteMessage only opens a confirmation. The event below is logged on
                        // the tap, whether or not the user confirms.
                        deleteMessage();
                        //记录日志
                        HashMap<String, String> logListMap = BoxLogUtils.buildLogParams();
                        logListMap.put("action", "2");
                        logListMap.put("type", type + "");
                        BoxLogUtils.logEventWithParams("jxgt08", logListMap, false);
                    }
                });
                popupWindow.show();

            }
        });
    }

    private void initView(View root) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.blue_default));
        headerView = (FSDetailFeedItemView) root.findViewById(R.id.noticeFeedItemView);
        llTabLeft = (FrameLayout) root.findViewById(R.id.ll_tab_left);
        tvTabLeft = (TextView) root.findViewById(R.id.tv_tab_left);
        llTabRight = (FrameLayout) root.findViewById(R.id.ll_tab_right);
        tvTabRight = (TextView) root.findViewById(R.id.tv_tab_right);
        viewPager = (ViewPager) root.findViewById(R.id.viewPager);
        mLlRemind = (LinearLayout) root.findViewById(R.id.ll_remind);
        mTvRemind = (TextView) root.findViewById(R.id.tv_remind);


        mLlRemind.setOnClickListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads with action 0, the same request as the first load. onGet and onFail both
                // stop the spinner.
                loadData(0, 2);
            }
        });
    }

    @Override
    public void setVisibleToUser(boolean visibleToUser) {
        super.setVisibleToUser(visibleToUser);
    }

    @Override
    public String[] getFriendIds(Bundle args) {
        return new String[]{"NoticeMessageListFragment"};
    }

    @Override
    public BaseObject onProcess(int action, int itemType, Object... objects) {
        switch (action) {
            case 0: {
                if (type == 1) {
                    String url = OnlineServices.getOralInfoUrl(id);
                    return new DataAcquirer<OnlineOralWorkDetailInfo>().get(url, new OnlineOralWorkDetailInfo());
                } else if (type == 2) {
                    String url = OnlineServices.getSurveyDetailUrl(id);
                    return new DataAcquirer<OnlineSurveyDetailInfo>().get(url, new OnlineSurveyDetailInfo());
                } else {
                    String url = OnlineServices.getNormalNoticeDetailUrl(id);
                    return new DataAcquirer<OnlineNoticeDetailInfo>().get(url, new OnlineNoticeDetailInfo());
                }
            }
            case ACTION_DELETE_MESSAGE: {
                String url = OnlineServices.getDeleteNoticeUrl();
                return new DataAcquirer<BaseObject>().post(url, OnlineServices.buildNoticeParams(id), new BaseObject());
            }
            default:
                return null;
        }
    }

    @Override
    public void onGet(int action, int itemType, BaseObject baseObject, Object... objects) {
        super.onGet(action, itemType, baseObject, objects);
        switch (action) {
            case 0:
                mSwipeRefreshLayout.setRefreshing(false);
                // Unchecked cast. The class chosen by type in onProcess must match the concrete
                // subclass's T, or a ClassCastException appears later where T-specific members are
                // read.
                mDetailInfo = (T) baseObject;
                refreshData();
                break;
            case ACTION_DELETE_MESSAGE:
                ToastUtil.showToast(getContext(), "撤回成功");
                ActionUtils.notifyDeleteNoticeSuccess(this);
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onFail(int action, int itemType, BaseObject baseObject) {
        super.onFail(action, itemType, baseObject);
        // Stops the spinner after any failed action, including a failed recall.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private void showNoticeTip() {
        Bundle bundle = new Bundle();
        bundle.putString("notice_id", mDetailInfo.noticeId);
        bundle.putString("share_title", mDetailInfo.shareHeading);
        bundle.putString("share_sub_title", mDetailInfo.shareSubheading);
        bundle.putString("share_url", mDetailInfo.shareUrl);
        // mDetailInfo.popWindow must be non-null whenever hasPopWindow is set, or this throws.
        bundle.putInt("unbindParentNum", mDetailInfo.popWindow.unBindNum);
        bundle.putInt("all_parent_num", mDetailInfo.allParentNum);
        showFragment(FrameDialog.createCenterDialog(getActivity(), NoticeTipDialog.class, 30, bundle));
    }

    /**
     * Rebuilds the detail UI from mDetailInfo after each load, replacing the media listener, both
     * pager pages, the adapter and the page listener every time.
     */
    private void refreshData() {
        if (mDetailInfo.hasPopWindow)
            showNoticeTip();
        headerView.setDisplayMode(FSDetailFeedItemView.DisplayMode.FRIEND_CIRCLE);
        headerView.setOnMediaEventListener(new FSDetailFeedItemView.OnMediaEventListener() {

            @Override
            public void onAudioClick(String url, boolean play) {
                // A true play flag pauses playback. A false flag resumes if this URL is the one
                // last started, and otherwise starts it as a new Song.
                if (play) {
                    try {
                        mPlayBusService.pause();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Song song = new Song(true, url, "");
                    try {
                        if (playingAudioUrl.equals(url)) {
                            mPlayBusService.resume();
                        } else {
                            mPlayBusService.play(song);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onMediaScaleClick(String url, boolean play) {

            }

            @Override
            public void onImageClick(List<String> imageHandleList, int position) {
                FSPicPreviewListFragment fragment = newFragment(getActivity(),
                        FSPicPreviewListFragment.class);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("path_list", (ArrayList<String>) imageHandleList);
                bundle.putInt("path_def_position", position);
                fragment.setArguments(bundle);
                showFragment(fragment);
            }

            @Override
            public void onVideoClick(String path, String extra) {
                FSGestureVideoFragment fragment = newFragment(getActivity(),
                        FSGestureVideoFragment.class);
                Bundle bundle = new Bundle();
                bundle.putString("play_path", path);
                fragment.setArguments(bundle);
                showFragment(fragment);
            }

            @Override
            public void onSeekTo(String path, long pos, long max) {
                try {
                    mPlayBusService.seekTo(pos);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        configHeader(headerView, mDetailInfo);
        mLeftFragment = configLeftFragment(mDetailInfo);
        // A new unread list is created on each refresh, and its invite button opens the share
        // picker.
        mNoticeUnreadListFragment = new CommunicationDetailUnreadListFragment();
        mNoticeUnreadListFragment.setOnInviteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareMessage();
            }
        });
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putSerializable("detail", mDetailInfo);
        bundle.putSerializable("readers", mDetailInfo.readList);

        mNoticeUnreadListFragment.setArguments(bundle);
        tvTabLeft.setText(configLeftTab(mDetailInfo));
        tvTabRight.setText(configRightTab(mDetailInfo));

        // Because getItemPosition returns POSITION_NONE, a later refresh drops the old pages and
        // asks getItem for the newly built fragments.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return mLeftFragment;
                } else {
                    return mNoticeUnreadListFragment;
                }
            }

            @Override
            public int getCount() {
                // Always two pages: position 0 is the subclass page, and any other position is the
                // unread list.
                return 2;
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                return POSITION_NONE;
            }
        });

        // setOnPageChangeListener replaces only the single listener set that way. The
        // tab-highlight listener added with addOnPageChangeListener in initViewStatus keeps
        // running alongside it.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    mLlRemind.setVisibility(View.GONE);
                } else {
                    // For example, an unPartNum of 3 on a finished item shows the bar with the
                    // fixed finished label, while an unPartNum of 0 hides it.
                    if (mDetailInfo.unPartNum > 0) {
                        mLlRemind.setVisibility(View.VISIBLE);
                        mTvRemind.setText(mDetailInfo.finished ? "已过期" : configRemind());
                    } else {
                        mLlRemind.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        llTabLeft.setSelected(true);
        llTabRight.setSelected(false);
        // Finished items get a different background and a disabled bar, so taps on it do not reach
        // onClick.
        if (mDetailInfo.finished) {
            mLlRemind.setBackgroundColor(0xffc2eee5);
            mLlRemind.setEnabled(false);
        } else {
            mLlRemind.setBackgroundColor(0xff35c8a9);
            mLlRemind.setEnabled(true);
        }
        // Hidden after each refresh. Only a later page selection can show it again, even if the
        // pager is already on the right page.
        mLlRemind.setVisibility(View.GONE);
    }

    @Override
    public void onFail(int action, int itemType, BaseObject baseObject, Object... objects) {
        super.onFail(action, itemType, baseObject, objects);
    }

    /**
     * Runs once per view, before any data loads, so tab highlighting follows swipes as soon as the
     * adapter exists.
     */
    private void initViewStatus() {
        llTabLeft.setSelected(true);
        llTabRight.setSelected(false);
        llTabLeft.setOnClickListener(this);
        llTabRight.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    llTabLeft.setSelected(true);
                    llTabRight.setSelected(false);
                } else {
                    llTabLeft.setSelected(false);
                    llTabRight.setSelected(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Tab taps only move the pager. The highlight then changes through the page listener from
        // initViewStatus.
        switch (v.getId()) {
            case R.id.ll_tab_left:
                viewPager.setCurrentItem(0, true);
                break;
            case R.id.ll_tab_right:
                viewPager.setCurrentItem(1, true);
                break;
            case R.id.ll_remind:
                // Reached only after refreshData, because the remind bar becomes visible only from
                // the page listener set there.
                mNoticeUnreadListFragment.remindAllReaders();
                //记录日志
                HashMap<String, String> logListMap = BoxLogUtils.buildLogParams();
                logListMap.put("type", type + "");
                BoxLogUtils.logEventWithParams("jxgt09", logListMap, false);
                break;
        }
    }


    private void copyMessage() {
        // Does nothing until a detail with text has loaded.
        if (mDetailInfo == null || mDetailInfo.contentInfo == null || mDetailInfo.contentInfo.text == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) getSystemService("clipboard");
        clipboard.setText(mDetailInfo.contentInfo.text);
        ToastUtil.showToast(getContext(), "复制内容成功");
    }


    /**
     * Opens the share picker only once a detail exists. The chosen target is handled by
     * mOnShareDialogListener.
     */
    private void shareMessage() {
        if (mDetailInfo == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("title", "分享到");
        BottomShareDialog dialog = FrameDialog.createBottomDialog(getActivity(),
                BottomShareDialog.class, 0, bundle);
        dialog.setOnShareDialogListener(mOnShareDialogListener);
        dialog.show(this);
    }

    private void deleteMessage() {
        DialogUtils.showMessageDialog(getActivity(), "确认撤回?", "确认", "取消", "",
                new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog dialog, int which) {
                        // Only which 0 sends the recall request. The id is passed along, but
                        // onProcess reads the field instead. Every choice dismisses the dialog.
                        if (which == 0) {
                            loadData(ACTION_DELETE_MESSAGE, 2, id);
                        }
                        dialog.dismiss();
                    }
                }).show(this);
    }

    /**
     * Builds the share content from the loaded detail. The share URL fills both titleUrl and url,
     * and the subheading fills both description and text.
     */
    private BottomShareDialog.OnShareDialogListener mOnShareDialogListener = new BottomShareDialog.OnShareDialogListener() {
        @Override
        public void onShareSelected(FrameDialog dialog, int which) {
            ShareContent shareContent = new ShareContent();
            shareContent.title = mDetailInfo.shareHeading;
            shareContent.description = mDetailInfo.shareSubheading;
            shareContent.titleUrl = mDetailInfo.shareUrl;
            shareContent.url = mDetailInfo.shareUrl;
            shareContent.text = mDetailInfo.shareSubheading;
            shareContent.imageUrl = getString(R.string.logo_url);
            shareContent.site = getResources().getString(R.string.share_title);
            shareContent.siteUrl = "http://share-site.example/ss/";
            // which 1 to 4 map to WeChat, Moments, QQ and QQ Zone, as BottomShareDialog sends them. Any
            // other value shares nothing but still dismisses the dialog.
            if (which == 1) {
                mShareService.shareToWechat(getActivity(), shareContent, mShareListener);
            } else if (which == 2) {
                mShareService.shareToWechatMoments(getActivity(), shareContent, mShareListener);
            } else if (which == 3) {
                mShareService.shareToQQ(getActivity(), shareContent, mShareListener);
            } else if (which == 4) {
                mShareService.shareToQZone(getActivity(), shareContent, mShareListener);
            }
            dialog.dismiss();
        }
    };

    /**
     * Reports each share outcome (success, error or cancel) with a short toast.
     */
    private ShareListener mShareListener = new ShareListener() {

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            ToastUtils.showShortToast(getActivity(), "分享成功");
        }

        @Override
        public void onError(Platform platform, int action, Throwable t) {
            ToastUtils.showShortToast(getActivity(), "分享失败");
        }

        @Override
        public void onCancel(Platform platform, int action) {
            ToastUtils.showShortToast(getActivity(), "分享取消");
        }
    };


    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // The pause is wrapped so that a player error still lets the listener removal and handler
        // clearing below run.
        try {
            mPlayBusService.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The polling handler is cleared here, after the listeners are removed, so no pending
        // MSG_FETCH_AUDIO_POSITION keeps re-posting once the screen is gone.
        mPlayBusService.getObserver().removePlayStatusChangeListener(mPlayStatusChangeListener);
        mPlayBusService.getObserver().removeProgressChangeListener(mProgressChangeListener);
        mHander.removeMessages(MSG_FETCH_AUDIO_POSITION);
    }



}
