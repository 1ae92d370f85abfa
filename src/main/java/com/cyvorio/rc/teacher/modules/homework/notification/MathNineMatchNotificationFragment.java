/*
 * Shows a parent-facing notice for a math match that has just been assigned, and lets the teacher
 * share a link to it or open a lottery page. onCreateImpl reads the fragment arguments and
 * registers a local receiver for lottery-state changes. onViewCreatedImpl finds the views and
 * wires the buttons before data loading starts. The match details come back through onProcess
 * (operaType 0) and onGet, which stores matchInfo and fills the rows. A share click goes from
 * onClick to prepareShare, which settles shareUrl, possibly after a class-picker dialog, and then
 * to shareContent, which records shareType so the shared listener can log the right platform.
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
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Serves as its own click listener for the five share buttons, the back button and the lottery
 * button, which bindClickListeners registers.
 */
public class MathNineMatchNotificationFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {
    /**
     * Share URLs per class, keyed by class id, taken from the "share_url_list" argument. When it
     * holds more than one entry, the teacher must pick a class before sharing.
     */
    private HashMap<String, String> shareUrlMap;
    private ShareService shareService;
    private String matchId;
    /**
     * Sent with matchId to OnlineServices.buildMatchNoticeUrl to fetch the notice data.
     */
    private String classIds;
    private TextView titleView;
    private BoxScrollView scrollView;

    private RelativeLayout headerLayout;
    private TextView headerTitle;

    private View classRow;
    private View pubTimeRow;
    private View endTimeRow;
    private View numRow;
    private View sharePanel;
    private View lotteryLayout;
    private TextView lotteryButton;
    private TextView previewButton;
    private ImageView backButton;

    private MathMatchNotificationInfo matchInfo;

    /**
     * Starts as the "share_url" argument. prepareShare replaces it before every share, and
     * shareContent appends the user id as a token.
     */
    private String shareUrl;
    /**
     * Set first from the arguments, then replaced by matchInfo.lotteryUrl once the data loads. The
     * lottery button opens it in a WebFragment.
     */
    private String lotteryUrl;
    private String subjectType;
    private int homeworkType;

    /**
     * bindMatchInfo only ever sets this to true and nothing resets it. prepareShare reads it to
     * decide whether to show the class picker.
     */
    private boolean needsClassSelection;
    /**
     * Platform code 1–5 of the most recent share, written by shareContent. The shareListener
     * callbacks read it because the SDK callbacks do not carry that code.
     */
    private int shareType;

    /**
     * On the lottery-state broadcast, the button is switched to its disabled "drawn" state. The
     * receiver is registered in onCreateImpl, before any views exist, so lotteryButton may still
     * be null when a broadcast arrives.
     */
    private BroadcastReceiver lotteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            if (intent != null && TextUtils.equals("com.cyvorio.rc.action_mathmatchlotterystatechange", intent.getAction())) {
                if (lotteryButton != null) {
                    lotteryButton.setEnabled(false);
                    lotteryButton.setText("已抽奖");
                }
            }
        }
    };

    /**
     * The four detail rows reuse the same child ids for key and value. Each lookup is therefore
     * scoped to its row view, and the key labels are set here while the values are set later in
     * bindMatchInfo.
     */
    private void initViews(View rootView) {
        titleView = (TextView) rootView.findViewById(R.id.title);
        backButton = (ImageView) rootView.findViewById(R.id.back);
        scrollView = (BoxScrollView) rootView.findViewById(R.id.scroll_view);
        // The title starts fully transparent and fades in through updateTitleAlpha as the scroll
        // view moves.
        ViewCompat.setAlpha(titleView, 0);
        scrollView.setOnScrollListener(new BoxScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                updateTitleAlpha(scrollY);
            }
        });

        headerLayout = (RelativeLayout) rootView.findViewById(R.id.hw_notification_header);
        headerTitle = (TextView) rootView.findViewById(R.id.hw_notification_header_title);

        classRow = rootView.findViewById(R.id.hw_notification_item_class);
        ((TextView) classRow.findViewById(R.id.hw_notification_item_key)).setText("布置班级");
        pubTimeRow = rootView.findViewById(R.id.hw_notification_item_pub_time);
        ((TextView) pubTimeRow.findViewById(R.id.hw_notification_item_key)).setText("开始时间");
        endTimeRow = rootView.findViewById(R.id.hw_notification_item_end_time);
        ((TextView) endTimeRow.findViewById(R.id.hw_notification_item_key)).setText("结束时间");
        numRow = rootView.findViewById(R.id.hw_notification_item_num);
        ((TextView) numRow.findViewById(R.id.hw_notification_item_key)).setText("题目数量");
        sharePanel = rootView.findViewById(R.id.hw_notification_share_panel);
        lotteryLayout = rootView.findViewById(R.id.rl_lottery_view);
        lotteryButton = (TextView) rootView.findViewById(R.id.tv_lottery_btn);
        previewButton = (TextView) rootView.findViewById(R.id.preview_paren_pattern);

        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // matchInfo stays null until onGet delivers data, so a preview tap before then
                // does nothing.
                if (matchInfo == null) {
                    return;
                }
                MatchNotificationPreviewDialog dialog = FrameDialog
                        .createCenterDialog(getActivity(), MatchNotificationPreviewDialog.class, 40, null);
                dialog.setBeginTime(DateUtils.formatDayWeekClock(matchInfo.pubTime, System.currentTimeMillis() / 1000));
                // An endTime of -1 marks a match with no end, shown as the unlimited-time label
                // instead of a date. Both time calls pass the current time in seconds as the
                // reference.
                dialog.setEndTime(matchInfo.endTime == -1 ? "不限时间" : DateUtils.formatDayWeekClock(matchInfo.endTime, System.currentTimeMillis() / 1000));
                dialog.setQuestionNum(matchInfo.questionCount);
                dialog.setMatchName("我为学生报名了数学口算比赛活动，");
                dialog.setTeacherName(matchInfo.teacherName);
                dialog.setOutsideTouchCancelable(true);
                dialog.show(MathNineMatchNotificationFragment.this);
            }
        });
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleStyle(1);
        // The fragment must be created with an arguments bundle. Missing string keys read as null,
        // and a missing "homework_type" reads as 0.
        shareUrl = getArguments().getString("share_url");
        shareUrlMap = (HashMap<String, String>) getArguments().getSerializable("share_url_list");
        lotteryUrl = getArguments().getString("lottery_url");
        matchId = getArguments().getString("matchId");
        classIds = getArguments().getString("classIds");
        subjectType = getArguments().getString("subject_type");
        homeworkType = getArguments().getInt("homework_type");
        // The host activity must return a ShareService for this custom service name. The cast
        // fails otherwise, and every platform share in shareContent goes through it.
        shareService = (ShareService) getActivity().getSystemService("service_share");
        IntentFilter lotteryFilter = new IntentFilter();
        lotteryFilter.addAction("com.cyvorio.rc.action_mathmatchlotterystatechange");
        // The matching unregister call is in onDestroyImpl.
        MsgCenter.registerLocalReceiver(lotteryReceiver, lotteryFilter);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_math_nine_match_notification, null);
    }

    @Override
    public void onViewCreatedImpl(View rootView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(rootView, savedInstanceState);
        initViews(rootView);
        bindClickListeners();
        // Starts the base-class data load. This class answers the request in onProcess and
        // receives the result in onGet, which calls bindMatchInfo.
        loadDefaultData(1);

        // Logs the page view together with the match id.
        HashMap<String,String> map = new HashMap<>();
        map.put("match_id",matchId);
        BoxLogUtils.logEventWithParams("ksjnh008",map,false);
    }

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
     * A null result leaves every row and button as the layout defines it. Otherwise this fills the
     * value rows, sets the lottery state, decides whether sharing needs a class picker, and limits
     * the share buttons to the allowed platforms.
     */
    private void bindMatchInfo(MathMatchNotificationInfo matchInfo) {
        if (matchInfo != null) {
            lotteryUrl = matchInfo.lotteryUrl;
            ((TextView) classRow.findViewById(R.id.hw_notification_item_value))
                    .setText(matchInfo.className);
            ((TextView) pubTimeRow.findViewById(R.id.hw_notification_item_value)).setText(
                    DateUtils.formatDayWeekClock(matchInfo.pubTime, System.currentTimeMillis() / 1000));

            // A value of -1 means the match never ends. Any other value is formatted against the
            // current time in seconds.
            String endTime = matchInfo.endTime == -1 ? "不限时间" : DateUtils.formatDayWeekClock(matchInfo.endTime, System.currentTimeMillis() / 1000);
            ((TextView) endTimeRow.findViewById(R.id.hw_notification_item_value))
                    .setText(endTime);

            ((TextView) numRow.findViewById(R.id.hw_notification_item_value))
                    .setText(matchInfo.questionCount + "道");

            // canLottery 0 means the lottery was already drawn: the button is shown but disabled.
            // -1 hides the lottery area. Any other value shows an enabled button.
            if (matchInfo.canLottery == 0) {
                lotteryLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(lotteryLayout, View.VISIBLE);
                lotteryButton.setEnabled(false);
                lotteryButton.setText("已抽奖");
            } else if (matchInfo.canLottery == -1) {
                lotteryLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(lotteryLayout, View.GONE);
            } else {
                lotteryLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(lotteryLayout, View.VISIBLE);
                lotteryButton.setEnabled(true);
                lotteryButton.setText("去抽奖");
            }

            // The class picker is needed when there are several classes and at least one has fewer
            // than 20 students. For example, classes of 35 and 18 students give true, while a
            // single class of 10 never triggers it here.
            if (matchInfo.classItems != null && matchInfo.classItems.size() > 1) {
                for (ClassItem classItem : matchInfo.classItems) {
                    if (classItem.studentCount < 20) {
                        needsClassSelection = true;
                        break;
                    }
                }
            }

            // More than one per-class share URL also forces the picker, whatever the class sizes
            // are.
            if (shareUrlMap != null && shareUrlMap.size() > 1) {
                needsClassSelection = true;
            }

            // With a non-null list, all five buttons are hidden first and only the listed codes
            // are shown again. An empty list leaves all of them hidden, a null list keeps the
            // layout's own visibility, and unknown codes are ignored.
            if (matchInfo.shareTypes != null) {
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
                // The codes match onClick and shareContent: 1 WeChat, 2 Moments, 3 QQ, 4 QZone, 5
                // DingTalk.
                for (int i = 0; i < matchInfo.shareTypes.size(); i++) {
                    int type = matchInfo.shareTypes.get(i);
                    switch (type) {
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
    }

    /**
     * Alpha is scrollY divided by the title height. For example, with a height of 100, scrollY 50
     * gives 0.5 and the black back icon, while scrollY 150 gives 1.5, which is at least 1 and
     * selects the gray icon. The value is passed to setAlpha without clamping.
     */
    private void updateTitleAlpha(int scrollY) {
        float alpha = (float) scrollY / titleView.getHeight();
        // The icon and alpha are reset only when the computed alpha differs from the current one.
        if (ViewCompat.getAlpha(titleView) != alpha) {
            if (alpha >= 1.0f)
                backButton.setImageResource(R.drawable.title_bar_back_gray);
            else {
                backButton.setImageResource(R.drawable.title_bar_back_black);
            }
            ViewCompat.setAlpha(titleView, alpha);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Opens the current lotteryUrl, which is the loaded one if data has arrived, in a
        // WebFragment and logs the tap with the match id.
        if (v.getId() == R.id.tv_lottery_btn) {
            Bundle bundle = new Bundle();
            bundle.putString(WebFragment.WEBURL, lotteryUrl);
            showFragment((WebFragment) Fragment.instantiate(getContext(), WebFragment.class.getName(), bundle));
            HashMap<String,String> map = new HashMap<>();
            map.put("match_id",matchId);
            BoxLogUtils.logEventWithParams("ksjnh007",map,false);
        } else
        if (v.getId() == R.id.back) {
            closePage();
        } else {
            // any other registered button falls back to WeChat
            int type = 1;
            // Maps the clicked view id to the same 1–5 platform code that prepareShare passes on
            // to shareContent.
            if (v.getId() == R.id.share_friends_circle_btn) {
                type = 2;
            } else if (v.getId() == R.id.share_qq_btn) {
                type = 3;
            } else if (v.getId() == R.id.share_qq_zone_btn) {
                type = 4;
            } else if (v.getId() == R.id.share_dingding_btn) {
                type = 5;
            }
            prepareShare(type);
        }
    }

    /**
     * Broadcasts the assign-success and homework-change actions before removing the fragments and
     * finishing. The back button and the hardware back key both end here.
     */
    private void closePage() {
        ActionUtils.sendAssignHomeworkSucceed();
        ActionUtils.sendHomeworkChange();
        removeAllFragment();
        finish();
    }

    @Override
    public BaseObject onProcess(int operaType, int type, Object... params) {
        // Only operaType 0 is handled: it fetches the match notice from the URL built from matchId
        // and classIds. Every other operaType goes to the base class.
        if (operaType == 0) {
            DataAcquirer<MathMatchNotificationInfo> acquirer = new DataAcquirer<MathMatchNotificationInfo>();
            MathMatchNotificationInfo requestObj = new MathMatchNotificationInfo();
            String url = OnlineServices.buildMatchNoticeUrl(matchId, classIds);
            return acquirer.get(url, requestObj);
        }
        return super.onProcess(operaType, type, params);
    }

    @Override
    public void onGet(int operaType, int type, BaseObject result, Object... params) {
        super.onGet(operaType, type, result, params);
        if (operaType == 0) {
            // bindMatchInfo handles a null result, so a failed load leaves matchInfo null and the
            // preview button inactive.
            matchInfo = (MathMatchNotificationInfo) result;
            bindMatchInfo(matchInfo);
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        MsgCenter.unregisterLocalReceiver(lotteryReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the whole page the same way the back button does, and the event is
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closePage();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * With the picker needed and more than one class, the URL is chosen after the teacher confirms
     * a class in the dialog. Otherwise it is built straight away. In both paths isJoin is true
     * when the chosen class has fewer than 20 students, so a class of 18 adds "&isJoin=true".
     */
    private void prepareShare(int shareType) {
        if (needsClassSelection
                && matchInfo != null
                && matchInfo.classItems != null
                && matchInfo.classItems.size() > 1) {
            final DialogSelectShareClass dialog = new DialogSelectShareClass(matchInfo.classItems);
            dialog.setConfirmClickListener(new DialogSelectShareClass.ConfirmClickListener() {
                @Override
                public void onConfirmClick(ClassItem item) {
                    boolean isJoin = item.studentCount < 20;
                    String token = Utils.getCurrentUserId();
                    if (!TextUtils.isEmpty(Utils.getCurrentUserId())) {
                        try {
                            token = URLEncoder.encode(token, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    // When per-class URLs exist, the picked class id selects its URL as is, with
                    // no extra parameters.
                    if (shareUrlMap != null
                            && shareUrlMap.size() > 0) {
                        String classId = item.classId;
                        shareUrl = shareUrlMap.get(classId);
                    } else {
                        // The URL is rebuilt from the original "share_url" argument, not from the
                        // current shareUrl, so repeated shares do not pile up parameters.
                        StringBuffer urlBuffer = new StringBuffer(getArguments().getString("share_url"));
                        shareUrl = urlBuffer.append("&classId=" + item.classId)
                                .append("&isJoin="+String.valueOf(isJoin)).toString();
                    }
                    shareContent(shareType);
                }
            });
            dialog.show(getFragmentManager(), "");
        } else {
            String token = Utils.getCurrentUserId();
            if (!TextUtils.isEmpty(Utils.getCurrentUserId())) {
                try {
                    token = URLEncoder.encode(token, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // A class is chosen here only when there is exactly one. With zero or several classes,
            // classItem stays null and isJoin stays false.
            ClassItem classItem = null;
            boolean isJoin = false;
            if (matchInfo != null && matchInfo.classItems != null && matchInfo.classItems.size() == 1) {
                classItem = matchInfo.classItems.get(0);
                isJoin = classItem.studentCount < 20;
            }
            if (classItem != null
                    && shareUrlMap != null
                    && shareUrlMap.size() > 0) {
                String classId = classItem.classId;
                shareUrl = shareUrlMap.get(classId);
            } else {
                StringBuffer urlBuffer = new StringBuffer(getArguments().getString("share_url"));
                if(classItem != null) {
                    // The parameter order is isJoin first, then classId, which is the reverse of
                    // the dialog path.
                    shareUrl = urlBuffer.append("&isJoin="+String.valueOf(isJoin)).append("&classId=" + classItem.classId).toString();
                }else{
                    // Without a known class, only "&isJoin=false" is appended.
                    shareUrl = urlBuffer.append("&isJoin="+String.valueOf(isJoin)).toString();
                }
            }
            shareContent(shareType);
        }
    }

    /**
     * Stores the platform code for shareListener and builds the content from shareUrl plus the raw
     * user id as a token. It then sends the content to the matching platform and logs the share
     * attempt.
     */
    private void shareContent(int shareType) {
        this.shareType = shareType;
        ShareContent shareContent = new ShareContent();
        shareContent.title = "【家长通知】数学口算比赛";
        // The text and description need the teacher name, so they stay unset if the data never
        // loaded.
        if (matchInfo != null) {
            shareContent.text = "我是" + matchInfo.teacherName + "老师,我为学生报名了数学口算活动，鼓励孩子积极参与吧!";
            shareContent.description = "我是" + matchInfo.teacherName + "老师,我为学生报名了数学口算活动，鼓励孩子积极参与吧!";
        }
        shareContent.titleUrl = shareUrl + "&token=" + Utils.getCurrentUserId();
        shareContent.url = shareUrl + "&token=" + Utils.getCurrentUserId();
        shareContent.imageUrl = getString(R.string.logo_url);
        shareContent.site = getResources().getString(R.string.share_title);
        shareContent.siteUrl = "http://share.example";
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("subject", subjectType);
        hashMap.put("homeworkType", homeworkType + "");
        // A code outside 1–5 shares nothing, but event 600222 is still logged without a shareType
        // entry.
        if (shareType == 1) {
            hashMap.put("shareType", "微信");
            shareService.shareToWechat(getActivity(), shareContent, shareListener);
        } else if (shareType == 2) {
            hashMap.put("shareType", "朋友圈");
            shareService.shareToWechatMoments(getActivity(), shareContent, shareListener);
        } else if (shareType == 3) {
            hashMap.put("shareType", "QQ");
            shareService.shareToQQ(getActivity(), shareContent, shareListener);
        } else if (shareType == 4) {
            hashMap.put("shareType", "QQ空间");
            shareService.shareToQZone(getActivity(), shareContent, shareListener);
        } else if (shareType == 5){
            hashMap.put("shareType","钉钉");
            shareService.shareToDingding(getActivity(),shareContent,shareListener);
        }
        BoxLogUtils.logEventWithParams("600222", hashMap, false);
        if(matchInfo != null) {
            HashMap hzxx840 = new HashMap<String, String>();
            // liveclass is "1" when liveId is empty and "0" when it is set.
            if (TextUtils.isEmpty(matchInfo.liveId)) {
                hzxx840.put("liveclass", "1");
            } else {
                hzxx840.put("liveclass", "0");
            }
            hzxx840.put("match_type",String.valueOf(matchInfo.matchAnalysisType));
            String shareStr = "";
            // The logged code is the platform code minus one. For example, QQ (3) logs "2", and an
            // unknown code logs an empty string.
            switch (this.shareType){
                case 1:
                    shareStr = "0";
                    break;
                case 2:
                    shareStr = "1";
                    break;
                case 3:
                    shareStr = "2";
                    break;
                case 4:
                    shareStr = "3";
                    break;
                case 5:
                    shareStr = "4";
                    break;
            }
            hzxx840.put("shareType",shareStr);
            BoxLogUtils.logEventWithParams("hzxx840",hzxx840,false);
        }
    }

    /**
     * All three callbacks log the platform stored in shareType by the latest shareContent call.
     * Completion and cancel also broadcast the assign-success and homework-change actions, but an
     * error does not.
     */
    private ShareListener shareListener = new ShareListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> result) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("subject", subjectType);
            hashMap.put("homeworkType", homeworkType + "");
            if (shareType == 1) {
                hashMap.put("shareType", "微信");
            } else if (shareType == 2) {
                hashMap.put("shareType", "朋友圈");
            } else if (shareType == 3) {
                hashMap.put("shareType", "QQ");
            } else if (shareType == 4) {
                hashMap.put("shareType", "QQ空间");
            } else if (shareType == 5) {
                hashMap.put("shareType", "钉钉");
            }
            // 600223 marks a completed share.
            BoxLogUtils.logEventWithParams("600223", hashMap, false);

            ActionUtils.sendAssignHomeworkSucceed();
            ActionUtils.sendHomeworkChange();
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("subject", subjectType);
            hashMap.put("homeworkType", homeworkType + "");
            if (shareType == 1) {
                hashMap.put("shareType", "微信");
            } else if (shareType == 2) {
                hashMap.put("shareType", "朋友圈");
            } else if (shareType == 3) {
                hashMap.put("shareType", "QQ");
            } else if (shareType == 4) {
                hashMap.put("shareType", "QQ空间");
            } else if (shareType == 5) {
                hashMap.put("shareType", "钉钉");
            }
            // 600224 marks a failed share.
            BoxLogUtils.logEventWithParams("600224", hashMap, false);
        }

        @Override
        public void onCancel(Platform platform, int i) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("subject", subjectType);
            hashMap.put("homeworkType", homeworkType + "");
            if (shareType == 1) {
                hashMap.put("shareType", "微信");
            } else if (shareType == 2) {
                hashMap.put("shareType", "朋友圈");
            } else if (shareType == 3) {
                hashMap.put("shareType", "QQ");
            } else if (shareType == 4) {
                hashMap.put("shareType", "QQ空间");
            } else if (shareType == 5) {
                hashMap.put("shareType", "钉钉");
            }
            ActionUtils.sendAssignHomeworkSucceed();
            ActionUtils.sendHomeworkChange();
            // 600225 marks a cancelled share, logged after the broadcasts.
            BoxLogUtils.logEventWithParams("600225", hashMap, false);
        }
    };

}
