/*
 * Shows a teacher a parent-notice page for an English match sign-up and lets them share a
 * per-class link through five share buttons. onCreateImpl reads the sign info and match type from
 * the fragment arguments, and onViewCreatedImpl then builds the views and fills four key/value
 * rows from that info. A share click stores the chosen channel in shareChannel and resolves a
 * target class, picking directly or through a dialog. shareToClass then builds shareUrl for that
 * class, turns it into ShareContent and hands it to ShareService. shareListener reads the same
 * shareChannel field when the share finishes, so all three steps rely on that shared state.
 */
package com.cyvorio.rc.teacher.modules.homework.englishmatch;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.cyvorio.rc.teacher.modules.homework.notification.MatchNotificationPreviewDialog;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.BoxScrollView;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class EnMatchNotificationFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {
    private TextView titleView;
    private ImageView backButton;
    private BoxScrollView scrollView;

    private RelativeLayout headerLayout;
    private TextView headerTitle;

    private View classItemView;
    private View pubTimeItemView;
    private View endTimeItemView;
    private View questionCountItemView;

    private View sharePanel;

    private TextView previewButton;

    /**
     * Filled from the "assignWorkInfoList" argument; stays null when the fragment has no
     * arguments, in which case fillData leaves the value cells untouched.
     */
    public OnlineEnglishMatchSignInfo signInfo;

    private ShareService shareService;
    /**
     * Set by each share button click and read later by shareToClass and by the shareListener
     * callbacks, so it always reflects the most recent button pressed.
     */
    private String shareChannel;
    /**
     * Rebuilt on every shareToClass call; buildShareContent returns null while it is empty or
     * null, which suppresses the share.
     */
    private String shareUrl;
    /**
     * Read with getInt, so it is 0 when the argument is absent; only the value 11 switches
     * buildShareContent to the match-style text.
     */
    private int matchType;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleStyle(1);
        shareService = (ShareService) getActivity().getSystemService("service_share");

        if (getArguments() != null) {
            // The keys must match those used by whoever creates this fragment; a wrong key yields
            // null sign info or a match type of 0.
            signInfo = (OnlineEnglishMatchSignInfo) getArguments().getSerializable("assignWorkInfoList");
            matchType = getArguments().getInt("ssmatchType");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_en_match_notification, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Order matters: initViews assigns sharePanel and the item rows, which initShareButtons
        // and fillData both dereference.
        initViews(view);
        initShareButtons();

        fillData(signInfo);
    }

    private void initShareButtons() {
        sharePanel.findViewById(R.id.share_weixin_btn).setOnClickListener(this);
        sharePanel.findViewById(R.id.share_friends_circle_btn).setOnClickListener(this);
        sharePanel.findViewById(R.id.share_qq_btn).setOnClickListener(this);
        sharePanel.findViewById(R.id.share_qq_zone_btn).setOnClickListener(this);
        sharePanel.findViewById(R.id.share_dingding_btn).setOnClickListener(this);
    }

    /**
     * Times are treated as seconds: the current millisecond clock is divided by 1000 before being
     * passed as the reference for relative formatting. An endTime of -1 means no deadline and is
     * shown as a fixed label instead of a formatted time.
     */
    private void fillData(OnlineEnglishMatchSignInfo signInfo) {
        if (signInfo != null) {
            ((TextView) classItemView.findViewById(R.id.hw_notification_item_value)).setText(joinList(signInfo.classNames));
            ((TextView) pubTimeItemView.findViewById(R.id.hw_notification_item_value)).setText(DateUtils.formatRelativeTime(signInfo.startTime, System.currentTimeMillis() / 1000));
            String time = signInfo.endTime == -1 ? "不限时间" : DateUtils.formatRelativeTime(signInfo.endTime, System.currentTimeMillis() /1000 );
            ((TextView) endTimeItemView.findViewById(R.id.hw_notification_item_value)).setText(time);
            ((TextView) questionCountItemView.findViewById(R.id.hw_notification_item_value)).setText(signInfo.questionCount + "道");
        }
    }

    private void initViews(View rootView) {
        titleView = (TextView) rootView.findViewById(R.id.title);

        backButton = (ImageView) rootView.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                exitPage();
            }
        });

        scrollView = (BoxScrollView) rootView.findViewById(R.id.scroll_view);
        // The title starts fully transparent and is faded in by updateTitleAlpha as the content
        // scrolls.
        ViewCompat.setAlpha(titleView, 0);
        scrollView.setOnScrollListener(new BoxScrollView.OnScrollListener() {
            @Override
            public void onScroll(int offset) {
                updateTitleAlpha(offset);
            }
        });

        headerLayout = (RelativeLayout) rootView.findViewById(R.id.hw_notification_header);
        headerTitle = (TextView) rootView.findViewById(R.id.hw_notification_header_title);

        // Each row reuses one layout with shared key/value ids, so the key label is set here and
        // the value is set later in fillData through the same id.
        classItemView = rootView.findViewById(R.id.hw_notification_item_class);
        TextView keyView = (TextView) classItemView.findViewById(R.id.hw_notification_item_key);
        keyView.setText("布置班级");

        pubTimeItemView = rootView.findViewById(R.id.hw_notification_item_pub_time);
        keyView = (TextView) pubTimeItemView.findViewById(R.id.hw_notification_item_key);
        keyView.setText("开始时间");

        endTimeItemView = rootView.findViewById(R.id.hw_notification_item_end_time);
        keyView = (TextView) endTimeItemView.findViewById(R.id.hw_notification_item_key);
        keyView.setText("结束时间");

        questionCountItemView = rootView.findViewById(R.id.hw_notification_item_num);
        keyView = (TextView) questionCountItemView.findViewById(R.id.hw_notification_item_key);
        keyView.setText("题目数量");

        sharePanel = rootView.findViewById(R.id.hw_notification_share_panel);
        previewButton = (TextView)rootView.findViewById(R.id.preview_paren_pattern);
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The preview dialog repeats the row values, reformatting start and end times the
                // same way fillData does, including the -1 rule for an open-ended deadline.
                MatchNotificationPreviewDialog dialog = FrameDialog.createCenterDialog(getActivity(), MatchNotificationPreviewDialog.class, 40, null);
                dialog.setBeginTime(DateUtils.formatRelativeTime(signInfo.startTime, System.currentTimeMillis() / 1000));
                String time = signInfo.endTime == -1 ? "不限时间" : DateUtils.formatRelativeTime(signInfo.endTime, System.currentTimeMillis() /1000 );

                dialog.setMatchName("我为学生报名了英语闯关比赛活动，");
                dialog.setEndTime(time);
                dialog.setQuestionNum(signInfo.questionCount);
                dialog.setTeacherName(signInfo.teacherName);

                dialog.setOutsideTouchCancelable(true);
                dialog.show(EnMatchNotificationFragment.this);
            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Each branch only records the channel and fires analytics; the actual sharing happens
        // after the chain, once a class is known.
        if (view.getId() == R.id.share_weixin_btn) {
            shareChannel = "weixin";
            recordEvent("883");
            recordEventId("600042");
            UmengUtils.onEvent(UmengUtils.bHomeworkinfoShareWechatFriendsClick);
        } else if (view.getId() == R.id.share_friends_circle_btn) {
            shareChannel = "friends_circle";
            recordEvent("886");
            recordEventId("600043");
            UmengUtils.onEvent(UmengUtils.bHomeworkinfoShareWechatMomentsClick);
        } else if (view.getId() == R.id.share_qq_btn) {
            shareChannel = "qq";
            recordEvent("889");
            recordEventId("600044");
            UmengUtils.onEvent(UmengUtils.bHomeworkinfoShareQqFriendsClick);
        } else if (view.getId() == R.id.share_qq_zone_btn) {
            shareChannel = "qq_zone";
            recordEvent("892");
            recordEventId("600045");
            UmengUtils.onEvent(UmengUtils.bHomeworkinfoShareQqQzoneClick);
        } else if(view.getId() == R.id.share_dingding_btn) {
            shareChannel = "dingding";
            recordEvent("892");
            recordEventId("600045");
            UmengUtils.onEvent(UmengUtils.bHomeworkinfoShareDingdingClick);
        }
        // With more than one class the teacher picks one in a dialog; with a single class the
        // first entry is shared directly.
        if (signInfo.classList.size() > 1) {
            showShareClassDialog();
        } else {
            shareToClass(signInfo.classList.get(0));
        }
    }

    private void showShareClassDialog() {
        // Sharing continues asynchronously: the dialog's confirm callback passes the chosen class
        // back into shareToClass.
        DialogSelectShareClass ssc = new DialogSelectShareClass(signInfo.classList);
        ssc.setConfirmClickListener(new DialogSelectShareClass.ConfirmClickListener() {
            @Override
            public void onConfirmClick(ClassItem item) {
                shareToClass(item);
            }
        });
        ssc.show(getFragmentManager(), "");
    }

    private void shareToClass(ClassItem classItem) {
        // isJoin is true only for classes with fewer than 20 students, so a class of 19 sends
        // isJoin=true and a class of 20 sends isJoin=false.
        boolean isJoin = (classItem.studentCount >= 20) ? false : true;
        String uid = Utils.getCurrentUserId();
        // The user id is URL-encoded before it goes into the query string; if encoding throws, the
        // raw id is kept.
        if(!TextUtils.isEmpty(Utils.getCurrentUserId())){
            try {
                uid  = URLEncoder.encode(uid,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Per-class URLs take precedence; otherwise the base URL is extended with the share parameters
        if(signInfo.shareUrls!=null && signInfo.shareUrls.size()>0){
            // The lookup is by classId; when the map has no entry for that class, shareUrl becomes
            // null and buildShareContent then returns null, so no share is started.
            shareUrl = signInfo.shareUrls.get(classItem.classId);
        }else {
            StringBuffer buffer = new StringBuffer(signInfo.shareUrl);
            // The built URL is kept only in shareUrl, so every share starts from the base URL.
            shareUrl = buffer.append("&classId=" + classItem.classId)
                    .append("&isJoin=" + String.valueOf(isJoin))
                    .append("&token=" + uid)
                    .append("&source=androidRCTeacher")
                    .append("&version=" + String.valueOf(VersionUtils.getVersionCode(App.getAppContext())))
                    .append("&channel=" + Utils.getChannelName())
                    .toString();
        }
        // A null ShareContent makes every channel case skip the service call.
        ShareContent sc = buildShareContent(classItem);
        switch (shareChannel) {
            case "weixin":
                if (sc != null) {
                    shareService.shareToWechat(getActivity(), sc, shareListener);
                }
                break;
            case "friends_circle":
                if (sc != null) {
                    shareService.shareToWechatMoments(getActivity(), sc, shareListener);
                }
                break;
            case "qq_zone":
                if (sc != null) {
                    shareService.shareToQZone(getActivity(), sc, shareListener);
                }
                break;
            case "qq":
                if (sc != null) {
                    shareService.shareToQQ(getActivity(), sc, shareListener);
                }
            break;
            case "dingding":
                if (sc != null) {
                    shareService.shareToDingding(getActivity(), sc, shareListener);
                }
            break;
        }
    }

    /**
     * Builds one of two text variants over the same URL fields: match type 11 uses the teacher's
     * name, and any other type uses the class name plus the formatted start date. startTime is
     * multiplied by 1000L so the product is computed as long; a seconds value such as 3,000,000
     * gives 3,000,000,000 milliseconds instead of overflowing int arithmetic.
     */
    private ShareContent buildShareContent(ClassItem classItem) {
        if (TextUtils.isEmpty(shareUrl))
            return null;
        String content = classItem.className + DateUtils.formatDate(signInfo.startTime * 1000L) + "活动单，请家长务必督促学生按时完成";
        ShareContent sc = new ShareContent();

        // titleUrl and url both carry the per-class shareUrl built in shareToClass, so the link
        // opened from the shared card is class specific.
        if(matchType == 11){
            sc.title = "【家长通知】英语闯关比赛";
            sc.titleUrl = shareUrl;
            sc.imageUrl = getString(R.string.logo_url);
            sc.siteName = getResources().getString(R.string.share_title);
            sc.url = shareUrl;
            sc.siteUrl = "http://share.example";
            if(signInfo != null){
                sc.text = "我是"+signInfo.teacherName+"老师,我为学生报名了英语闯关活动，鼓励孩子积极参与吧!";
                sc.comment = "我是"+signInfo.teacherName+"老师,我为学生报名了英语闯关活动，鼓励孩子积极参与吧!";
            }
        }else {
            sc.title = "今日活动如下，请家长查收";
            sc.titleUrl = shareUrl;
            sc.imageUrl = getString(R.string.logo_url);
            sc.siteName = getResources().getString(R.string.share_title);
            sc.url = shareUrl;
            sc.siteUrl = "http://share.example";
            if (signInfo != null) {
                sc.text = classItem.className + DateUtils.formatDate(signInfo.startTime * 1000L) + "活动单，请家长务必督促学生按时完成";
                sc.comment = classItem.className + DateUtils.formatDate(signInfo.startTime * 1000L) + "活动单，请家长务必督促学生按时完成";
            }
        }
        return sc;
    }

    /**
     * Joins names with a full-width comma between items and none after the last; ["A","B","C"]
     * becomes "A，B，C", and an empty list yields an empty string.
     */
    private String joinList(ArrayList<String> classItems) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < classItems.size(); i++) {
            sb.append(classItems.get(i));
            if (i != (classItems.size() - 1))
                sb.append("，");
        }
        return sb.toString();
    }

    /**
     * Opacity is the scroll offset divided by the title height, e.g. offset 30 over height 60
     * gives 0.5. Once the ratio reaches 1 the back icon switches to its gray variant, and below
     * that it uses the black one. The equality check skips redundant work when the offset produces
     * the same alpha again.
     */
    private void updateTitleAlpha(int offset) {
        float alpha = (float) offset / titleView.getHeight();
        if (ViewCompat.getAlpha(titleView) == alpha)
            return;
        if (alpha >= 1.0f) {
            backButton.setImageResource(R.drawable.title_bar_back_gray);
        } else {
            backButton.setImageResource(R.drawable.title_bar_back_black);
        }
        ViewCompat.setAlpha(titleView, alpha);
    }

    /**
     * Broadcasts a homework-change action, then clears the fragment stack and finishes the host
     * screen.
     */
    private void exitPage() {
        ActionUtils.sendHomeworkChange();
        ActionUtils.sendHomeworkChange();
        removeAllFragment();
        finish();
    }

    private void recordEvent(String id) {
    }

    private void recordEventId(String id) {
    }

    /**
     * Maps shareChannel to a per-channel result event id. Because the field is shared, each
     * callback reports whichever channel was clicked last. onComplete also fires a success
     * analytics event.
     */
    private ShareListener shareListener = new ShareListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            UmengUtils.onEvent(UmengUtils.bHomeworkinfoSucessfulShare);
            LogUtil.d("TAG", "HomeworkNotificationFragment onComplete() : ..  ");
            switch (shareChannel) {
                case "weixin":
                    recordEvent("884");
                    break;
                case "friends_circle":
                    recordEvent("887");
                    break;
                case "qq_zone":
                    recordEvent("893");
                    break;
                case "qq":
                    recordEvent("890");
                    break;
            }
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            LogUtil.d("TAG", "HomeworkNotificationFragment onComplete() : ..  ");
            switch (shareChannel) {
                case "weixin":
                    recordEvent("885");
                    break;
                case "friends_circle":
                    recordEvent("888");
                    break;
                case "qq_zone":
                    recordEvent("895");
                    break;
                case "qq":
                    recordEvent("891");
                    break;
            }
        }

        // A cancelled share records nothing.
        @Override
        public void onCancel(Platform platform, int i) {

        }
    };
}
