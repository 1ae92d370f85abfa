/*
 * Shows a teacher the notice screen for a math match and lets them share a class-specific
 * invitation link. onCreateImpl reads the share URLs, match and class ids from the arguments and
 * registers a lottery-state receiver; onViewCreatedImpl binds the views and requests data, which
 * onProcess fetches and onGet hands to fillData for rendering. A share button click goes through
 * selectClassAndShare, which picks or builds shareUrl, possibly after a class-picker dialog, and
 * then shareTo, which sends it through ShareService and logs analytics. shareListener's callbacks
 * read the shareChannel that shareTo stored, so shareTo must run before any callback fires.
 */
package com.cyvorio.rc.teacher.modules.homework.notification;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.MsgCenter;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareListener;
import com.cyvorio.base.service.share.ShareService;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.MathMatchNotificationInfo;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.dialog.DialogSelectShareClass;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.BoxScrollView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class MathMatchNotificationFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {
    private BoxScrollView scrollView;
    private TextView titleView;
    private RelativeLayout headerLayout;
    private TextView headerTitle;
    private ImageView backButton;

    private View classItem;
    private View teacherItem;
    private View startTimeItem;
    private View endTimeItem;
    private View subjectItem;
    private View typeItem;
    private View numItem;
    private View limitedTimeItem;
    private View sharePanel;

    private View lotteryView;
    private TextView lotteryButton;
    /**
     * Starts as the "lottery_url" argument; fillData overwrites it with the server's value once
     * the notice loads.
     */
    private String lotteryUrl;
    /**
     * The link actually shared; selectClassAndShare rewrites it before each share, so it only
     * holds the result of the latest choice.
     */
    private String shareUrl;
    /**
     * Unmodified copy of the "share_url" argument; query parameters are appended to this copy,
     * never to shareUrl, so repeated shares do not pile up "&classId=" and "&isJoin=" pairs.
     */
    private String baseShareUrl;
    /**
     * Per-class share links keyed by class id; when it has entries, a class's link is looked up
     * here instead of being built from baseShareUrl.
     */
    private HashMap<String, String> shareUrlMap;
    private String classIds;
    private String subjectType;
    private String matchId;
    private int homeworkType;
    private int matchType;

    private ShareService shareService;

    /**
     * Set in fillData and never reset to false, so once true it stays true for this fragment's
     * life.
     */
    private boolean hasMultipleClasses;
    /**
     * Channel code 1 to 5 of the share in progress, kept so shareListener's callbacks can report
     * which channel they belong to.
     */
    private int shareChannel;

    /**
     * Null until onGet receives the type-0 result; the single-class branch of selectClassAndShare
     * checks for null before using it.
     */
    private MathMatchNotificationInfo matchInfo;

    /**
     * Registered in onCreateImpl and unregistered in onDestroyImpl; on the lottery-state action it
     * switches the button to its disabled "already drawn" state without reloading the notice.
     */
    private BroadcastReceiver lotteryStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            if (intent != null && TextUtils.equals("com.cyvorio.rc.action_mathmatchlotterystatechange", intent.getAction())) {
                // The receiver is registered in onCreateImpl, before initViews assigns
                // lotteryButton, so a broadcast arriving in between must be ignored.
                if (lotteryButton != null) {
                    lotteryButton.setEnabled(false);
                    lotteryButton.setText("已抽奖");
                }
            }
        }
    };

    /**
     * Each info row is the same included layout, so every row's key label is found by the shared
     * id hw_notification_item_key inside that row and given its own label text here.
     */
    private void initViews(View view) {
        titleView = (TextView) view.findViewById(R.id.title);
        backButton = (ImageView) view.findViewById(R.id.back);
        scrollView = (BoxScrollView) view.findViewById(R.id.scroll_view);
        headerLayout = (RelativeLayout) view.findViewById(R.id.hw_notification_header);
        headerTitle = (TextView) view.findViewById(R.id.hw_notification_header_title);

        // The title starts invisible and fades in as the content scrolls, driven by
        // updateTitleAlpha.
        ViewCompat.setAlpha(titleView, 0);
        scrollView.setOnScrollListener(new BoxScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                updateTitleAlpha(scrollY);
            }
        });
        classItem = view.findViewById(R.id.hw_notification_item_class);
        TextView tvMainText = (TextView) classItem.findViewById(R.id.hw_notification_item_key);
        tvMainText.setText(R.string.hw_notification_class);

        teacherItem = view.findViewById(R.id.hw_notification_item_teacher);
        tvMainText = (TextView) teacherItem.findViewById(R.id.hw_notification_item_key);
        tvMainText.setText(R.string.hw_notification_teacher);

        startTimeItem = view.findViewById(R.id.hw_notification_item_pub_time);
        tvMainText = (TextView) startTimeItem.findViewById(R.id.hw_notification_item_key);
        tvMainText.setText(R.string.hw_notification_start_time);

        endTimeItem = view.findViewById(R.id.hw_notification_item_end_time);
        tvMainText = (TextView) endTimeItem.findViewById(R.id.hw_notification_item_key);
        tvMainText.setText(R.string.hw_notification_end_time);

        subjectItem = view.findViewById(R.id.hw_notification_item_subject);
        tvMainText = (TextView) subjectItem.findViewById(R.id.hw_notification_item_key);
        tvMainText.setText(R.string.hw_notification_subject);

        typeItem = view.findViewById(R.id.hw_notification_item_type);
        tvMainText = (TextView) typeItem.findViewById(R.id.hw_notification_item_key);
        tvMainText.setText(R.string.hw_notification_type);

        numItem = view.findViewById(R.id.hw_notification_item_num);
        tvMainText = (TextView) numItem.findViewById(R.id.hw_notification_item_key);
        tvMainText.setText(R.string.hw_notification_num);

        limitedTimeItem = view.findViewById(R.id.hw_notification_item_limitedtime);
        tvMainText = (TextView) limitedTimeItem.findViewById(R.id.hw_notification_item_key);
        tvMainText.setText(R.string.hw_notification_limitedtime);

        sharePanel = view.findViewById(R.id.hw_notification_share_panel);

        lotteryView = view.findViewById(R.id.rl_lottery_view);
        lotteryButton = (TextView) view.findViewById(R.id.tv_lottery_btn);

        // Puts a default subject name in place before data arrives; fillData later replaces it
        // with getSubjectName(info.subject).
        TextView value = (TextView) subjectItem.findViewById(R.id.hw_notification_item_value);
        value.setText("数学");
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleStyle(1);

        // baseShareUrl keeps this value untouched while shareUrl is later overwritten per class.
        shareUrl = getArguments().getString("share_url");
        baseShareUrl = shareUrl;
        // Bundle.getSerializable returns null when the key is absent, which is why every later use
        // of shareUrlMap checks for null first.
        shareUrlMap = (HashMap<String, String>) getArguments().getSerializable("share_url_list");
        lotteryUrl = getArguments().getString("lottery_url");
        matchId = getArguments().getString("matchId");
        classIds = getArguments().getString("classIds");
        subjectType = getArguments().getString("subject_type");
        // Bundle.getInt yields 0 for a missing key, so a missing homework_type or match_type reads
        // as 0; match_type 12 is the only value that changes behaviour here.
        homeworkType = getArguments().getInt("homework_type");
        matchType = getArguments().getInt("match_type");

        shareService = (ShareService) getActivity().getSystemService("service_share");

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cyvorio.rc.action_mathmatchlotterystatechange");
        // Must be paired with the unregister in onDestroyImpl, or the receiver outlives the
        // fragment.
        MsgCenter.registerLocalReceiver(lotteryStateReceiver, filter);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View rootView = View.inflate(getActivity(), R.layout.fragment_math_match_notification, null);
        return rootView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // initViews must run before bindClickListeners, which attaches listeners to the views
        // initViews assigned.
        initViews(view);
        bindClickListeners();
        // Asks the base class to start loading; onProcess and onGet handle request type 0, which
        // fetches and renders the notice.
        loadDefaultData(1);

        HashMap<String, String> map = new HashMap<>();
        map.put("match_id", matchId);
        BoxLogUtils.logEventWithParams("ksjnh008", map, false);
    }

    /**
     * Every listener is this fragment, so onClick tells the buttons apart by view id.
     */
    private void bindClickListeners() {
        sharePanel.findViewById(R.id.share_weixin_btn).setOnClickListener(this);
        sharePanel.findViewById(R.id.share_friends_circle_btn).setOnClickListener(this);
        sharePanel.findViewById(R.id.share_qq_btn).setOnClickListener(this);
        sharePanel.findViewById(R.id.share_qq_zone_btn).setOnClickListener(this);
        sharePanel.findViewById(R.id.share_dingding_btn).setOnClickListener(this);
        backButton.setOnClickListener(this);
        lotteryButton.setOnClickListener(this);
    }

    /**
     * A null result leaves the screen showing only the labels and default values set in initViews.
     */
    private void fillData(MathMatchNotificationInfo info) {
        if (info == null) {
            return;
        }
        lotteryUrl = info.lotteryUrl;
        TextView tvSubText = (TextView) classItem.findViewById(R.id.hw_notification_item_value);
        tvSubText.setText(info.className);

        tvSubText = (TextView) teacherItem.findViewById(R.id.hw_notification_item_value);
        tvSubText.setText(info.teacherName);

        tvSubText = (TextView) startTimeItem.findViewById(R.id.hw_notification_item_value);
        // The second argument is the current time in seconds (milliseconds divided by 1000), so
        // pubTime is compared on that scale.
        tvSubText.setText(DateUtils.formatRelativeTime(info.pubTime, System.currentTimeMillis() / 1000));
        String endTime;
        // An endTime of -1 marks a match with no deadline and shows a fixed text instead of a
        // formatted time.
        if (info.endTime == -1) {
            endTime = "不限时间";
        } else {
            endTime = DateUtils.formatRelativeTime(info.endTime, System.currentTimeMillis() / 1000);
        }
        tvSubText = (TextView) endTimeItem.findViewById(R.id.hw_notification_item_value);
        tvSubText.setText(endTime);

        tvSubText = (TextView) subjectItem.findViewById(R.id.hw_notification_item_value);
        tvSubText.setText(getSubjectName(info.subject));

        tvSubText = (TextView) typeItem.findViewById(R.id.hw_notification_item_value);
        tvSubText.setText(info.matchCategory);

        tvSubText = (TextView) numItem.findViewById(R.id.hw_notification_item_value);
        tvSubText.setText(info.questionCount + "道");

        // The time-limit row is shown only for match type 12; the value is timeLimit divided by
        // 60, so a timeLimit of 600 shows 10 plus the minutes suffix.
        if (matchType == 12) {
            tvSubText = (TextView) limitedTimeItem.findViewById(R.id.hw_notification_item_value);
            tvSubText.setText((info.timeLimit / 60) + "分钟");
            limitedTimeItem.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(limitedTimeItem, View.VISIBLE);
        }

        // canLottery has three cases: 0 shows the lottery area with the button disabled as already
        // drawn, -1 hides the area, and any other value shows it with the button enabled.
        if (info.canLottery == 0) {
            lotteryView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(lotteryView, View.VISIBLE);
            lotteryButton.setEnabled(false);
            lotteryButton.setText("已抽奖");
        } else if(info.canLottery == -1){
            lotteryView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(lotteryView, View.GONE);
        } else {
            lotteryView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(lotteryView, View.VISIBLE);
            lotteryButton.setEnabled(true);
            lotteryButton.setText("去抽奖");
        }
        //是否含有小于20人的自然班级
        if(info.classItems!=null &&info.classItems.size() >1) {
            for (ClassItem item : info.classItems) {
                if(item.studentCount<20) {
                    hasMultipleClasses = true;
                    break;
                }
            }
        }
        // More than one per-class share link also turns it on, whatever the class sizes are.
        if(shareUrlMap!=null && shareUrlMap.size()>1) {
            hasMultipleClasses = true;
        }

        //设置分享平台
        if (info.shareTypes != null) {
            // When the server lists share types, all five buttons are hidden first and only the
            // listed ones are shown again; an empty list hides them all, unknown codes are
            // ignored, and a null list leaves the layout's default visibility.
            View weixinButton = sharePanel.findViewById(R.id.share_weixin_btn);
            weixinButton.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(weixinButton, View.GONE);
            View friendsCircleButton = sharePanel.findViewById(R.id.share_friends_circle_btn);
            friendsCircleButton.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(friendsCircleButton, View.GONE);
            View qqButton = sharePanel.findViewById(R.id.share_qq_btn);
            qqButton.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(qqButton, View.GONE);
            View qqZoneButton = sharePanel.findViewById(R.id.share_qq_zone_btn);
            qqZoneButton.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(qqZoneButton, View.GONE);
            View dingdingButton = sharePanel.findViewById(R.id.share_dingding_btn);
            dingdingButton.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(dingdingButton, View.GONE);
            for (int i = 0; i < info.shareTypes.size(); i++) {
                // Codes 1 to 5 match the channel numbers onClick assigns to the same five buttons,
                // so a shown button always sends its matching code.
                switch (info.shareTypes.get(i)) {
                    case 1: {
                        View button = sharePanel.findViewById(R.id.share_weixin_btn);
                        button.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(button, View.VISIBLE);
                        break;
                    }
                    case 2: {
                        View button = sharePanel.findViewById(R.id.share_friends_circle_btn);
                        button.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(button, View.VISIBLE);
                        break;
                    }
                    case 3: {
                        View button = sharePanel.findViewById(R.id.share_qq_btn);
                        button.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(button, View.VISIBLE);
                        break;
                    }
                    case 4: {
                        View button = sharePanel.findViewById(R.id.share_qq_zone_btn);
                        button.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(button, View.VISIBLE);
                        break;
                    }
                    case 5: {
                        View button = sharePanel.findViewById(R.id.share_dingding_btn);
                        button.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(button, View.VISIBLE);
                        break;
                    }
                }
            }
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Only the lottery and back buttons are handled by id; any other click is treated as a
        // share button.
        if (v.getId() == R.id.tv_lottery_btn) {
            // 抽奖
            Bundle bundle = new Bundle();
            // Opens whatever lotteryUrl holds now, which is the server value if fillData has run
            // and the argument value otherwise.
            bundle.putString(WebFragment.WEBURL, lotteryUrl);
            showFragment((WebFragment) Fragment.instantiate(getContext(), WebFragment.class.getName(), bundle));
            HashMap<String, String> map = new HashMap<>();
            map.put("match_id", matchId);
            BoxLogUtils.logEventWithParams("ksjnh007", map, false);
        } else if (v.getId() == R.id.back) {
            closePage();
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("match_id", matchId);
            BoxLogUtils.logEventWithParams("hzxx010", map, false);
            // Defaults to channel 1 when the clicked view matches none of the share ids.
            int channel = 1;
            if (v.getId() == R.id.share_weixin_btn) {
                channel = 1;
            } else if (v.getId() == R.id.share_friends_circle_btn) {
                channel = 2;
            } else if (v.getId() == R.id.share_qq_btn) {
                channel = 3;
            } else if (v.getId() == R.id.share_qq_zone_btn) {
                channel = 4;
            } else if (v.getId() == R.id.share_dingding_btn) {
                channel = 5;
            }
            selectClassAndShare(channel);
        }
    }


    /**
     * Sends the assign-succeeded and homework-changed broadcasts before tearing down the
     * fragments, so they go out before the page closes; the back key goes through the same path.
     */
    private void closePage() {
        ActionUtils.sendAssignHomeworkSucceed();
        ActionUtils.sendHomeworkChange();
        removeAllFragment();
        finish();
    }

    @Override
    public BaseObject onProcess(int type, int index, Object... params) {
        // Type 0 builds the notice URL from matchId and classIds and fetches into a fresh
        // MathMatchNotificationInfo; other types go to the base class.
        if (type == 0) {
            DataAcquirer<MathMatchNotificationInfo> acquire = new DataAcquirer<>();
            return acquire.get(OnlineServices.buildMatchNoticeUrl(matchId, classIds), new MathMatchNotificationInfo());
        }
        return super.onProcess(type, index, params);
    }

    @Override
    public void onGet(int type, int index, BaseObject result, Object... params) {
        // The base class handles the result first; the type-0 branch then stores it in matchInfo,
        // which sharing reads later, and renders it.
        super.onGet(type, index, result, params);
        if (type == 0) {
            matchInfo = (MathMatchNotificationInfo) result;
            fillData(matchInfo);
        }
    }

    /**
     * Maps the subject codes "0", "1", "2" and "10" to display names; any other code gets a fixed
     * fallback name.
     */
    private String getSubjectName(String subject) {
        String subjectName;
        switch (subject) {
            case "0":
                subjectName = "数学";
                break;
            case "1":
                subjectName = "语文";
                break;
            case "2":
                subjectName = "英语";
                break;
            case "10":
                subjectName = "科学";
                break;
            default:
                subjectName = "未知科目";
                break;

        }
        return subjectName;
    }

    @Override
    public void onDestroyImpl() {
        MsgCenter.unregisterLocalReceiver(lotteryStateReceiver);
        super.onDestroyImpl();
    }

    /**
     * Opacity is scroll offset divided by title height: with a 120 px title, scrollY 60 gives 0.5
     * and the black back icon, and scrollY 150 gives 1.25, which is at least 1 and switches to the
     * gray icon.
     */
    private void updateTitleAlpha(int scrollY) {
        float alpha = 0;
        float scroll = scrollY;
        float titleHeight = titleView.getHeight();
        alpha = scroll / titleHeight;

        // Returns early when the opacity has not changed, which skips resetting the icon on every
        // scroll event.
        if (ViewCompat.getAlpha(titleView) == alpha) {
            return;
        }

        if (alpha >= 1) {
            backButton.setImageResource(R.drawable.title_bar_back_gray);
        } else {
            backButton.setImageResource(R.drawable.title_bar_back_black);
        }

        ViewCompat.setAlpha(titleView, alpha);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed after closePage, so it behaves like the back button instead of only
        // popping one fragment.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closePage();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void shareTo(int channel) {
        // Stored before sharing starts because shareListener's callbacks take no channel and read
        // this field to label their events.
        this.shareChannel = channel;
        ShareContent shareContent = new ShareContent();
        shareContent.d = "趣味比拼活动通知，请家长查收";
        shareContent.c = "数学老师发起了趣味比拼活动，快鼓励孩子积极参与吧";
        // The current user id is appended as a token parameter to whatever shareUrl
        // selectClassAndShare just set.
        shareContent.g = shareUrl + "&token=" + Utils.getCurrentUserId();
        shareContent.a = shareUrl + "&token=" + Utils.getCurrentUserId();
        shareContent.h = "数学老师发起了趣味比拼活动，快鼓励孩子积极参与吧";
        shareContent.b = getString(R.string.logo_url);
        shareContent.e = getResources().getString(R.string.share_title);
        shareContent.f = "http://app.example";
        HashMap<String, String> map = new HashMap<>();
        map.put("subject", subjectType);
        map.put("homeworkType", "" + homeworkType);
        // Channels 1 to 5 each call their own ShareService method, and the event is tagged with
        // that channel's name; any other code shares nothing but still logs the event.
        if (channel == 1) {
            map.put("shareType", "微信");
            shareService.shareToWechat(getActivity(), shareContent, shareListener);
        } else if (channel == 2) {
            map.put("shareType", "朋友圈");
            shareService.shareToWechatMoments(getActivity(), shareContent, shareListener);
        } else if (channel == 3) {
            map.put("shareType", "QQ");
            shareService.shareToQQ(getActivity(), shareContent, shareListener);
        } else if (channel == 4) {
            map.put("shareType", "QQ空间");
            shareService.shareToQZone(getActivity(), shareContent, shareListener);
        } else if (channel == 5) {
            map.put("shareType", "钉钉");
            shareService.shareToDingding(getActivity(), shareContent, shareListener);
        }
        BoxLogUtils.logEventWithParams("600222", map, false);
        // For match type 12 an extra event is logged with a zero-based share type: channel 1
        // becomes "0" and channel 4 becomes "3", while channel 5 has no case and stays "".
        if (matchType == 12) {
            HashMap<String, String> map1 = new HashMap<>();
            String shareType = "";
            switch (channel) {
                case 1:
                    shareType = "0";
                    break;
                case 2:
                    shareType = "1";
                    break;
                case 3:
                    shareType = "2";
                    break;
                case 4:
                    shareType = "3";
                    break;
            }
            map1.put("shareType", shareType);
            BoxLogUtils.logEventWithParams("hzxx812", map1, false);
        }
        if (matchInfo != null) {
            HashMap<String, String> liveclassMap = new HashMap<>();
            // liveclass is "1" when the match has no liveId and "0" when it has one.
            if (TextUtils.isEmpty(matchInfo.liveId)) {
                liveclassMap.put("liveclass", "1");
            } else {
                liveclassMap.put("liveclass", "0");
            }
            liveclassMap.put("match_type", String.valueOf(matchInfo.matchAnalysisType));
            String shareType = "";
            switch (channel) {
                case 1:
                    shareType = "0";
                    break;
                case 2:
                    shareType = "1";
                    break;
                case 3:
                    shareType = "2";
                    break;
                case 4:
                    shareType = "3";
                    break;
            }
            liveclassMap.put("shareType", shareType);
            BoxLogUtils.logEventWithParams("hzxx840", liveclassMap, false);
        }
    }

    /**
     * Sets shareUrl for the chosen channel and then calls shareTo; with several classes the user
     * picks one in a dialog first, and the share only happens when that dialog is confirmed.
     */
    private void selectClassAndShare(final int channel) {
        //多班级都可邀请时，选择班级后打开页面
        if(hasMultipleClasses && matchInfo.classItems!=null && matchInfo.classItems.size()>1) {
            DialogSelectShareClass dialogSelectShareClass = new DialogSelectShareClass(matchInfo.classItems);
            dialogSelectShareClass.setConfirmClickListener(new DialogSelectShareClass.ConfirmClickListener() {
                @Override
                public void onConfirmClick(ClassItem selectedClass) {
                    // A class with fewer than 20 students is shared with isJoin true; for example,
                    // 15 students gives true and 20 gives false.
                    boolean isJoin = selectedClass.studentCount < 20;
                    String token = Utils.getCurrentUserId();
                    if (!TextUtils.isEmpty(Utils.getCurrentUserId())) {
                        try {
                            URLEncoder.encode(token, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    // A non-empty map decides the link by class id alone; HashMap.get returns null
                    // when the selected class has no entry.
                    if (shareUrlMap!=null && shareUrlMap.size()>0) {
                        //分享链接时班级id一一对应
                        String classId = selectedClass.classId;
                        shareUrl = shareUrlMap.get(classId);
                    } else {
                        // Built from baseShareUrl, so picking class "42" with 15 students appends
                        // "&classId=42&isJoin=true" to the original link only.
                        StringBuffer stringBuffer = new StringBuffer(baseShareUrl);
                        shareUrl = stringBuffer.append("&classId=" + selectedClass.classId)
                                .append("&isJoin=" + String.valueOf(isJoin)).toString();
                    }
                    shareTo(channel);
                }
            });
            dialogSelectShareClass.show(getFragmentManager(),"");
        }else {
            String token = Utils.getCurrentUserId();
            if (!TextUtils.isEmpty(Utils.getCurrentUserId())) {
                try {
                    URLEncoder.encode(token, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            boolean isJoin=false;
            ClassItem selectedClass=null;
            // Only a single class item gives a selected class; zero items, several items or a null
            // matchInfo leave selectedClass null and isJoin false.
            if(matchInfo != null && matchInfo.classItems !=null && matchInfo.classItems.size()==1) {
                selectedClass = matchInfo.classItems.get(0);
                isJoin = selectedClass.studentCount < 20;
            }
            // The per-class map is used only when a class was selected; otherwise the link is
            // built from baseShareUrl.
            if ( selectedClass!=null && shareUrlMap!=null && shareUrlMap.size()>0) {
                String classId = selectedClass.classId;
                shareUrl = shareUrlMap.get(classId);
            }else {
                StringBuffer stringBuffer = new StringBuffer(baseShareUrl);
                // Here isJoin comes before classId, the reverse of the dialog branch; with no
                // selected class the link only gets "&isJoin=false".
                if(selectedClass!=null) {
                    shareUrl = stringBuffer.append("&isJoin=" + String.valueOf(isJoin))
                            .append("&classId=" + selectedClass.classId).toString();
                } else {
                    shareUrl = stringBuffer.append("&isJoin=" + String.valueOf(isJoin)).toString();
                }
            }
            shareTo(channel);
        }
    }

    /**
     * Each callback labels its event with the channel name from shareChannel; complete and cancel
     * also send the assign and homework-change broadcasts and remove the fragments, while error
     * only logs and leaves the page open.
     */
    private ShareListener shareListener = new ShareListener() {

        @Override
        public void onError(Platform platform, int errorcode, Throwable throwable) {
            HashMap<String, String> map = new HashMap<>();
            map.put("subject", subjectType);
            map.put("homeworkType", "" + homeworkType);
            if (shareChannel == 1) {
                map.put("shareType", "微信");
            } else if (shareChannel == 2) {
                map.put("shareType", "朋友圈");
            } else if (shareChannel == 3) {
                map.put("shareType", "QQ");
            } else if (shareChannel == 4) {
                map.put("shareType", "QQ空间");
            } else if (shareChannel == 5) {
                map.put("shareType", "钉钉");
            }
            BoxLogUtils.logEventWithParams("600224", map, false);
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> map) {
            HashMap<String, String> map1 = new HashMap<>();
            map1.put("subject", subjectType);
            map1.put("homeworkType", "" + homeworkType);
            if (shareChannel == 1) {
                map1.put("shareType", "微信");
            } else if (shareChannel == 2) {
                map1.put("shareType", "朋友圈");
            } else if (shareChannel == 3) {
                map1.put("shareType", "QQ");
            } else if (shareChannel == 4) {
                map1.put("shareType", "QQ空间");
            } else if (shareChannel == 5) {
                map1.put("shareType", "钉钉");
            }
            BoxLogUtils.logEventWithParams("600223", map1, false);
            ActionUtils.sendAssignHomeworkSucceed();
            ActionUtils.sendHomeworkChange();
            // Unlike closePage, no finish call follows, so only the fragments are removed.
            removeAllFragment();
        }

        @Override
        public void onCancel(Platform platform, int action) {
            HashMap<String, String> map = new HashMap<>();
            map.put("subject", subjectType);
            map.put("homeworkType", "" + homeworkType);
            if (shareChannel == 1) {
                map.put("shareType", "微信");
            } else if (shareChannel == 2) {
                map.put("shareType", "朋友圈");
            } else if (shareChannel == 3) {
                map.put("shareType", "QQ");
            } else if (shareChannel == 4) {
                map.put("shareType", "QQ空间");
            } else if (shareChannel == 5) {
                map.put("shareType", "钉钉");
            }
            ActionUtils.sendAssignHomeworkSucceed();
            ActionUtils.sendHomeworkChange();
            removeAllFragment();
            // Here the event is logged after the fragments are removed, the reverse of
            // onComplete's order.
            BoxLogUtils.logEventWithParams("600225", map, false);
        }
    };
}
