/*
 * Shows a sign-up confirmation for a match activity and lets the teacher share a link to it
 * through five share buttons. onCreateImpl reads the sign info and match type from the fragment
 * arguments. onViewCreatedImpl then finds the labelled rows, wires the buttons and fills the rows
 * from signInfo. A button click stores the chosen platform in platformName, and prepareShareUrl
 * builds or looks up shareUrl, possibly after a class-picker dialog, before doShare sends it.
 * platformName and shareUrl are shared between these steps and the share listener callbacks, so
 * each click overwrites what the previous share used.
 */
package com.cyvorio.rc.teacher.modules.homework.chinesematch;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.clientlog.LogUtil;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareListener;
import com.cyvorio.base.service.share.ShareService;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineChineseMatchSignInfo;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.dialog.DialogSelectShareClass;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.ArrayList;
import java.util.List;

public class ChMatchSuccessFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    /**
     * Each of the five row views contains a key TextView, labelled in initViews, and a value
     * TextView, filled by fillInfo; every row reuses the same two child ids.
     */
    private View classView;

    private View teacherView;

    private View pubTimeView;

    private View endTimeView;

    private View nameView;

    private View sharePanel;

    private ShareService shareService;

    /**
     * Set by onClick before prepareShareUrl runs, and read later by doShare and by shareListener,
     * which may run only after the class dialog is confirmed or the platform reports back.
     */
    private String platformName;

    /**
     * Read from the arguments; doShare logs an event only when it is 6 or 7.
     */
    private int matchType;

    /**
     * Built or looked up by prepareShareUrl; while it is null or empty, buildShareContent returns
     * null and doShare sends nothing.
     */
    public String shareUrl;

    public OnlineChineseMatchSignInfo signInfo;

    /**
     * Must run before bindShareButtons and fillInfo, which dereference these row fields and
     * sharePanel.
     */
    private void initViews(View rootView) {
        classView = rootView.findViewById(R.id.hw_notification_item_class);
        ((TextView) classView.findViewById(R.id.hw_notification_item_key)).setText("活动班级：");

        teacherView = rootView.findViewById(R.id.hw_notification_item_teacher);
        ((TextView) teacherView.findViewById(R.id.hw_notification_item_key)).setText("报名老师：");

        pubTimeView = rootView.findViewById(R.id.hw_notification_item_pub_time);
        ((TextView) pubTimeView.findViewById(R.id.hw_notification_item_key)).setText("报名时间：");

        endTimeView = rootView.findViewById(R.id.hw_notification_item_end_time);
        ((TextView) endTimeView.findViewById(R.id.hw_notification_item_key)).setText("截止时间：");

        nameView = rootView.findViewById(R.id.hw_notification_item_name);
        ((TextView) nameView.findViewById(R.id.hw_notification_item_key)).setText("活动名称：");

        sharePanel = rootView.findViewById(R.id.hw_notification_share_panel);
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // The share service is looked up by the name "service_share" on the activity and cast, so
        // the activity must provide a ShareService under that name.
        shareService = (ShareService) getActivity().getSystemService("service_share");
        // getArguments() must be non-null here. signInfo may still be null, which fillInfo
        // tolerates, but a share click needs it non-null because prepareShareUrl reads its fields
        // directly.
        signInfo = (OnlineChineseMatchSignInfo) getArguments().getSerializable("assignWorkInfoList");
        matchType = getArguments().getInt("matchType");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_chinese_match_success, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        getUIFragmentHelper().getBoxTitleBar().setTitle("活动通知");

        // Order matters: the row fields and sharePanel are only assigned inside initViews, and
        // both calls below use them.
        initViews(view);
        bindShareButtons();
        fillInfo(signInfo);
    }

    private void bindShareButtons() {
        sharePanel.findViewById(R.id.share_weixin_btn).setOnClickListener(this);
        sharePanel.findViewById(R.id.share_friends_circle_btn).setOnClickListener(this);
        sharePanel.findViewById(R.id.share_qq_btn).setOnClickListener(this);
        sharePanel.findViewById(R.id.share_qq_zone_btn).setOnClickListener(this);
        sharePanel.findViewById(R.id.share_dingding_btn).setOnClickListener(this);
    }

    /**
     * Does nothing when signInfo is null, leaving only the key labels. classItems must be non-null
     * here, unlike in prepareShareUrl, which checks it. Times are in seconds: the current
     * millisecond clock is divided by 1000 to match addTime and endTime.
     */
    private void fillInfo(OnlineChineseMatchSignInfo signInfo) {
        if (signInfo != null) {
            List<String> classNames = new ArrayList<>();
            for (ClassItem classItem : signInfo.classItems) {
                classNames.add(classItem.className);
            }
            ((TextView) classView.findViewById(R.id.hw_notification_item_value)).setText(joinList(classNames));
            ((TextView) teacherView.findViewById(R.id.hw_notification_item_value)).setText(signInfo.teacherName);
            ((TextView) pubTimeView.findViewById(R.id.hw_notification_item_value)).setText(DateUtils
                    .formatRelativeTime(signInfo.addTime, System.currentTimeMillis() / 1000));

            String endTime;
            // An endTime of -1 shows a fixed no-limit text instead of a formatted time.
            if (signInfo.endTime == -1) {
                endTime = "不限时间";
            } else {
                endTime = DateUtils
                        .formatRelativeTime(signInfo.endTime, System.currentTimeMillis() / 1000);
            }
            ((TextView) endTimeView.findViewById(R.id.hw_notification_item_value)).setText(endTime);
            ((TextView) nameView.findViewById(R.id.hw_notification_item_value)).setText(signInfo.matchName);
        }
    }

    /**
     * Appends each entry followed by a comma, then drops the final character. For example, entries
     * A and B give "A,B". A null or empty list leaves the buffer empty, so nothing is deleted and
     * an empty string is returned.
     */
    private String joinList(List<String> list) {
        StringBuffer buffer = new StringBuffer();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                buffer.append(list.get(i));
                buffer.append(",");
            }

            if (buffer.length() > 0) {
                buffer.deleteCharAt(buffer.length() - 1);
            }
        }
        return buffer.toString();

    }


    @Override
    @Instrumented
    public void onClick(View view) {
        // Reports the click to the GrowingIO instrumentation before the branches run.
        VdsAgent.onClick(this, view);
        // Every branch follows the same order: set platformName, log, send the Umeng event, then
        // call prepareShareUrl. platformName must be set first because doShare and the listener
        // switch on it.
        if (view.getId() == R.id.share_weixin_btn) {
            platformName = "weixin";
            logShareClick("883");
            logShareExposure("600042");
            UmengUtils.onEvent(UmengUtils.EVENT_CH_MATCH_SHARE_WEIXIN);
            prepareShareUrl();
        } else if (view.getId() == R.id.share_friends_circle_btn) {
            platformName = "friends_circle";
            logShareClick("886");
            logShareExposure("600043");
            UmengUtils.onEvent(UmengUtils.EVENT_CH_MATCH_SHARE_FRIENDS_CIRCLE);
            prepareShareUrl();
        } else if (view.getId() == R.id.share_qq_btn) {
            platformName = "qq";
            logShareClick("889");
            logShareExposure("600044");
            UmengUtils.onEvent(UmengUtils.EVENT_CH_MATCH_SHARE_QQ);
            prepareShareUrl();
        } else if (view.getId() == R.id.share_qq_zone_btn) {
            platformName = "qq_zone";
            logShareClick("892");
            logShareExposure("600045");
            UmengUtils.onEvent(UmengUtils.EVENT_CH_MATCH_SHARE_QQ_ZONE);
            prepareShareUrl();
        } else if (view.getId() == R.id.share_dingding_btn) {
            platformName = "dingding";
            logShareClick("892");
            logShareExposure("600045");
            UmengUtils.onEvent(UmengUtils.EVENT_CH_MATCH_SHARE_DINGDING);
            prepareShareUrl();
        }
    }


    private void prepareShareUrl() {

        // With more than one class, the teacher picks one in a dialog, and shareUrl is set and
        // doShare runs only inside the confirm callback. With zero or one class, sharing happens
        // immediately in the else branch.
        if (signInfo.classItems != null && signInfo.classItems.size() > 1) {
            DialogSelectShareClass dssc = new DialogSelectShareClass(signInfo.classItems);
            dssc.setConfirmClickListener(new DialogSelectShareClass.ConfirmClickListener() {
                @Override
                public void onConfirmClick(ClassItem classItem) {
                    // A status below 20 counts as joined: status 10 gives isJoin true, and status
                    // 20 gives false.
                    boolean isJoin = classItem.status < 20;
                    String userToken = Utils.getCurrentUserId();
                    if (!TextUtils.isEmpty(Utils.getCurrentUserId())) {
                        try {
                            URLEncoder.encode(userToken, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    // Without per-class URLs from the server, the link is built from signInfo.url
                    // plus query parameters. Otherwise the URL keyed by classId is used; if the
                    // map has no such key, shareUrl becomes null and doShare sends nothing.
                    if (signInfo.shareUrls == null || signInfo.shareUrls.size() <= 0) {
                        // Parameters are appended with "&", so signInfo.url must already carry a
                        // query string. For example, base "...?id=1", classId "c1", user "u9" and
                        // isJoin true give "...?id=1&classId=c1&token=u9&isJoin=true".
                        StringBuffer url = new StringBuffer(signInfo.url);
                        url.append("&classId=" + classItem.classId);
                        url.append("&token=" + Utils.getCurrentUserId());
                        url.append("&isJoin=" + String.valueOf(isJoin));
                        // The built URL goes only into shareUrl, so signInfo.url stays the base
                        // URL and each share appends one classId, token and isJoin set.
                        shareUrl = url.toString();
                    } else {
                        String shareKey = classItem.classId;
                        shareUrl = signInfo.shareUrls.get(shareKey);
                    }

                    doShare();
                }
            });
            dssc.show(getFragmentManager(), "");
        } else {
            String userToken = Utils.getCurrentUserId();
            if (!TextUtils.isEmpty(Utils.getCurrentUserId())) {
                try {
                    URLEncoder.encode(userToken, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // With no classes, classItem stays null and isJoin stays false, so the URL gets only
            // token and isJoin=false. With exactly one class, it gets the same parameters a dialog
            // choice would.
            ClassItem classItem = null;
            boolean isJoin = false;
            if (signInfo.classItems != null && signInfo.classItems.size() == 1) {
                classItem = signInfo.classItems.get(0);
                isJoin = classItem.status < 20;
            }
            // The shareUrls lookup in the else branch is reached only with a non-null classItem,
            // so reading classItem.classId there cannot throw.
            if (classItem == null || signInfo.shareUrls == null || signInfo.shareUrls.size() <= 0) {
                StringBuffer url = new StringBuffer(signInfo.url);
                if (classItem != null) {
                    url.append("&classId=" + classItem.classId);
                    url.append("&token=" + Utils.getCurrentUserId());
                    url.append("&isJoin=" + String.valueOf(isJoin));
                    shareUrl = url.toString();
                } else {
                    url.append("&token=" + Utils.getCurrentUserId());
                    url.append("&isJoin=" + String.valueOf(isJoin));
                    shareUrl = url.toString();
                }

            } else {
                String shareKey = classItem.classId;
                shareUrl = signInfo.shareUrls.get(shareKey);
            }
            doShare();
        }

    }

    /**
     * Each case skips the service call when buildShareContent returned null for an empty shareUrl.
     * The matchType event below is logged whether or not anything was shared.
     */
    private void doShare() {
        ShareContent content = buildShareContent();
        switch (platformName) {
            case "weixin":
                if (content != null) {
                    shareService.shareToWechat(getActivity(), content, shareListener);
                }
                break;
            case "friends_circle":
                if (content != null) {
                    shareService.shareToWechatMoments(getActivity(), content, shareListener);
                }
                break;
            case "qq":
                if (content != null) {
                    shareService.shareToQQ(getActivity(), content, shareListener);
                }
                break;
            case "qq_zone":
                if (content != null) {
                    shareService.shareToQZone(getActivity(), content, shareListener);
                }
                break;
            case "dingding":
                if (content != null) {
                    shareService.shareToDingding(getActivity(), content, shareListener);
                }
                break;
        }

        // Only match types 6 and 7 log an event, each with its own code; other values log nothing.
        if (matchType == 6) {
            BoxLogUtils.logEvent("sc0002");
        } else if (matchType == 7){
            BoxLogUtils.logEvent("xq0002");
        }
    }

    /**
     * Returns null when shareUrl is null or empty, which is the signal doShare checks. Otherwise,
     * url and titleUrl both carry shareUrl, while the title, text and description are fixed
     * strings and the image and site come from resources.
     */
    private ShareContent buildShareContent() {
        if (TextUtils.isEmpty(shareUrl)) {
            return null;
        }
        ShareContent shareContent = new ShareContent();
        shareContent.title = "【趣味比拼】活动通知，请家长查收";
        shareContent.titleUrl = shareUrl;
        shareContent.imageUrl = getString(R.string.logo_url);
        shareContent.site = getResources().getString(R.string.share_title);
        shareContent.url = shareUrl;
        shareContent.siteUrl = "http://share.example";
        shareContent.text = "我已为学生报名活动，请家长鼓励孩子积极参与。";
        shareContent.description = "我已为学生报名活动，请家长鼓励孩子积极参与。";
        return shareContent;
    }

    /**
     * Reads platformName when the callback fires, so it reports the platform of the most recent
     * click. Success and error each map four platform names to a log code; "dingding" matches no
     * case in either switch.
     */
    private ShareListener shareListener = new ShareListener() {

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
            // The Umeng success event is sent for every platform, before the per-platform switch.
            UmengUtils.onEvent(UmengUtils.EVENT_CH_MATCH_SHARE_SUCCESS);
            LogUtil.d("TAG", "HomeworkNotificationFragment onComplete() : ..  ");
            switch (platformName) {
                case "weixin":
                    logShareClick("884");
                    break;
                case "friends_circle":
                    logShareClick("887");
                    break;
                case "qq":
                    logShareClick("890");
                    break;
                case "qq_zone":
                    logShareClick("893");
                    break;
            }

        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            LogUtil.d("TAG", "HomeworkNotificationFragment onComplete() : ..  ");
            switch (platformName) {
                case "weixin":
                    logShareClick("885");
                    break;
                case "friends_circle":
                    logShareClick("888");
                    break;
                case "qq":
                    logShareClick("891");
                    break;
                case "qq_zone":
                    logShareClick("895");
                    break;
            }
        }

        // Cancellation sends no event and logs nothing.
        @Override
        public void onCancel(Platform platform, int action) {
        }
    };

    private void logShareClick(String s) {
    }

    private void logShareExposure(String s) {
    }
}
