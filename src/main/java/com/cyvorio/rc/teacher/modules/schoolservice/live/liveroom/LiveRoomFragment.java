/*
 * Runs the live room screen: it fetches the lesson detail for the live id in its arguments and
 * copies that detail into the LiveInfo held by the live message service, which every later step
 * reads. It then builds the slide pager and two chat tabs. If the status is not 3, it logs into
 * the Hyphenate chat client and joins the chat room, and only the join callback shows the resume
 * dialog that starts message loading; status 3 goes straight to that dialog. Message-service
 * callbacks then drive the input view, viewer count, slide position, reward banner and end-of-live
 * state, and teardown leaves the room and releases the service.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareListener;
import com.cyvorio.base.service.share.ShareService;
import com.cyvorio.rc.commons.widgets.ForbidSlideViewPager;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.schoolservice.live.bean.LiveMessage;
import com.cyvorio.rc.teacher.modules.schoolservice.live.dailog.LiveRoomJoinDialog;
import com.cyvorio.rc.teacher.modules.schoolservice.live.dailog.LiveShareNativeDialog;
import com.cyvorio.rc.teacher.modules.schoolservice.live.dailog.LiveSimpleDialog;
import com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.bean.LiveInfo;
import com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.bean.OnlineLiveDetailInfo;
import com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.chat.inputview.ChatAudienceInputView;
import com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.chat.inputview.ChatLecturerInputView;
import com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.chat.inputview.IChatInputView;
import com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.service.LiveMessageListener;
import com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.service.LiveMessageService;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.FullScreenImageFragment;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.modules.utils.ViewUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 直播间页面
 */

public class LiveRoomFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {
    /**
     * Injected by the framework annotation under this service key rather than assigned here; every
     * step from startLive onward assumes it is present and that its LiveInfo has been set by
     * startLive.
     */
    @SystemService("service_live_message")
    private LiveMessageService liveMessageService;
    /**
     * Looked up from the activity in onCreateViewImpl; showShareDialog relies on that lookup
     * having happened.
     */
    private ShareService shareService;
    private String liveId;
    private OnlineLiveDetailInfo liveDetailInfo;
    /**
     * Holds the detail's silenced flag; when true, initInputView puts the input into its forbidden
     * state (unless the live has ended, which takes priority).
     */
    private boolean allowInteract;
    /**
     * Set only by onChatRoomJoined, so onDestroyImpl calls leaveChatRoom2 only when a join
     * actually succeeded.
     */
    private boolean joinedRoom;
    /**
     * Guards the first onMessagesLoaded callback so that callback builds the input view only once.
     */
    private boolean messagesLoaded;
    @AttachViewId(R.id.iv_back)
    ImageView backView;
    @AttachViewId(R.id.tv_title)
    TextView titleView;
    @AttachViewId(R.id.iv_share)
    ImageView shareView;
    @AttachViewId(R.id.tv_onlineCount)
    TextView onlineCountView;
    @AttachViewId(R.id.iv_fullscreen)
    ImageView fullscreenView;
    @AttachViewId(R.id.iv_end)
    ImageView endView;
    @AttachViewId(R.id.rl_area_ppt)
    RelativeLayout pptArea;
    @AttachViewId(R.id.vp_ppt)
    ViewPager pptPager;
    @AttachViewId(R.id.tv_ppt_currentIndex)
    TextView pptCurrentIndexView;
    @AttachViewId(R.id.tv_ppt_maxIndex)
    TextView pptMaxIndexView;
    @AttachViewId(R.id.rl_reward)
    LinearLayout rewardLayout;
    @AttachViewId(R.id.tv_fromto)
    TextView rewardFromToView;
    @AttachViewId(R.id.tv_value)
    TextView rewardValueView;
    @AttachViewId(R.id.ll_tab_main)
    LinearLayout mainTab;
    @AttachViewId(R.id.ll_tab_main_text)
    LinearLayout mainTabTextLayout;
    @AttachViewId(R.id.tv_tab_main)
    TextView mainTabTextView;
    @AttachViewId(R.id.view_tab_main_line)
    View mainTabLineView;


    @AttachViewId(R.id.ll_tab_interactive)
    LinearLayout interactiveTab;
    @AttachViewId(R.id.tv_tab_interactive)
    TextView interactiveTabTextView;
    @AttachViewId(R.id.view_tab_interactive_line)
    View interactiveTabLineView;
    @AttachViewId(R.id.ll_questions)
    View questionsView;
    @AttachViewId(R.id.vp_area_chats)
    ForbidSlideViewPager chatPager;
    @AttachViewId(R.id.fl_area_input_container)
    FrameLayout inputContainer;
    /**
     * Created in initInputView as the lecturer or audience variant depending on the role value; it
     * stays null until then, which is why the tab listener, onSilenced and onClick all check for
     * null.
     */
    private IChatInputView chatInputView;
    /**
     * Both chat fragments are created lazily by the tab pager adapter and cached here, so repeated
     * getItem calls for a position return the same instance.
     */
    private ChatWindowFragment mainChatFragment;
    private ChatWindowFragment interactiveChatFragment;
    private PagerAdapter pagerAdapter;

    /**
     * Serialises reward banners: message callbacks enqueue, rewardQueueListener shows one banner,
     * and the banner's animation end calls dequeue.
     */
    private RewardQueue rewardQueue;


    /**
     * The share service is fetched here, before the view exists, because the later share dialog
     * callback uses it without a null check.
     */
    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        shareService = (ShareService) getActivity().getSystemService("service_share");
        return View.inflate(getActivity(), R.layout.layout_live_room, null);
    }


    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The queue and its listener are set up before the message listener is registered, because
        // reward messages can arrive through that listener and be enqueued straight away.
        rewardQueue = new RewardQueue();
        rewardQueue.setListener(rewardQueueListener);
        // getArguments must carry "flag_live_id"; it keys the detail request, the saved-position
        // preference and every logged event.
        liveId = getArguments().getString("flag_live_id");
        liveMessageService.getMessageObserver().addListener(liveMessageListener);
        questionsView.setOnClickListener(this);
        endView.setOnClickListener(this);
        fullscreenView.setOnClickListener(this);
        backView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        // Starts the framework load cycle: onProcess fetches the detail and onGet receives it, and
        // onGet is what begins the rest of the setup.
        loadData(1, 1);
    }

    /**
     * Ignores type, id and extra arguments and always fetches the course detail for liveId,
     * parsing it into a new OnlineLiveDetailInfo.
     */
    @Override
    public BaseObject onProcess(int type, int id, Object... objects) {
        String url = OnlineServices.getCoursingDetailUrl(liveId);
        DataAcquirer<OnlineLiveDetailInfo> dataAcquirer = new DataAcquirer<>();
        return dataAcquirer.get(url, new OnlineLiveDetailInfo());
    }

    @Override
    public void onGet(int type, int id, BaseObject result, Object... objects) {
        super.onGet(type, id, result, objects);
        // The result is cast without checks; everything after startLive reads fields such as
        // pptUrls, status and roleId from it.
        liveDetailInfo = (OnlineLiveDetailInfo) result;
        startLive();
    }

    /**
     * Logs into the chat client with the current user's id and token; on success the chat-room
     * join is posted to the UI thread, and onChatRoomJoined later continues the flow.
     */
    private void loginHuanxin() {
        LogUtil.d("qrs", "huanxin isLoggedInBefore=" + EMClient.getInstance().isLoggedInBefore());
        EMClient.getInstance().login(Utils.getCurrentUser().userId, Utils.getCurrentUser().token, new EMCallBack() {
            @Override
            public void onSuccess() {
                LogUtil.d("qrs", "huanxin 登陆成功。。");
                LogUtil.d("qrs", "huanxin initEmCall onSuccess isLoggedInBefore=" + EMClient.getInstance().isLoggedInBefore());
                LogUtil.d("qrs", "huanxin user=" + EMClient.getInstance().getCurrentUser());
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d("qrs", "huanxin 开始加入聊天室");
                        liveMessageService.joinChatRoom2();
                    }
                });

            }

            @Override
            public void onError(int code, String error) {

                // Error code 200 is handled as "already logged in" and continues to the join
                // exactly like success; any other code shows a network toast and exits through
                // super.finish, skipping the exit confirmation.
                if (code == 200) {
                    LogUtil.d("qrs", "huanxin 已经登陆过");
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.d("qrs", "huanxin 开始加入聊天室");
                            liveMessageService.joinChatRoom2();
                        }
                    });
                } else {
                    LogUtil.d("qrs", "huanxin 登陆环信账号失败");
                    ToastUtils.showShortToast(getContext(), "网络连接失败");
                    LiveRoomFragment.super.finish();
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }

    /**
     * Fills the service's LiveInfo from the detail and the current user, decides the chat room id,
     * builds the slide and tab views, and then either logs in to chat or, for status 3, shows the
     * join dialog directly.
     */
    private void startLive() {
        //初始化当前直播信息到消息服务
        LiveInfo liveInfo = new LiveInfo();
        // The field assignments are kept as written because other code reads them under these
        // names: roleId carries the live id, teacherId carries the detail's role value that all
        // the "1"/"2"/"3" role switches test, and liveId carries the teacher name used in the
        // reward text.
        liveInfo.roleId = liveId;
        liveInfo.roomId = Utils.getCurrentUser().userId;
        liveInfo.status = liveDetailInfo.status;
        liveInfo.courseId = EMClient.getInstance().getCurrentUser();
        liveInfo.teacherId = liveDetailInfo.roleId;
        liveInfo.roleName = liveDetailInfo.roleName;
        liveInfo.liveId = liveDetailInfo.teacherName;
        // Reads a saved value under "sp_liveId_" plus the live id, for example "sp_liveId_42"; a
        // null or empty result is what showJoinDialog treats as a first visit.
        liveInfo.lessonTitle = AppPreferences.getString("sp_liveId_" + liveInfo.roleId, null);
        liveMessageService.setLiveInfo(liveInfo);
        allowInteract = liveDetailInfo.silenced;

        // Roles "1" and "2" take the room id from the detail; any other role uses the current
        // user's chatRoomId, turned into a string by concatenation.
        if ("1".equals(liveDetailInfo.roleId) || "2".equals(liveDetailInfo.roleId)) {
            liveMessageService.getLiveInfo().chatRoomId = liveDetailInfo.roomId;
        } else {
            liveMessageService.getLiveInfo().chatRoomId = "" + Utils.getCurrentUser().chatRoomId;
        }
        // Views are built before the chat login so the slide count, title and tabs appear while
        // the login and join are still pending.
        initPptView();
        initTabs();
        if (liveMessageService.getLiveInfo().status != 3) {
            //非直播结束，需要登录环信后加入聊天室
            loginHuanxin();
        } else {
            showJoinDialog();
        }

    }

    /**
     * Chooses how to load messages. Across all its calls, the first loadMessages argument is true
     * exactly when the status is not 3, the second is true only for "back to last position", and
     * the third is false only when the dialog is closed. A first visit skips the dialog and loads
     * directly.
     */
    private void showJoinDialog() {
        // For an ended live on a first visit, the input view is built here, because this path
        // returns before any dialog is shown.
        if (TextUtils.isEmpty(liveMessageService.getLiveInfo().lessonTitle)) {
            //第一次进入
            if (liveMessageService.getLiveInfo().status == 3) {
                liveMessageService.loadMessages(false, false, true);
                initInputView();
                return;
            }
            liveMessageService.loadMessages(true, false, true);
            return;
        }

        // Status 3 builds the input view inside each dialog branch. For a live that has not ended,
        // the input view is built later by onMessagesLoaded.
        if (liveMessageService.getLiveInfo().status == 3) {
            getUIFragmentHelper().showLiveRoomJoinDialog("直播结束", "您可以回看全部内容", "回到上次观看位置", "直接进入直播间", new LiveRoomJoinDialog.OnJoinListener() {
                @Override
                public void onOnceClick() {
                    //同步观看页
                    HashMap<String, String> map = BoxLogUtils.createParams();
                    map.put("lesson_id", liveId);
                    map.put("lesson_st", "" + liveMessageService.getLiveInfo().status);
                    BoxLogUtils.logEventWithParams("zbjsc", map, false);
                    liveMessageService.loadMessages(false, true, true);
                    initInputView();
                }

                @Override
                public void onJoinClick() {
                    //不同步观看页
                    HashMap<String, String> map = BoxLogUtils.createParams();
                    map.put("lesson_id", liveId);
                    map.put("lesson_st", "" + liveMessageService.getLiveInfo().status);
                    BoxLogUtils.logEventWithParams("zbjzj", map, false);
                    liveMessageService.loadMessages(false, false, true);
                    initInputView();
                }

                @Override
                public void onCloseClick() {
                    liveMessageService.loadMessages(false, false, false);
                    initInputView();
                }
            });
        } else {
            getUIFragmentHelper().showLiveRoomJoinDialog("直播进行中", "您可以回看全部内容", "回到上次观看位置", "直接进入直播间", new LiveRoomJoinDialog.OnJoinListener() {
                @Override
                public void onOnceClick() {
                    //同步观看页
                    HashMap<String, String> map = BoxLogUtils.createParams();
                    map.put("lesson_id", liveId);
                    map.put("lesson_st", "" + liveMessageService.getLiveInfo().status);
                    BoxLogUtils.logEventWithParams("zbjsc", map, false);
                    liveMessageService.loadMessages(true, true, true);
                }

                @Override
                public void onJoinClick() {
                    //不同步观看页
                    HashMap<String, String> map = BoxLogUtils.createParams();
                    map.put("lesson_id", liveId);
                    map.put("lesson_st", "" + liveMessageService.getLiveInfo().status);
                    BoxLogUtils.logEventWithParams("zbjzj", map, false);
                    liveMessageService.loadMessages(true, false, true);
                }

                @Override
                public void onCloseClick() {
                    liveMessageService.loadMessages(true, false, false);
                }
            });
        }
    }

    /**
     * Sets the title, the visibility of the end button and viewer count, the slide counter and the
     * slide pager. The page listener stores the selected index into LiveInfo.listenerCount, which
     * the fullscreen viewer later reads as its starting page.
     */
    private void initPptView() {
        //直播时显示直播间人数
        if (liveMessageService.getLiveInfo().status == 3) {
            onlineCountView.setVisibility(View.GONE);
        }
        titleView.setText(liveDetailInfo.courseName + "");
        // Only role "2" gets the end-live button, and only while the status is not 3.
        if ("2".equals(liveMessageService.getLiveInfo().teacherId) && 3 != liveMessageService.getLiveInfo().status) {
            endView.setVisibility(View.VISIBLE);
        } else {
            endView.setVisibility(View.GONE);
        }
        // The counter shows pages as 1-based: with 12 slides it starts as "1" and "/12", and
        // selecting position 4 shows "5".
        pptCurrentIndexView.setText("1");
        pptMaxIndexView.setText("/" + liveDetailInfo.pptUrls.size());
        // Sizes the slide area from the screen with ratios 1 and 9/16 (0.5625).
        ViewUtil.setWidthByScreenRatio(pptArea, 1f, 9 * 1f / 16f);
        // Each slide page is a FIT_XY ImageView loaded by URL and removed on destroy. Because
        // instantiateItem returns the view itself, isViewFromObject can compare by identity.
        pptPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return liveDetailInfo.pptUrls.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                ImageFetcher.getInstance().loadImage(liveDetailInfo.pptUrls.get(position), imageView, 0);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        pptPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // listenerCount is reused to hold the selected slide index so the fullscreen
                // button can open at the same page.
                liveMessageService.getLiveInfo().listenerCount = position;
                pptCurrentIndexView.setText((position + 1) + "");
                pptMaxIndexView.setText("/" + liveDetailInfo.pptUrls.size());
            }
        });
    }

    /**
     * Sets up the two chat tabs. For status 3 the interactive tab is hidden, the main tab is
     * centred, and swiping is disabled so page 1 cannot be reached. The questions entry is shown
     * for roles "1" and "2", hidden for "3", and left unchanged for any other value.
     */
    private void initTabs() {
        //已经结束的直播没有互动tab
        if (liveMessageService.getLiveInfo().status == 3) {
            interactiveTab.setVisibility(View.GONE);
            mainTab.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
            ((LinearLayout.LayoutParams) mainTabTextLayout.getLayoutParams()).rightMargin = 0;
            chatPager.setScrollable(false);
        } else {
            chatPager.setScrollable(true);
            interactiveTab.setVisibility(View.VISIBLE);
        }
        mainTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = BoxLogUtils.createParams();
                map.put("lesson_id", liveId);
                BoxLogUtils.logEventWithParams("zbjzjq", map, false);
                chatPager.setCurrentItem(0, true);
            }
        });
        interactiveTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = BoxLogUtils.createParams();
                map.put("lesson_id", liveId);
                BoxLogUtils.logEventWithParams("zbhdq", map, false);
                chatPager.setCurrentItem(1, true);
            }
        });
        // FragmentPagerAdapter asks getItem only when no fragment for that position is already in
        // the child manager. The "tag" argument, "main" or "interact", is what distinguishes the
        // two ChatWindowFragment instances.
        pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    if (mainChatFragment == null) {
                        mainChatFragment = newFragment(getContext(), ChatWindowFragment.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("tag", "main");
                        mainChatFragment.setArguments(bundle);
                    }
                    return mainChatFragment;
                } else {
                    if (interactiveChatFragment == null) {
                        interactiveChatFragment = newFragment(getContext(), ChatWindowFragment.class);
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("tag", "interact");
                        interactiveChatFragment.setArguments(bundle2);
                    }
                    return interactiveChatFragment;
                }
            }

            @Override
            public int getCount() {
                return 2;
            }
        };
        chatPager.setAdapter(pagerAdapter);
        // Recolours the tab texts and underlines on selection and tells the input view which tab
        // it is sending to; the input view may not exist yet, hence the null checks.
        chatPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    mainTabTextView.setTextColor(0xff333333);
                    mainTabLineView.setVisibility(View.VISIBLE);
                    interactiveTabTextView.setTextColor(0xff999999);
                    interactiveTabLineView.setVisibility(View.INVISIBLE);
                    if (chatInputView != null) {
                        chatInputView.setCurrentTab("tab_main");
                    }
                } else {
                    interactiveTabTextView.setTextColor(0xff333333);
                    interactiveTabLineView.setVisibility(View.VISIBLE);
                    mainTabTextView.setTextColor(0xff999999);
                    mainTabLineView.setVisibility(View.INVISIBLE);
                    if (chatInputView != null) {
                        chatInputView.setCurrentTab("tab_interactive");
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //答疑入口按角色显示
        switch (liveMessageService.getLiveInfo().teacherId) {
            case "1":
            case "2":
                questionsView.setVisibility(View.VISIBLE);
                break;
            case "3":
                questionsView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Creates the input view for the role (lecturer view for "1"/"2", audience view for "3") and
     * adds it to the container. An ended live then shows the ended state and hides questions,
     * taking priority over the silenced flag.
     */
    private void initInputView() {
        switch (liveMessageService.getLiveInfo().teacherId) {
            case "1":
            case "2":
                //主讲、主持
                chatInputView = new ChatLecturerInputView(getContext());
                chatInputView.setCurrentTab("tab_main");
                break;
            case "3":
                //观众
                chatInputView = new ChatAudienceInputView(getContext());
                chatInputView.setCurrentTab("tab_main");
                break;
        }

        if (chatInputView != null) {
            inputContainer.addView((View) chatInputView);
        }
        if (liveMessageService.getLiveInfo().status == 3) {
            chatInputView.showLiveEnded();
            questionsView.setVisibility(View.GONE);
        } else if (allowInteract) {
            // allowInteract carries the detail's silenced flag, so true here means the forbidden
            // state is shown.
            chatInputView.showForbidden();
        }
    }


    /* 监听回调 */

    private LiveMessageListener liveMessageListener = new LiveMessageListener() {
        // Builds the input view on the first load callback only; later reloads leave the existing
        // view alone.
        @Override
        public void onMessagesLoaded(List<LiveMessage> messages, boolean sync, boolean needReplay) {
            super.onMessagesLoaded(messages, sync, needReplay);
            if (!messagesLoaded) {
                initInputView();
                messagesLoaded = true;
            }
        }

        @Override
        public void onChatRoomJoined(EMChatRoom emChatRoom) {
            super.onChatRoomJoined(emChatRoom);
            // Marks the room as joined and refreshes courseId with the chat user now logged in.
            // showJoinDialog runs only after this point for a live that has not ended, so message
            // loading never starts before the join.
            joinedRoom = true;
            liveMessageService.getLiveInfo().courseId = EMClient.getInstance().getCurrentUser();
            showJoinDialog();//加入直播成功后才显示提示
            LogUtil.d("qrs", "huanxin 加入聊天室成功");
        }

        // A failed join shows the "audience full, watch the replay later" toast and leaves through
        // super.finish, bypassing the exit confirmation.
        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            LogUtil.d("qrs", "huanxin 加入聊天室失败");
            ToastUtils.showShortToast(getContext(), "观众席已满～稍后可以收看回放噢～");
            LiveRoomFragment.super.finish();
        }

        // Maps the member count to a displayed figure in three bands: 10 gives 100+70=170, 100
        // gives 501+300=801, and 1000 gives 2679+1000=3679. The bands join at 99→793 and 100→801,
        // and at 999→3498 and 1000→3679.
        @Override
        public void onMemberCountChanged(int listenerCount) {
            super.onMemberCountChanged(listenerCount);
            int currentCount;
            if (listenerCount < 100) {
                currentCount = 100 + listenerCount * 7;
            } else if (listenerCount < 1000) {
                currentCount = 501 + listenerCount * 3;
            } else {
                currentCount = 2679 + listenerCount;
            }
            onlineCountView.setText(currentCount + "人观看");
        }

        @Override
        public void onHistoryMessage(LiveMessage message) {
            super.onHistoryMessage(message);
            // Both history and live messages of type "reward_coin" go into the same queue, so
            // earlier rewards play in the banner one after another with new ones.
            if ("reward_coin".equals(message.type)) {
                //历史打赏消息
                RewardQueue.Reward reward = new RewardQueue.Reward(message.nickName, liveMessageService.getLiveInfo().liveId, message.rewardValue);
                rewardQueue.enqueue(reward);
            }
        }

        @Override
        public void onMessageReceived(LiveMessage message) {
            super.onMessageReceived(message);
            if ("reward_coin".equals(message.type)) {
                //实时打赏消息
                RewardQueue.Reward reward = new RewardQueue.Reward(message.nickName, liveMessageService.getLiveInfo().liveId, message.rewardValue);
                rewardQueue.enqueue(reward);
            }
        }

        // The count passed in here is used as a slide position, moving the pager with animation;
        // the page listener then updates the counter and listenerCount.
        @Override
        public void onOnlineCountChanged(int count) {
            super.onOnlineCountChanged(count);
            pptPager.setCurrentItem(count, true);
        }

        // The allow value is not consulted; once the input view exists, the event always switches
        // it to the forbidden state.
        @Override
        public void onSilenced(boolean allow) {
            super.onSilenced(allow);
            if (chatInputView != null) {
                chatInputView.showForbidden();
            }
        }

        // Hides the end button straight away. The input change and the role-specific thank-you
        // toast ("2" host, "1" presenter, others audience) run only while the fragment is still
        // attached to an activity.
        @Override
        public void onLiveEnded() {
            super.onLiveEnded();
            endView.setVisibility(View.GONE);
            if (getActivity() != null) {
                chatInputView.showLiveEnded();
                if ("2".equals(liveMessageService.getLiveInfo().teacherId)) {
                    ToastUtils.showShortToast(getActivity(), "直播结束，感谢主持~");
                } else if ("1".equals(liveMessageService.getLiveInfo().teacherId)) {
                    ToastUtils.showShortToast(getActivity(), "直播结束，感谢您的精彩分享~");
                } else {
                    ToastUtils.showShortToast(getActivity(), "直播结束，感谢您的观看~");
                }
            }
        }
    };

    /* 动画队列 */
    private RewardQueue.RewardQueueListener rewardQueueListener = new RewardQueue.RewardQueueListener() {
        // Fills the banner from the reward's title and iconUrl plus LiveInfo.liveId (the teacher
        // name), then slides it in from its own width to the left over 2000 ms with deceleration.
        @Override
        public void onReward(RewardQueue.Reward reward) {
            rewardFromToView.setText(reward.title + " 赞赏了 " + liveMessageService.getLiveInfo().liveId + " ");
            rewardValueView.setText(reward.iconUrl + "个金币");
            TranslateAnimation animation = new TranslateAnimation(-rewardLayout.getWidth(), 0, 0, 0);
            animation.setDuration(2000);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    rewardLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The banner is hidden and dequeue is called only when the slide ends, so one
                    // banner finishes before the queue moves on.
                    rewardLayout.setVisibility(View.GONE);
                    rewardQueue.dequeue();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            rewardLayout.startAnimation(animation);
        }
    };

    /* 交互事件 */


    @Override
    public void finish() {
        // Back navigation asks for confirmation first; only onConfirm reaches the real finish, and
        // cancelling leaves the room open.
        getUIFragmentHelper().showLiveSimpleDialog("确定退出直播么？", new LiveSimpleDialog.OnSimpleListener() {
            @Override
            public void onConfirm() {
                LiveRoomFragment.super.finish();
            }

            @Override
            public void onCancel() {

            }
        });

    }

    @Override
    public void onClick(View v) {
        // Every button is ignored until the input view exists or while it is recording; back,
        // share and fullscreen therefore do nothing before message loading has built the input.
        if (chatInputView == null || chatInputView.isRecording()) {
            return;
        }
        // The soft keyboard is hidden before any action so dialogs and the fullscreen viewer do
        // not open on top of it.
        ViewUtil.hideSoftInput(getContext(), (View) chatInputView);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_share:
                HashMap<String, String> map2 = BoxLogUtils.createParams();
                map2.put("lesson_id", liveId);
                BoxLogUtils.logEventWithParams("zbjfx", map2, false);
                showShareDialog();
                break;
            case R.id.iv_fullscreen:
                // Fullscreen is skipped if the detail or its page list is missing. Otherwise the
                // viewer gets the page URLs and, as its default index, the slide position last
                // stored in listenerCount.
                if (liveDetailInfo == null || liveDetailInfo.pptUrls == null) {
                    return;
                }
                //记录事件
                HashMap<String, String> map = BoxLogUtils.createParams();
                map.put("lesson_id", liveId);
                BoxLogUtils.logEventWithParams("zbjqp", map, false);
                FullScreenImageFragment fragment = newFragment(getContext(), FullScreenImageFragment.class);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("fullScreenBrowse", (ArrayList<String>) liveDetailInfo.pptUrls);
                bundle.putInt("type", 2);
                bundle.putInt("default_index", liveMessageService.getLiveInfo().listenerCount);
                fragment.setArguments(bundle);
                showFragment(fragment);
                break;
            // Ending the live needs a confirmation; on confirm the service ends the live and the
            // end button is hidden without waiting for the onLiveEnded callback.
            case R.id.iv_end:
                getUIFragmentHelper().showLiveSimpleDialog("确认结束该直播吗？", new LiveSimpleDialog.OnSimpleListener() {
                    @Override
                    public void onConfirm() {
                        liveMessageService.endLive();
                        endView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            // The questions dialog receives LiveInfo.roleId (the live id) and teacherId (the role
            // value).
            case R.id.ll_questions:
                getUIFragmentHelper().showLiveRoomQuestionDialog(liveMessageService.getLiveInfo().roleId, liveMessageService.getLiveInfo().teacherId);
                break;
        }

    }

    /**
     * Opens the bottom share dialog for this live. Its callback builds the share content from the
     * detail's title, description and share URL and routes type 1 to WeChat, 2 to Moments, 3 to QQ
     * and 4 to QZone; any other type shares nothing.
     */
    private void showShareDialog() {
        Bundle bundle = new Bundle();
        bundle.putString("flag_live_id", liveId);
        LiveShareNativeDialog dialog = FrameDialog.create(getActivity(), LiveShareNativeDialog.class,
                0, 0, DialogFragment.AnimStyle.STYLE_BOTTOM, bundle);
        dialog.setAlign(12);
        dialog.setOnShareToListener(new LiveShareNativeDialog.OnShareToListener() {

            @Override
            public void onShare(int type, ShareListener listener) {
                ShareContent content = new ShareContent();
                content.description = liveDetailInfo.shareDesc;
                content.title = liveDetailInfo.title;
                content.titleUrl = liveDetailInfo.shareUrl;
                content.url = liveDetailInfo.shareUrl;
                content.shareTitle = liveDetailInfo.title;
                content.imageUrl = getString(R.string.logo_url);
                content.siteName = getResources().getString(R.string.share_title);
                content.siteUrl = "http://share.example/ss/";
                if (type == 1) {
                    shareService.shareToWechat(getActivity(), content, listener);
                } else if (type == 2) {
                    shareService.shareToWechatMoments(getActivity(), content, listener);
                } else if (type == 3) {
                    shareService.shareToQQ(getActivity(), content, listener);
                } else if (type == 4) {
                    shareService.shareToQZone(getActivity(), content, listener);
                }
            }
        });
        // Touching outside does not dismiss the dialog, so it closes only through its own
        // controls.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show(this);
    }

    /**
     * Stops and releases the player bus (exceptions are only printed so teardown continues),
     * leaves the chat room only if the join succeeded, and then releases the message service in
     * every case.
     */
    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        PlayerBusService playerBusService = (PlayerBusService) getSystemService("player_bus");
        try {
            playerBusService.stop();
            playerBusService.releaseAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (joinedRoom) {
            liveMessageService.leaveChatRoom2();
        }
        liveMessageService.releaseAll();
    }


}
