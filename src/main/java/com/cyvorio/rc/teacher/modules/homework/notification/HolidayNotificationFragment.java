/*
 * Shows the page a teacher sees after holiday practice has been handed out: a summary of classes,
 * subject, textbook, dates, count and live lessons, plus buttons to share the link, add more
 * practice or leave. onCreateImpl reads the launch arguments. onViewCreatedImpl binds the rows and
 * then fillInfo, which copies the notification's share link into shareUrl and sets hasSmallClass.
 * A share tap stores shareChannel and calls shareToPlatform. That method picks a class, rebuilds
 * shareUrl through buildShareUrl, and passes it to shareWithChannel for the share service.
 * shareListener logs the outcome, and on success returns to the main page, so fillInfo must run
 * before any share.
 */
package com.cyvorio.rc.teacher.modules.homework.notification;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.VersionUtils;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareListener;
import com.cyvorio.base.service.share.ShareService;
import com.cyvorio.rc.teacher.App;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkNotificationInfo;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.dialog.AssignVacationShareDialog;
import com.cyvorio.rc.teacher.modules.dialog.DialogSelectShareClass;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.holiday.science.ScienceCustomizedHolidayHomeworkFragment;
import com.cyvorio.rc.teacher.modules.homework.holiday.summer.SummerHolidayInnerCourseSelectFragment;
import com.cyvorio.rc.teacher.modules.homework.holiday.summer.SummerHolidayOuterCourseSelectFragment;
import com.cyvorio.rc.teacher.modules.homework.holiday.summer.cn.ChCustomizedSummerHolidayHomeworkFragment;
import com.cyvorio.rc.teacher.modules.homework.holiday.summer.en.EnCustomizedSummerHolidayHomeworkFragment;
import com.cyvorio.rc.teacher.modules.main.MainFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.GradeBookUtils;
import com.cyvorio.rc.teacher.modules.utils.StringUtils;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 图形界面发放成功后的页面：寒暑假作业
 */
public
class HolidayNotificationFragment extends BaseUIFragment<UIFragmentHelper>
        implements View.OnClickListener {

    /**
     * Serialized notice passed in under "homework_assign_success_notice"; fillInfo reads it for
     * every summary row, and shareToPlatform reads its class list to choose the class to share.
     */
    public OnlineHomeworkNotificationInfo notificationInfo;

    private View classRow;
    private View subjectRow;
    private View textbookRow;
    private View endTimeRow;
    private View liveLessonRow;
    private View countRow;
    /**
     * Both services are fetched from the hosting activity by string keys in onCreateImpl, so that
     * activity must provide them.
     */
    private ShareService shareService;
    protected HomeworkService homeworkService;

    private ImageView backButton;
    private TextView completeButton;

    private TextView addHomeworkButton;
    private TextView shareButton;

    /**
     * Starts as the notification's link and is overwritten by buildShareUrl on each share, so a
     * later share rebuilds from the previous result rather than from the original link.
     */
    private String shareUrl;
    /**
     * Set from the tapped button or dialog choice before shareToPlatform runs; shareWithChannel
     * switches on it and the share listener turns it into a log label.
     */
    private String shareChannel;

    private String subjectType;
    private String homeworkType;
    private int holidayNum;
    private int hasLiveLesson;  //是否布置的有直播卡，1：有
    private int hasChosenLiveLesson;  //是否选择了直播卡，1：有
    private int liveLessonNum; // 布置的直播卡数
    /**
     * Set in fillInfo only when there are at least two classes and one of them has fewer than 20
     * students; a true value makes shareToPlatform ask which class to share.
     */
    private boolean hasSmallClass = false; // 是否有学员数小于20的班群，用于分享时选择班级

    /**
     * Forwarded to the add-homework page both as an int and, as a string, under "homework_type".
     */
    private int assignType; //作业布置类型

    /**
     * Despite its name, this is the key label of the count row, not its value.
     */
    private TextView countValueView;

    //是否从课内作业页面进入
    private boolean fromInnerHomework;

    /**
     * Reads the launch arguments into fields. Missing int keys read as 0, so a missing live-lesson
     * flag counts as "none". The arguments bundle must be present, because getArguments() is
     * dereferenced without a check.
     */
    @Override @SuppressLint("WrongConstant") public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);

        // The casts fail at runtime if the activity returns a different type for these keys.
        shareService = (ShareService) getActivity().getSystemService("service_share");
        homeworkService = (HomeworkService) getActivity().getSystemService(
                "com.knownbox.wb.teacher_assign_task_service");

        notificationInfo = (OnlineHomeworkNotificationInfo) getArguments().getSerializable(
                "homework_assign_success_notice");
        homeworkType = getArguments().getString("homework_type");
        subjectType = getArguments().getString("subject_type");
        holidayNum = getArguments().getInt("holiday_num", 0);
        hasLiveLesson = getArguments().getInt("holiday_has_live_lesson");
        liveLessonNum = getArguments().getInt("holiday_has_live_lesson_num");
        hasChosenLiveLesson = getArguments().getInt("holiday_has_choose_live_lesson");
        fromInnerHomework = getArguments().getBoolean(
                "SUMMER_HOLIDAY_FROM_INNER_HOMEWORK");
        assignType = getArguments().getInt("homework_assign_type");
    }

    /**
     * Inflates without a parent, so layout parameters come from the fragment framework when the
     * view is attached.
     */
    @Override public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_holiday_notification, null);
    }

    /**
     * initViews must run before fillInfo, because fillInfo writes into the row views that
     * initViews stores in fields.
     */
    @Override public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        initViews(view);
        fillInfo(notificationInfo);
    }

    /**
     * Stores the summary rows and sets their key labels. Each row reuses the same child ids for
     * its key and value, so the row view must be looked up first. All five share-panel buttons,
     * plus back, complete, add and share, route to onClick.
     */
    private void initViews(View root) {

        textbookRow = root.findViewById(R.id.hw_notification_item_jiaocai);
        endTimeRow = root.findViewById(R.id.hw_notification_item_end_time);
        classRow = root.findViewById(R.id.hw_notification_item_class);
        subjectRow = root.findViewById(R.id.hw_notification_item_subject);
        countRow = root.findViewById(R.id.hw_notification_item_num);
        liveLessonRow = root.findViewById(R.id.hw_notification_item_live_lesson);

        // The panel buttons share directly, while the bottom share button opens a dialog instead.
        View sharePanel = root.findViewById(R.id.hw_notification_share_panel);
        sharePanel.findViewById(R.id.share_weixin_btn).setOnClickListener(this);
        sharePanel.findViewById(R.id.share_friends_circle_btn).setOnClickListener(this);
        sharePanel.findViewById(R.id.share_qq_btn).setOnClickListener(this);
        sharePanel.findViewById(R.id.share_qq_zone_btn).setOnClickListener(this);
        sharePanel.findViewById(R.id.share_dingding_btn).setOnClickListener(this);

        backButton = (ImageView) root.findViewById(R.id.back);
        backButton.setOnClickListener(this);

        completeButton = (TextView) root.findViewById(R.id.tv_complete);
        completeButton.setOnClickListener(this);

        ((TextView) subjectRow.findViewById(R.id.hw_notification_item_key)).setText(
                R.string.holiday_homework_subject);
        ((TextView) classRow.findViewById(R.id.hw_notification_item_key)).setText(
                R.string.hw_notification_assign_class);
        ((TextView) textbookRow.findViewById(R.id.hw_notification_item_key)).setText(
                R.string.hw_notification_jiaocai);
        ((TextView) endTimeRow.findViewById(R.id.hw_notification_item_key)).setText("练习时间:");

        // The count row's key text is chosen below from fromInnerHomework, so it is not set with
        // the other labels here.
        countValueView = (TextView) countRow.findViewById(R.id.hw_notification_item_key);
        ((TextView) liveLessonRow.findViewById(R.id.hw_notification_item_key)).setText(
                R.string.holiday_homework_live_class);

        //底部 添加课内作业等 + 分享 按钮
        addHomeworkButton = (TextView) root.findViewById(R.id.tv_add_homework_btn);
        // When coming from in-class homework, the add button gets the "outside extension" text but
        // is also hidden, so it is never tapped on this path.
        if (fromInnerHomework) {
            countValueView.setText("练习份数:");
            //在暑假作业的基础上完成课外拓展页面从课内作业过来的
            addHomeworkButton.setText("添加课外拓展");
            //课内作业时，隐藏添加按钮
            addHomeworkButton.setVisibility(View.GONE);
            // Each visibility change is mirrored to the analytics agent so its view tracking stays
            // in step with the UI.
            VdsAgent.onSetViewVisibility((View) addHomeworkButton, View.GONE);
        } else {
            countValueView.setText("趣味练习:");
            addHomeworkButton.setText("添加课内练习");
        }
        addHomeworkButton.setOnClickListener(this);

        shareButton = (TextView) root.findViewById(R.id.tv_share_btn);
        shareButton.setOnClickListener(this);
    }

    /**
     * Dispatches by view id. Back and complete both leave through exitPage. The add button opens
     * the next assignment page. The share button opens the choice dialog. Any other registered
     * view is a share-panel button.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the analytics agent before any handling, so it is recorded even if
        // a branch below throws.
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.back) {  //左上角返回按钮
            exitPage();
        } else if (v.getId() == R.id.tv_add_homework_btn) {  //暑假作业继续布置课内作业
            // The fragment's own arguments bundle is changed and then passed on, so the next page
            // gets every original key with these three overwritten; for example, assignType 3
            // becomes "homework_type" = "3".
            Bundle args = getArguments();
            args.putString("subject_type", "" + subjectType);
            args.putString("homework_type", "" + assignType);
            args.putInt("homework_assign_type", assignType);

            // Otherwise the subject code picks the page: "2" English, "1" Chinese, "10" science,
            // and "0" or any unknown code the shared inner-course page.
            if (fromInnerHomework) { //如果是从课内作业过来的，“添加课外拓展”直接进入课外选择页面
                showFragment(SummerHolidayOuterCourseSelectFragment.class, args);
            } else {
                if (TextUtils.equals(subjectType, "2")) { //如果是英语
                    showFragment(EnCustomizedSummerHolidayHomeworkFragment.class, args);
                } else if (TextUtils.equals(subjectType, "0")) { //数学
                    showFragment(SummerHolidayInnerCourseSelectFragment.class, args);
                } else if (TextUtils.equals(subjectType, "1")) { //语文
                    showFragment(ChCustomizedSummerHolidayHomeworkFragment.class, args);
                } else if (TextUtils.equals(subjectType, "10")) { //科学
                    showFragment(ScienceCustomizedHolidayHomeworkFragment.class, args);
                } else { //其他科目
                    showFragment(SummerHolidayInnerCourseSelectFragment.class, args);
                }
            }
        } else if (v.getId() == R.id.tv_share_btn) {
            //点击分享按钮
            showShareDialog();
        } else if (v.getId() == R.id.tv_complete) { //右上角完成按钮，跟返回按钮功能相同
            exitPage();
        } else {
            // Panel taps go straight to sharing without the per-platform counter events that the
            // dialog path fires.
            if (v.getId() == R.id.share_weixin_btn) { //微信分享
                shareChannel = "weixin";
            } else if (v.getId() == R.id.share_friends_circle_btn) { //朋友圈分享
                shareChannel = "friends_circle";
            } else if (v.getId() == R.id.share_qq_btn) { //qq分享
                shareChannel = "qq";
            } else if (v.getId() == R.id.share_qq_zone_btn) { //qq空间分享
                shareChannel = "qq_zone";
            } else if (v.getId() == R.id.share_dingding_btn) {
                shareChannel = "dingding";
            }
            shareToPlatform();
        }
    }

    /**
     * 显示分享面板，供用户选择分享
     */
    private void showShareDialog() {
        // Opens a bottom dialog whose callback maps platform 1–4 to a channel, fires a counter
        // event and shares. Every callback logs two events, even for an unmapped platform, in
        // which case nothing is shared and source stays "0".
        AssignVacationShareDialog dialog = FrameDialog
                .createBottomDialog(getActivity(), AssignVacationShareDialog.class, 0, null);
        dialog.setOnShareToListener(new AssignVacationShareDialog.OnShareToListener() {
            @Override
            public void onShareTo(int platform) {
                HashMap<String, String> backUpMap = new HashMap<>();
                backUpMap.put("subject", subjectType);
                backUpMap.put("homeworkType", homeworkType);

                // Holds the platform number as a string for the second event; for example,
                // platform 3 logs source "3".
                String string = "0";
                switch (platform) {
                    case 1: // 微信
                        shareChannel = "weixin";

                        backUpMap.put("shareType", "微信");
                        UmengUtils.onEvent(UmengUtils.bHomeworkinfoShareWeixin);
                        shareToPlatform();

                        string = "1";
                        break;
                    case 2: // 朋友圈分享
                        shareChannel = "friends_circle";

                        backUpMap.put("shareType", "朋友圈");
                        UmengUtils.onEvent(UmengUtils.bHomeworkinfoShareFriendsCircle);
                        shareToPlatform();

                        string = "2";
                        break;
                    case 3: // qq
                        shareChannel = "qq";

                        backUpMap.put("shareType", "QQ");
                        UmengUtils.onEvent(UmengUtils.bHomeworkinfoShareQq);
                        shareToPlatform();

                        string = "3";
                        break;
                    case 4: // qq空间
                        shareChannel = "qq_zone";

                        backUpMap.put("shareType", "QQ空间");
                        UmengUtils.onEvent(UmengUtils.bHomeworkinfoShareQqZone);
                        shareToPlatform();

                        string = "4";
                        break;
                }
                // Logged after shareToPlatform returns, so it records the choice, not the share
                // result, which shareListener logs separately.
                BoxLogUtils.logEventWithParams("600222", backUpMap, false);

                // A fresh map is used so the second event carries only the source key, not the
                // subject fields of the first.
                backUpMap = new HashMap<>();
                backUpMap.put("source", string);
                BoxLogUtils.logEventWithParams("sjzy6", backUpMap, false);
            }
        });
        dialog.show(this);
    }

    /**
     * 简要处理分享的流程，先找到需要的班级信息，然后跟据选择班级人数重新拼接分享url，然后进行分享
     */
    private void shareToPlatform() {
        // Silently does nothing without a link or without classes; since fillInfo sets both, this
        // also covers a tap before the notice was filled.
        if (TextUtils.isEmpty(shareUrl) || notificationInfo.classList == null
                || notificationInfo.classList.size() == 0) {
            return;
        }

        if (notificationInfo.classList.size() > 0) {
            // With one class, or no class under 20 students, the first class is used and its
            // original classId is kept. Otherwise the teacher picks a class and its id replaces
            // the original one.
            if (!hasSmallClass || notificationInfo.classList.size() == 1) { //如果没有人数少的班级或者只有一个班级
                //分享给第一个班级
                ClassItem classItem = notificationInfo.classList.get(0);
                shareUrl = buildShareUrl(classItem, false);
                shareWithChannel(classItem);
            } else { //有多个班级并且有人数小的班级
                // Sharing happens inside the confirm callback, so shareChannel is read when the
                // teacher confirms, not when the dialog opens.
                DialogSelectShareClass dialogSelectShareClass = new DialogSelectShareClass(
                        notificationInfo.classList);
                dialogSelectShareClass.setConfirmClickListener(
                        new DialogSelectShareClass.ConfirmClickListener() {
                            @Override public void onConfirmClick(ClassItem classItem) {
                                shareUrl = buildShareUrl(classItem, true);
                                shareWithChannel(classItem);
                            }
                        });
                dialogSelectShareClass.show(getChildFragmentManager(), "");
            }
        }
    }

    /**
     * 根据是否有直播卡和选择的班级重组分享的链接
     *
     * @param classItem      选择的班级
     * @param isSetRealClass 是否用真实的班级信息
     * @return 返回新的链接
     */
    private String buildShareUrl(ClassItem classItem, boolean isSetRealClass) {
        // Builds a new link from the current shareUrl. It keeps only the groupId, subject, token
        // and classId parameters and puts fixed source, version and channel data in front.
        // shareUrl must contain '?': without one, the second substring below gets an end index of
        // -1 and throws. Example: "base?groupId=5&classId=7&x=1" with a 30-student class and no
        // live lesson becomes
        // "base?isJoin=false&source=androidRCTeacher&version=V&channel=C&groupId=5&classId=7&outsideClass=1".
        boolean isJoin = (classItem.studentCount < 20);
        String url = "";
        // Splits at the first '?': the query goes to url and the base stays in shareUrl.
        url = shareUrl.substring(shareUrl.indexOf("?") + 1);
        shareUrl = shareUrl.substring(0, shareUrl.indexOf("?"));

        String[] params = url.split("&");
        StringBuffer sb = new StringBuffer(shareUrl);
        sb.append("?isJoin=" + String.valueOf(isJoin));
        sb.append("&source=androidRCTeacher");
        sb.append("&version=" + String.valueOf(VersionUtils.getVersionCode(App.getAppContext())));
        sb.append("&channel=" + Utils.getChannelName());
        // Matching uses contains, so any parameter whose text includes one of these names is kept.
        // A parameter that matches both groups is appended twice.
        for (String param : params) {
            if (param.contains("groupId=") || param.contains("subject=")
                    || param.contains("token=")) {
                sb.append("&");
                sb.append(param);
            }
            // If the original link has no classId parameter, the chosen class id is never added,
            // even when isSetRealClass is true.
            if (param.contains("classId=")) {
                if (isSetRealClass) {
                    sb.append("&classId=" + classItem.classId);
                } else {
                    sb.append("&");
                    sb.append(param);
                }
            }
        }
        // The appended value is the count of live cards, not the flag itself.
        if (hasLiveLesson == 1) {
            sb.append("&hasLiveLesson=" + liveLessonNum);
        }
        // 0 for the in-class path and 1 otherwise.
        sb.append("&outsideClass=" + (fromInnerHomework ? 0 : 1));

        return sb.toString();
    }

    /**
     * 确定分享渠道
     *
     * @param classItem 确认的班级item,用于组织分享内容
     */
    private void shareWithChannel(ClassItem classItem) {
        // Content is null only when shareUrl is empty, and then every branch skips the share. A
        // channel outside the five cases shares nothing.
        ShareContent content = buildShareContent(classItem);
        switch (shareChannel) {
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
    }

    /**
     * 根据分享的url， 再加上一些属性，组织分享内容对象
     *
     * @param classItem 为了在分享标题上添加班级名
     * @return 返回shareContent对象
     */
    private ShareContent buildShareContent(ClassItem classItem) {

        // The title starts with the chosen class's name when one is given. The timeline title
        // reuses it, and both the title link and the page link point to the rebuilt shareUrl.
        if (TextUtils.isEmpty(shareUrl)) {
            return null;
        }
        ShareContent content = new ShareContent();
        if (classItem != null) {
            content.title =
                    classItem.className + "寒假练习已经布置完成，请家长督促学生完成 ";
        } else {
            content.title = "寒假练习已经布置完成，请家长督促学生完成 ";
        }
        content.text = "寒假练习如下，请家长查收";
        content.timelineTitle = content.title;

        content.titleUrl = shareUrl;
        content.imageUrl = getString(R.string.logo_url);
        content.site = getResources().getString(R.string.share_title);

        content.url = shareUrl;
        content.siteUrl = "http://share.example";

        return content;
    }

    /**
     * 根据添加subjectCode返回学科名称
     *
     * @param subjectCode 学科代码
     * @return String 学科名称
     */
    private String getSubjectName(String subjectCode) {
        String subject = "";
        // Maps the code strings used elsewhere in this page to display names; any other code shows
        // the unknown-subject text. A null code would throw, because switch on a null String
        // throws.
        switch (subjectCode) {
            case "0":
                subject = "数学";
                break;
            case "1":
                subject = "语文";
                break;
            case "2":
                subject = "英语";
                break;
            case "10":
                subject = "科学";
                break;
            default:
                subject = "未知科目";
        }
        return subject;
    }

    /**
     * Fills every summary row from the notice and sets shareUrl and hasSmallClass, which the share
     * flow relies on. A null notice leaves the rows untouched and shareUrl null, so sharing later
     * returns early.
     */
    private void fillInfo(OnlineHomeworkNotificationInfo info) {
        if (info == null) {
            return;
        }
        this.shareUrl = info.shareUrl;
        String classNames = "";
        // If the notice has no ready-made names, the class names are joined with a full-width
        // comma. For example, classes A and B give "A，B". A null list leaves the row empty.
        if (TextUtils.isEmpty(info.classNames)) {
            StringBuilder sb = new StringBuilder();
            if (info.classList != null) {
                for (int i = 0; i < info.classList.size(); i++) {
                    ClassItem item = info.classList.get(i);
                    sb.append(item.className);
                    if (i != info.classList.size() - 1) {
                        sb.append("，");
                    }
                }
                classNames = sb.toString();
            }
        } else {
            classNames = info.classNames;
        }
        TextView classValue = (TextView) classRow.findViewById(R.id.hw_notification_item_value);
        classValue.setText(classNames);

        TextView subjectValue = (TextView) subjectRow.findViewById(R.id.hw_notification_item_value);
        subjectValue.setText(getSubjectName(info.subject));

        // The default book for subjectType is looked up first. Subject "1" replaces it with a
        // lookup by a study-mode code, and subject "10" with a lookup by id using the subject code
        // itself. A null result leaves the textbook row at its layout text.
        BookItem bookItem = homeworkService.getDefaultBook(subjectType);
        if (TextUtils.equals(subjectType, "1")) {
            bookItem = homeworkService.getBookByCode(
                    GradeBookUtils.getStudyModeName(33));
        } else if (TextUtils.equals(subjectType, "10")){
            bookItem =  homeworkService.getBookById(subjectType);
        }

        if (bookItem != null) {
            TextView bookValue =
                    (TextView) textbookRow.findViewById(R.id.hw_notification_item_value);
            bookValue.setText(bookItem.bookName + "(" + bookItem.versionName + ")");
        }

        TextView endTimeValue =
                (TextView) endTimeRow.findViewById(R.id.hw_notification_item_value);
        // Shows the start and end dates joined by "-", each in the short format.
        endTimeValue.setText(DateUtils.formatShortDate(info.startDate) + "-"
                + DateUtils.formatShortDate(info.endTime));


        // 只有布置并选择了直播卡时才展示直播课数量
        if (hasLiveLesson == 1 && hasChosenLiveLesson == 1) {
            liveLessonRow.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(liveLessonRow, View.VISIBLE);
            TextView liveLesson = (TextView) liveLessonRow.findViewById(R.id.hw_notification_item_value);
            liveLesson.setText("3节");
        } else {
            liveLessonRow.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(liveLessonRow, View.GONE);
        }

        // 布置总数
        if (fromInnerHomework) { //从课内作业过来时，总数由传入的份数指定
            // In-class count text is HTML with a grey note. For example, holidayNum 12 gives "12
            // 份" followed by the weekly note, which says 2 per week for subject "10" and 4 per
            // week otherwise.
            String assignCount = holidayNum + " 份" + " <font color=\"#7c848d\">（每周4份练习）</font>";
            if (TextUtils.equals("10", info.subject)) {
                assignCount = holidayNum + " 份" + " <font color=\"#7c848d\">（每周2份练习）</font>";
            }
            TextView countValue = (TextView) countRow.findViewById(R.id.hw_notification_item_value);
            StringUtils.setHtmlText(countValue, assignCount);
        } else {
            TextView countValue = (TextView) countRow.findViewById(R.id.hw_notification_item_value);
            countValue.setText(info.homeworkNum);
        }

        // 是否有人数少于20的班级
        if (info.classList == null || info.classList.size() <= 1) {
            return;
        }
        // Stops at the first class under 20 students, because one such class is enough to set the
        // flag.
        Iterator<ClassItem> iterator = info.classList.iterator();
        while (iterator.hasNext()) {
            ClassItem teachingClass = iterator.next();
            if (teachingClass.studentCount < 20) {
                hasSmallClass = true;
                break;
            }
        }
    }

    /**
     * All three callbacks log subject, homework type and a channel label, and dingding gets no
     * label. Only a completed share changes navigation.
     */
    private ShareListener shareListener = new ShareListener() {
        @Override
        public void onComplete(Platform platform, int i,
                HashMap<String, Object> hashMap) {

            UmengUtils.onEvent(UmengUtils.bHomeworkinfoSucessfulShare);

            HashMap<String, String> backUpMap = new HashMap<>();
            backUpMap.put("subject", subjectType);
            backUpMap.put("homeworkType", homeworkType);

            if ("weixin".equals(shareChannel)) {
                backUpMap.put("shareType", "微信");
            } else if ("friends_circle".equals(shareChannel)) {
                backUpMap.put("shareType", "朋友圈");
            } else if ("qq".equals(shareChannel)) {
                backUpMap.put("shareType", "QQ");
            } else if ("qq_zone".equals(shareChannel)) {
                backUpMap.put("shareType", "QQ空间");
            }

            BoxLogUtils.logEventWithParams("600223", backUpMap, false);

            // Clears the fragment stack, shows a fresh main page, and then switches it to the
            // homework tab, so the user does not come back to this page.
            removeAllFragment();
            MainFragment mainFragment = (MainFragment) Fragment.instantiate(getActivity(),
                    MainFragment.class.getName());
            showFragment(mainFragment);
            ActionUtils.sendMainTab("homework", "");
        }

        // Error and cancel only log, so the user stays on this page and can try again.
        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            HashMap<String, String> backUpMap = new HashMap<>();
            backUpMap.put("subject", subjectType);
            backUpMap.put("homeworkType", homeworkType);

            if ("weixin".equals(shareChannel)) {
                backUpMap.put("shareType", "微信");
            } else if ("friends_circle".equals(shareChannel)) {
                backUpMap.put("shareType", "朋友圈");
            } else if ("qq".equals(shareChannel)) {
                backUpMap.put("shareType", "QQ");
            } else if ("qq_zone".equals(shareChannel)) {
                backUpMap.put("shareType", "QQ空间");
            }

            BoxLogUtils.logEventWithParams("600224", backUpMap, false);
        }

        @Override
        public void onCancel(Platform platform, int i) {
            HashMap<String, String> backUpMap = new HashMap<>();
            backUpMap.put("subject", subjectType);
            backUpMap.put("homeworkType", homeworkType);

            if ("weixin".equals(shareChannel)) {
                backUpMap.put("shareType", "微信");
            } else if ("friends_circle".equals(shareChannel)) {
                backUpMap.put("shareType", "朋友圈");
            } else if ("qq".equals(shareChannel)) {
                backUpMap.put("shareType", "QQ");
            } else if ("qq_zone".equals(shareChannel)) {
                backUpMap.put("shareType", "QQ空间");
            }

            BoxLogUtils.logEventWithParams("600225", backUpMap, false);
        }
    };

    /**
     * Returns the same two fragment class names on every call, whatever the arguments.
     */
    @Override public String[] getFriendIds(Bundle arguments) {
        //始终将MainHomeworkFragment,MainAssignFragment加入堆栈
        return new String[] { "com.cyvorio.rc.teacher.modules.homework.MainHomeworkFragment",
                "com.cyvorio.rc.teacher.modules.homework.assignew.MainAssignFragment"};
    }

    /**
     * The back key is consumed and handled by exitPage, the same as the back and complete buttons;
     * other keys go to the base class.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 退出当前页
     */
    private void exitPage() {
        // Clears the fragment stack and sends the homework-changed and assign-succeeded actions
        // before the page finishes.
        removeAllFragment();
        ActionUtils.sendHomeworkChange();
        ActionUtils.sendAssignHomeworkSucceed();
        finish();
    }
}
