/*
 * Renders the parent notification page for a Chinese poetry match sign-up and lets the teacher
 * share it to chat platforms. onCreateImpl reads the sign-up info from the fragment arguments
 * before the view exists. onViewCreatedImpl then finds the views, binds clicks and fills the rows.
 * A share tap runs onClick, then shareByPlatform, which picks or builds a per-class URL, then
 * doShare, which hands it to the share service. Three fields tie the steps together:
 * hasSmallClass, set while rendering, decides whether a class picker appears; shareUrl carries the
 * URL into doShare; the shareType field tells shareListener which platform its callback is for.
 */
package com.cyvorio.rc.teacher.modules.homework.chinesematch;

import android.annotation.SuppressLint;
import android.os.Bundle;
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
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareListener;
import com.cyvorio.base.service.share.ShareService;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineChineseMatchSignInfo;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.dialog.DialogSelectShareClass;
import com.cyvorio.rc.teacher.modules.homework.notification.MatchNotificationPreviewDialog;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.BoxScrollView;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.ArrayList;
import java.util.List;

/**
 * 语文诗词大会 家长通知页
 */

public class ChPoetryMatchNotificationFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {


    /**
     * Starts fully transparent and fades in as the scroll view moves; see updateTitleAlpha.
     */
    private TextView titleView;
    private ImageView backButton;
    private BoxScrollView scrollView;

    private RelativeLayout header;
    private TextView headerTitle;
    /**
     * Each row is the same item layout with a key text and a value text: initViews fills the keys,
     * showSignInfo fills the values.
     */
    private View classRow;
    private View pubTimeRow;
    private View endTimeRow;
    private View questionNumRow;
    private TextView previewButton;
    /**
     * Holds the five platform buttons, whose visibility showSignInfo narrows to the codes in
     * signInfo.shareTypes.
     */
    private View sharePanel;

    /**
     * Written by shareByPlatform for the chosen class just before doShare reads it as both
     * titleUrl and url.
     */
    public String shareUrl;
    /**
     * Obtained from the host activity in onCreateImpl, so that activity must answer the
     * "service_share" lookup.
     */
    private ShareService shareService;
    private int matchType;
    /**
     * Read from the arguments; the preview and share handlers dereference it directly, so they
     * expect it to be set.
     */
    public OnlineChineseMatchSignInfo signInfo;

    /**
     * Platform code 1 to 5 of the last share started, kept because the shareListener callbacks get
     * no code of their own.
     */
    private int shareType;
    /**
     * True only when there is more than one class and at least one of them has fewer than 20
     * students; it decides whether sharing first asks which class.
     */
    private boolean hasSmallClass;

    @SuppressLint("WrongConstant")
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        // Arguments are read here, before the view exists, so signInfo is ready when
        // onViewCreatedImpl renders it; with no arguments signInfo stays null and matchType 0.
        super.onCreateImpl(savedInstanceState);
        setTitleStyle(1);
        if (getArguments() != null) {
            signInfo = (OnlineChineseMatchSignInfo) getArguments().getSerializable("assignWorkInfoList");
            matchType = getArguments().getInt("matchType");
        }
        shareService = (ShareService) getActivity().getSystemService("service_share");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View layout = View.inflate(getActivity(), R.layout.fragment_ch_poetry_match_notification, null);
        return layout;
    }


    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        // Order matters: views must be found before listeners are bound to them and before
        // showSignInfo writes into the rows.
        super.onViewCreatedImpl(view, savedInstanceState);
        initViews(view);
        bindClickListeners();
        showSignInfo(signInfo);
    }

    /**
     * Only the five share buttons and the back button route to onClick; the preview button has its
     * own listener.
     */
    private void bindClickListeners() {
        sharePanel.findViewById(R.id.share_weixin_btn).setOnClickListener(this);
        sharePanel.findViewById(R.id.share_friends_circle_btn).setOnClickListener(this);
        sharePanel.findViewById(R.id.share_qq_btn).setOnClickListener(this);
        sharePanel.findViewById(R.id.share_qq_zone_btn).setOnClickListener(this);
        sharePanel.findViewById(R.id.share_dingding_btn).setOnClickListener(this);
        // 返回
        backButton.setOnClickListener(this);
    }

    private void initViews(View view) {
        titleView = (TextView) view.findViewById(R.id.title);
        backButton = (ImageView) view.findViewById(R.id.back);

        scrollView = (BoxScrollView) view.findViewById(R.id.scroll_view);

        // The header shows through at first; the scroll listener raises the title alpha as the
        // content moves up.
        ViewCompat.setAlpha(titleView, 0);
        scrollView.setOnScrollListener(new BoxScrollView.OnScrollListener() {
            @Override
            public void onScroll(int y) {
                updateTitleAlpha(y);
            }
        });

        header = (RelativeLayout) view.findViewById(R.id.hw_notification_header);
        headerTitle = (TextView) view.findViewById(R.id.hw_notification_header_title);

        classRow = view.findViewById(R.id.hw_notification_item_class);
        ((TextView) classRow.findViewById(R.id.hw_notification_item_key)).setText("布置班级");

        pubTimeRow = view.findViewById(R.id.hw_notification_item_pub_time);
        ((TextView) pubTimeRow.findViewById(R.id.hw_notification_item_key)).setText("开始时间");

        endTimeRow = view.findViewById(R.id.hw_notification_item_end_time);
        ((TextView) endTimeRow.findViewById(R.id.hw_notification_item_key)).setText("结束时间");

        questionNumRow = view.findViewById(R.id.hw_notification_item_num);
        ((TextView) questionNumRow.findViewById(R.id.hw_notification_item_key)).setText("题目数量");

        sharePanel = view.findViewById(R.id.hw_notification_share_panel);

        previewButton = (TextView) view.findViewById(R.id.preview_paren_pattern);
        previewButton.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The preview repeats the values shown in the rows: an endTime of -1 is shown as
                // unlimited instead of being formatted, and both times are compared with the
                // current time in seconds.
                MatchNotificationPreviewDialog matchNotificationPreviewDialog = FrameDialog.createCenterDialog(getActivity(), MatchNotificationPreviewDialog.class, 40, null);
                matchNotificationPreviewDialog.setBeginTime(DateUtils.formatRelativeTime(signInfo.addTime,
                        System.currentTimeMillis() / 1000));
                matchNotificationPreviewDialog.setEndTime((signInfo.endTime == -1) ? "不限时间" : DateUtils.formatRelativeTime(signInfo.endTime,
                        System.currentTimeMillis() / 1000));
                matchNotificationPreviewDialog.setQuestionNum(signInfo.topicNum);
                matchNotificationPreviewDialog.setMatchName("我为学生报名了语文诗词大会活动，");
                matchNotificationPreviewDialog.setTeacherName(signInfo.teacherName);
                matchNotificationPreviewDialog.setOutsideTouchCancelable(true);
                matchNotificationPreviewDialog.show(ChPoetryMatchNotificationFragment.this);
            }
        });
    }

    private void showSignInfo(OnlineChineseMatchSignInfo signInfo) {
        // A null signInfo leaves the value texts as the layout has them and hasSmallClass false.
        if (signInfo != null) {
            TextView classText = (TextView) classRow.findViewById(R.id.hw_notification_item_value);
            List<String> classNames = new ArrayList<>();
            for (ClassItem classItem : signInfo.classItems) {
                classNames.add(classItem.className);
            }
            // Example: classes named 一班 and 二班 give "一班,二班".
            classText.setText(joinWithComma(classNames));

            TextView pubTimeText = (TextView) pubTimeRow.findViewById(R.id.hw_notification_item_value);
            pubTimeText.setText(DateUtils.formatRelativeTime(signInfo.addTime, System.currentTimeMillis() / 1000));

            String endTime = (signInfo.endTime == -1) ? "不限时间" : DateUtils.formatRelativeTime(signInfo.endTime, System.currentTimeMillis() / 1000);
            TextView endTimeText = (TextView) endTimeRow.findViewById(R.id.hw_notification_item_value);
            endTimeText.setText(endTime);

            TextView questionNumText = (TextView) questionNumRow.findViewById(R.id.hw_notification_item_value);
            questionNumText.setText(signInfo.topicNum + "道");

            // The single-class case is skipped here because shareByPlatform computes that class's
            // isJoin flag itself; hasSmallClass only gates the class picker.
            if (signInfo.classItems != null && signInfo.classItems.size() > 1) {
                for (ClassItem classItem : signInfo.classItems) {
                    if (classItem.studentCount < 20) {
                        hasSmallClass = true;
                        break;
                    }
                }
            }

            // A null list leaves the buttons as the layout has them. Otherwise all five are
            // hidden, then each listed code shows its button again: [1, 3] shows only WeChat and
            // QQ, an unknown code is ignored, and an empty list hides all five. Each visibility
            // change is also reported to VdsAgent.
            if (signInfo.shareTypes != null) {
                sharePanel.findViewById(R.id.share_weixin_btn).setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(sharePanel.findViewById(R.id.share_weixin_btn), View.GONE);
                sharePanel.findViewById(R.id.share_friends_circle_btn).setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(sharePanel.findViewById(R.id.share_friends_circle_btn), View.GONE);
                sharePanel.findViewById(R.id.share_qq_btn).setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(sharePanel.findViewById(R.id.share_qq_btn), View.GONE);
                sharePanel.findViewById(R.id.share_qq_zone_btn).setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(sharePanel.findViewById(R.id.share_qq_zone_btn), View.GONE);
                sharePanel.findViewById(R.id.share_dingding_btn).setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(sharePanel.findViewById(R.id.share_dingding_btn), View.GONE);
                for (int i = 0; i < signInfo.shareTypes.size(); i++) {
                    switch (signInfo.shareTypes.get(i)) {
                        case 1:
                            sharePanel.findViewById(R.id.share_weixin_btn).setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility(sharePanel.findViewById(R.id.share_weixin_btn), View
                                    .VISIBLE);
                            break;
                        case 2:
                            sharePanel.findViewById(R.id.share_friends_circle_btn).setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility(sharePanel.findViewById(R.id.share_friends_circle_btn),
                                    View.VISIBLE);
                            break;
                        case 3:
                            sharePanel.findViewById(R.id.share_qq_btn).setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility(sharePanel.findViewById(R.id.share_qq_btn), View.VISIBLE);
                            break;
                        case 4:
                            sharePanel.findViewById(R.id.share_qq_zone_btn).setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility(sharePanel.findViewById(R.id.share_qq_zone_btn), View
                                    .VISIBLE);
                            break;
                        case 5:
                            sharePanel.findViewById(R.id.share_dingding_btn).setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility(sharePanel.findViewById(R.id.share_dingding_btn), View
                                    .VISIBLE);
                            break;
                    }
                }
            }
        }
    }

    private void updateTitleAlpha(int y) {
        // Alpha is the scroll offset divided by the title height. With a height of 100, y 40 gives
        // 0.4 and the black back icon, and y 120 gives 1.2 and the gray icon. The early return
        // skips the icon reload when nothing changed.
        float alpha = y * 1.0f / titleView.getHeight();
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
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Every other view routed here is a share button. The code defaults to 1, so an unmatched
        // id shares to WeChat. This local shareType shadows the field, which doShare sets later.
        if (view.getId() == R.id.back) {
            exitFragment();
        } else {
            int shareType = 1;
            if (view.getId() == R.id.share_weixin_btn) {
                trackEvent("883");
                trackClick("600042");
                UmengUtils.onEvent(UmengUtils.bHomeworkinfoShareWechatFriendsClick);
                shareType = 1;
            } else if (view.getId() == R.id.share_friends_circle_btn) {
                trackEvent("886");
                trackClick("600043");
                UmengUtils.onEvent(UmengUtils.bHomeworkinfoShareWechatMomentsClick);
                shareType = 2;
            } else if (view.getId() == R.id.share_qq_btn) {
                trackEvent("889");
                trackClick("600044");
                UmengUtils.onEvent(UmengUtils.bHomeworkinfoShareQqFriendsClick);
                shareType = 3;
            } else if (view.getId() == R.id.share_qq_zone_btn) {
                trackEvent("892");
                trackClick("600045");
                UmengUtils.onEvent(UmengUtils.bHomeworkinfoShareQqQzoneClick);
                shareType = 4;
            } else if (view.getId() == R.id.share_dingding_btn) {
                trackEvent("892");
                trackClick("600045");
                UmengUtils.onEvent(UmengUtils.bHomeworkinfoShareDingdingClick);
                shareType = 5;
            }
            shareByPlatform(shareType);
        }
    }

    private void trackEvent(String eventId) {
    }

    private void trackClick(String clickId) {
    }


    /**
     * The homework-change broadcast is sent before the fragments are removed and the page
     * finishes.
     */
    private void exitFragment() {
        ActionUtils.sendHomeworkChange();
        ActionUtils.sendHomeworkChange();
        removeAllFragment();
        finish();
    }


    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key exits the same way as the title bar button and returns true, so
        // the default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitFragment();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Chooses the share URL and then calls doShare. On the picker path, doShare runs only from the
     * dialog's confirm callback, so the share waits for a class to be chosen.
     */
    private void shareByPlatform(final int platform) {
        if (hasSmallClass && signInfo.classItems != null && signInfo.classItems.size() > 1) {//有小于20人的班级时，先选择要分享的班级
            final DialogSelectShareClass dssc = new DialogSelectShareClass(signInfo.classItems);
            dssc.setConfirmClickListener(new DialogSelectShareClass.ConfirmClickListener() {
                @Override
                public void onConfirmClick(ClassItem classItem) {
                    boolean flag = (classItem.studentCount < 20);
                    String token = com.cyvorio.rc.teacher.modules.utils.Utils.getCurrentUserId();
                    if (!TextUtils.isEmpty(com.cyvorio.rc.teacher.modules.utils.Utils.getCurrentUserId())) {
                        try {
                            URLEncoder.encode(token, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    // A server-provided URL looked up by classId is preferred. Otherwise
                    // parameters are appended to signInfo.url: a class of 15 students gets
                    // isJoin=true, a class of 30 gets isJoin=false, along with its classId and the
                    // current user id as token.
                    if (signInfo.shareUrls != null && signInfo.shareUrls.size() > 0) {
                        String id = classItem.classId;
                        shareUrl = signInfo.shareUrls.get(id);
                    } else {
                        StringBuffer shareSb = new StringBuffer(signInfo.url);
                        shareUrl = shareSb.append("&classId=" + classItem.classId).append("&token=" + com.cyvorio.rc.teacher.modules.utils.Utils.getCurrentUserId()).append("&isJoin=" + String.valueOf(flag)).toString();
                    }
                    doShare(platform);
                }
            });
            dssc.show(getFragmentManager(), "");
        } else {
            String token = com.cyvorio.rc.teacher.modules.utils.Utils.getCurrentUserId();
            if (!TextUtils.isEmpty(com.cyvorio.rc.teacher.modules.utils.Utils.getCurrentUserId())) {
                try {
                    URLEncoder.encode(token, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // Without the picker, a class is known only when exactly one exists. With zero or
            // several classes, clazz stays null, isJoin is false and the URL carries no classId.
            ClassItem clazz = null;
            boolean flag = false;
            if (signInfo.classItems != null && signInfo.classItems.size() == 1) {
                clazz = signInfo.classItems.get(0);
                flag = (clazz.studentCount < 20);
            }
            // The shareUrls lookup needs a known class; when clazz is null the URL is built from
            // signInfo.url even if the map has entries.
            if (clazz != null && signInfo.shareUrls != null && signInfo.shareUrls.size() > 0) {
                String id = clazz.classId;
                shareUrl = signInfo.shareUrls.get(id);
            } else {
                StringBuffer shareSb = new StringBuffer(signInfo.url);
                if (clazz != null) {
                    shareUrl = shareSb.append("&classId=" + clazz.classId).append("&token=" + com.cyvorio.rc.teacher.modules.utils.Utils.getCurrentUserId()).append("&isJoin=" + String.valueOf(flag)).toString();
                } else {
                    shareUrl = shareSb.append("&token=" + com.cyvorio.rc.teacher.modules.utils.Utils.getCurrentUserId()).append("&isJoin=" + String.valueOf(flag)).toString();

                }
            }
            doShare(platform);
        }
    }

    private void doShare(final int platform) {
        // The platform is stored before dispatch so the shareListener callbacks can tell which
        // share they belong to.
        shareType = platform;
        ShareContent content = new ShareContent();
        content.title = "【家长通知】语文诗词大会";
        content.titleUrl = shareUrl;
        content.imageUrl = getString(R.string.logo_url);
        content.siteName = getResources().getString(R.string.share_title);
        content.url = shareUrl;
        content.siteUrl = "http://app.example";
        // text and description are filled only when signInfo is present; title, URLs and image are
        // always set.
        if (signInfo != null) {
            content.text = "我是" + signInfo.teacherName + "老师,我为学生报名了诗词大会活动，鼓励孩子积极参与吧!";
            content.description = "我是" + signInfo.teacherName + "老师,我为学生报名了诗词大会活动，鼓励孩子积极参与吧!";
        }
        // Codes 1 to 5 map to WeChat chat, WeChat Moments, QQ, QZone and DingTalk; any other code
        // dispatches nothing, though the log event below still fires.
        if (platform == 1) {
            shareService.shareToWechat(getActivity(), content, shareListener);
        } else if (platform == 2) {
            shareService.shareToWechatMoments(getActivity(), content, shareListener);
        } else if (platform == 3) {
            shareService.shareToQQ(getActivity(), content, shareListener);
        } else if (platform == 4) {
            shareService.shareToQZone(getActivity(), content, shareListener);
        } else if (platform == 5) {
            shareService.shareToDingding(getActivity(), content, shareListener);
        }

        // Logged on every call, whatever the platform, without waiting for the share to finish.
        String dataid = "sc0002";
        BoxLogUtils.logEvent(dataid);
    }

    /**
     * One listener serves every share and reads the shareType field to pick its event id; code 5
     * matches no branch. onComplete and onCancel send the homework-change broadcast, and onError
     * does not.
     */
    private ShareListener shareListener = new ShareListener() {

        @Override
        public void onError(Platform platform, int action, Throwable t) {
            if (shareType == 1) {
                trackEvent("885");
            } else if (shareType == 2) {
                trackEvent("888");
            } else if (shareType == 3) {
                trackEvent("891");
            } else if (shareType == 4) {
                trackEvent("895");
            }
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            UmengUtils.onEvent(UmengUtils.bHomeworkinfoSucessfulShare);
            if (shareType == 1) {
                trackEvent("884");
            } else if (shareType == 2) {
                trackEvent("887");
            } else if (shareType == 3) {
                trackEvent("890");
            } else if (shareType == 4) {
                trackEvent("893");
            }
            ActionUtils.sendHomeworkChange();
            ActionUtils.sendHomeworkChange();
        }

        @Override
        public void onCancel(Platform platform, int action) {
            ActionUtils.sendHomeworkChange();
            ActionUtils.sendHomeworkChange();
        }
    };

    /**
     * A comma is appended after each item and the last one is removed, so a null or empty list
     * yields an empty string and a single item gets no comma.
     */
    private String joinWithComma(List<String> ids) {
        StringBuffer result = new StringBuffer();
        if (ids != null) {
            for (int i = 0; i < ids.size(); i++) {
                result.append(ids.get(i));
                result.append(",");
            }
            if (result.length() > 0) {
                result.deleteCharAt(result.length() - 1);
            }
        }
        return result.toString();
    }
}
