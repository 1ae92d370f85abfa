/*
 * Shows the confirmation screen after a teacher signs classes up for an English match, and lets
 * the teacher share a per-class match link to one of four share channels. onCreateImpl takes the
 * sign-up info from the fragment arguments and gets the share service. onViewCreatedImpl labels
 * the rows, wires the share buttons and fills in the values. A share click stores the channel in
 * shareChannel, then either asks which class to share for or uses the only class. shareWithClass
 * builds shareUrl, and buildShareContent turns it into the message. The shared listener reads
 * shareChannel again when the result arrives, so that field must be set before any share starts.
 */
package com.cyvorio.rc.teacher.modules.homework.englishmatch;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.VersionUtils;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareListener;
import com.cyvorio.base.service.share.ShareService;
import com.cyvorio.rc.teacher.App;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineEnglishMatchSignInfo;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.dialog.DialogSelectShareClass;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 报名比赛成功
 */
public class EnMatchSuccessFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {
    /**
     * Set from the "assignWorkInfoList" argument in onCreateImpl; showSignInfo leaves the value
     * fields empty when it is null.
     */
    public OnlineEnglishMatchSignInfo matchInfo;
    private ShareService shareService;
    private View classItemView;
    private View teacherView;
    private View pubTimeView;
    private View endTimeView;
    private View nameView;
    private View sharePanel;
    /**
     * Rebuilt for the chosen class by shareWithClass just before buildShareContent reads it; an
     * empty value makes buildShareContent return null, and then no share is sent.
     */
    private String shareUrl;
    /**
     * Set by onClick to "weixin", "friends_circle", "qq" or "qq_zone". Both shareWithClass and the
     * listener switch on it, so it names the channel of the latest click rather than the channel
     * of a particular callback.
     */
    private String shareChannel;

    /**
     * One listener serves all four channels; it does not tell them apart through its arguments but
     * through shareChannel.
     */
    private ShareListener shareListener = new ShareListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            UmengUtils.onEvent(UmengUtils.bHomeworkinfoSucessfulShare);
            LogUtil.d("TAG", "HomeworkNotificationFragment onComplete() : ..  ");
            // Each channel records its own success event id; a value outside the four cases
            // records nothing.
            switch (shareChannel) {
                case "weixin":
                    recordShareEvent("884");
                    break;
                case "friends_circle":
                    recordShareEvent("887");
                    break;
                case "qq":
                    recordShareEvent("890");
                    break;
                case "qq_zone":
                    recordShareEvent("893");
                    break;
            }
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            LogUtil.d("TAG", "HomeworkNotificationFragment onComplete() : ..  ");
            // Uses the same channel mapping as onComplete but with different event ids, so
            // failures are counted apart from successes.
            switch (shareChannel) {
                case "weixin":
                    recordShareEvent("885");
                    break;
                case "friends_circle":
                    recordShareEvent("888");
                    break;
                case "qq":
                    recordShareEvent("891");
                    break;
                case "qq_zone":
                    recordShareEvent("895");
                    break;
            }
        }

        @Override
        public void onCancel(Platform platform, int i) {

        }
    };

    /**
     * Each row reuses one layout that holds a key TextView and a value TextView. This method sets
     * only the keys, and showSignInfo later finds the values in the same row views, so this must
     * run first.
     */
    private void initViews(View rootView) {
        classItemView = rootView.findViewById(R.id.hw_notification_item_class);
        TextView key = (TextView) classItemView.findViewById(R.id.hw_notification_item_key);
        key.setText("报名班级：");
        teacherView = rootView.findViewById(R.id.hw_notification_item_teacher);
        key = (TextView) teacherView.findViewById(R.id.hw_notification_item_key);
        key.setText("报名老师：");
        pubTimeView = rootView.findViewById(R.id.hw_notification_item_pub_time);
        key = (TextView) pubTimeView.findViewById(R.id.hw_notification_item_key);
        key.setText("报名时间：");
        endTimeView = rootView.findViewById(R.id.hw_notification_item_end_time);
        key = (TextView) endTimeView.findViewById(R.id.hw_notification_item_key);
        key.setText("截止时间：");
        nameView = rootView.findViewById(R.id.hw_notification_item_name);
        key = (TextView) nameView.findViewById(R.id.hw_notification_item_key);
        key.setText("比赛名称：");
        sharePanel = rootView.findViewById(R.id.hw_notification_share_panel);
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // The share service is looked up by the name "service_share" through the activity, so the
        // fragment has to be attached at this point.
        shareService = (ShareService) getActivity().getSystemService("service_share");
        matchInfo = (OnlineEnglishMatchSignInfo) getArguments().getSerializable("assignWorkInfoList");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_english_match_success, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setTitle("活动通知");
        initViews(view);
        initShareButtons();
        // Runs after initViews because it reads the row views that initViews stores.
        showSignInfo(matchInfo);
    }

    /**
     * All four buttons use this fragment as their listener; onClick tells them apart by view id.
     */
    private void initShareButtons() {
        View shareView = sharePanel.findViewById(R.id.share_weixin_btn);
        shareView.setOnClickListener(this);
        shareView = sharePanel.findViewById(R.id.share_friends_circle_btn);
        shareView.setOnClickListener(this);
        shareView = sharePanel.findViewById(R.id.share_qq_btn);
        shareView.setOnClickListener(this);
        shareView = sharePanel.findViewById(R.id.share_qq_zone_btn);
        shareView.setOnClickListener(this);
    }

    private void showSignInfo(OnlineEnglishMatchSignInfo info) {
        if (info == null)
            return;

        TextView value = (TextView) classItemView.findViewById(R.id.hw_notification_item_value);
        value.setText(joinNames(info.classNames));

        value = (TextView) teacherView.findViewById(R.id.hw_notification_item_value);
        value.setText(info.teacherName);

        value = (TextView) pubTimeView.findViewById(R.id.hw_notification_item_value);
        // The sign-up time is in seconds, so the current time is divided to match; for example,
        // 1,700,000,000,000 ms becomes 1,700,000,000 s.
        value.setText(DateUtils.formatRelativeTime(info.signTime, System.currentTimeMillis() / 1000));

        String endTime;
        // An end time of -1 means there is no deadline, and it is shown as text instead of a date.
        if (info.endTime == -1) {
            endTime = "不限时间";
        } else {
            endTime = DateUtils.formatRelativeTime(info.endTime, System.currentTimeMillis() / 1000);
        }
        value = (TextView) endTimeView.findViewById(R.id.hw_notification_item_value);
        value.setText(endTime);
        value = (TextView) nameView.findViewById(R.id.hw_notification_item_value);
        value.setText(info.matchName);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the analytics instrumentation before handling it.
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.share_weixin_btn) {
            shareChannel = "weixin";
            recordShareEvent("883");
            recordClickEvent("600042");
            UmengUtils.onEvent(UmengUtils.bHomeworkinfoShareWechatFriendsClick);
        } else if (v.getId() == R.id.share_friends_circle_btn) {
            shareChannel = "friends_circle";
            recordShareEvent("886");
            recordClickEvent("600043");
            UmengUtils.onEvent(UmengUtils.bHomeworkinfoShareWechatMomentsClick);
        } else if (v.getId() == R.id.share_qq_btn) {
            shareChannel = "qq";
            recordShareEvent("889");
            recordClickEvent("600044");
            UmengUtils.onEvent(UmengUtils.bHomeworkinfoShareQqFriendsClick);
        } else if (v.getId() == R.id.share_qq_zone_btn) {
            shareChannel = "qq_zone";
            recordShareEvent("892");
            recordClickEvent("600045");
            UmengUtils.onEvent(UmengUtils.bHomeworkinfoShareQqQzoneClick);
        }

        // With more than one class the user picks one in a dialog; otherwise the first class in
        // the list is shared directly.
        if (matchInfo.classList.size() > 1) {
            showClassSelectDialog();
        } else {
            shareWithClass(matchInfo.classList.get(0));
        }
    }

    /**
     * The dialog's confirm callback passes the chosen class to shareWithClass, and the
     * shareChannel set by the click is still in place then.
     */
    private void showClassSelectDialog() {
        DialogSelectShareClass dialog = new DialogSelectShareClass(matchInfo.classList);
        dialog.setConfirmClickListener(new DialogSelectShareClass.ConfirmClickListener() {
            @Override
            public void onConfirmClick(ClassItem item) {
                shareWithClass(item);
            }
        });
        dialog.show(getFragmentManager(),"");
    }

    private void shareWithClass(ClassItem classItem) {
        // isJoin is true only when joinState is non-empty and parses below 20: "10" gives true,
        // while "20" and "" give false. Integer.parseInt throws NumberFormatException on text that
        // is not a number.
        boolean isJoin = false;
        if (!TextUtils.isEmpty(classItem.joinState) && Integer.parseInt(classItem.joinState) < 20) {
            isJoin = true;
        }
        // The token is the current user id, URL-encoded as UTF-8 when non-empty so it can sit in a
        // query parameter; if encoding fails, the raw id is kept.
        String token = Utils.getCurrentUserId();
        if (!TextUtils.isEmpty(Utils.getCurrentUserId())) {
            try {
                token = URLEncoder.encode(token, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // A per-class URL map takes precedence. A class id missing from the map yields null, which
        // buildShareContent treats as empty.
        if (matchInfo.shareUrls != null && matchInfo.shareUrls.size() > 0) {
            shareUrl = matchInfo.shareUrls.get(classItem.classId);
        } else {
            // Otherwise the parameters are appended with '&' to the base URL as given; for
            // example, a base of "base?x=1" for class 5 gives
            // "base?x=1&classId=5&isJoin=true&token=…&source=androidRCTeacher&version=…&channel=…".
            StringBuffer buffer = new StringBuffer(matchInfo.shareUrl);
            shareUrl = buffer.append("&classId=" + classItem.classId).append("&isJoin=" + String.valueOf(isJoin)).append("&token=" + token).append("&source=androidRCTeacher").append("&version=" + String.valueOf(VersionUtils.getVersionCode(App.getAppContext()))).append("&channel=" + Utils.getChannelName()).toString();
        }
        ShareContent shareContent = buildShareContent(classItem);
        // Each case sends the share only when content was built, so an empty URL silently sends
        // nothing.
        switch (shareChannel) {
            case "weixin":
                if (shareContent != null) {
                    shareService.shareToWechat(getActivity(), shareContent, shareListener);
                }
                break;
            case "friends_circle":
                if (shareContent != null) {
                    shareService.shareToWechatMoments(getActivity(), shareContent, shareListener);
                }
                break;
            case "qq":
                if (shareContent != null) {
                    shareService.shareToQQ(getActivity(), shareContent, shareListener);
                }
                break;
            case "qq_zone":
                if (shareContent != null) {
                    shareService.shareToQZone(getActivity(), shareContent, shareListener);
                }
                break;
        }
    }

    /**
     * Returns null when there is no URL. Otherwise the message text joins the class name, the
     * relative sign-up time and a fixed reminder, and the same URL is used for both the link and
     * the share address.
     */
    private ShareContent buildShareContent(ClassItem classItem) {
        if (TextUtils.isEmpty(shareUrl)) {
            return null;
        }

        String content = classItem.className + DateUtils.formatRelativeTime(matchInfo.signTime, System.currentTimeMillis() / 1000) + "活动单，请家长务必督促学生按时完成";
        ShareContent shareContent = new ShareContent();
        shareContent.title = "今日活动如下，请家长查收";
        shareContent.linkUrl = shareUrl;
        shareContent.imageUrl = getString(R.string.logo_url);
        shareContent.shareTitle = getResources().getString(R.string.share_title);
        shareContent.shareUrl = shareUrl;
        shareContent.siteUrl = "http://app.example";
        shareContent.text = content;
        shareContent.summary = content;
        return shareContent;
    }

    /**
     * Joins the names with a full-width comma and no trailing separator: ["A","B","C"] gives
     * "A，B，C", and an empty list gives "".
     */
    private String joinNames(ArrayList<String> list) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            builder.append(list.get(i));
            if (i != (list.size() - 1)) {
                builder.append("，");
            }
        }
        return builder.toString();
    }

    private void recordClickEvent(String eventId) {
    }

    private void recordShareEvent(String subcategoryId) {
    }
}
