/*
 * Drives the homework-assignment home screen: a list of assignable homework types grouped by
 * subject, under a header holding a banner carousel, a scrolling notice strip and a "more
 * activities" link. Requests go out through the base class's data calls and come back through
 * onProcess, which picks the request by `what` (1 fetches popup-dialog info, any other value
 * fetches the type list), and then onGet or onFail. The last type-list response is kept in
 * assignInfo and read by the banner, search, edit and guide code. A tap on a type passes a
 * class-existence check, then openHomeworkType routes it by subject and type code while three
 * separate methods log the click. A stack feeds four first-run guides one at a time, and each step
 * chains to the next when it is skipped or dismissed.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.CollectionUtil;
import com.solsabex.framework.utils.MsgCenter;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.fs.teacher.publish.FSCreateNoticeFragment;
import com.cyvorio.fs.teacher.publish.FSCreateOralWorkFragment;
import com.cyvorio.fs.teacher.publish.FSCreateResearchFragment;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.activities.MainActivitiesFragment;
import com.cyvorio.rc.teacher.modules.beans.ActivitesItem;
import com.cyvorio.rc.teacher.modules.beans.AdvertisementNotice;
import com.cyvorio.rc.teacher.modules.beans.OnlineChineseReviewInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineConfigSettingsInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineDialogInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineEnhanceActivityDialogInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineMainAssignInfo;
import com.cyvorio.rc.teacher.modules.beans.OpenScreenItem;
import com.cyvorio.rc.teacher.modules.beans.SwitchInfo;
import com.cyvorio.rc.teacher.modules.campaign.CampaignMainFragment;
import com.cyvorio.rc.teacher.modules.classgroup.create.CreateClassFragment;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.dialog.EnhanceActivityDialog;
import com.cyvorio.rc.teacher.modules.homework.assign.MatchTypeListFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.OCRHomeworkGuideFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.PaperFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectEnDailyHomeworkSectionFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectEnDictationSectionFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectGatherSectionFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectHomeworkSectionFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectPreviewChineseFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectRiddlesChineseFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.chinese.ChDictationDescribeFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.chinese.ChExamPaperFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.chinese.ChLiteraryFieldFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.chinese.ChOriginalAssignHomeworkFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.chinese.ChPoemReadAssignHomeworkFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.EnSelectPaperTestTermFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.guide.MainAssignOtherGuideComponent;
import com.cyvorio.rc.teacher.modules.homework.assignew.guide.MainAssignSuJiaoGuideComponent;
import com.cyvorio.rc.teacher.modules.homework.assignew.guide.MainAssignTaskGuideComponent;
import com.cyvorio.rc.teacher.modules.homework.assignew.search.AssignTypeSearchFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.type.EnSelectPaperTestFragment;
import com.cyvorio.rc.teacher.modules.homework.chinesematch.ChMatchSelectFragment;
import com.cyvorio.rc.teacher.modules.homework.daily.MathAISelectSectionFragment;
import com.cyvorio.rc.teacher.modules.homework.daily.MathDailySelectSectionFragment;
import com.cyvorio.rc.teacher.modules.homework.daily.RecommendHomeworkFragmentNew;
import com.cyvorio.rc.teacher.modules.homework.englishdubbing.EnSelectDubbingHomeworkSectionFragment;
import com.cyvorio.rc.teacher.modules.homework.englishmatch.EnSelectMatchFragment;
import com.cyvorio.rc.teacher.modules.homework.holiday.HolidayIntroduceFragment;
import com.cyvorio.rc.teacher.modules.homework.holiday.summer.SumerHolidayIntroduceFragment;
import com.cyvorio.rc.teacher.modules.homework.ninesusuan.SusuanSelectMatchFragment;
import com.cyvorio.rc.teacher.modules.homework.practice.SelectClassForPracticeFragment;
import com.cyvorio.rc.teacher.modules.homework.recommend.AnalysisListFragment;
import com.cyvorio.rc.teacher.modules.homework.review.HomeworkReviewFragment;
import com.cyvorio.rc.teacher.modules.homework.review.SelectJiangSuMathReviewTypeFragment;
import com.cyvorio.rc.teacher.modules.homework.review.SelectReviewTypeFragment;
import com.cyvorio.rc.teacher.modules.homework.satifiedread.StratifyReadSelectClassNewFragment;
import com.cyvorio.rc.teacher.modules.homeworkCheck.MainShootFragment;
import com.cyvorio.rc.teacher.modules.homeworkCheck.OcrTransparentFragment;
import com.cyvorio.rc.teacher.modules.main.MainFragment;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.MainTeachResouceFragment;
import com.cyvorio.rc.teacher.modules.services.config.OnlineConfigChangeListener;
import com.cyvorio.rc.teacher.modules.services.config.OnlineConfigService;
import com.cyvorio.rc.teacher.modules.services.redPoint.RedPointService;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.ScreenSizeUtils;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.banner.BannerView;
import com.cyvorio.rc.teacher.widgets.banner.OnBannerListener;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.cyvorio.rc.teacher.widgets.verticalview.VerticalView;
import com.cyvorio.rc.teacher.widgets.verticalview.VerticalViewAdapter;
import com.cyvorio.rc.teacher.wxapi.WXUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

/**
 * Besides the lifecycle hooks, this fragment overrides the base class's data callbacks (onProcess,
 * onGet, onFail, onPreAction) and its visibility hook setVisibleToUser, which starts the guide
 * sequence and reloads data each time the page becomes visible.
 */
public class MainAssignFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    /**
     * Looked up in onCreateViewImpl and given configChangeListener there, which onDestroyViewImpl
     * removes again; logEntryClick also reads its current settings to choose between two log
     * actions.
     */
    private OnlineConfigService onlineConfigService;

    private BannerView banner;
    private RelativeLayout noticeLayout;
    private VerticalView noticeView;
    /**
     * guideAnchorView and guideAnchorPosition stay null and 0 until guideListener fills them, one
     * second after the adapter reports an anchor row; showSuJiaoGuide reads both.
     */
    private View bannerRoot, guideAnchorView;
    private int guideAnchorPosition;
    /**
     * bannerActive gates banner swipe logging and follows setVisibleToUser and onPauseImpl;
     * hasStartedGuide makes setVisibleToUser start the guide sequence only once per fragment
     * instance.
     */
    private boolean bannerActive, hasStartedGuide;
    private AssignAdapter assignAdapter;
    /**
     * Null until the first successful type-list response arrives in onGet and replaced on each
     * later one; every reader here checks it for null except the banner callbacks, which only run
     * once showBanners has been fed from it.
     */
    private OnlineMainAssignInfo assignInfo;
    /**
     * Shown by showListBottomGuide while the list-bottom guide waits for the user to reach the end
     * of the list, and hidden again by listScrollListener.
     */
    private View popToBottomView;
    //最顶层的布局
    private TextView myTaskButton;
    private View redTipView, myTaskDivider;
    /**
     * Stays empty until configChangeListener receives settings with a non-empty task URL; the "my
     * task" button opens whatever value it holds at tap time.
     */
    private String myTaskUrl = "";
    private TextView teacherNameText;
    private ImageView searchButton;
    private ListView assignListView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Created lazily by showNextGuide and never refilled, so after four pops the guide sequence is
     * over for this fragment instance.
     */
    private Stack<Integer> guideStepStack;
    private EnhanceActivityDialog enhanceActivityDialog;
    /**
     * Kept so that showCreateClassDialog can dismiss a dialog still on screen before building a
     * new one, which prevents two stacked copies.
     */
    private CommonDialog classCreateDialog;
    /**
     * Fetched again from DataBaseManager on every needsClassCreation call, so the class check
     * always reads the table as it currently is.
     */
    private ClassTable classTable;

    @SystemService("com.cyvorio.redpoint")
    private RedPointService redPointService;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleStyle(1);
        setSlideable(false);
    }

    /**
     * The config service is looked up by a custom string name rather than a platform Context
     * constant, which lint reports as WrongConstant; the annotation silences that report.
     */
    @SuppressLint("WrongConstant")
    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        onlineConfigService = (OnlineConfigService) getActivity().getSystemService("service_config");
        // Adding the listener here and removing it in onDestroyViewImpl keeps the two calls
        // paired, so each time the view is recreated the listener is registered once and removed
        // once.
        onlineConfigService.getObserver().addListener(configChangeListener);
        return View.inflate(getActivity(), R.layout.fragment_main_assign, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        myTaskButton = (TextView) view.findViewById(R.id.my_task_btn);
        myTaskDivider = view.findViewById(R.id.my_task_btn_divider);
        // When the switch is off the button becomes INVISIBLE, so it keeps its layout space, while
        // the divider is removed entirely; configChangeListener later hides both with GONE if the
        // switch is off.
        if (SwitchInfo.getInstance().showMyTask) {
            myTaskButton.setVisibility(View.VISIBLE);
            myTaskButton.setOnClickListener(this);
        } else {
            myTaskButton.setVisibility(View.INVISIBLE);
            myTaskDivider.setVisibility(View.GONE);
        }
        redTipView = view.findViewById(R.id.redTips);
        searchButton = (ImageView) view.findViewById(R.id.assign_search_btn);
        searchButton.setOnClickListener(this);
        teacherNameText = (TextView) view.findViewById(R.id.teacher_name);
        // The greeting is built from the current user's name; infoChangeReceiver rebuilds the same
        // text when user or class info changes.
        teacherNameText.setText("嗨，" + Utils.getCurrentUser().userName + "老师");
        popToBottomView = view.findViewById(R.id.iv_pop_to_bottom);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_assign);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.blue_default));
        refreshLayout.setOnRefreshListener(refreshListener);

        assignListView = (ListView) view.findViewById(R.id.assign_list);
        // The header layout scrolls with the list because it is a ListView header, and it becomes
        // adapter position 0, so every list position and child index used by the guides counts it
        // as the first row.
        View headView = View.inflate(getActivity(), R.layout.header_main_assign_list, null);
        //banner
        bannerRoot = headView.findViewById(R.id.banner_root);
        banner = (BannerView) headView.findViewById(R.id.banner);
        //消息
        noticeLayout = (RelativeLayout) headView.findViewById(R.id.ll_notice_view);
        noticeView = (VerticalView) headView.findViewById(R.id.vv_notice_view);

        //查看更多活动
        headView.findViewById(R.id.more).setOnClickListener(this);

        // Gives the banner root a fixed height: the image width (screen minus 30dp) scaled by
        // 6/23, plus 15dp. Example: a 1080px screen at density 3 gives (1080 - 90) * 6 / 23.0f ≈
        // 258.26, truncated to 258, plus 45, for a height of 303px.
        int bannerHeight = (int) ((ScreenSizeUtils.getScreenWidth() - UIUtils.dip2px(30)) * 6 / 23.0f) + UIUtils.dip2px(15);
        bannerRoot.getLayoutParams().height = bannerHeight;
        // Added before setAdapter below; on older Android versions ListView accepts a header only
        // before an adapter is set.
        assignListView.addHeaderView(headView);
        assignAdapter = new AssignAdapter(getActivity());
        assignAdapter.setOnItemClickListener(new AssignAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(OnlineMainAssignInfo.AssignTypeData assignTypeData) {
                // Without any class, most types cannot be assigned, so the create-class dialog
                // takes the place of navigation; none of the three click logs are written in that
                // case.
                if (needsClassCreation(assignTypeData)) {
                    showCreateClassDialog();
                } else {
                    // Navigation happens first, then three independent log calls, one for the
                    // type, one for the icon and one for the entry; none of them depends on the
                    // result of another.
                    openHomeworkType(assignTypeData);
                    logHomeworkTypeClick(assignTypeData);
                    logIconClick(assignTypeData);
                    logEntryClick(assignTypeData);
                }
            }
        });
        assignAdapter.setOnEditListener(new AssignAdapter.OnEditListener() {
            @Override
            public void onEdit() {
                // Editing is offered only after the type list has loaded with at least one
                // subject, because the edit screen receives the whole assignInfo object as its
                // argument.
                if (assignInfo == null || CollectionUtil.isEmpty(
                        assignInfo.subjects)) {
                    return;
                }
                BoxLogUtils.logEvent("gbbj11");
                SetUsuallyAssignFragment setUsuallyAssignFragment = BaseUIFragment.newFragment(getActivity(), SetUsuallyAssignFragment.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("assign_data_info", assignInfo);
                setUsuallyAssignFragment.setArguments(bundle);
                setUsuallyAssignFragment.setOnEditSuccessListener(new SetUsuallyAssignFragment.OnEditSuccessListener() {
                    @Override
                    public void onEditSuccess() {
                        // A successful edit reloads the list so the home screen shows the newly
                        // chosen common types.
                        loadDefaultData(1);
                    }
                });
                showFragment(setUsuallyAssignFragment);
            }
        });
        assignAdapter.setShowGuideListener(guideListener);
        assignListView.setAdapter(assignAdapter);
        // All three actions go to one receiver, registered on the local broadcast channel through
        // MsgCenter and removed in onDestroyViewImpl.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cyvorio.rc.action_userinfochange");
        filter.addAction("com.cyvorio.rc.action_classinfochange");
        filter.addAction("com.cyvorio.rc.action_subjectchange");
        MsgCenter.registerLocalReceiver(infoChangeReceiver, filter);

        // First data load for a new view; the same call also serves pull-to-refresh, edit success
        // and the info-change broadcasts.
        this.loadDefaultData(1);
    }

    /**
     * Returns true only when the class table is empty and the type is not exempt. Subject "100"
     * types are exempt except type 6. Example: no classes and subject "2" gives true, so the
     * dialog opens. No classes, subject "100" and type 1 gives false, so the type opens. No
     * classes, subject "100" and type 6 gives true. With any class present the result is always
     * false.
     */
    private boolean needsClassCreation(OnlineMainAssignInfo.AssignTypeData assignTypeData) {
        classTable = DataBaseManager.getInstance().getTable(ClassTable.class);
        boolean isEmptyClass = CollectionUtil.isEmpty(classTable.getAllClasses());
        boolean hasSpecialType = TextUtils.equals(assignTypeData.subject, "100") && assignTypeData.type == 6;
        boolean notSpecialSubject = !TextUtils.equals(assignTypeData.subject, "100");
        return isEmptyClass && (hasSpecialType || notSpecialSubject);
    }

    private void logIconClick(OnlineMainAssignInfo.AssignTypeData assignTypeData) {
        HashMap<String, String> params = new HashMap<>();
        params.put("icon_id", assignTypeData.iconId);
        BoxLogUtils.logEventWithParams("gbic11", params, false);
    }

    /**
     * `pos` indexes assignInfo.activities directly, which lines up with the banner images because
     * showBanners builds its image list from that same list in the same order.
     */
    private OnBannerListener bannerClickListener = new OnBannerListener() {
        @Override
        public void onBannerClick(int pos) {
            ActivitesItem activity = assignInfo.activities.get(pos);
            openActivity(activity);
            // An extra event is logged only for one specific banner title; all other banners log
            // just the three parameterised events below.
            if (!TextUtils.isEmpty(activity.title) && activity.title.equals("3学科任务")) {
                BoxLogUtils.logEvent("ckz28");
            }
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("banner_id", activity.activityId);
            BoxLogUtils.logEventWithParams("gbbn11", params, false);

            HashMap<String, String> paramsN = new HashMap<String, String>();
            paramsN.put("event", "1");//1点击，2滑动
            paramsN.put("adId", activity.activityId);
            BoxLogUtils.logEventWithParams("banner_dj_bg", paramsN, false);
            
            HashMap<String, String> params1 = new HashMap<String, String>();
            params1.put("banner_id", activity.activityId);
            BoxLogUtils.logEventWithParams("hzxx017", params1, false);
        }
    };

    private ViewPager.OnPageChangeListener bannerPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // A swipe impression is logged only when the position is inside the activity list, the
            // fragment is marked active and the banner is on screen, so page changes while paused
            // or hidden are not counted.
            if (assignInfo.activities != null && assignInfo.activities.size() > 0 && position < assignInfo.activities.size()
                    && bannerActive && banner.isShown()) {
                HashMap<String, String> params = new HashMap<>();
                params.put("event", "2");
                params.put("adId", assignInfo.activities.get(position).activityId);
                BoxLogUtils.logEventWithParams("banner_dj_bg", params, false);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Only onSettingsChanged acts on config events here; every other callback of the interface is
     * implemented empty.
     */
    private OnlineConfigChangeListener configChangeListener = new OnlineConfigChangeListener() {

        @Override
        public void onSettingsChanged(final OnlineConfigSettingsInfo data) {
            // The UI update is posted to the UI thread so the view changes run there, whatever
            // thread the config service calls back on.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // With the switch off, both views go GONE and the stored URL is left
                    // untouched, so any earlier value of myTaskUrl remains.
                    if ((!SwitchInfo.getInstance().showMyTask)) {
                        myTaskButton.setVisibility(View.GONE);
                        myTaskDivider.setVisibility(View.GONE);
                        return;
                    }

                    // An empty URL changes nothing, so the button keeps its state from
                    // onViewCreatedImpl. A non-empty URL shows the button and replaces myTaskUrl.
                    if (!TextUtils.isEmpty(data.myTaskUrl)) {
                        myTaskButton.setVisibility(View.VISIBLE);
                        // The red tip appears while the per-user preference is still 0; onClick
                        // writes 1 on the first tap, so the tip appears until the button is tapped
                        // once.
                        if (PreferencesController.getIntWithDefault("display_my_task_red_tip" + Utils.getCurrentUserId(), 0) == 0) {
                            redTipView.setVisibility(View.VISIBLE);
                            redPointService.addNode(301, 3);
                        }
                        myTaskUrl = data.myTaskUrl;
                    }
                }
            });
        }

        @Override
        public void onMissionDialog(OnlineDialogInfo.MissionInfo data) {

        }

        @Override
        public void onMissionDismissed(OnlineDialogInfo.MissionInfo data) {

        }

        @Override
        public void onSummerHolidayDialog(OnlineDialogInfo.SummerHolidayDialogInfo data) {

        }

        @Override
        public void onConfigUpdated() {

        }

        @Override
        public void onConfigError() {

        }

        @Override
        public void onConfigReset() {

        }

        @Override
        public void onNewUserTaskDialog(OnlineDialogInfo.NewUserTaskRewardInfo data) {

        }

        @Override
        public void onMathReportShareDialog(OnlineDialogInfo.MathReportShareDialogInfo data) {

        }

        @Override
        public void onCreateClassRewardDialog(OnlineDialogInfo.CreateClassTeacherRewardInfo data) {

        }

        @Override
        public void onPublicBenefitDialog(OnlineDialogInfo.PublicBenefitInfo data) {

        }

        @Override
        public void onCreateClassInviteDialog(OnlineDialogInfo.TeacherCreateClassInviteActivityInfo data) {

        }

        @Override
        public void onCreateClassInviteShown(OnlineDialogInfo.TeacherCreateClassInviteActivityInfo data, boolean isShare) {

        }

        @Override
        public void onModifySubjectDialog(OnlineDialogInfo.ModifySubjectInfo data) {

        }

        @Override
        public void onClassUpgradeDialog(OnlineDialogInfo.ClassUpgradeDialogInfo data) {

        }

        @Override
        public void onMathReportPrizeDialog(OnlineDialogInfo.MathReportPrizeRewardInfo data) {

        }

        @Override
        public void onNationalMatchDialog(OnlineDialogInfo.NationalMatchSchoolDialogInfo data) {

        }

        @Override
        public void onLiveCourseRemindDialog(OnlineDialogInfo.LiveCourseStartRemindInfo data) {

        }

        @Override
        public void onCountChanged(int delay) {

        }

        @Override
        public void onOpenScreenListChanged(List<OpenScreenItem> data) {

        }

        @Override
        public void onOpenScreenChanged(OpenScreenItem data) {

        }

        @Override
        public void onTransferClassDialog(OnlineDialogInfo.TransferClassInfo data) {

        }
    };

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadDefaultData(1);
        }
    };
    /**
     * Installed only by showListBottomGuide. When the adapter's last row is in view and its bottom
     * sits flush with the list's bottom, the user has reached the end, and the list-bottom step is
     * complete.
     */
    private AbsListView.OnScrollListener listScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // `totalItemCount - firstVisibleItem - 1` turns the last adapter position into a child
            // index among the visible rows. Example: 12 items, the first visible is 8 and 4 are
            // visible, so 8 + 4 == 12 and child 3 is the last row.
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                View lastChild = assignListView.getChildAt(totalItemCount - firstVisibleItem - 1);
                if (lastChild != null && lastChild.getBottom() == view.getHeight()) {
                    popToBottomView.setVisibility(View.GONE);
                    // The flag is stored and the listener is removed before moving on, so the step
                    // completes once and is not repeated on later scrolls or later launches.
                    PreferencesController.putBoolean("guide_assign_to_list_bottom" + Utils.getCurrentUserId(), true);
                    assignListView.setOnScrollListener(null);
                    showNextGuide();
                }
            }
        }
    };

    private BroadcastReceiver infoChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // User or class changes refresh both the greeting and the data; a subject change only
            // reloads data, since the name is unchanged.
            if ("com.cyvorio.rc.action_userinfochange".equals(intent.getAction())
                    || "com.cyvorio.rc.action_classinfochange".equals(intent.getAction())) {
                teacherNameText.setText("嗨，" + Utils.getCurrentUser().userName + "老师");
                loadDefaultData(1);
            } else if ("com.cyvorio.rc.action_subjectchange".equals(intent.getAction())) {
                loadDefaultData(1);
            }
        }
    };

    private AssignAdapter.ShowGuideListener guideListener = new AssignAdapter.ShowGuideListener() {
        @Override
        public void onShowGuide(final View anchor, final int position) {
            // The anchor is recorded one second after the adapter reports it. If showSuJiaoGuide
            // runs before then, it finds no anchor and skips its step without setting the seen
            // flag, so that step is tried again on a later launch.
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    guideAnchorView = anchor;
                    guideAnchorPosition = position;
                }
            }, 1 * 1000L);
        }
    };

    @Override
    public BaseObject onProcess(int what, int pageNo, Object... params) {
        // Both requests fill a fresh response bean through DataAcquirer; `what` 1 asks for the
        // popup-dialog info and every other value asks for the homework type list.
        if (what == 1) {
            return new DataAcquirer<OnlineEnhanceActivityDialogInfo>().get(OnlineServices.getPopMidtermUrl(), new OnlineEnhanceActivityDialogInfo());
        } else {
            return new DataAcquirer<OnlineMainAssignInfo>()
                    .get(OnlineServices.buildHomeworkTypeListNewUrl(), new OnlineMainAssignInfo());
        }
    }

    @Override
    public void onGet(int what, int pageNo, BaseObject responseValue, Object... params) {
        super.onGet(what, pageNo, responseValue, params);
        if (what == 1) {
            OnlineEnhanceActivityDialogInfo enhanceActivityDialogInfo = (OnlineEnhanceActivityDialogInfo) responseValue;
            if (enhanceActivityDialogInfo.status == 1) {
                // The popup is shown only when status is 1 and both preference checks pass. The
                // first check hides it for good for a user id stored under the first key, which is
                // not written here. The second check compares the day-of-year joined with the user
                // id. Example: day 45 and user "123" give "45123". That value is saved before
                // showing, so the popup appears at most once per day per user.
                if (!TextUtils.equals(AppPreferences.getString("pop_enahnce_activity_dialog", null), Utils.getCurrentUserId()) && !(String.valueOf(Calendar.getInstance(Locale.CHINESE).get(Calendar.DAY_OF_YEAR)) + Utils.getCurrentUserId()).equals(AppPreferences.getString("pop_enahnce_activity_dialog_at_time", null))) {
                    AppPreferences.setValue("pop_enahnce_activity_dialog_at_time", String.valueOf(Calendar.getInstance(Locale.CHINESE).get(Calendar.DAY_OF_YEAR)) + Utils.getCurrentUserId());
                    showEnhanceActivityDialog(enhanceActivityDialogInfo.subjectType);
                }
            }
        } else {
            // The refresh spinner is stopped only for the type-list response, since the
            // pull-to-refresh gesture reloads that list.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }

            // Saving the response first lets the banner and notice listeners, search and guides
            // read the same data that the header and list are about to show.
            assignInfo = (OnlineMainAssignInfo) responseValue;
            showBanners(assignInfo.activities);
            showNotices(assignInfo.notices);
            assignAdapter.setItems(assignInfo.subjects);
        }
    }

    @Override
    public void onFail(int what, int pageNo, BaseObject baseObject, Object... params) {
        super.onFail(what, pageNo, baseObject, params);
        // On failure only the spinner is stopped; the previous assignInfo, banner and list stay as
        // they were.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    //消息
    private void showNotices(ArrayList<AdvertisementNotice> lists) {
        // The notice strip appears only when the server switch is on and the list is non-empty;
        // every other combination hides it.
        if (SwitchInfo.getInstance().showNotice) {//如果开关开了才显示消息
            if (lists != null && lists.size() > 0) {
                noticeLayout.setVisibility(View.VISIBLE);
                // Rotation is stopped before a new adapter replaces the old one, then started
                // again, so the strip never runs over stale items.
                noticeView.stop();
                VerticalViewAdapter adapter = new VerticalViewAdapter(getActivity());
                adapter.setClickListener(new VerticalViewAdapter.MsgClickListener() {
                    @Override
                    public void onMessageClick(AdvertisementNotice noticeData) {
                        BoxLogUtils.logEvent("hzxx058");
                        openNotice(noticeData);
                    }
                });
                adapter.setItems(lists);
                noticeView.setAdapter(adapter);
                noticeView.start();
            } else {
                noticeLayout.setVisibility(View.GONE);
            }
        } else {
            noticeLayout.setVisibility(View.GONE);
        }
    }

    private void openNotice(final AdvertisementNotice notice) {
        // A notice without a URL does nothing on tap: no page opens and no event is logged.
        if (TextUtils.isEmpty(notice.url)) {
            return;
        }
        // Opening the web page and logging are posted to the UI thread; the click may come from
        // the notice view's own callback path.
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString(WebFragment.WEBURL, notice.url);
                showFragment(WebFragment.class, bundle);
                //打开消息
                HashMap<String, String> logParams = new HashMap<String, String>();
                logParams.put("notice_id", notice.activityId);
                BoxLogUtils.logEventWithParams("gbgg11", logParams, false);
            }
        });
    }

    //banner
    private void showBanners(ArrayList<ActivitesItem> lists) {
        if (lists != null && lists.size() > 0) {
            bannerRoot.setVisibility(View.VISIBLE);
            // The banner is reset before images and listeners are applied again, because
            // showBanners runs on every successful load.
            banner.reset();
            banner.setRadius(UIUtils.dip2px(5));
            List<String> bannerList = new ArrayList<>();
            // The image URLs are copied in list order, keeping the page index equal to the index
            // into assignInfo.activities that the click listener uses.
            for (ActivitesItem item : lists) {
                bannerList.add(item.picUrl);
            }
            banner.setImages(bannerList)
                    .setOnBannerListener(bannerClickListener)
                    .setOnPageChangeListener(bannerPageListener)
                    .start();
        } else {
            bannerRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Routes a banner by its useNativePage value. 0 opens a web page, and does nothing when the
     * URL is empty. 1 opens the campaign screen. 3 logs and opens a mini program through WXUtils,
     * which needs item.wechatWindowInfo. Any other value does nothing.
     */
    private void openActivity(ActivitesItem item) {
        if (item.useNativePage == 0) {
            if (TextUtils.isEmpty(item.url)) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString(WebFragment.TITLE, item.title);
            bundle.putString(WebFragment.WEBURL, item.url);
            showFragment((WebFragment) Fragment.instantiate(getActivity(), WebFragment.class.getName(), bundle));
        } else if (1 == item.useNativePage) {
            showFragment(BaseUIFragment.newFragment(getActivity(), CampaignMainFragment.class));
        } else if (3 == item.useNativePage) {
            HashMap<String, String> map = new HashMap<>();
            map.put("name", item.title);
            BoxLogUtils.logEventWithParams("tbmini", map, true);

            WXUtils.openMiniProgram(getContext(), item.wechatWindowInfo.userName, item.title, item.wechatWindowInfo.path, 0);
        }
    }

    /**
     * Routes a type tap by subject code and then type code. The bundle always carries subject_type
     * and homework_type, and many branches also store an int under the shared "homework_type"
     * preference key before opening a screen. A subject or type that matches no case opens
     * nothing, since no switch has a default branch.
     */
    private void openHomeworkType(OnlineMainAssignInfo.AssignTypeData assignTypeData) {
        Bundle bundle = new Bundle();
        bundle.putString("subject_type", assignTypeData.subject + "");
        bundle.putInt("homework_type", assignTypeData.type);
        if (TextUtils.equals(assignTypeData.subject, "0")) {
            switch (assignTypeData.type) {
                case 1://基础训练
                    PreferencesController.putInt("homework_type", 1);
                    bundle.putString("source", "source_assign_generic");
                    showFragment(MathDailySelectSectionFragment.class, bundle);
                    break;
                case 2://精选练习册
                    PreferencesController.putInt("homework_type", 2);
                    BoxLogUtils.logEvent("hzxx160");
                    bundle.putString("source", "source_assign_gather");
                    showFragment(SelectGatherSectionFragment.class, bundle);
                    break;
                case 3://复习课
                    PreferencesController.putInt("homework_type", 3);
                    bundle.putString("practice_title", assignTypeData.title);
                    showFragment(SelectReviewTypeFragment.class, bundle);
                    BoxLogUtils.logEventWithParams("mfx001", null, false);
                    BoxLogUtils.logEvent("hzxx256");
                    break;
                case 5://随堂测试
                    // For type 5 the bundle's homework_type is overwritten with 3 before
                    // MatchTypeListFragment opens, so that screen receives 3 rather than 5.
                    bundle.putInt("homework_type", 3);
                    showFragment(MatchTypeListFragment.class, bundle);
                    BoxLogUtils.logEvent("hzxx292");
                    break;

                // Type 31 opens with its own bundle, so subject_type and homework_type are not
                // forwarded; the screen gets only its origin marker and source.
                case 31://推荐
                    PreferencesController.putString("type_recommend_from", "3");
                    Bundle bundleFrom = new Bundle();
                    bundleFrom.putInt("RECOMMEND_FROM", 2);
                    bundleFrom.putString("source", "source_recommend");
                    showFragment(RecommendHomeworkFragmentNew.class, bundleFrom);
                    BoxLogUtils.logEvent("hzxx283");
                    break;

                case -3://数学同步视频
                    bundle.putString("source", "source_video");
                    PreferencesController.putInt("homework_type", 1);
                    showFragment(MathDailySelectSectionFragment.class, bundle);
                    BoxLogUtils.logEvent("hzxx275");
                    break;
                case 6: //数学月考卷
                    showFragment(PaperFragment.class, bundle);
                    PreferencesController.putBoolean(MainFragment.EXAM_ID_KEY, false);
                    break;
                case 16://ocr批阅
                    bundle.putInt("homework_assign_type", assignTypeData.type);
                    // The guide fragment opens until the per-user "ocr_guide_show_new" flag is
                    // true; this class never writes that flag, so only code outside it can switch
                    // to the direct screen.
                    if (!PreferencesController.getBoolean("ocr_guide_show_new" + Utils.getCurrentUserId(), false)) {
                        showFragment(OCRHomeworkGuideFragment.class, bundle);
                    } else {
                        showFragment(OcrTransparentFragment.class, bundle);
                    }
                    break;
                case 9:
                    showFragment(SusuanSelectMatchFragment.class, bundle);
                    BoxLogUtils.logEvent("hzxx807");
                    break;
                case 4:
                case 32:
                    bundle.putString("title", assignTypeData.title);
                    bundle.putInt("homework_assign_type", assignTypeData.type);
                    showFragment(SumerHolidayIntroduceFragment.class, bundle);
                    break;
                case 36: //AI课
                    // Until KEY_SHOW_AI_GUIDE_FRAGMENT is true, the type opens a help web page
                    // instead of the section selector; this class does not set that flag either.
                    if (!AppPreferences.getBoolean("KEY_SHOW_AI_GUIDE_FRAGMENT", false)) {//没看过引导页
                        WebFragment webFragment = newFragment(getActivity(), WebFragment.class);
                        Bundle webBundle = new Bundle();
                        webBundle.putString(WebFragment.WEBURL, OnlineServices.getAIHelpHtmlUrl2(false));
                        webFragment.setArguments(webBundle);
                        showFragment(webFragment);
                    } else {//看过引导页
                        PreferencesController.putInt("homework_type", 1);
                        bundle.putString("source", "source_assign_AI_course");
                        showFragment(MathAISelectSectionFragment.class, bundle);
                    }
                    break;

                case 35:
                    PreferencesController.putInt("homework_type", assignTypeData.type);
                    bundle.putString("practice_title", assignTypeData.title);
                    showFragment(SelectJiangSuMathReviewTypeFragment.class, bundle);
                    break;
            }
        } else if (TextUtils.equals(assignTypeData.subject, "1")) {
            // Every subject "1" type gets homework_assign_type in both the bundle and the shared
            // preferences before the type switch runs, so the screens opened below share that
            // value.
            bundle.putInt("homework_assign_type", assignTypeData.type);
            PreferencesController.putInt("homework_assign_type", assignTypeData.type);
            switch (assignTypeData.type) {
                case 1://基础训练
                    PreferencesController.putInt("homework_type", 1);
                    showFragment(ChOriginalAssignHomeworkFragment.class, bundle);
                    break;
                case 2://精选练习
                    PreferencesController.putInt("homework_type", 2);
                    showFragment(SelectGatherSectionFragment.class, bundle);
                    break;
                case 6: //语文月考卷
                    showFragment(ChExamPaperFragment.class, bundle);
                    PreferencesController.putBoolean(MainFragment.EXAM_ID_KEY, false);
                    break;
                case 7://专项训练
                    PreferencesController.putInt("homework_type", 7);
                    bundle.putString("practice_title", assignTypeData.title);
                    showFragment(HomeworkReviewFragment.class, bundle);
                    break;
                case 8://阅读练习
                    showFragment(ChOriginalAssignHomeworkFragment.class, bundle);
                    break;
                case 10://朗读背诵
                    showFragment(ChOriginalAssignHomeworkFragment.class, bundle);
                    break;
                case 11://课前预习
                    showFragment(ChOriginalAssignHomeworkFragment.class, bundle);
                    break;
                case 13://复习巩固
                    showFragment(SelectPreviewChineseFragment.class, bundle);
                    break;
                case 18://趣味比拼
                    showFragment(ChMatchSelectFragment.class, bundle);
                    break;
                case 20://暑假作业
                case 33:
                    bundle.putString("title", assignTypeData.title);
                    bundle.putInt("homework_assign_type", assignTypeData.type);
                    showFragment(SumerHolidayIntroduceFragment.class, bundle);
                    break;
                case 17://汉语乐园
                    bundle.putInt("question_type", 1);
                    showFragment(SelectRiddlesChineseFragment.class, bundle);
                    break;
                case 22://听写默写
                    // Dictation goes through openChineseDictation, which opens a description
                    // screen on the user's first visit and the assignment screen afterwards.
                    openChineseDictation(bundle);
                    break;
                case 1000://文学园地
                    showFragment(ChLiteraryFieldFragment.class, bundle);
                    break;
                case 24://诗词风韵
                    showFragment(ChPoemReadAssignHomeworkFragment.class, bundle);
                    break;
                case 26://个性化阅读
                    showFragment(StratifyReadSelectClassNewFragment.class, bundle);
                    break;
                case 27://班级化阅读
                    showFragment(StratifyReadSelectClassNewFragment.class, bundle);
                    break;

            }
        } else if (TextUtils.equals(assignTypeData.subject, "2")) {
            // Several subject "2" types (1, 14, 11, 30, 25) open the same section selector and
            // store 1 under "homework_type"; type 12 opens it without touching that preference.
            switch (assignTypeData.type) {
                case 1://基础训练
                case 14:
                    PreferencesController.putInt("homework_type", 1);
                    showFragment(SelectEnDailyHomeworkSectionFragment.class, bundle);
                    break;
                case 8:
                    showFragment(SelectHomeworkSectionFragment.class, bundle);
                    break;
                case 12:
                    showFragment(SelectEnDailyHomeworkSectionFragment.class, bundle);
                    break;
                case 11:
                    PreferencesController.putInt("homework_type", 1);
                    showFragment(SelectEnDailyHomeworkSectionFragment.class, bundle);
                    break;
                case 30:
                    PreferencesController.putInt("homework_type", 1);
                    showFragment(SelectEnDailyHomeworkSectionFragment.class, bundle);
                    break;
                case 21:
                case 34:
                    bundle.putString("title", assignTypeData.title);
                    bundle.putInt("homework_assign_type", assignTypeData.type);
                    showFragment(SumerHolidayIntroduceFragment.class, bundle);
                    break;
                case 15://本地化随堂测试
                    showFragment(EnSelectMatchFragment.class, bundle);
                    break;
                case 19://英语月考卷
                    showFragment(PaperFragment.class, bundle);
                    break;
                case 25: //阅读练习
                    PreferencesController.putInt("homework_type", 1);
                    showFragment(SelectEnDailyHomeworkSectionFragment.class, bundle);
                    break;
                case 28: //期中复习
                    PreferencesController.putInt("homework_type", 1);
                    showFragment(EnSelectPaperTestFragment.class, bundle);
                    break;
                case 29: //口语默写
                case 2001: //本地化口语默写
                    PreferencesController.putInt("homework_type", 1);
                    showFragment(SelectEnDictationSectionFragment.class, bundle);
                    break;
                case 23: //配音
                    PreferencesController.putInt("homework_type", 1);
                    showFragment(EnSelectDubbingHomeworkSectionFragment.class, bundle);

                    break;
            }
        } else if (TextUtils.equals(assignTypeData.subject, "10")) {
            switch (assignTypeData.type) {
                case 1:
                    PreferencesController.putInt("homework_type", 1);
                    showFragment(SelectHomeworkSectionFragment.class, bundle);
                    break;
                case 34:
                    bundle.putString("title", assignTypeData.title);
                    bundle.putInt("homework_assign_type", assignTypeData.type);
                    showFragment(HolidayIntroduceFragment.class, bundle);
                    break;
            }
        } else if (TextUtils.equals(assignTypeData.subject, "99")) {
            switch (assignTypeData.type) {
                case 1://口语作业
                    HashMap<String, String> map = new HashMap<>();
                    map.put("icon_id", "39");
                    BoxLogUtils.logEventWithParams("jbic11", map, false);
                    BoxLogUtils.logEvent("hzxx065");
                    // Each of the three subject "99" types logs its own icon id and passes the
                    // current class list from Utils.getClassInfoList to its creation screen.
                    bundle.putSerializable("class_list", Utils.getClassInfoList());
                    showFragment(FSCreateOralWorkFragment.class, bundle);//口语作业
                    break;
                case 2://自由调研
                    HashMap<String, String> mapResearch = new HashMap<>();
                    mapResearch.put("icon_id", "40");
                    BoxLogUtils.logEventWithParams("jbic11", mapResearch, false);
                    BoxLogUtils.logEvent("hzxx066");
                    bundle.putSerializable("class_list", Utils.getClassInfoList());
                    showFragment(FSCreateResearchFragment.class, bundle);//自由调研
                    break;
                case 3://通知
                    HashMap<String, String> mapNotice = new HashMap<>();
                    mapNotice.put("icon_id", "41");
                    BoxLogUtils.logEventWithParams("jbic11", mapNotice, false);
                    BoxLogUtils.logEvent("hzxx067");
                    bundle.putSerializable("class_list", Utils.getClassInfoList());
                    showFragment(FSCreateNoticeFragment.class, bundle);//通知
                    break;
            }
        } else if (TextUtils.equals(assignTypeData.subject, "100")) {
            // Subject "100" uses a fresh bundle, so subject_type and homework_type are not
            // forwarded. Types 2 to 5 pass jump positions 1 to 4 to the same resource screen,
            // while types 1 and 6 pass no bundle at all.
            Bundle tempBuddle = new Bundle();
            switch (assignTypeData.type) {
                case 1://拍照搜题
                    BoxLogUtils.logEvent("hzxx059");
                    showFragment(MainShootFragment.class, null);
                    break;
                case 2://电子教辅
                    BoxLogUtils.logEvent("hzxx060");
                    tempBuddle.putInt("MainTeachResouceFragment_JUMP_POSITION", 1);
                    showFragment(MainTeachResouceFragment.class, tempBuddle);
                    break;
                case 3://教学资源
                    BoxLogUtils.logEvent("hzxx061");
                    tempBuddle.putInt("MainTeachResouceFragment_JUMP_POSITION", 2);
                    showFragment(MainTeachResouceFragment.class, tempBuddle);
                    break;
                case 4://微课
                    BoxLogUtils.logEvent("hzxx062");
                    tempBuddle.putInt("MainTeachResouceFragment_JUMP_POSITION", 3);
                    showFragment(MainTeachResouceFragment.class, tempBuddle);
                    break;
                case 5://题库试卷
                    BoxLogUtils.logEvent("hzxx063");
                    tempBuddle.putInt("MainTeachResouceFragment_JUMP_POSITION", 4);
                    showFragment(MainTeachResouceFragment.class, tempBuddle);
                    break;
                case 6://阅卷与抽测
                    BoxLogUtils.logEvent("hzxx064");
                    BoxLogUtils.logEvent("hzxx117");
                    showFragment(AnalysisListFragment.class, null);
                    break;
            }
        }
    }

    /**
     * Logging only, with no navigation. Subjects "0", "1", "2" and "10" first log the shared
     * subject/type event and then a type-specific one. The branches for subjects "99" and "100"
     * have no statements in any case, so nothing is logged for them.
     */
    private void logHomeworkTypeClick(OnlineMainAssignInfo.AssignTypeData assignTypeData) {
        if (assignTypeData.subject.equals("0")) {
            HashMap<String, String> mapN = new HashMap<>();
            mapN.put("homeworkType", assignTypeData.type + "");
            BoxLogUtils.logEventWithParams("600103", mapN, false);

            HashMap<String, String> map = new HashMap<>();
            map.put("subject", assignTypeData.subject + "");
            map.put("type", assignTypeData.type + "");
            UmengUtils.onEvent("assign_homework_subject_type_cell_clicked", map);
            BoxLogUtils.logEventWithParams("1133", map, false);
            switch (assignTypeData.type) {
                case 1://基础训练
                    map = new HashMap<>();
                    map.put("subject", assignTypeData.subject + "");
                    UmengUtils.onEvent(UmengUtils.bDailyIntro, map);
                    BoxLogUtils.logEventWithParams("1134", map, false);
                    BoxLogUtils.logEvent("761");//点击数学基础训练
                    break;
                case 2://精选练习
                    map = new HashMap<>();
                    map.put("subject", assignTypeData.subject + "");
                    UmengUtils.onEvent(UmengUtils.bDailyIntro, map);
                    BoxLogUtils.logEventWithParams("1134", map, false);
                    BoxLogUtils.AssignHomeworkLog.log(assignTypeData.subject + "", "917");//点击精选练习
                    UmengUtils.onEvent(UmengUtils.bExercisebookIntro);
                    break;
                case 3://复习课
                    BoxLogUtils.logEvent("916");
                    UmengUtils.onEvent(UmengUtils.bRevisionIntro);
                    break;
                case 5://随堂测试
                    BoxLogUtils.logEvent("918");//点击随堂测试
                    UmengUtils.onEvent(UmengUtils.bSsmatchIntro);
                    break;
                case 31://推荐
                    BoxLogUtils.logEvent("600176");
                    HashMap<String, String> sourceMap = new HashMap<>();
                    sourceMap.put("source", "1");
                    BoxLogUtils.logEventWithParams("600355", sourceMap, false);
                    break;
                case 6:
                    UmengUtils.onEvent(UmengUtils.bMocktestIntro);
                    break;
                case 16://ocr批阅
                    BoxLogUtils.logEvent("600035");
                    break;
                case 9:
                    break;
                case -3:
                    BoxLogUtils.logEvent("RCZY-06");
                    break;
                case 36: //AI课
                    BoxLogUtils.logEventWithParams("hzxx871", null, true);
                    break;
                case 4:
                    BoxLogUtils.logEvent("sjzy1");
                    break;
            }
        } else if (assignTypeData.subject.equals("1")) {
            HashMap<String, String> map = new HashMap<>();
            map.put("subject", assignTypeData.subject + "");
            map.put("type", assignTypeData.type + "");
            UmengUtils.onEvent("assign_homework_subject_type_cell_clicked", map);
            BoxLogUtils.logEventWithParams("1133", map, false);
            // Subject "1" maps its type to a label and logs it once after the switch; a type
            // without a case is logged with the empty label.
            String homeworkType = "";
            switch (assignTypeData.type) {
                case 1://基础训练
                    homeworkType = "基础训练";
                    map = new HashMap<>();
                    map.put("subject", assignTypeData.subject + "");
                    UmengUtils.onEvent(UmengUtils.bDailyIntro, map);
                    BoxLogUtils.logEventWithParams("1134", map, false);
                    break;
                case 2://精选练习
                    homeworkType = "练习册";
                    map = new HashMap<>();
                    map.put("subject", assignTypeData.subject + "");
                    UmengUtils.onEvent(UmengUtils.bDailyIntro, map);
                    BoxLogUtils.logEventWithParams("1134", map, false);
                    BoxLogUtils.AssignHomeworkLog.log(assignTypeData.subject + "", "917");//点击精选练习
                    UmengUtils.onEvent(UmengUtils.bExercisebookIntro);
                    break;
                case 6://能力调研
                    homeworkType = "能力调研";
                    UmengUtils.onEvent(UmengUtils.bMocktestIntro);
                    break;

                case 7://专项训练
                    homeworkType = "专题训练";
                    UmengUtils.onEvent(UmengUtils.topicExerciseIntro);
                    break;
                case 8://阅读练习
                    homeworkType = "阅读练习";
                    break;
                case 10://朗读背诵
                    homeworkType = "朗读背诵";
                    break;
                case 11://课前预习
                    homeworkType = "课前预习";

                    HashMap<String, String> map1 = new HashMap<>();
                    map1.put("token", Utils.getCurrentUserId());
                    UmengUtils.onEvent("preview_homework_click_chinese");
                    BoxLogUtils.logEventWithParams("709", map1, false);
                    break;
                case 13://复习巩固
                    homeworkType = "复习巩固";
                    break;
                case 17://汉语乐园
                    homeworkType = "汉语乐园";
                    break;
                case 18://趣味比拼
                    homeworkType = "趣味比拼";
                    break;
                case 22://听写默写
                    homeworkType = "听写";
                    break;
                case 24://诗词风韵
                    homeworkType = "诗词风韵";
                    break;
                case 26://个性化阅读
                    homeworkType = "个性阅读";
                    break;
                case 27://班级化阅读
                    homeworkType = "班级阅读";
                    break;
                case 20://暑假作业
                    homeworkType = "暑假作业";
                    break;
                case 1000:
                    homeworkType = "文学园地";
                    break;
            }

            HashMap<String, String> mapN = new HashMap<>();
            mapN.put("homeworkType", homeworkType);
            BoxLogUtils.logEventWithParams("ch02", mapN, false);
        } else if (assignTypeData.subject.equals("2")) {
            HashMap<String, String> map = new HashMap<>();
            map.put("subject", assignTypeData.subject + "");
            map.put("type", assignTypeData.type + "");
            UmengUtils.onEvent("assign_homework_subject_type_cell_clicked", map);
            BoxLogUtils.logEventWithParams("1133", map, false);
            switch (assignTypeData.type) {
                case 1://基础训练
                    map = new HashMap<>();
                    map.put("subject", assignTypeData.subject + "");
                    UmengUtils.onEvent(UmengUtils.bDailyIntro, map);
                    BoxLogUtils.logEventWithParams("1134", map, false);
                    break;
                case 12:
                    map = new HashMap<>();
                    map.put("subject", assignTypeData.subject + "");
                    UmengUtils.onEvent(UmengUtils.bDailyIntro, map);
                    BoxLogUtils.logEventWithParams("1134", map, false);
                    break;
                case 11:
                    HashMap<String, String> map1 = new HashMap<>();
                    map1.put("token", Utils.getCurrentUserId());
                    UmengUtils.onEvent("preview_homework_click_english");
                    BoxLogUtils.logEventWithParams("715", map1, false);
                    break;

                case 30:
                    map = new HashMap<>();
                    map.put("subject", assignTypeData.subject + "");
                    BoxLogUtils.logEventWithParams("1134", map, false);
                    break;
                case 25: //阅读练习
                    map = new HashMap<>();
                    map.put("subject", assignTypeData.subject + "");
                    BoxLogUtils.logEventWithParams("1134", map, false);
                    break;
                case 23: //配音
                    map = new HashMap<>();
                    map.put("subject", assignTypeData.subject + "");
                    UmengUtils.onEvent(UmengUtils.bDailyIntro, map);
                    BoxLogUtils.logEventWithParams("1134", map, false);
                    break;
            }
        } else if (assignTypeData.subject.equals("10")) {
            HashMap<String, String> map = new HashMap<>();
            map.put("subject", assignTypeData.subject + "");
            map.put("type", assignTypeData.type + "");
            UmengUtils.onEvent("assign_homework_subject_type_cell_clicked", map);
            BoxLogUtils.logEventWithParams("1133", map, false);
            switch (assignTypeData.type) {
                case 1://基础训练
                    map = new HashMap<>();
                    map.put("subject", assignTypeData.subject + "");
                    UmengUtils.onEvent(UmengUtils.bDailyIntro, map);
                    BoxLogUtils.logEventWithParams("1134", map, false);

                    BoxLogUtils.logEvent("1002");//点击理化生日常作业
                    UmengUtils.onEvent("Science_buzhi_richangzuoye_click");
                    break;
            }
        } else if (assignTypeData.subject.equals("99")) {
            switch (assignTypeData.type) {
                case 1://口语作业

                    break;
                case 2://自由调研

                    break;
                case 3://通知
                    break;
            }
        } else if (assignTypeData.subject == "100") {
            switch (assignTypeData.type) {
                case 1:
                    break;
                case 2:
                    break;
                case 3:
                    break;
                case 4:

                    break;
                case 5:

                    break;
                case 6:
                    break;
            }
        }
    }

    private void logEntryClick(OnlineMainAssignInfo.AssignTypeData assignTypeData) {
        // Logs only for subject "0"; a null entry and type 3 return straight away, before any
        // parameters are built.
        if (assignTypeData == null || assignTypeData.type == 3) {
            return;
        }
        if (TextUtils.equals("0", assignTypeData.subject)) {
            HashMap<String, String> params = new HashMap<>();
            String teacherid = "";
            if (Utils.getCurrentUser() != null) {
                teacherid = Utils.getCurrentUser().teacherId;
            }
            String source = "";
            String actionID = "";
            switch (assignTypeData.type) {
                case 1://日常作业
                    // Type 1 picks one of two source and action pairs according to the
                    // showAiCourse setting, read from the current config notice info at click
                    // time.
                    boolean isShowAiCourse = onlineConfigService.getNoticeInfo().settings.showAiCourse == 1;
                    if (isShowAiCourse) {
                        source = "richang";
                        actionID = "md1a";
                        BoxLogUtils.logEvent("hzxx188");
                    } else {
                        source = "newrichang";
                        actionID = "md1b";
                        BoxLogUtils.logEvent("hzxx231");
                    }
                    break;
                case -3: //视频
                    source = "shipin";
                    actionID = "md1d";
                    break;
                case 31:
                    source = "tuijian";
                    actionID = "md1e";
                    break;
            }
            params.put("action", "entry");
            params.put("teacherid", teacherid);
            params.put("source", source);
            // The timestamp uses the device's default locale and time zone and is formatted when
            // the click is logged.
            params.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(System.currentTimeMillis())));
            BoxLogUtils.logEventWithParams(actionID, params, false);
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.assign_search_btn:
                AssignTypeSearchFragment fragment =
                        BaseUIFragment.newFragment(getActivity(),
                                AssignTypeSearchFragment.class);
                Bundle bundle = new Bundle();
                // Search receives the loaded subject list when one exists; before the first load
                // it opens with an empty bundle.
                if (assignInfo != null && assignInfo.subjects != null) {
                    bundle.putSerializable("assign_search_source_data",
                            assignInfo.subjects);
                }
                fragment.setArguments(bundle);
                showFragment(fragment);
                BoxLogUtils.logEvent("gbss11");
                break;
            case R.id.my_task_btn:
                BoxLogUtils.logEvent("jxhd06");
                BoxLogUtils.logEvent("hzxx016");
                UmengUtils.onEvent(UmengUtils.bMissionLeftIntro);
                // Opens the task page with whatever myTaskUrl holds at this moment.
                openWebPage("我的任务", myTaskUrl);
                // Marks the task tip as seen for this user and removes its red point, so
                // configChangeListener will not show the tip again.
                PreferencesController.putInt("display_my_task_red_tip" + Utils.getCurrentUserId(), 1);
                redTipView.setVisibility(View.INVISIBLE);
                redPointService.removeNode(301);
                BoxLogUtils.logEvent("gbrw11");
                break;
            case R.id.more://查看更多活动
                MainActivitiesFragment activitiesFragment = newFragment(getActivity(), MainActivitiesFragment.class);
                Bundle bundleActivities = new Bundle();
                // The activities screen is told it came from here through the boolean argument.
                bundleActivities.putBoolean("from_main_recommend", true);
                activitiesFragment.setArguments(bundleActivities);
                showFragment(activitiesFragment);
                BoxLogUtils.logEvent("gbgd11");
                BoxLogUtils.logEvent("hzxx018");
                break;
        }
    }

    /**
     * Builds a WebFragment from a title and URL; used by the "my task" button.
     */
    private void openWebPage(String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putString(WebFragment.TITLE, title);
        bundle.putString(WebFragment.WEBURL, url);
        showFragment((WebFragment) Fragment.instantiate(getActivity(), WebFragment.class.getName(), bundle));
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Removes the config listener and the broadcast receiver registered when the view was
        // built, so neither reaches views of a destroyed layout.
        if (onlineConfigService != null) {
            onlineConfigService.getObserver().removeListener(configChangeListener);
        }
        MsgCenter.unregisterLocalReceiver(infoChangeReceiver);

    }

    @Override
    public void onFriendsDataChange(final Intent unreadData) {
        super.onFriendsDataChange(unreadData);
        String action = unreadData.getStringExtra("friend_action");
        // Only the holiday invitation action is handled; a confirm result of 0 opens the URL
        // carried in the same intent's extras.
        if (TextUtils.equals(action, "com.cyvorio.rc.action_holiday_to_main_assign")) {
            CommonDialog dialog = DialogUtils.showAlignedMessageDialog(getActivity(), "邀请得奖励", "去看看", "一会儿再说", "邀请其他老师布置寒假练习，会有额外的奖励哦~快去看看吧！！！",
                    new DialogUtils.OnDialogListener() {
                        @Override
                        public void onDialogResult(FrameDialog dialog, int result) {
                            dialog.dismiss();
                            if (result == 0) {
                                Bundle bundle = new Bundle();
                                bundle.putString(WebFragment.WEBURL, unreadData.getStringExtra(WebFragment.WEBURL));
                                showFragment(WebFragment.class, bundle);
                            }
                        }
                    }, true);
            // The dialog is shown only if the helper returned one and it is not already on screen.
            if (dialog != null && !dialog.isShown()) {
                dialog.show(this);
            }
        }
    }

    private void showCreateClassDialog() {
        // Any dialog left from an earlier tap is dismissed before a new one is created and stored.
        if (classCreateDialog != null && classCreateDialog.isShown()) {
            classCreateDialog.dismiss();
        }
        classCreateDialog = DialogUtils.showMessageDialog(getActivity(), "您还没有班级，暂时不能布置练习", "创建班级", "取消", "",
                new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog dialog, int result) {
                        dialog.dismiss();
                        // Result 0 is the confirm button: it logs the source and opens class
                        // creation tagged with source "assignment".
                        if (result == 0) {
                            Bundle bundle = new Bundle();
                            bundle.putString("source", "assignment");
                            HashMap<String, String> params = new HashMap<>();
                            params.put("source", "assignment");
                            BoxLogUtils.logEventWithParams("zc1m", params, false);
                            showFragment((CreateClassFragment) Fragment.instantiate(getActivity(), CreateClassFragment.class.getName(), bundle));
                        }
                    }
                });
        classCreateDialog.show(this);
    }

    /**
     * 依次展示引导：1 我的任务，2 速教，3 列表底部，4 其他类型
     */
    private void showNextGuide() {
        // The steps are pushed in reverse so the first pop returns 1. Each step method either
        // shows its guide and calls back here on dismiss, or calls here directly when the step is
        // skipped. An empty stack ends the sequence for good.
        if (guideStepStack == null) {
            guideStepStack = new Stack<>();
            guideStepStack.push(4);
            guideStepStack.push(3);
            guideStepStack.push(2);
            guideStepStack.push(1);
        }
        if (guideStepStack.empty()) {
            return;
        }
        int guideStep = guideStepStack.pop();
        switch (guideStep) {
            case 2:
                showSuJiaoGuide();
                break;
            case 1:
                showMyTaskGuide();
                break;
            case 3:
                showListBottomGuide();
                break;
            case 4:
                showOtherTypeGuide();
                break;
        }
    }

    private void showMyTaskGuide() {
        // If the guide was not yet seen, the flag is written as soon as this branch runs, even
        // when the button is hidden and no guide is shown, so a hidden button marks this step done
        // for that user.
        if (!PreferencesController.getBoolean("guide_assign_my_task" + Utils.getCurrentUserId(), false)) {
            if (myTaskButton != null && myTaskButton.getVisibility() == View.VISIBLE) {
                UiThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The 300 ms delay lets layout settle; if the fragment has left its
                        // activity by then, nothing is shown and the sequence stops here.
                        if (getActivity() == null) {
                            return;
                        }
                        GuideBuilder guideBuilder = new GuideBuilder(getActivity());
                        guideBuilder.setTargetView(myTaskButton)
                                .setAlpha(0)
                                .addComponent(new MainAssignTaskGuideComponent())
                                .setOnVisibleChangeListener(new GuideBuilder.OnVisibleChangeListener() {
                                    @Override
                                    public void onDismiss(String tag) {
                                        // Dismissing this guide moves on to the next step.
                                        showNextGuide();
                                    }

                                    @Override
                                    public void onShown(String tag) {

                                    }
                                }, "")
                                .show(MainAssignFragment.this);
                    }
                }, 300L);
            } else {
                showNextGuide();
            }
            PreferencesController.putBoolean("guide_assign_my_task" + Utils.getCurrentUserId(), true);
        } else {
            showNextGuide();
        }
    }

    private void showOtherTypeGuide() {
        if (!PreferencesController.getBoolean("guide_assign_other_type" + Utils.getCurrentUserId(), false)) {
            // The default text is widened when the subject "100" section contains a type 6 item.
            String guideText = "\"拍照批改\"都在这里";
            int bottomViewPosition = 0;
            boolean showGuide = false;
            if (assignInfo != null && assignInfo.subjects != null
                    && assignInfo.subjects.size() > 0) {
                for (int i = 0; i < assignInfo.subjects.size(); i++) {
                    if (TextUtils.equals(assignInfo.subjects.get(i).subject, "100")) {
                        showGuide = true;
                        // The position counts back from the end of the subject list. Example: five
                        // subjects with "100" at index 3 give 5 - 1 - 3 = 1, so the anchor is the
                        // second-to-last visible child, on the assumption that the visible
                        // children end with the last subject row.
                        bottomViewPosition = assignInfo.subjects.size() - 1 - i;
                        OnlineMainAssignInfo.SubjectData sectionData = assignInfo.subjects.get(i);
                        if (sectionData.items != null) {
                            for (int j = 0; j < sectionData.items.size(); j++) {
                                if (6 == sectionData.items.get(j).type) {
                                    guideText = "\"拍照批改\"、\"学情分析\"\n都在这里";
                                }
                            }
                        }
                        break;
                    }
                }
            }
            // Without a subject "100" section the step ends without setting either flag, so it is
            // tried again on a later launch.
            if (!showGuide) {
                return;
            }
            final View anchor = assignListView.getChildAt(assignListView.getChildCount() - 1 - bottomViewPosition);
            if (anchor != null) {
                final String text = guideText;
                UiThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        GuideBuilder guideBuilder = new GuideBuilder(getActivity());
                        guideBuilder.setTargetView(anchor)
                                .setAlpha(0)
                                .addComponent(new MainAssignOtherGuideComponent(text))
                                .setOnVisibleChangeListener(new GuideBuilder.OnVisibleChangeListener() {
                                    @Override
                                    public void onShown(String tag) {

                                    }

                                    @Override
                                    public void onDismiss(String tag) {

                                    }
                                }, "")
                                .show(MainAssignFragment.this);
                    }
                }, 300L);

            }
            // Both flags are set once a "100" section exists, even when no anchor view was found,
            // and marking the list-bottom step done here keeps it from being shown later.
            PreferencesController.putBoolean("guide_assign_other_type" + Utils.getCurrentUserId(), true);
            PreferencesController.putBoolean("guide_assign_to_list_bottom" + Utils.getCurrentUserId(), true);
        }
    }

    private void showSuJiaoGuide() {
        if (!PreferencesController.getBoolean("guide_assign_su_jiao_type" + Utils.getCurrentUserId(), false)) {
            final View anchor = guideAnchorView;
            // Anchor positions 0 and 1 modulo 4 put the guide text on the left, and 2 and 3 on the
            // right. Example: position 6 gives 2, so showLeft is false.
            int mod = guideAnchorPosition % 4;
            final boolean showLeft = mod == 0 || mod == 1;
            if (anchor != null) {
                UiThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        GuideBuilder guideBuilder = new GuideBuilder(getActivity());
                        guideBuilder.setTargetView(anchor)
                                .setAlpha(0)
                                .addComponent(new MainAssignSuJiaoGuideComponent(showLeft))
                                .setOnVisibleChangeListener(new GuideBuilder.OnVisibleChangeListener() {
                                    @Override
                                    public void onDismiss(String tag) {
                                        showNextGuide();
                                    }

                                    @Override
                                    public void onShown(String tag) {

                                    }
                                }, "")
                                .show(MainAssignFragment.this);
                    }
                }, 300L);
                // The seen flag is written only when an anchor existed; without one the step is
                // skipped and tried again next time.
                PreferencesController.putBoolean("guide_assign_su_jiao_type" + Utils.getCurrentUserId(), true);
            } else {
                showNextGuide();
            }
        } else {
            showNextGuide();
        }
    }

    @Override
    public void onPreAction(int what, int offset) {
    }

    @Override
    public void setVisibleToUser(boolean visible) {
        super.setVisibleToUser(visible);
        // The banner is marked active before the checks below, so swipe logging follows visibility
        // even before the fragment is added.
        setBannerActive(visible);
        // Guides and reloads wait until the fragment is added and the base class reports it
        // initialised, so they never run before the views exist.
        if (isAdded() && isInited()) {
            if (visible) {
                if (!hasStartedGuide) {
                    hasStartedGuide = true;
                    showNextGuide();
                }
                // Every time the page becomes visible the data is reloaded, even if it was loaded
                // moments earlier.
                loadData(1, 1);
            }
        }
    }

    private void showListBottomGuide() {
        if (!PreferencesController.getBoolean("guide_assign_to_list_bottom" + Utils.getCurrentUserId(), false)) {
            int count = assignAdapter.getCount();
            int last = assignListView.getLastVisiblePosition();
            View lastChild = assignListView.getChildAt(assignListView.getChildCount() - 1);
            // The header takes position 0, so the last adapter row sits at position count.
            // Example: 5 items give rows 0 to 5, and a last visible position of 5 means every row
            // is visible. If that row also ends within the list height, no scrolling is needed and
            // the step is skipped.
            if (last >= count && (lastChild == null || lastChild.getBottom() <= assignListView.getHeight())) {
                showNextGuide();
            } else {
                // Otherwise a hint appears and the sequence pauses until listScrollListener sees
                // the end of the list.
                popToBottomView.setVisibility(View.VISIBLE);
                assignListView.setOnScrollListener(listScrollListener);
            }
        } else {
            showNextGuide();
        }
    }


    private void showEnhanceActivityDialog(final String subjectType) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // The dialog is built and shown on the UI thread because onGet calls this method.
                enhanceActivityDialog = FrameDialog.createCenterDialog(getActivity(), EnhanceActivityDialog.class, 0, null);
                enhanceActivityDialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_SCALE);
                enhanceActivityDialog.setDialogListener(new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog dialog, int result) {
                        enhanceActivityDialog.dismiss();
                        // Result 0 opens a review screen chosen by subject type "0", "1" or "2";
                        // any other subject type, or any other result, only dismisses the dialog.
                        if (result == 0) {
                            Bundle bundle = new Bundle();
                            bundle.putString("subject_type", subjectType);
                            if ("0".equals(subjectType)) {
                                bundle.putInt("homework_type", 32);
                                AppPreferences.setValue("homework_type", 0);
                                bundle.putString("practice_title", "期中复习");
                                showFragment(SelectClassForPracticeFragment.class, bundle);
                                BoxLogUtils.logEventWithParams("mfx001", null, false);
                            } else if ("1".equals(subjectType)) {
                                OnlineChineseReviewInfo.QuestionType questionType = new OnlineChineseReviewInfo.QuestionType(2);
                                questionType.name = "期中复习";
                                questionType.subject = "1";
                                bundle.putInt("homework_type", 13);
                                bundle.putString("group_name", "期中复习");
                                bundle.putSerializable("type_review_package", questionType);
                                showFragment(ChiReviewPackageFragment.class, bundle);
                            } else if ("2".equals(subjectType)) {
                                PreferencesController.putInt("homework_type", 1);
                                bundle.putInt("homework_type", 28);
                                bundle.putString("homework_assign_type", "1");
                                bundle.putInt("homework_paper_test_type", 2);
                                showFragment(EnSelectPaperTestTermFragment.class, bundle);
                            }
                        }
                    }
                });
                if (enhanceActivityDialog.getRootView() != null) {
                    // The root view's touch listener is cleared, and with outside-touch cancel
                    // turned off below, only the dialog's own buttons close it.
                    enhanceActivityDialog.getRootView().setOnTouchListener(null);
                }
                if (enhanceActivityDialog != null && !enhanceActivityDialog.isShown()) {
                    enhanceActivityDialog.setCanceledOnTouchOutside(false);
                    enhanceActivityDialog.show(null);
                }
            }
        });
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        // Pausing stops banner swipe logging until setVisibleToUser turns it back on.
        bannerActive = false;
    }

    /**
     * Public so that other code can switch banner logging on and off; inside this class,
     * setVisibleToUser calls it.
     */
    public void setBannerActive(boolean active) {
        bannerActive = active;
    }

    /**
     * 打开听写默写，首次打开时先显示引导页
     */
    protected void openChineseDictation(Bundle bundle) {
        BoxLogUtils.logEvent("ywtx001");
        // The flag is per user and written before the description screen opens, so only the first
        // call for each user shows it; both branches put type 22 into the same bundle.
        boolean isClickShowGuide = AppPreferences.getBoolean("assign_chinese_dictation_guide" + Utils.getCurrentUserId(), false);
        if (!isClickShowGuide) {//未曾点击
            AppPreferences.setValue("assign_chinese_dictation_guide" + Utils.getCurrentUserId(), true);
            bundle.putInt("homework_type", 22);
            ChDictationDescribeFragment chDictationDescribeFragment = newFragment(getActivity(), ChDictationDescribeFragment.class);
            chDictationDescribeFragment.setArguments(bundle);
            showFragment(chDictationDescribeFragment);
        } else {
            bundle.putInt("homework_type", 22);
            ChOriginalAssignHomeworkFragment chOriginalAssignHomeworkFragment = newFragment(getActivity(), ChOriginalAssignHomeworkFragment.class);
            chOriginalAssignHomeworkFragment.setArguments(bundle);
            showFragment(chOriginalAssignHomeworkFragment);
        }
    }
}
