/*
 * Shows the notice a teacher sees after assigning homework or starting an activity, and shares it
 * to parents through five channels. onCreateImpl copies the arguments into fields,
 * onViewCreatedImpl lays out the rows for the assign type, and when request 0 returns, onGet
 * passes the notice to bindInfo, keeps it with its shareUrl and may chain the coin request. A
 * share button click sets shareChannel, appendShareParams completes the link (first asking for a
 * class when several are joinable), and shareToClass sends it through the share service with
 * shareListener as the callback. A completed share sets hasShared, which lets handleBack finish at
 * once instead of showing the copy dialog, and when the page was opened from a shared notice it
 * also requests a reward. Most steps also send analytics events through UmengUtils and
 * BoxLogUtils.
 */
package com.cyvorio.rc.teacher.modules.homework.notification;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.VersionUtils;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareListener;
import com.cyvorio.base.service.share.ShareService;
import com.cyvorio.rc.teacher.App;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineAssignHomeworkCoinInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineAssignWork;
import com.cyvorio.rc.teacher.modules.beans.OnlineGetRewardInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkNotificationInfo;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.dialog.AssignHomeworkCoinGainedDialog;
import com.cyvorio.rc.teacher.modules.dialog.DialogManager;
import com.cyvorio.rc.teacher.modules.dialog.DialogSelectShareClass;
import com.cyvorio.rc.teacher.modules.dialog.HwNotificationCopyDialog;
import com.cyvorio.rc.teacher.modules.dialog.PopWindowDialog;
import com.cyvorio.rc.teacher.modules.homeworkCheck.adapter.HomeworkOcrOverviewAdapter;
import com.cyvorio.rc.teacher.modules.main.MainFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.MainTeachResouceFragment;
import com.cyvorio.rc.teacher.modules.services.config.OnlineConfigService;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.BoxScrollView;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p/>
 * 布置作业成功通知
 */
public class HomeworkNotificationFragment extends BaseUIFragment<UIFragmentHelper> implements
        View.OnClickListener {

    /**
     * Each row view below is a layout holding a key TextView and a value TextView, found by
     * R.id.hw_notification_item_key and R.id.hw_notification_item_value; initViews sets the keys
     * and placeholders, and bindInfo fills the values once the notice loads. buildShareText later
     * reads those same value views back, so what a row shows is also what goes into the copied
     * text.
     */
    private View classItem;
    private View teacherItem;
    private View pubTimeItem;
    private View endTimeItem;
    private View subjectItem;
    private View typeItem;
    private View numItem;
    private View knowledgeItem;
    private View remarkItem;
    /**
     * Value view of the remark row. It is the only value view given a click listener, so onClick
     * treats any click on the hw_notification_item_value id as a request to open the remark
     * editor.
     */
    private TextView remarkValue;
    private View sharePanel;
    /**
     * Starts as the homeworkId argument; onCreateImpl replaces it with a comma-joined id list when
     * assignWorkInfoList is non-empty. The notice URL, the remark editor and the reward request
     * all use whichever form it has by then.
     */
    private String homeworkId;
    private String homeworkName;
    /**
     * Set only in onGet for request 0 and only with a non-null result. appendShareParams,
     * buildShareContent, isSupportedType and the remark click read it afterwards, so before the
     * first load it is null.
     */
    public OnlineHomeworkNotificationInfo notificationInfo;
    private ShareService shareService;
    /**
     * Channel key set by onClick before a share starts: weixin, friends_circle, qq, qq_zone or
     * dingding. shareToClass and every shareListener callback switch on it, so it must be set
     * before appendShareParams runs.
     */
    private String shareChannel;
    /**
     * Copied from the notice in onGet, then rewritten in place by appendShareParams with the join,
     * token, source, version and channel parameters. An empty value means the notice has not
     * loaded, and both appendShareParams and buildShareContent stop early in that case.
     */
    private String shareUrl;
    private boolean isImmediately;
    private boolean reuseAssign;
    private String subjectType;
    private boolean needLog;
    private boolean doLogForReview;
    private String source;
    /**
     * Integer assign-type code from the arguments. 16 selects the OCR layout and the type-16 share
     * logging, while 5, 51, 52 and 2001 mark activity notices, which get their own titles, share
     * texts and back behaviour.
     */
    private int homeworkAssignType;
    private int entrance;
    private boolean mathGenericOldFlow;

    /**
     * Replaced in onCreateImpl by the serializable argument, which may be absent and leave this
     * null. It is non-empty only when assignment entries were passed in, and that also triggers
     * the invite popup in onDestroyImpl.
     */
    private List<OnlineAssignWork.AssignWorkInfo> assignWorkInfos = new ArrayList<>();

    /**
     * One id per assignWorkInfos entry, in the same order. Non-empty means onGet asks for coin
     * info with request 1 after the notice loads.
     */
    private List<String> assignIds = new ArrayList<>();

    private View ocrNameItem;
    private View ocrCountItem;
    private View ocrPageItem;
    /**
     * True for recommended OCR practice; for type 16 it keeps the remark row, shows the question
     * count and sets ocrRecommend to 1 in the share status logs.
     */
    private boolean fromOcrRecommend;
    private String homeworkType;
    private String homeworkContent;
    private String homeworkPage;
    private ArrayList<String> imgUrls;
    /**
     * True when the page is opened to share an existing notice. It switches the titles to the
     * practice-notice text and makes a completed share start the reward request 2.
     */
    private boolean fromShareNotification;
    private TextView shareTitleView;
    private BoxScrollView scrollView;
    private RelativeLayout headerLayout;
    private TextView headerTitle;
    private ImageView backView;
    private TextView titleView;
    /**
     * Set just before the copy dialog is shown in handleBack so that the next
     * setVisibleToUser(true) skips the reload; that same call clears it again.
     */
    private boolean pendingReload;
    /**
     * Becomes true only when the coin dialog is actually shown, so later reloads of request 0 do
     * not ask for coin info again.
     */
    private boolean coinShown = false;
    private RecyclerView ocrListView;
    private HomeworkOcrOverviewAdapter ocrAdapter;

    private TextView remarkContentView;
    private View imgLayout;
    private TextView imgTextView;
    /**
     * Read with getInt, so it is 0 when absent; the page row is shown only when it is not -1 and
     * homeworkPage is non-empty.
     */
    private int homeworkIntId;
    private int questionNum;
    private boolean dailyOldZizhuFlow;
    private AssignHomeworkCoinGainedDialog coinDialog = null;
    /**
     * Read from a per-homework preference in onCreateImpl; when true the large header is shown and
     * the title bar fades in on scroll.
     */
    private boolean showHeader;
    private View viewLine;
    /**
     * Set in bindInfo when the notice lists more than one class and at least one has fewer than 20
     * students; nothing in this class resets it to false.
     */
    private boolean hasJoinableClass;
    /**
     * Set by a completed share; from then on handleBack finishes the page directly instead of
     * offering the copy dialog.
     */
    private boolean hasShared;
    /**
     * Receives the result of every share started by shareToClass. Each callback logs the channel
     * taken from shareChannel, and the per-channel log methods get a status code: 1 on completion,
     * 3 on error and 2 on cancel, while the click in onClick logs 0.
     */
    private ShareListener shareListener = new ShareListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            hasShared = true;
            UmengUtils.onEvent(UmengUtils.bHomeworkinfoSucessfulShare);
            LogUtil.d("TAG", "HomeworkNotificationFragment onComplete() : ..  ");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("subject",subjectType);
            params.put("homeworkType",homeworkType);
            // shareChannel still holds the channel of the click that started this share, so it
            // picks the shareType label and the per-channel logs; the dingding case adds only the
            // label.
            switch (shareChannel) {
                case "weixin":
                    params.put("shareType","微信");
                    logAssignHomework("884");
                    logWeixinShare(1);
                    break;
                case "friends_circle":
                    params.put("shareType","朋友圈");
                    logAssignHomework("887");
                    logFriendsCircleShare(1);
                    break;
                case "qq":
                    params.put("shareType","QQ");
                    logAssignHomework("890");
                    logQqShare(1);
                    break;
                case "qq_zone":
                    params.put("shareType","QQ空间");
                    logAssignHomework("893");
                    logQzoneShare(1);
                    break;
                case "dingding":
                    params.put("shareType","钉钉");
                    break;
            }
            // Only a page opened from an existing notice claims the reward: request 2 runs with
            // type 2, and onPreAction skips the base pre-action handling for it.
            if (fromShareNotification) {
                loadData(2, 2);
            }
            // Completion, error and cancel are reported under three separate event ids, each with
            // the same subject, homeworkType and shareType parameters.
            BoxLogUtils.logEventWithParams("600223", params,false);
        }

        @Override
        public void onError(Platform e, int i, Throwable throwable) {
            LogUtil.d("TAG", "HomeworkNotificationFragment onComplete() : ..  ");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("subject",subjectType);
            params.put("homeworkType",homeworkType);
            switch (shareChannel) {
                case "weixin":
                    params.put("shareType","微信");
                    logAssignHomework("885");
                    logWeixinShare(3);
                    break;
                case "friends_circle":
                    params.put("shareType","朋友圈");
                    logAssignHomework("888");
                    logFriendsCircleShare(3);
                    break;
                case "qq":
                    params.put("shareType","QQ");
                    logAssignHomework("891");
                    logQqShare(3);
                    break;
                case "qq_zone":
                    params.put("shareType","QQ空间");
                    logAssignHomework("895");
                    logQzoneShare(3);
                    break;
                case "dingding":
                    params.put("shareType","钉钉");
                    break;
            }
            BoxLogUtils.logEventWithParams("600224",params,false);
        }

        @Override
        public void onCancel(Platform arg0, int arg1) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("subject",subjectType);
            params.put("homeworkType",homeworkType);
            switch (shareChannel) {
                case "weixin":
                    params.put("shareType","微信");
                    logWeixinShare(2);
                    break;
                case "friends_circle":
                    params.put("shareType","朋友圈");
                    logFriendsCircleShare(2);
                    break;
                case "qq":
                    params.put("shareType","QQ");
                    logQqShare(2);
                    break;
                case "qq_zone":
                    params.put("shareType","QQ空间");
                    logQzoneShare(2);
                    break;
                case "dingding":
                    params.put("shareType","钉钉");
                    break;
            }
            BoxLogUtils.logEventWithParams("600225",params,false);
        }
    };

    /**
     * Sets up the static parts of the page from fields read in onCreateImpl, so it must run after
     * onCreateImpl. bindInfo later writes the server values into these same row views, overwriting
     * some of the texts set here.
     */
    private void initViews(View rootView) {
        rootView.findViewById(R.id.back).setOnClickListener(this);
        shareTitleView = (TextView) rootView.findViewById(R.id.share_title);
        titleView = (TextView) rootView.findViewById(R.id.title);
        backView = (ImageView) rootView.findViewById(R.id.back);
        // Activity types take precedence over fromShareNotification when picking the title; the
        // header title below repeats the same three-way choice.
        if (isActivityHomework()) {
            titleView.setText("活动通知");
        } else if (fromShareNotification) {
            titleView.setText("练习通知");
        } else {
            titleView.setText("布置成功");
        }
        scrollView = (BoxScrollView) rootView.findViewById(R.id.scroll_view);

        headerLayout = (RelativeLayout) rootView.findViewById(R.id.hw_notification_header);
        headerTitle = (TextView) rootView.findViewById(R.id.hw_notification_header_title);
        // With the header shown, the title bar text starts fully transparent and fades in through
        // updateTitleAlpha as the scroll view moves; without it the header is simply hidden.
        if (showHeader) {
            ViewCompat.setAlpha(titleView, 0);
            scrollView.setOnScrollListener(new BoxScrollView.OnScrollListener() {
                @Override
                public void onScroll(int scrollY) {
                    updateTitleAlpha(scrollY);
                }
            });
            headerLayout.setVisibility(View.VISIBLE);
            if (isActivityHomework()) {
                headerTitle.setText("活动通知");
            } else if (fromShareNotification) {
                headerTitle.setText("练习通知");
            } else {
                headerTitle.setText("布置成功");
            }
        } else {
            headerLayout.setVisibility(View.GONE);
        }
        classItem = rootView.findViewById(R.id.hw_notification_item_class);
        ((TextView) classItem.findViewById(R.id.hw_notification_item_key))
                .setText(R.string.hw_notification_class);

        teacherItem = rootView.findViewById(R.id.hw_notification_item_teacher);
        ((TextView) teacherItem.findViewById(R.id.hw_notification_item_key))
                .setText(R.string.hw_notification_teacher);

        pubTimeItem = rootView.findViewById(R.id.hw_notification_item_pub_time);
        ((TextView) pubTimeItem.findViewById(R.id.hw_notification_item_key))
                .setText(R.string.hw_notification_start_time);

        endTimeItem = rootView.findViewById(R.id.hw_notification_item_end_time);
        ((TextView) endTimeItem.findViewById(R.id.hw_notification_item_key))
                .setText(R.string.hw_notification_end_time);

        subjectItem = rootView.findViewById(R.id.hw_notification_item_subject);
        ((TextView) subjectItem.findViewById(R.id.hw_notification_item_key))
                .setText(R.string.hw_notification_subject);

        typeItem = rootView.findViewById(R.id.hw_notification_item_type);
        ((TextView) typeItem.findViewById(R.id.hw_notification_item_key))
                .setText(R.string.hw_notification_type);

        numItem = rootView.findViewById(R.id.hw_notification_item_num);
        ((TextView) numItem.findViewById(R.id.hw_notification_item_key))
                .setText(R.string.hw_notification_num);

        // Types 31 and 32 label this row as a practice name rather than a knowledge point,
        // matching bindInfo, which shows practiceName for those two types.
        knowledgeItem = rootView.findViewById(R.id.hw_notification_item_knowledge);
        ((TextView) knowledgeItem.findViewById(R.id.hw_notification_item_key))
                .setText(32 != homeworkAssignType && 31 != homeworkAssignType ? R.string.hw_notification_knowledge : R.string.hw_notification_practice_name);

        remarkItem = rootView.findViewById(R.id.hw_notification_item_remark);
        ((TextView) remarkItem.findViewById(R.id.hw_notification_item_key))
                .setText(R.string.hw_notification_remark);
        remarkValue = (TextView) remarkItem.findViewById(R.id.hw_notification_item_value);
        viewLine = remarkItem.findViewById(R.id.view_line);
        viewLine.setVisibility(View.VISIBLE);
        // Placeholder text in a gray colour; bindInfo replaces both text and colour only when the
        // loaded notice has a non-empty remark, so an empty remark keeps the placeholder.
        remarkValue.setText("(选填)输入备注内容");
        remarkValue.setTextColor(getResources().getColor(R.color.color_aeb2ba));

        sharePanel = rootView.findViewById(R.id.hw_notification_share_panel);

        ocrNameItem = rootView.findViewById(R.id.hw_notification_item_ocr_name);
        ocrCountItem = rootView.findViewById(R.id.hw_notification_item_ocr_count);

        imgLayout = rootView.findViewById(R.id.id_img_ll);
        imgTextView = (TextView) rootView.findViewById(R.id.id_img_tv);

        ocrListView = (RecyclerView) rootView.findViewById(R.id.rv_ocr_list);
        remarkItem.setVisibility(View.VISIBLE);

        // Type 16 replaces the count and knowledge rows with the OCR rows and fixes the type
        // label; every other type keeps the count and knowledge rows for bindInfo to fill.
        if (16 == homeworkAssignType) {
            //hide other view
            numItem.setVisibility(View.GONE);
            knowledgeItem.setVisibility(View.GONE);

            //set type item
            typeItem.setVisibility(View.VISIBLE);
            // Recommended OCR practice keeps the remark row and shows questionNum from the
            // arguments (0 when absent) in the count row; bindInfo later overwrites it with the
            // server's questionCount.
            if (fromOcrRecommend) {
                remarkItem.setVisibility(View.VISIBLE);
                ((TextView) typeItem.findViewById(R.id.hw_notification_item_value)).
                        setText("口算练习");
                ocrNameItem.setVisibility(View.GONE);
                ocrCountItem.setVisibility(View.VISIBLE);
                ((TextView) ocrCountItem.findViewById(R.id.hw_notification_item_key))
                        .setText(R.string.hw_notification_num);
                ((TextView) ocrCountItem.findViewById(R.id.hw_notification_item_value)).
                        setText(questionNum + "道");
            } else {
                // Paper practice hides the remark and count rows, and shows the book name row only
                // when homework_name was passed, wrapped in title brackets.
                remarkItem.setVisibility(View.GONE);
                ocrCountItem.setVisibility(View.GONE);
                ((TextView) typeItem.findViewById(R.id.hw_notification_item_value)).
                        setText("纸质口算");
                if (!TextUtils.isEmpty(homeworkName)) {
                    ((TextView) ocrNameItem.findViewById(R.id.hw_notification_item_key))
                            .setText(R.string.hw_notification_kousuanben);

                    ((TextView) ocrNameItem.findViewById(R.id.hw_notification_item_value))
                            .setText("《" + homeworkName + "》");
                    ocrNameItem.setVisibility(View.VISIBLE);
                } else {
                    ocrNameItem.setVisibility(View.GONE);
                }
            }
            ocrPageItem = rootView.findViewById(R.id.hw_notification_item_ocr_page);
            // Both a page text and a homework_id other than -1 are needed; with homework_id absent
            // getInt gives 0, which still passes the second test.
            if (!TextUtils.isEmpty(homeworkPage) && homeworkIntId != -1) {
                ((TextView) ocrPageItem.findViewById(R.id.hw_notification_item_key))
                        .setText(R.string.hw_notification_page);
                ((TextView) ocrPageItem.findViewById(R.id.hw_notification_item_value))
                        .setText(homeworkPage);
                ocrPageItem.setVisibility(View.VISIBLE);
            } else {
                ocrPageItem.setVisibility(View.GONE);
            }


            remarkContentView = (TextView) rootView.findViewById(R.id.tv_remark_content);
            // The image area is made visible when there is text content or images; with neither,
            // it keeps the visibility from the layout.
            if (!TextUtils.isEmpty(homeworkContent)) {
                imgLayout.setVisibility(View.VISIBLE);
                remarkContentView.setVisibility(View.VISIBLE);
                remarkContentView.setText(homeworkContent);
            } else {
                remarkContentView.setVisibility(View.GONE);
            }
            if (imgUrls != null && imgUrls.size() > 0) {
                imgLayout.setVisibility(View.VISIBLE);
                ocrListView.setVisibility(View.VISIBLE);
                // Three columns in vertical orientation (the value 1), not reversed, so the images
                // fill rows of three.
                GridLayoutManager manager = new GridLayoutManager(getActivity(), 3, 1, false);
                ocrListView.setLayoutManager(manager);
                ocrAdapter = new HomeworkOcrOverviewAdapter(getActivity(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int tag = (int) view.getTag(R.id.tag_second);
                    }
                });
                ocrListView.setAdapter(ocrAdapter);
                ocrAdapter.setItems(imgUrls);
            } else {
                ocrListView.setVisibility(View.GONE);
            }
            ((TextView) subjectItem.findViewById(R.id.hw_notification_item_value)).
                    setText("数学");
        } else if (TextUtils.equals(homeworkType, "3001")
                || TextUtils.equals("2001", "" + homeworkAssignType)) {
            // Activity notices (homework_type 3001, or assign types 2001, 51 or 52) hide the
            // knowledge row and retitle the share panel; all three branches do the same thing.
            knowledgeItem.setVisibility(View.GONE);
            shareTitleView.setText("分享活动通知给家长");
        } else if (51 == homeworkAssignType) {
            knowledgeItem.setVisibility(View.GONE);
            shareTitleView.setText("分享活动通知给家长");
        } else if (52 == homeworkAssignType) {
            knowledgeItem.setVisibility(View.GONE);
            shareTitleView.setText("分享活动通知给家长");
        }
    }

    /**
     * True for assign types 5, 51, 52 and 2001, compared as ints and, for 2001, through its string
     * form. The same set drives handleBack, and buildShareContent picks its activity texts from
     * the same codes.
     */
    private boolean isActivityHomework() {
        //51 // 数独比赛
        //5 //口算比赛
        return 51 == homeworkAssignType || 5 == homeworkAssignType
                || TextUtils.equals("2001", "" + homeworkAssignType)
                || 52 == homeworkAssignType;
    }

    /**
     * Reads every argument into fields before any view exists; initViews, bindInfo and the network
     * callbacks all depend on these values being set first.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleStyle(1);

        homeworkType = getArguments().getString("homework_type");

        source = getArguments().getString("source", "");

        // homework_assign_type may arrive as a String or an int: an empty or absent String falls
        // back to getInt (0 if absent), and a non-numeric String makes Integer.valueOf throw
        // NumberFormatException.
        if (TextUtils.isEmpty(getArguments().getString("homework_assign_type"))) {
            homeworkAssignType = getArguments().getInt("homework_assign_type");
        } else {
            homeworkAssignType = Integer.valueOf(getArguments().getString("homework_assign_type"));
        }

        // Share service looked up by name from the activity; all five share channels in
        // shareToClass go through it.
        shareService = (ShareService) getActivity().getSystemService("service_share");

        // The argument may be absent, leaving assignWorkInfos null; the checks below and in
        // onDestroyImpl allow for that.
        assignWorkInfos = (List<OnlineAssignWork.AssignWorkInfo>) getArguments().
                getSerializable("assignWorkInfoList");

        homeworkId = getArguments().getString("homeworkId");
        subjectType = getArguments().getString("subject_type");
        fromOcrRecommend = getArguments().getBoolean("from_ocr_recommend_exercise", false);
        homeworkContent = getArguments().getString("homework_content");
        homeworkPage = getArguments().getString("homework_page");

        imgUrls = getArguments().getStringArrayList("homework_img_url");
        homeworkIntId = getArguments().getInt("homework_id");
        homeworkName = getArguments().getString("homework_name");
        questionNum = getArguments().getInt("question_num", 0);

        mathGenericOldFlow = getArguments().getBoolean("homework_math_generic_old_flow");

        dailyOldZizhuFlow = getArguments().getBoolean("daily_homework_type_old_zizhu");

        // The header preference key uses the original homeworkId argument, read before the loop
        // below replaces it with the joined list, so these two steps must stay in this order. It
        // defaults to true.
        showHeader = PreferencesController.getBoolean(homeworkId + "showHeader", true);
        // Example: entries with ids a, b and c give homeworkId "a,b,c" and assignIds [a, b, c]; a
        // single entry gives just its own id and a one-element list.
        if (assignWorkInfos != null && assignWorkInfos.size() > 0) {
            homeworkId = assignWorkInfos.get(0).homeworkId;
            if (assignWorkInfos.size() > 0) {
                for (int i = 1; i < assignWorkInfos.size(); i++) {
                    homeworkId += "," + assignWorkInfos.get(i).homeworkId;
                }
            }

            for (int j = 0; j < assignWorkInfos.size(); j++) {
                assignIds.add(assignWorkInfos.get(j).homeworkId);
            }
        }
        isImmediately = getArguments().getBoolean("isImmediately", false);
        reuseAssign = getArguments().getBoolean("reuse");
        // Page-load event with the subject, the reuse flag as 1 or 0, and the assign type under
        // both type and dictationType.
        HashMap<String, String> params = new HashMap<>();
        params.put("subject", subjectType);
        params.put("assignType", reuseAssign ? "1" : "0");
        params.put("type", "" + homeworkAssignType);
        params.put("dictationType", "" + homeworkAssignType);
        UmengUtils.logEvent("b_homeworkinfo_load", params);
        BoxLogUtils.logEventWithParams("1149", params,false);

        needLog = getArguments().getBoolean("need_log");
        doLogForReview = getArguments().getBoolean("do_log_for_review", false);
        fromShareNotification = getArguments().getBoolean("from_share_homework_notification", false);
        entrance = getArguments().getInt("entrance");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Inflated without a parent; the views inside are looked up later in onViewCreatedImpl
        // through initViews.
        View rootView = View.inflate(getActivity(),
                R.layout.fragment_homework_notification, null);
        return rootView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        // Order matters: initViews finds the views that bindListeners uses, and loadDefaultData(1)
        // starts the base class's loading only after both are ready.
        super.onViewCreatedImpl(view, savedInstanceState);
        initViews(view);
        bindListeners();
        loadDefaultData(1);
    }

    /**
     * Only remarkValue and the five share buttons are bound here, all to onClick; the back button
     * was bound in initViews.
     */
    private void bindListeners() {
        remarkValue.setOnClickListener(this);
        sharePanel.findViewById(R.id.share_weixin_btn).setOnClickListener(this);
        sharePanel.findViewById(R.id.share_friends_circle_btn).setOnClickListener(this);
        sharePanel.findViewById(R.id.share_qq_btn).setOnClickListener(this);
        sharePanel.findViewById(R.id.share_qq_zone_btn).setOnClickListener(this);
        sharePanel.findViewById(R.id.share_dingding_btn).setOnClickListener(this);
    }

    /**
     * Fills row values from the server notice. onGet calls it even with a null notice, and then
     * only the event log at the top runs.
     */
    private void bindInfo(OnlineHomeworkNotificationInfo homework) {

        // Assign types 2001 and 29 log the same event, with type 1 and 2 respectively.
        if (homeworkAssignType == 2001) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("type", "1");
            BoxLogUtils.logEventWithParams("engtx005", params, false);
        } else if (homeworkAssignType == 29) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("type", "2");
            BoxLogUtils.logEventWithParams("engtx005", params, false);
        }


        if (homework != null) {
            ((TextView) classItem.findViewById(R.id.hw_notification_item_value))
                    .setText(homework.className);

            ((TextView) teacherItem.findViewById(R.id.hw_notification_item_value))
                    .setText(homework.teacherName);

            ((TextView) pubTimeItem.findViewById(R.id.hw_notification_item_value)).
                    setText(DateUtils.formatRelativeTime(homework.startTime, System.currentTimeMillis() / 1000));

            // An endTime of -1 means no deadline and shows a fixed text; otherwise both times are
            // formatted relative to now in seconds since the epoch, the unit buildShareContent
            // multiplies by 1000.
            String endTime = "";
            if (homework.endTime == -1) {
                endTime = "不限时间";
            } else {
                endTime = DateUtils.formatRelativeTime(homework.endTime,
                        System.currentTimeMillis() / 1000);
            }
            ((TextView) endTimeItem.findViewById(R.id.hw_notification_item_value))
                    .setText(endTime);

            ((TextView) subjectItem.findViewById(R.id.hw_notification_item_value)).
                    setText(getSubjectName(homework.subject));

            ((TextView) typeItem.findViewById(R.id.hw_notification_item_value)).
                    setText(Utils.getTypeNameWithMode(homework.questionType, homework.subject));
            // For type 16 only recommended OCR practice takes server values here; the book name
            // and page rows keep what initViews set.
            if (16 == homeworkAssignType) {
                if (fromOcrRecommend) {
                    ((TextView) ocrCountItem.findViewById(R.id.hw_notification_item_value))
                            .setText(homework.questionCount + "道");
                    remarkItem.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(homework.remark)) {
                        remarkValue.setText(homework.remark);
                        remarkValue.setTextColor(getResources().getColor(R.color.color_313851));
                    }
                }
                //以下是布置作业
            } else {
                // homework.questionType must be non-null here since it is compared with equals.
                // The count unit depends on the type: questionType 38 with questionCount 3 shows
                // 3篇, a poem type uses articleCount with 首, and any unlisted type falls back to
                // questionCount with 道.
                if(homework.questionType.equals("38")){
                    ((TextView) numItem.findViewById(R.id.hw_notification_item_value)).
                            setText(homework.questionCount + "篇");
                } else if (Utils.isPoemType(homework.questionType)){
                    ((TextView) numItem.findViewById(R.id.hw_notification_item_value)).
                            setText(homework.articleCount + "首");
                } else if (homework.questionType.equals("1002") || homework.questionType.equals("1001") || homework.questionType.equals("1055")) {
                    ((TextView) numItem.findViewById(R.id.hw_notification_item_value)).
                            setText(homework.articleCount + "篇");
                } else if (homework.questionType.equals("2004")) {
                    ((TextView) numItem.findViewById(R.id.hw_notification_item_value)).
                            setText(homework.questionCount + "课");
                    // Showing a type 2004 notice stores KEY_SHOW_AI_GUIDE_FRAGMENT as true each
                    // time this runs, including on reloads.
                    AppPreferences.setValue("KEY_SHOW_AI_GUIDE_FRAGMENT", true);
                } else {
                    ((TextView) numItem.findViewById(R.id.hw_notification_item_value)).
                            setText(homework.questionCount + "道");
                }

                // The knowledge row shows only when a name exists and the type is none of the
                // excluded ones: hidden-knowledge types, 48, poem types, 1001, 1002, 1055, 1062,
                // type 14 outside subject 2, and All homework in subject 1. Once hidden, nothing
                // in this class shows it again on a later reload.
                if (!TextUtils.isEmpty(homework.knowledgeName)
                        && !Utils.isHideKnowledgeType(homework.questionType)
                        && !homework.questionType.equals("48")
                        && !("All".equals(homework.homeworkType) && TextUtils.equals(subjectType, "1"))
                        && !Utils.isPoemType(homework.questionType)
                        && !TextUtils.equals(homework.questionType, "1002")
                        && !TextUtils.equals(homework.questionType, "1062")
                        && !TextUtils.equals(homework.questionType, "1001")
                        && !homework.questionType.equals("1055")
                        && !(homework.questionType.equals("14") && !TextUtils.equals(subjectType, "2"))) {
                    if (32 == homeworkAssignType || 31 == homeworkAssignType) {
                        ((TextView) knowledgeItem.findViewById(R.id.hw_notification_item_value)).
                                setText(homework.practiceName);
                    }else{
                        ((TextView) knowledgeItem.findViewById(R.id.hw_notification_item_value)).
                                setText(homework.knowledgeName);
                    }
                } else {
                    knowledgeItem.setVisibility(View.GONE);
                    View knowledgeValue = knowledgeItem.findViewById(R.id.hw_notification_item_value);
                    knowledgeValue.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(homework.remark)) {
                    remarkValue.setText(homework.remark);
                    remarkValue.setTextColor(getResources().getColor(R.color.color_313851));
                }
                // Type 50 hides the knowledge row even when the condition above had filled it.
                if (homework.questionType.equals("50")) {
                    knowledgeItem.setVisibility(View.GONE);
                }
                // These single ifs overwrite the type label taken from Utils.getTypeNameWithMode;
                // at most one of them matches because each compares a different value.
                if (homework.questionType.equals("2004")) {
                    ((TextView) typeItem.findViewById(R.id.hw_notification_item_value)).
                            setText("AI助教");
                }
                if (homework.questionType.equals("1001")) {
                    ((TextView) typeItem.findViewById(R.id.hw_notification_item_value)).
                            setText("个性阅读");
                }
                if (homework.questionType.equals("1002")) {
                    ((TextView) typeItem.findViewById(R.id.hw_notification_item_value)).
                            setText("班级阅读");
                }
                if (homework.questionType.equals("1281")) {
                    ((TextView) typeItem.findViewById(R.id.hw_notification_item_value)).
                            setText("期初检测");
                }
                if (homework.questionType.equals("1283")) {
                    ((TextView) typeItem.findViewById(R.id.hw_notification_item_value)).
                            setText("期中检测");
                }
                if (homework.questionType.equals("1284")) {
                    ((TextView) typeItem.findViewById(R.id.hw_notification_item_value)).
                            setText("期末检测");
                }
                if (homework.questionType.equals("1282")) {
                    ((TextView) typeItem.findViewById(R.id.hw_notification_item_value)).
                            setText("课时练习");
                }
                // In this chain the first matching test wins: 1003 also switches the count to 篇,
                // subject-1 All homework becomes daily practice, and the contest labels apply only
                // when no earlier test matched.
                if (homework.questionType.equals("1055")) {
                    ((TextView) typeItem.findViewById(R.id.hw_notification_item_value)).
                            setText("能力评测");
                } else if (homework.questionType.equals("1003")) {
                    ((TextView) typeItem.findViewById(R.id.hw_notification_item_value)).
                            setText("文学园地");
                    ((TextView) numItem.findViewById(R.id.hw_notification_item_value)).
                            setText(homework.questionCount + "篇");
                } else if (homework.questionType.equals("35")) {
                    ((TextView) typeItem.findViewById(R.id.hw_notification_item_value)).
                            setText("课前预习");
                } else if (TextUtils.equals(subjectType, "1") && "All".equals(homework.homeworkType)
                        && !Utils.isPoemType(homework.questionType) && !TextUtils.equals("1002", homework.questionType)) {
                    ((TextView) typeItem.findViewById(R.id.hw_notification_item_value)).
                            setText("日常练习");
                } else if (5 == homeworkAssignType || TextUtils.equals("2001", "" + homeworkAssignType)) {
                    ((TextView) typeItem.findViewById(R.id.hw_notification_item_value)).
                            setText("口算比赛");
                } else if (51 == homeworkAssignType) {
                    ((TextView) typeItem.findViewById(R.id.hw_notification_item_value)).
                            setText("数独比赛");
                } else if (52 == homeworkAssignType) {
                    ((TextView) typeItem.findViewById(R.id.hw_notification_item_value)).
                            setText("24点比赛");
                }
            }
            // Only a notice with two or more classes can set hasJoinableClass, and the loop stops
            // at the first class under 20 students; a single class is handled directly in
            // appendShareParams.
            if (null != homework.classList && homework.classList.size() > 1) {
                for (ClassItem item : homework.classList) {
                    if (item.studentCount < 20) {
                        hasJoinableClass = true;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void setVisibleToUser(boolean visible) {
        super.setVisibleToUser(visible);
        // Reloads each time the page becomes visible after initialization. Example: handleBack
        // sets pendingReload and shows the dialog; the next visible call skips the reload and
        // clears the flag, so the call after that reloads again.
        if (visible && isInited() && !pendingReload) {
            loadDefaultData(1);
        }
        if (visible && pendingReload) {
            pendingReload = false;
        }
    }

    @Override
    public void onClick(View view) {
        // Routes three kinds of click: the remark value opens the remark editor, back goes to
        // handleBack, and any other id is treated as one of the share buttons.
        if (view.getId() == R.id.hw_notification_item_value) {
            // The click is logged as input when no notice or remark exists yet and as edit
            // otherwise.
            if (notificationInfo == null || TextUtils.isEmpty(notificationInfo.remark)) {
                UmengUtils.onEvent(UmengUtils.bHomeworkinfoNoteInputClick);
            } else {
                UmengUtils.onEvent(UmengUtils.bHomeworkinfoNoteEditClick);
            }
            // The editor gets the possibly joined homeworkId, the current remark if the notice has
            // loaded, and both logging flags.
            Bundle params = new Bundle();
            params.putString("homeworkId", homeworkId);
            if (notificationInfo != null) {
                params.putString("edit_text", notificationInfo.remark);
            }
            params.putBoolean("need_log", needLog);
            params.putBoolean("do_log_for_review", doLogForReview);
            HWNotificationRemarkFragment fragment = newFragment(getActivity(),
                    HWNotificationRemarkFragment.class);
            fragment.setArguments(params);
            showFragment(fragment);
        } else if (view.getId() == R.id.back) {
            handleBack();
        } else {
            // The shareType code 0 to 4 follows the button order weixin, friends_circle, qq,
            // qq_zone, dingding and goes into the logs below; shareChannel is set before
            // appendShareParams because it ends in shareToClass switching on it.
            String shareType = "0";
            if (view.getId() == R.id.share_weixin_btn) {
                shareChannel = "weixin";
                logAssignHomework("883");
                logOcrStep("600042");
                logWeixinShare(0);
                UmengUtils.onEvent(UmengUtils.bHomeworkinfoShareWechatFriendsClick);
                // Returns at once when the notice has not loaded; otherwise it either shares right
                // away or waits for a class choice in a dialog.
                appendShareParams();
                // Subject 10 sends one more click event per channel on top of the common ones.
                if (TextUtils.equals(subjectType, "10")) {
                    BoxLogUtils.logEvent("1019");
                    UmengUtils.onEvent("Science_buzhi_richangzuoye_tongzhi_shareweixin_click");
                }
            } else if (view.getId() == R.id.share_friends_circle_btn) {
                shareType = "1";
                shareChannel = "friends_circle";
                logAssignHomework("886");
                logOcrStep("600043");
                logFriendsCircleShare(0);
                UmengUtils.onEvent(UmengUtils.bHomeworkinfoShareWechatMomentsClick);
                appendShareParams();
                if (TextUtils.equals(subjectType, "10")) {
                    BoxLogUtils.logEvent("1020");
                    UmengUtils.onEvent("Science_buzhi_richangzuoye_tongzhi_shareweixinpyq_click");
                }
            } else if (view.getId() == R.id.share_qq_btn) {
                shareType = "2";
                shareChannel = "qq";
                logAssignHomework("889");
                logOcrStep("600044");
                logQqShare(0);
                UmengUtils.onEvent(UmengUtils.bHomeworkinfoShareQqFriendsClick);
                appendShareParams();
                if (TextUtils.equals(subjectType, "10")) {
                    BoxLogUtils.logEvent("1021");
                    UmengUtils.onEvent("Science_buzhi_richangzuoye_tongzhi_shareqq_click");
                }
            } else if (view.getId() == R.id.share_qq_zone_btn) {
                shareType = "3";
                shareChannel = "qq_zone";
                logAssignHomework("892");
                logOcrStep("600045");
                logQzoneShare(0);
                UmengUtils.onEvent(UmengUtils.bHomeworkinfoShareQqQzoneClick);
                appendShareParams();
                if (TextUtils.equals(subjectType, "10")) {
                    BoxLogUtils.logEvent("1022");
                    UmengUtils.onEvent("Science_buzhi_richangzuoye_tongzhi_shareqqzone_click");
                }
            } else if (view.getId() == R.id.share_dingding_btn) {
                shareType = "4";
                shareChannel = "dingding";
                logAssignHomework("892");
                logOcrStep("600045");
                logQzoneShare(0);
                UmengUtils.onEvent(UmengUtils.bHomeworkinfoShareDingdingClick);
                appendShareParams();
                if (TextUtils.equals(subjectType, "10")) {
                    BoxLogUtils.logEvent("1022");
                    UmengUtils.onEvent("Science_buzhi_richangzuoye_tongzhi_shareqqzone_click");
                }
            }

            // These click events are sent whether or not a share actually starts, for example when
            // the notice has not loaded yet.
            HashMap<String, String> params = new HashMap<>();
            params.put("subject", subjectType);
            params.put("shareType", shareType);
            params.put("assignType", reuseAssign ? "1" : "0");
            params.put("type", "" + homeworkAssignType);
            params.put("dictationType", "" + homeworkAssignType);
            UmengUtils.logEvent("b_homeworkinfo_share", params);
            BoxLogUtils.logEventWithParams("1150", params,false);

            HashMap<String, String> params1 = new HashMap<>();
            params1.put("sharetype", shareType);



            // The source argument picks one further click event; sources not listed here log
            // nothing extra.
            if(TextUtils.equals(source,"source_unit")){
                BoxLogUtils.logEventWithParams("hzxx268", params1, false);
            }else if(TextUtils.equals(source,"source_final")) {
                BoxLogUtils.logEventWithParams("hzxx274", params1, false);
            }else if(TextUtils.equals(source,"source_video")){
                BoxLogUtils.logEventWithParams("hzxx282", params1, false);
            }else if(TextUtils.equals(source,"source_recommend")){
                BoxLogUtils.logEventWithParams("hzxx291", params1, false);
            }else if(TextUtils.equals(source,"source_match_kousuan")){
                BoxLogUtils.logEventWithParams("hzxx300", params1, false);
            }else if(TextUtils.equals(source,"source_match_sudo")){
                BoxLogUtils.logEventWithParams("hzxx315", params1, false);
            }else if(TextUtils.equals(source,"source_match_24POINT")){
                BoxLogUtils.logEventWithParams("hzxx308", params1, false);
            }else if(TextUtils.equals(source,"source_assign_generic")){
                // For the generic assign source, dailyOldZizhuFlow takes precedence over
                // mathGenericOldFlow, and with neither set a third event is used.
                if(mathGenericOldFlow || dailyOldZizhuFlow){
                    if(dailyOldZizhuFlow){
                        BoxLogUtils.logEventWithParams("hzxx230", params1, false);
                    }else {
                        BoxLogUtils.logEventWithParams("hzxx205", params1, false);
                    }
                }else {
                    BoxLogUtils.logEventWithParams("hzxx255", params1, false);
                }
            }
            // Assign type 4 logs the share code once more under the key source.
            if(homeworkAssignType == 4){
                HashMap<String, String> params3 = new HashMap<>();
                params3.put("source", shareType);
                BoxLogUtils.logEventWithParams("sjzy6", params3,false);
            }

        }
    }

    private void handleBack() {
        // Activity notices leave without any prompt; other notices finish at once only after a
        // completed share, and otherwise show a copy dialog whose cancel finishes the page.
        if (51 == homeworkAssignType || 5 == homeworkAssignType || 52 == homeworkAssignType
                || TextUtils.equals("2001", "" + homeworkAssignType)) {
            removeAllFragment();
            ActionUtils.sendHomeworkChange();
            ActionUtils.sendHomeworkChange();
            finish();
        } else {
            if (hasShared) {
                finish();
            } else {
                final HwNotificationCopyDialog dialog = FrameDialog.createCenterDialog(getActivity(),
                        HwNotificationCopyDialog.class, 0, null);
                // The dialog cannot be dismissed by tapping outside, so leaving goes through its
                // cancel listener.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setContent(buildShareText());
                dialog.setCancelListener(new HwNotificationCopyDialog.OnDialogCancelListener() {
                    @Override
                    public void onCancel() {
                        HomeworkNotificationFragment.this.finish();
                    }
                });
                // Set before show so the visibility change around the dialog does not reload the
                // notice.
                pendingReload = true;
                dialog.show(this);
            }
        }
    }

    /**
     * Builds the copy text from what the visible rows show at this moment. Example: subject S,
     * type T, knowledge K and count 5道 give the heading line, then 【S】 -T-K(5道), then the fixed
     * closing line; with knowledge empty the middle line becomes 【S】 -T-5道.
     */
    private String buildShareText() {
        StringBuilder shareText = new StringBuilder();
        shareText.append("今日练习\n");
        String name = "";
        if (subjectItem.getVisibility() == View.VISIBLE) {
            name = ((TextView) subjectItem.findViewById(R.id.hw_notification_item_value)).getText().toString();
            if (!TextUtils.isEmpty(name)) {
                shareText.append("【");
                shareText.append(name);
                shareText.append("】 ");
            }
        }
        String type = "";
        if (typeItem.getVisibility() == View.VISIBLE) {
            type = ((TextView) typeItem.findViewById(R.id.hw_notification_item_value)).getText().toString();
            if (!TextUtils.isEmpty(type)) {
                shareText.append("-");
                shareText.append(type);
            }
        }
        String knowledge = "";
        if (knowledgeItem.getVisibility() == View.VISIBLE) {
            knowledge = ((TextView) knowledgeItem.findViewById(R.id.hw_notification_item_value)).getText().toString();
        }
        String num = "";
        if (numItem.getVisibility() == View.VISIBLE) {
            num = ((TextView) numItem.findViewById(R.id.hw_notification_item_value)).getText().toString();
        }
        // Hidden rows count as empty, so these four cases choose between no suffix, count only,
        // knowledge only, or knowledge with the count in parentheses.
        if (TextUtils.isEmpty(knowledge) && TextUtils.isEmpty(num)) {
            shareText.append("\n");
        } else if (TextUtils.isEmpty(knowledge)) {
            shareText.append("-");
            shareText.append(num);
            shareText.append("\n");
        } else if (TextUtils.isEmpty(num)) {
            shareText.append("-");
            shareText.append(knowledge);
            shareText.append("\n");
        } else {
            shareText.append("-");
            shareText.append(knowledge);
            shareText.append("(");
            shareText.append(num);
            shareText.append(")");
            shareText.append("\n");
        }
        shareText.append("请督促孩子在【小盒学生】上完成");
        return shareText.toString();
    }

    /**
     * Completes the notice's share URL and starts the share through shareToClass. A non-empty
     * shareUrl is only ever set together with notificationInfo in onGet, so past the first check
     * notificationInfo is non-null.
     */
    private void appendShareParams() {
        if (TextUtils.isEmpty(shareUrl)) {
            return;
        }
        //有多班级且包含可加入的班级
        if (hasJoinableClass &&
                null != notificationInfo.classList && notificationInfo.classList.size() > 1) {
            // With several classes and at least one joinable, the class is chosen in a dialog and
            // the share waits for its confirm; the method returns here without sharing.
            DialogSelectShareClass dialog = new DialogSelectShareClass(notificationInfo.classList);
            dialog.setConfirmClickListener(new DialogSelectShareClass.ConfirmClickListener() {
                @Override
                public void onConfirmClick(ClassItem classItem) {
                    // canJoin is true for a class of fewer than 20 students: 19 gives isJoin=true
                    // and 20 gives false.
                    boolean canJoin = (classItem.studentCount < 20);
                    // The URL is cut before its first '&', dropping the parameters an earlier
                    // share appended. Example: p?id=1&isJoin=false&token=t becomes p?id=1 before
                    // the class parameters are added.
                    String cutShareUrl = shareUrl.substring(0, shareUrl.indexOf('&'));
                    // The current user id becomes the token, URL-encoded as UTF-8 when it is
                    // non-empty.
                    String token = Utils.getCurrentUserId();
                    if (!TextUtils.isEmpty(Utils.getCurrentUserId())) {
                        try {
                            token = URLEncoder.encode(token, "UTF-8");
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                    }
                    StringBuffer buffer = new StringBuffer(cutShareUrl);
                    shareUrl = buffer.append("&classId=" + classItem.classId)
                            .append("&isJoin=" + String.valueOf(canJoin))
                            .append("&token=" + token).append("&source=androidRCTeacher")
                            .append("&version=" + String.valueOf(VersionUtils.getVersionCode(App.getAppContext())))
                            .append("&channel=" + Utils.getChannelName())
                            .toString();
                    shareToClass(classItem);
                }
            });
            dialog.show(getFragmentManager(), "");
            return;
        }
        // Single-class or no-class path: the link is rebuilt from the notice's own shareUrl each
        // time, so repeated shares do not pile up parameters.
        String token = Utils.getCurrentUserId();
        if (!TextUtils.isEmpty(Utils.getCurrentUserId())) {
            try {
                token = URLEncoder.encode(token, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // isJoin stays false unless the notice has exactly one class with fewer than 20 students;
        // with zero or several classes classItem stays null and the share text carries no class
        // name.
        boolean canJoin = false;
        ClassItem classItem = null;
        if (null != notificationInfo.classList && notificationInfo.classList.size() == 1) {
            classItem = notificationInfo.classList.get(0);
            canJoin = (classItem.studentCount < 20);
        }

        // Example: a notice URL p?id=1 for one class of 12 students becomes
        // p?id=1&isJoin=true&token=…&source=androidRCTeacher&version=…&channel=….
        shareUrl = new StringBuffer(notificationInfo.shareUrl)
                .append("&isJoin=" + String.valueOf(canJoin))
                .append("&token=" + token).append("&source=androidRCTeacher")
                .append("&version=" + String.valueOf(VersionUtils.getVersionCode(App.getAppContext())))
                .append("&channel=" + Utils.getChannelName())
                .toString();
        shareToClass(classItem);
    }

    /**
     * Class id of the last share, empty for a share with no class; request 2 sends it with the
     * reward request.
     */
    private String selectedClassId = "";

    /**
     * Builds the share content, hands it to the channel in shareChannel with shareListener as
     * callback, and logs the start. A null content (empty shareUrl) means nothing is shared and
     * nothing is logged.
     */
    private void shareToClass(ClassItem item) {
        selectedClassId = null == item ? "" : item.classId;
        ShareContent content = buildShareContent(item);
        HashMap<String, String> params = new HashMap<>();
        params.put("subject", subjectType);
        params.put("homeworkType", homeworkType);

        // params1 and params2 carry the same numeric channel code under the keys sharetype and
        // shareType for different events.
        HashMap<String, String> params1 = new HashMap<>();

        HashMap<String, String> params2 = new HashMap<>();

        switch (shareChannel) {
            case "weixin":
                if (null != content) {
                    params.put("shareType", "微信");
                    params1.put("sharetype", "0");
                    params2.put("shareType", "0");
                    shareService.shareToWechat(getActivity(), content, shareListener);
                }
                break;
            case "friends_circle":
                if (null != content) {
                    params.put("shareType", "朋友圈");
                    params1.put("sharetype", "1");
                    params2.put("shareType", "1");
                    shareService.shareToWechatMoments(getActivity(), content, shareListener);
                }
                break;
            case "qq":
                if (null != content) {
                    params.put("shareType", "QQ");
                    params1.put("sharetype", "2");
                    params2.put("shareType", "2");
                    shareService.shareToQQ(getActivity(), content, shareListener);
                }
                break;
            case "qq_zone":
                if (null != content) {
                    params.put("shareType", "QQ空间");
                    params1.put("sharetype", "3");
                    params2.put("shareType", "3");
                    shareService.shareToQZone(getActivity(), content, shareListener);
                }
                break;
            case "dingding":
                if (null != content) {
                    params.put("shareType", "钉钉");
                    params1.put("sharetype", "4");
                    params2.put("shareType", "4");
                    shareService.shareToDingding(getActivity(), content, shareListener);
                }
                break;
        }
        // Besides the common start event, the source argument and homework_type 32 each add their
        // own event.
        if (null != content) {
            BoxLogUtils.logEventWithParams("600222", params,false);
            if (doLogForReview && "source_week_report".equals(source)) {
                BoxLogUtils.logEventWithParams("hzxx159", params1, false);
            }
            if("source_assign_gather".equals(source)){
                BoxLogUtils.logEventWithParams("hzxx187", params1, false);
            }

            if (TextUtils.equals(homeworkType,"32")) {
                BoxLogUtils.logEventWithParams("hzxx482", params2, false);
            }

            if ("source_assign_AI_course".equals(source)) {
                BoxLogUtils.logEventWithParams("hzxx878", params1, true);
            }
        }
    }

    /**
     * Returns null when shareUrl is empty. Title and text depend on the assign type; a chosen
     * class puts its className before the date for type 16 and ordinary notices, while the contest
     * texts are the same with or without a class.
     */
    private ShareContent buildShareContent(ClassItem item) {
        if (TextUtils.isEmpty(shareUrl)) {
            return null;
        }
        ShareContent content = new ShareContent();

        content.title = "今日练习单如下，请家长查收";

        // Contest types replace the default title; 2001 is checked through its string form, which
        // matches the int 2001.
        if (51 == homeworkAssignType) {
            content.title = "数独比赛活动通知，请家长查收";
        } else if (5 == homeworkAssignType || TextUtils.equals("2001", "" + homeworkAssignType)) {
            content.title = "口算比赛活动通知，请家长查收";
        } else if (52 == homeworkAssignType) {
            content.title = "24点比赛活动通知，请家长查收";
        }


        if (null == item) {
            if (16 == homeworkAssignType) {
                // startTime is in seconds; multiplying by 1000L in long arithmetic gives
                // milliseconds for formatDate without int overflow.
                content.text = DateUtils.formatDate(notificationInfo.startTime * 1000L) + "口算练习，请使用学生端拍照批改后提交 ";
            } else if (51 == homeworkAssignType) {
                content.text = "数学老师发起了数独比赛活动，快鼓励孩子积极参与吧";
            } else if (5 == homeworkAssignType || TextUtils.equals("2001", "" + homeworkAssignType)) {
                content.text = "数学老师发起了口算比赛活动，快鼓励孩子积极参与吧";
            } else if (52 == homeworkAssignType) {
                content.text = "数学老师发起了24点比赛活动，快鼓励孩子积极参与吧";
            } else {
                content.text = DateUtils.formatDate(notificationInfo.startTime * 1000L) + "练习单，请家长务必督促学生按时完成 ";
            }
        } else {
            if (16 == homeworkAssignType) {
                content.text = item.className + DateUtils.formatDate(notificationInfo.startTime * 1000L) + "口算练习，请使用学生端拍照批改后提交 ";
            } else if (51 == homeworkAssignType) {
                content.text = "数学老师发起了数独比赛活动，快鼓励孩子积极参与吧";
            } else if (5 == homeworkAssignType || TextUtils.equals("2001", "" + homeworkAssignType)) {
                content.text = "数学老师发起了口算比赛活动，快鼓励孩子积极参与吧";
            } else if (52 == homeworkAssignType) {
                content.text = "数学老师发起了24点比赛活动，快鼓励孩子积极参与吧";
            } else {
                content.text = item.className + DateUtils.formatDate(notificationInfo.startTime * 1000L) + "练习单，请家长务必督促学生按时完成 ";
            }
        }
        // The comment field repeats the text, and both link fields point at the final shareUrl
        // built by appendShareParams.
        content.comment = content.text;
        content.titleUrl = shareUrl;
        content.imageUrl = getString(R.string.logo_url);
        content.site = getResources().getString(R.string.share_title);
        content.url = shareUrl;
        content.siteUrl = "http://share-site.example";
        return content;
    }

    @Override
    public void onPreAction(final int id, final int type) {
        // Request 2 skips the base class's pre-action handling; every other request passes through
        // to super.
        if (id == 2) {
            return;
        }
        super.onPreAction(id, type);
    }

    @Override
    public BaseObject onProcess(int id, int type, Object... params) {
        // Maps request ids to URLs: 0 fetches the notice, 1 the coin info for assignIds, 2 the
        // reward for homeworkId and selectedClassId; any other id goes to the base class.
        if (id == 0) {
            // The activity notice URL is chosen for homework_type strings 52 or 5, or assign types
            // 2001 or 51; everything else uses the homework notice URL with the possibly
            // comma-joined homeworkId.
            if(TextUtils.equals(homeworkType,"52")||
                    TextUtils.equals(homeworkType,"5")||
                    TextUtils.equals("2001", "" + homeworkAssignType)||
                    51 == homeworkAssignType){
                return new DataAcquirer<OnlineHomeworkNotificationInfo>().get(
                        OnlineServices.buildActivityNoticeUrl(homeworkId),
                        new OnlineHomeworkNotificationInfo());
            }else{
                return new DataAcquirer<OnlineHomeworkNotificationInfo>().get(
                        OnlineServices.buildHomeworkNoticeUrl(homeworkId),
                        new OnlineHomeworkNotificationInfo());
            }

        } else if (1 == id) {
            String url = OnlineServices.getAssignHomeworkCoinInfoUrl(assignIds);
            return new DataAcquirer<OnlineAssignHomeworkCoinInfo>().get(
                    url,
                    new OnlineAssignHomeworkCoinInfo());
        }else if (2 == id) {
            String url = OnlineServices.getRewardUrl(8, homeworkId, selectedClassId);
            return new DataAcquirer<OnlineGetRewardInfo>().get(
                    url,
                    new OnlineGetRewardInfo());
        }
        return super.onProcess(id, type, params);
    }

    @Override
    public void onGet(int id, int type, BaseObject baseObject, Object... params) {
        // Handles results after super.onGet: request 0 fills the page and may chain request 1,
        // request 1 may show the coin dialog, request 2 may show a reward toast.
        super.onGet(id, type, baseObject, params);
        if (id == 0) {
            HashMap<String, String> params2 = new HashMap<String, String>();
            params2.put("subject", subjectType);
            params2.put("assignType", String.valueOf(homeworkAssignType));
            BoxLogUtils.logEventWithParams("957", params2,false);
            OnlineHomeworkNotificationInfo info = (OnlineHomeworkNotificationInfo) baseObject;
            // bindInfo runs before the null check so its assign-type log is sent even when the
            // notice failed to load; notificationInfo and shareUrl then keep their previous
            // values.
            bindInfo(info);
            if (info == null) {
                return;
            }
            notificationInfo = info;

            // Notices whose knowledge name contains 精选练习 log one extra event.
            if (notificationInfo.knowledgeName != null && notificationInfo.knowledgeName.contains("精选练习")){
                BoxLogUtils.logEvent("8055");
            }

            shareUrl = info.shareUrl;
            // homework_type from the arguments takes precedence; the notice's own type fills it
            // only when none was passed.
            if (homeworkType == null) {
                homeworkType = info.homeworkType;
            }
            // coinShown stops reloads from asking again once the dialog was shown; a result with a
            // status other than 1 leaves it false, so the next reload asks again.
            if (assignIds.size() > 0 && !coinShown) {
                loadData(1, 2);
            }
        }else if(id == 1){
            OnlineAssignHomeworkCoinInfo coinInfo = (OnlineAssignHomeworkCoinInfo) baseObject;
            if (coinInfo != null) {
                // Only status 1 shows the dialog; a null result or any other status does nothing.
                if (coinInfo.status == 1) {
                    Bundle args = new Bundle();
                    args.putSerializable("coinInfo", coinInfo.coinInfo);
                    coinDialog = FrameDialog.createCenterDialog(getActivity(),
                            AssignHomeworkCoinGainedDialog.class, 0, args);
                    coinDialog.show(this);
                    coinShown = true;
                }
            }
        } else if (id == 2) {
            OnlineGetRewardInfo rewardInfo = (OnlineGetRewardInfo) baseObject;
            // The toast appears only for a positive experience value, appended to the task tip
            // string.
            if (rewardInfo != null && rewardInfo.experience > 0) {
                ToastUtil.showToast(getActivity(), getResources().getString(R.string.achieve_task_tip) +  rewardInfo.experience + "经验值");
            }

        }
    }

    /**
     * Maps server subject ids 0, 1, 2 and 10 to subject names and any other id to an
     * unknown-subject text. A null id makes the string switch throw NullPointerException, so
     * callers must pass a non-null subject.
     */
    private String getSubjectName(String subjectId) {
        String name = "";
        switch (subjectId) {
            case "0":
                name = "数学";
                break;
            case "1":
                name = "语文";
                break;
            case "2":
                name = "英语";
                break;
            case "10":
                name = "科学";
                break;
            default:
                name = "未知科目";
        }
        return name;
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // When assignment entries were passed in, DialogManager is asked for its invite popup on
        // the way out; the step id after it is logged only when need_log is set.
        if (assignWorkInfos != null && assignWorkInfos.size() > 0) {
            DialogManager.getInstance().fetchInvitePop();
        }
        logAssignHomework("879");
    }

    private void logAssignHomework(String id) {
        // Step events are sent only when the need_log argument was true.
        if (needLog) {
            BoxLogUtils.logEvent(id);
        }
    }

    /**
     * 仅口算作业(16)记录
     */
    private void logOcrStep(String id) {
        if (16 == homeworkAssignType) {
            BoxLogUtils.logEvent(id);
        }
    }

    /**
     * Logs a share status for type 16 only, with ocrRecommend as 1 or 0. Status is 0 on click, 1
     * on completion, 2 on cancel and 3 on error, as passed by onClick and shareListener; the three
     * methods below follow the same pattern with their own event ids.
     */
    private void logWeixinShare(int status) {
        if (16 == homeworkAssignType) {
            HashMap<String, String> params = new HashMap<>();
            params.put("status", status + "");
            if (fromOcrRecommend) {
                params.put("ocrRecommend", "1");
            } else {
                params.put("ocrRecommend", "0");
            }
            BoxLogUtils.logEventWithParams("600287", params,true);
        }
    }

    private void logFriendsCircleShare(int status) {
        if (16 == homeworkAssignType) {
            HashMap<String, String> params = new HashMap<>();
            params.put("status", status + "");
            if (fromOcrRecommend) {
                params.put("ocrRecommend", "1");
            } else {
                params.put("ocrRecommend", "0");
            }
            BoxLogUtils.logEventWithParams("600288", params,true);
        }
    }

    private void logQqShare(int status) {
        if (16 == homeworkAssignType) {
            HashMap<String, String> params = new HashMap<>();
            params.put("status", status + "");
            if (fromOcrRecommend) {
                params.put("ocrRecommend", "1");
            } else {
                params.put("ocrRecommend", "0");
            }
            BoxLogUtils.logEventWithParams("600289", params,true);
        }
    }

    private void logQzoneShare(int status) {
        if (16 == homeworkAssignType) {
            HashMap<String, String> params = new HashMap<>();
            params.put("status", status + "");
            if (fromOcrRecommend) {
                params.put("ocrRecommend", "1");
            } else {
                params.put("ocrRecommend", "0");
            }
            BoxLogUtils.logEventWithParams("600290", params,true);
        }
    }

    @Override
    public void finish() {
        UmengUtils.onEvent(UmengUtils.bHomeworkinfoReturnClick);
        // Review logging takes precedence over the type-16 event, so at most one of the two is
        // sent.
        if (doLogForReview) {
            BoxLogUtils.AssignHomeworkLog.log("1095", "danyuanfuxi", "0");
        } else if (16 == homeworkAssignType) {
            BoxLogUtils.logEventWithParams("600253", null, true);
        }
        super.finish();
        if (getActivity() != null) {
            OnlineConfigService onlineConfigService =
                    (OnlineConfigService) getActivity().getSystemService("service_config");

            if (PreferencesController.getBoolean("need_show_resource_dialog", true)) {
                if (!TextUtils.isEmpty(onlineConfigService.getNoticeInfo().settings.resourceDialogImgUrl)) {
                    // Shown only for a loaded notice in subject 0, 1 or 2 and never for type 16;
                    // an empty image URL or a false preference also skips it.
                    if (isSupportedType() && 16 != homeworkAssignType) {
                        BoxLogUtils.logEvent("jxzy1");
                        final Bundle bundle = new Bundle();
                        bundle.putString("img_url", onlineConfigService.getNoticeInfo().settings.resourceDialogImgUrl);
                        final PopWindowDialog popDialog = FrameDialog.createCenterDialog(getActivity(), PopWindowDialog.class,
                                UIUtils.dip2px(10), bundle);
                        popDialog.setOnImageClickListener(new PopWindowDialog.OnImageClickListener() {
                            @Override
                            public void onImageClick() {
                                // Tapping the image jumps to the teaching-resource page, logs, and
                                // closes the popup; cancelling the popup only logs.
                                ActionUtils.notifyLocateToTeachResource(HomeworkNotificationFragment.this);
                                BoxLogUtils.logEvent("jxzy2");
                                popDialog.finish();
                            }
                        });
                        popDialog.setOnCancelListener(new DialogFragment.OnCancelListener() {
                            @Override
                            public void onCancel(DialogFragment<?> dialogFragment) {
                                BoxLogUtils.logEvent("jxzy3");
                            }
                        });
                        popDialog.show(this);
                        PreferencesController.putBoolean("need_show_resource_dialog", false);
                    }
                }
            }
        }


    }

    /**
     * False before the notice loads; otherwise true only for subjects 0, 1 and 2, the math,
     * Chinese and English ids in getSubjectName.
     */
    private boolean isSupportedType() {
        if (notificationInfo == null) {
            return false;
        }
        return ("0".equals(notificationInfo.subject) || "1".equals(notificationInfo.subject) || "2".equals(notificationInfo.subject));
    }

    @SuppressWarnings("unchecked")
    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle arguments) {
        return new Class[]{MainTeachResouceFragment.class, MainFragment.class};
    }

    @Override
    public String[] getFriendIds(Bundle arguments) {
        return new String[]{"MainFragment"};
    }

    private void updateTitleAlpha(int scrollY) {
        // Alpha is the scroll distance over the title height. Example: a 40 px title gives 0.5 at
        // scrollY 20 and 1.0 at 40, where the back icon switches to the gray image; larger values
        // keep it gray. The early return skips work when the alpha is unchanged.
        float alpha = (float) scrollY / titleView.getHeight();
        if (ViewCompat.getAlpha(titleView) == alpha) {
            return;
        }
        if (alpha >= 1) {
            backView.setImageResource(R.drawable.title_bar_back_gray);
        } else {
            backView.setImageResource(R.drawable.title_bar_back_black);
        }
        ViewCompat.setAlpha(titleView, alpha);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and routed to handleBack, so the hardware key gets the same
        // prompt or exit as the title-bar button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
