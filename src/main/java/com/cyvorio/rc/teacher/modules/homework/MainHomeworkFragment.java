/*
 * Shows a teacher's homework list with paging, pull-to-refresh and per-row actions, and routes
 * taps to detail, assignment, sharing and deletion pages. Every request is keyed by an action code
 * (list refresh or delete) and a type code (first page or next page), and loadData, onPreAction,
 * onProcess, onGet and onFail all branch on that same pair. onProcess builds the list URL or the
 * delete post, while onGet and onFail apply the result to the adapter, the load-more footer, the
 * refresh spinner and the empty view. Paging state lives in hasNoMoreData and in the rows already
 * held by the adapter, which collectHomeworkKeys reads back as cursors for the next page.
 * Listeners registered when the view is built (config, IM, preferences, local broadcasts) are
 * removed again in onDestroyViewImpl. A floating shoot button, an in-list shoot card and a
 * one-time photo guide are kept in step with two per-user preference flags by updateShootEntry.
 */
package com.cyvorio.rc.teacher.modules.homework;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.cyvorio.scanthing.utils.ImageUtils;

import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.CollectionUtil;
import com.solsabex.framework.utils.MathUtils;
import com.solsabex.framework.utils.MsgCenter;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.solsabex.framework.utils.VersionUtils;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareService;
import com.cyvorio.im.IMMessageListener;
import com.cyvorio.im.IMService;
import com.cyvorio.im.immessage.IMMessage;
import com.cyvorio.rc.commons.widgets.BoxLottieAnimationView;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.teacher.App;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnLineIMMessageReadResultList;
import com.cyvorio.rc.teacher.modules.beans.OnlineActivityProgressInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineConfigSettingsInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineDialogInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkMessageInfo;
import com.cyvorio.rc.teacher.modules.beans.OpenScreenItem;
import com.cyvorio.rc.teacher.modules.campaign.dialog.CampaignMissionProgressDialog;
import com.cyvorio.rc.teacher.modules.classgroup.create.CreateClassFragment;
import com.cyvorio.rc.teacher.modules.classgroup.detail.SearchClassFragment;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.dialog.PopWindowDialog;
import com.cyvorio.rc.teacher.modules.homework.adapter.HomeworkListAdapter;
import com.cyvorio.rc.teacher.modules.homework.assign.PaperFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectGatherSectionFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectMatchesSectionFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.chinese.ChExamPaperFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.SelectSectionFragment;
import com.cyvorio.rc.teacher.modules.homework.chinesematch.ChMatchSelectFragment;
import com.cyvorio.rc.teacher.modules.homework.daily.MathDailySelectSectionFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.AwaitHomeworkListFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.ChineseExamDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.CnDicHkDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.EnRoleHwDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.ExaminationDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.GatherHomeworkDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.GenericHomeworkDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.HomeworkDetailAIFragment2;
import com.cyvorio.rc.teacher.modules.homework.detail.HomeworkDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.NewEngExamDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.dialog.DeleteHolidayGatherDialog;
import com.cyvorio.rc.teacher.modules.homework.englishdubbing.EnDubbingOverviewFragment;
import com.cyvorio.rc.teacher.modules.homework.englishmatch.EnSelectMatchFragment;
import com.cyvorio.rc.teacher.modules.homework.guide.HomeworkRemindGuideFragment;
import com.cyvorio.rc.teacher.modules.homework.holiday.summer.SumerHolidayIntroduceFragment;
import com.cyvorio.rc.teacher.modules.homework.holiday.summer.SummerHolidayInnerCoursePreviewFragment;
import com.cyvorio.rc.teacher.modules.homework.ninesusuan.SusuanSelectMatchFragment;
import com.cyvorio.rc.teacher.modules.homework.practice.SelectClassForPracticeFragment;
import com.cyvorio.rc.teacher.modules.homework.review.HomeworkReviewFragment;
import com.cyvorio.rc.teacher.modules.homework.satifiedread.ClassReadAbilityFragment;
import com.cyvorio.rc.teacher.modules.homework.satifiedread.bean.StratifyReadClassInfo;
import com.cyvorio.rc.teacher.modules.homeworkCheck.MainShootFragment;
import com.cyvorio.rc.teacher.modules.im.services.IMHomeworkService;
import com.cyvorio.rc.teacher.modules.im.services.IMOnHomeworkServiceListener;
import com.cyvorio.rc.teacher.modules.main.MainFragment;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.modules.main.base.BoxEmptyView;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.schoolservice.homeschool.guide.MainHomeworkGuideComponent;
import com.cyvorio.rc.teacher.modules.services.config.OnlineConfigChangeListener;
import com.cyvorio.rc.teacher.modules.services.config.OnlineConfigService;
import com.cyvorio.rc.teacher.modules.share.OnShareListener;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.AlarmManagerUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.EventConsts;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.SceneUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.LoadMoreListView;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.cyvorio.rc.teacher.widgets.dialog.NewShareDialog;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;

/**
 * Routes out of the list through showFragment calls or dialogs shown on this fragment, and feeds
 * rows to a HomeworkListAdapter subclass created in onViewCreatedImpl.
 */
public class MainHomeworkFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * List whose last-item callback drives next-page loads.
     */
    private LoadMoreListView homeworkListView;
    /**
     * Set from publishedCount on each list result; it picks which empty text updateEmptyView
     * shows.
     */
    private boolean hasPublishedHomework;
    private HomeworkListAdapter homeworkAdapter;
    /**
     * Becomes true once a page comes back with fewer than 10 rows; loadData then drops next-page
     * requests until a first-page load clears it.
     */
    private boolean hasNoMoreData = false;
    private BoxEmptyView emptyView;
    /**
     * Filled only by the invite-teacher task, which stores the share link in classCode;
     * shareDialogListener reads it when a share target is picked.
     */
    private ClassItem currentClass;
    /**
     * Holds the latest teacher-invite dialog; showTeacherInviteDialog replaces it with a new
     * instance on each call.
     */
    private NewShareDialog shareDialog;
    private ShareService shareService;
    /**
     * Looked up in onCreateViewImpl and checked for null in onDestroyViewImpl before
     * configChangeListener is removed.
     */
    private OnlineConfigService onlineConfigService;
    /**
     * Its spinner is cleared by onGet, onFail or updateEmptyView, whichever runs.
     */
    private SwipeRefreshLayout refreshLayout;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Turns sliding off, uses title style 1 and no transition animation for this page.
        setSlideable(false);
        setTitleStyle(1);
        this.setAnimationType(AnimType.ANIM_NONE);
    }

    /**
     * Kept so showCreateClassDialog can dismiss a copy that is still visible before showing
     * another.
     */
    private CommonDialog commonDialog;
    /**
     * Only the empty view's button reacts; it opens the create-class page with no arguments.
     */
    private OnBaseClickListener emptyClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (v.getId() == R.id.empty_btn) {
                showFragment((CreateClassFragment) Fragment.instantiate(getActivity(),
                        CreateClassFragment.class.getName()));
            }
        }
    };

    /**
     * Lets only the first class-info broadcast reload the list; later ones are ignored for the
     * life of this fragment instance.
     */
    private boolean firstClassInfoChange = true;


    /**
     * Both services are looked up by name in onCreateViewImpl and kept so their listeners can be
     * removed in onDestroyViewImpl.
     */
    private IMHomeworkService imHomeworkService;
    private IMService imService;

    @SuppressLint("WrongConstant")
    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Each addListener below has a matching removeListener in onDestroyViewImpl, so a listener
        // added here needs its removal there as well.
        onlineConfigService = (OnlineConfigService) getActivity().getSystemService(
                "service_config");
        shareService = (ShareService) getActivity().getSystemService(
                "service_share");
        onlineConfigService.getObserver().addListener(configChangeListener);
        imHomeworkService = (IMHomeworkService) this.getSystemService("service_im_teacher");
        imHomeworkService.getObserver().addListener(homeworkServiceListener);
        imService = (IMService) this.getSystemService("service_im");
        imService.getMessageObserver().addListener(imMessageListener);
        return View.inflate(getActivity(), R.layout.fragment_main_homework, null);
    }

    /**
     * Handles local broadcasts registered in onViewCreatedImpl; a homework change always reloads
     * the first page.
     */
    private BroadcastReceiver homeworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // TextUtils.equals tolerates a null action, and a null intent falls through every
            // branch.
            if (intent != null && TextUtils.equals("com.cyvorio.rc.action_homeworkchange",
                    intent.getAction())) {
                loadData(ACTION_ONLINE_REFRESH, ONLINE_TYPE_PRIORITY);
            } else if (intent != null && TextUtils.equals("com.cyvorio.rc.action_classinfochange",
                    intent.getAction())) {
                // The flag is cleared after the first reload, so repeated class-info broadcasts do
                // not each start a request.
                if (firstClassInfoChange) {
                    loadData(ACTION_ONLINE_REFRESH, ONLINE_TYPE_PRIORITY);
                    firstClassInfoChange = false;
                }
            } else if (intent != null && TextUtils.equals("com.cyvorio.rc.action_main_homework_remind_guide",
                    intent.getAction())) {
                showRemindGuide();
            }
        }
    };

    /**
     * Reacts only to the per-user shooting-hidden key, e.g. "orc_hidden42" for user 42; any other
     * key returns early, so a change to the exposure flag alone does not refresh the shoot entry.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefsChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, String key) {
            if (!TextUtils.equals(key, "orc_hidden" + Utils.getCurrentUserId())) {
                return;
            }
            // updateShootEntry changes views and adapter rows, so it is posted to the UI thread
            // rather than run inside the preference callback.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateShootEntry();
                }
            });
        }
    };

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Registered here and unregistered in onDestroyViewImpl.
        PreferencesController.getDefaultInstance().registerListener(prefsChangeListener);
        photoAnimView = (BoxLottieAnimationView) view.findViewById(R.id.photoImg);
        // The empty view comes from the helper rather than the layout; updateEmptyView fills it.
        emptyView = getUIFragmentHelper().getBoxEmptyView();
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.homework_refreshlayout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.blue_default));
        refreshLayout.setOnRefreshListener(refreshListener);
        homeworkListView = (LoadMoreListView) view.findViewById(R.id.homework_list);
        // Reaching the last row asks for the next page; loadData ignores that once hasNoMoreData
        // is set.
        homeworkListView.setOnLastItemVisibleListener(loadMoreListener);
        // Every row reports status 1 to the adapter through this override, whatever the item
        // holds.
        homeworkAdapter = new HomeworkListAdapter(this) {
            @Override
            public int getItemStatus(OnlineHomeworkInfo.HomeworkItem homeworkItem) {
                return 1;
            }
        };
        homeworkAdapter.setItemClickListener(itemClickListener);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cyvorio.rc.action_homeworkchange");
        intentFilter.addAction("com.cyvorio.rc.action_classinfochange");
        intentFilter.addAction("com.cyvorio.rc.action_auth_tip_refresh");
        intentFilter.addAction("com.cyvorio.rc.action_holiday_to_main_homework_list");
        intentFilter.addAction("com.cyvorio.rc.action_main_homework_remind_guide");
        // Paired with unregisterLocalReceiver in onDestroyViewImpl.
        MsgCenter.registerLocalReceiver(homeworkReceiver, intentFilter);
        // The first page is requested as soon as the view exists; the adapter is attached to the
        // list only when that result reaches onGet.
        loadData(ACTION_ONLINE_REFRESH, ONLINE_TYPE_PRIORITY);
    }

    @Override
    public void setVisibleToUser(boolean visibleToUser) {
        super.setVisibleToUser(visibleToUser);
        PreferencesController.getBoolean(MainFragment.EXAM_ID_KEY, false);
        // Each time the page becomes visible the photo guide is checked again; showPhotoGuide
        // itself decides whether anything appears.
        if (visibleToUser) {
            showPhotoGuide();
        }
    }

    /**
     * True when the local class table returns no rows; the holiday tap uses it to choose between
     * the create-class prompt and the intro page.
     */
    private boolean isClassTableEmpty() {
        ClassTable table = DataBaseManager.getInstance().getTable(ClassTable.class);
        return CollectionUtil.isEmpty(table.queryAll());
    }

    /**
     * Dismissing a visible earlier prompt first keeps at most one of these dialogs from this
     * method on screen.
     */
    private void showCreateClassDialog() {
        if (commonDialog != null && commonDialog.isShown()) {
            commonDialog.dismiss();
        }
        commonDialog = DialogUtils.showMessageDialog(getActivity(), "您还没有班级，暂时不能布置练习", "创建班级", "取消", "", new DialogUtils.OnDialogListener() {
            @Override
            public void onDialogResult(FrameDialog dlg, int which) {
                dlg.dismiss();
                // The dialog is dismissed on any choice; choice 0 then opens the create-class page
                // tagged with source "assignment".
                if (which == 0) {
                    Bundle args = new Bundle();
                    args.putString("source", "assignment");
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("source", "assignment");
                    showFragment((CreateClassFragment) Fragment.instantiate(getActivity(),
                            CreateClassFragment.class.getName(), args));
                }
            }
        });
        commonDialog.show(this);
    }

    /**
     * Each message sent through the IM service is reported to the homework service under its
     * conversation id.
     */
    IMMessageListener imMessageListener = new IMMessageListener() {
        @Override
        public void onMessageSent(IMMessage message) {
            super.onMessageSent(message);
            imHomeworkService.reportMessageStatus(message.getConversationId(), message);
        }
    };


    IMOnHomeworkServiceListener homeworkServiceListener = new IMOnHomeworkServiceListener() {
        @Override
        public void onHomeworkListChanged() {

        }

        @Override
        public void onHomeworkStatusChanged() {

        }

        @Override
        public void onReadResultLoaded(OnLineIMMessageReadResultList resultList) {

        }

        @Override
        public void onHomeworkMessageLoaded(OnlineHomeworkMessageInfo messageInfos) {
            // Message types 3, 4 and 5 open the detail page for the message's homework item
            // through openHomeworkDetail; other types fall through and nothing happens.
            switch (messageInfos.messageType) {
                case 3:
                case 4:
                case 5:
                    openHomeworkDetail(messageInfos.homeworkItem);
                    break;
            }
        }
    };

    /**
     * Pull-to-refresh always asks for the first page, which also clears hasNoMoreData in loadData.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadData(ACTION_ONLINE_REFRESH, ONLINE_TYPE_PRIORITY);
        }
    };

    private LoadMoreListView.OnLastItemVisibleListener loadMoreListener
            = new LoadMoreListView.OnLastItemVisibleListener() {
        @Override
        public void onLastItemVisible() {
            loadData(ACTION_ONLINE_REFRESH, ONLINE_TYPE_LOAD_FOOT);
        }
    };

    /**
     * Each branch handles one tap kind sent by the adapter together with the row; kinds not listed
     * here do nothing.
     */
    private OnHomeworkItemClickListener itemClickListener
            = new OnHomeworkItemClickListener() {
        @Override
        public void onItemClick(int itemType, final OnlineHomeworkInfo.HomeworkItem item) {
            if (itemType == 11) {
                // Kind 11 opens the row's detail page through openHomeworkDetail, the same route
                // used for IM homework messages.
                openHomeworkDetail(item);
            } else if (itemType == 21) {
                // Teachers without any local class get the create-class prompt instead of the
                // holiday intro page.
                boolean isClassEmpty = isClassTableEmpty();
                if (isClassEmpty) {
                    showCreateClassDialog();
                } else {
                    BoxLogUtils.logEvent("hzxx890");
                    Bundle params = new Bundle();
                    params.putString("HOLIDAY_INTRODUCE_FROM", "MAIN_HOMEWORK_LIST");
                    showFragment(SumerHolidayIntroduceFragment.class, params);
                }
            } else if (itemType == 19) {
                // Kind 19 opens its web page only for homeworkType 10 rows; other rows tapped with
                // this kind are ignored.
                if (item.homeworkType == 10) {
                    Bundle bundle = new Bundle();
                    bundle.putString(WebFragment.WEBURL, item.h5Url);
                    WebFragment webFragment = newFragment(getActivity(), WebFragment.class);
                    webFragment.setArguments(bundle);
                    showFragment(webFragment);
                }
            } else if (itemType == 12) {
                // Holiday gathers (homeworkType 4) first pass through a bottom sheet whose delete
                // callback leads into confirmDeleteHomework, which asks once more; every other
                // type goes straight to that confirmation.
                if (item.homeworkType == 4) {
                    Bundle args = new Bundle();
                    args.putString("title", item.homeworkTitle);
                    args.putString("class_name", item.className);
                    DeleteHolidayGatherDialog dialog = FrameDialog.create(getActivity(), DeleteHolidayGatherDialog.class, 0, 0, DialogFragment.AnimStyle.STYLE_BOTTOM, args);
                    dialog.setAlign(12);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setDeleteListener(new DeleteHolidayGatherDialog.OnDeleteListener() {
                        @Override
                        public void onDelete() {
                            confirmDeleteHomework(item);
                        }
                    });
                    dialog.show(MainHomeworkFragment.this);
                } else {
                    confirmDeleteHomework(item);
                }
            } else if (itemType == 13) {
                UmengUtils.onEvent(UmengUtils.bLuckybagIntro);
                Bundle bundle = new Bundle();
                bundle.putSerializable("homework_item", item);
                // prizeType picks the dialog: -10 opens the red envelope, 1 the normal prize, any
                // other value the super prize, and each gets the row under "homework_item".
                if (item.prizeType == -10) {
                    getUIFragmentHelper().showCampaignOpenRedEnvelope(bundle);
                } else if (item.prizeType == 1) {
                    getUIFragmentHelper().showNormalPrizeDialog(bundle);
                } else {
                    getUIFragmentHelper().showSuperPrizeDialog(bundle);
                }
            } else if (itemType == 14) {
                BoxLogUtils.logEvent("hzxx015");
                Bundle bundle = new Bundle();
                bundle.putString(WebFragment.TITLE, item.activityTitle);
                bundle.putString(WebFragment.WEBURL, item.missionJumpData);
                WebFragment h5Fragment = (WebFragment) Fragment.instantiate(getContext(), WebFragment.class
                        .getName(), bundle);
                showFragment(h5Fragment);
            } else if (itemType == 15) {
                if (item.sceneUrl.startsWith("app://open_scene/")) {
                    SceneUtils.openScene(getUIFragmentHelper(), item.sceneUrl);
                } else {
                    handleOpenUrl(item.sceneUrl, item);
                }
            } else if (itemType == 16) {
                // Kinds 16 and 17 both tag their page and their log event with source
                // "emptyhomework"; 16 opens class creation and 17 class search.
                Bundle bundle = new Bundle();
                bundle.putString("source", "emptyhomework");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("source", "emptyhomework");
                BoxLogUtils.logEventWithParams("zc1m", params, false);
                CreateClassFragment classFragment = (CreateClassFragment) Fragment.instantiate(getActivity(),
                        CreateClassFragment.class.getName(), bundle);
                showFragment(classFragment);
            } else if (itemType == 17) {
                Bundle bundle = new Bundle();
                bundle.putString("source", "emptyhomework");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("source", "emptyhomework");
                BoxLogUtils.logEventWithParams("zc1n", params, false);
                SearchClassFragment classFragment = (SearchClassFragment) Fragment.instantiate(getActivity(),
                        SearchClassFragment.class.getName(), bundle);
                showFragment(classFragment);
            } else if (itemType == 18) {
                AwaitHomeworkListFragment awaitFragment = (AwaitHomeworkListFragment) Fragment.instantiate(getActivity(),
                        AwaitHomeworkListFragment.class.getName());
                showFragment(awaitFragment);
            } else if (itemType == 20) {
                UmengUtils.onEvent(UmengUtils.homeworkScan);
                BoxLogUtils.logEvent("600060");
                // Kind 20 opens the shooting page and logs the same two events as the floating
                // shoot button.
                MainShootFragment shootFragment = newFragment(getActivity(), MainShootFragment.class);
                showFragment(shootFragment);
            }
        }
    };

    /**
     * Example: "sstTask_assignHomework?subject=1&homeworkType=3" becomes the base
     * "sstTask_assignHomework" with subject=1 and homeworkType=3. Exceptions raised later inside
     * dispatchTaskAction also end in the catch below.
     */
    public void handleOpenUrl(String url, OnlineHomeworkInfo.HomeworkItem item) {
        try {
            // Splits "base?k=v&k=v" into a base and decoded pairs. A pair with no "=" throws on
            // index 1, and the catch then logs it and drops the whole action, so nothing opens. A
            // url with no "?" passes null params.
            if (url.contains("?")) {
                String baseUrl = url.substring(0, url.indexOf("?"));
                // What remains after removing the base and its "?" is the query, which is split on
                // "&" into key=value pairs.
                String paramsStr = url.replace(baseUrl + "?", "");
                String[] keyValueArray = paramsStr.split("&");
                Hashtable<String, String> paramHashtable = new Hashtable<>();
                for (String keyValue : keyValueArray) {
                    String[] ketValueSplit = keyValue.split("=");
                    String key = URLDecoder.decode(ketValueSplit[0], "UTF-8");
                    // Only the text between the first and second "=" becomes the value, so "a=b=c"
                    // stores key "a" with value "b".
                    String value = URLDecoder.decode(ketValueSplit[1], "UTF-8");
                    paramHashtable.put(key, value);
                }
                dispatchTaskAction(baseUrl, paramHashtable, item);
            } else {
                dispatchTaskAction(url, null, item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 任务的点击事件
     *
     * @param url       跳转路径
     * @param params    参数
     */
    private void dispatchTaskAction(final String url, final Hashtable<String, String> params,
                                    OnlineHomeworkInfo.HomeworkItem homeworkItem) {
        // missionInfo stays null when the row carries none, and the assign, create-group, detail
        // and invite-student branches then pass that null to reportMissionClick.
        OnlineDialogInfo.MissionInfo missionInfo = null;
        if (homeworkItem.missionInfo != null) {
            missionInfo = homeworkItem.missionInfo;
        }

        // With no query the assign task only switches to the publish tab; otherwise the subject
        // comes from the link or else from the current user, and homeworkType picks the assignment
        // page.
        if (url.equals("sstTask_assignHomework")) {
            if (missionInfo != null) {
                if (missionInfo.type == 5) {
                    BoxLogUtils.logEvent("xsrw10");
                }
            }
            if (params == null) {
                completeTaskAction();
                return;
            } else {
                String subject;
                if (params.get("subject") != null) {
                    subject = params.get("subject");
                } else {
                    subject = Utils.getCurrentUser().subject;
                }
                Bundle bundle = new Bundle();
                bundle.putString("subject_type", subject);
                // homeworkType may be absent; then no page is chosen from it, though reviewType
                // below can still open one.
                String homeworkType = params.get("homeworkType");
                if (homeworkType != null) {
                    // VIP users only get pages for homeworkType "3" and "5"; any other type sends
                    // them to the publish tab and returns early, skipping the reviewType page and
                    // the mission report below.
                    if (Utils.isVipUser() && !TextUtils.equals(homeworkType, "3") && !TextUtils.equals(homeworkType, "5")) {
                        completeTaskAction();
                        return;
                    }
                    switch (homeworkType) {
                        case "1":
                            // Cases "1" to "3" record the chosen kind under "homework_type" in
                            // preferences before opening a page, while cases "5" and "15" put a
                            // kind only into the bundle.
                            PreferencesController.putInt("homework_type", 1);
                            // Subject "0" gets the daily section picker, "1" and "2" share
                            // SelectSectionFragment, and any other subject only shows a toast.
                            if ("0".equals(subject)) {
                                showFragment(MathDailySelectSectionFragment.class, bundle);
                            } else if ("1".equals(subject) || "2".equals(subject)) {
                                SelectSectionFragment fragment = newFragment(getActivity(),
                                        SelectSectionFragment.class);
                                fragment.setArguments(bundle);
                                showFragment(fragment);
                            } else {
                                ToastUtil.showToast(getActivity(), "未知科目");
                            }
                            break;
                        case "2":

                            PreferencesController.putInt("homework_type", 2);

                            SelectGatherSectionFragment fragment = (SelectGatherSectionFragment) Fragment.instantiate(getActivity(),
                                    SelectGatherSectionFragment.class.getName(), bundle);
                            showFragment(fragment);
                            break;
                        case "3":

                            PreferencesController.putInt("homework_type", 3);

                            if ("0".equals(subject)) {
                                bundle.putString("practice_title",
                                        "单元复习");
                                SelectClassForPracticeFragment f = (SelectClassForPracticeFragment) Fragment.instantiate(getActivity(),
                                        SelectClassForPracticeFragment.class.getName(), bundle);
                                showFragment(f);
                            } else if ("1".equals(subject) || "2".equals(subject)) {
                                bundle.putString("practice_title",
                                        "复习巩固");
                                HomeworkReviewFragment f = (HomeworkReviewFragment) Fragment.instantiate(getActivity(),
                                        HomeworkReviewFragment.class.getName(), bundle);
                                showFragment(f);
                            } else {
                                ToastUtil.showToast(getActivity(), "未知科目");
                            }
                            break;
                        case "4":
                        case "20":
                        case "21":
                            bundle.putString(
                                    "title",
                                    "假期练习");
                            // The string here can only be "4", "20" or "21", so parseInt cannot
                            // fail; e.g. "20" goes into the bundle as 20.
                            bundle.putInt("homework_assign_type", Integer.parseInt(homeworkType));
                            SummerHolidayInnerCoursePreviewFragment summerHolidayInnerCoursePreviewFragment = newFragment(getActivity(), SummerHolidayInnerCoursePreviewFragment.class);
                            summerHolidayInnerCoursePreviewFragment.setArguments(bundle);
                            showFragment(summerHolidayInnerCoursePreviewFragment);
                            break;
                        case "5":
                            bundle.putInt("homework_type", 3);

                            SelectMatchesSectionFragment selectMatchesSection = (SelectMatchesSectionFragment) Fragment
                                    .instantiate(getActivity(), SelectMatchesSectionFragment.class.getName(), bundle);
                            showFragment(selectMatchesSection);
                            break;
                        case "15":
                            bundle.putInt("homework_type", 15);
                            EnSelectMatchFragment selectMatchFragment = newFragment(getActivity(),
                                    EnSelectMatchFragment.class);
                            selectMatchFragment.setArguments(bundle);
                            showFragment(selectMatchFragment);
                            break;
                        case "9":
                            showFragment(SusuanSelectMatchFragment.class, bundle);
                            break;
                        case "18":
                            showFragment(ChMatchSelectFragment.class, bundle);
                            break;
                        case "6":
                        case "19":
                            // Subject "1" takes ChExamPaperFragment and every other subject
                            // PaperFragment.
                            if ("1".equals(subject)) {
                                ChExamPaperFragment paperFragment = (ChExamPaperFragment) Fragment.instantiate(getActivity(),
                                        ChExamPaperFragment.class.getName(), bundle);
                                showFragment(paperFragment);
                            } else {
                                PaperFragment paperFragment = (PaperFragment) Fragment.instantiate(getActivity(),
                                        PaperFragment.class.getName(), bundle);
                                showFragment(paperFragment);
                            }

                            // Cleared after either paper page opens.
                            PreferencesController.putBoolean(MainFragment.EXAM_ID_KEY, false);
                            break;
                        // An unknown type falls back to the publish tab.
                        default:
                            completeTaskAction();
                            break;
                    }
                }
                // A reviewType param adds the practice class picker for VIP users or subject "0",
                // in addition to any page already chosen from homeworkType.
                String reviewType = params.get("reviewType");
                if (reviewType != null && (Utils.isVipUser() || TextUtils.equals(subject, "0"))) {
                    bundle.putString("practice_title",
                            "单元复习");
                    SelectClassForPracticeFragment f = (SelectClassForPracticeFragment) Fragment.instantiate(getActivity(),
                            SelectClassForPracticeFragment.class.getName(), bundle);
                    showFragment(f);
                }

                // Reached unless the VIP early return fired; it switches to the publish tab and
                // reports "set_work" with the row's mission.
                ActionUtils.sendMainTabPublish();
                TaskProcessManager.reportMissionClick(missionInfo, "set_work");
                return;

            }
        } else if (url.equals("sstTask_creatGroup")) {
            // Creating a group just moves to the class tab and reports "create_class".
            ActionUtils.sendMainTab("class", "");
            TaskProcessManager.reportMissionClick(missionInfo, "create_class");
            return;
        } else if (url.equals("sstTask_homeworkDetail")) {
            // Only the id and subject are copied into a fresh item. A params map is required here:
            // a link with no query gives null params, and the resulting exception ends in
            // handleOpenUrl's catch.
            OnlineHomeworkInfo.HomeworkItem targetHomeworkItem = new OnlineHomeworkInfo.HomeworkItem();
            targetHomeworkItem.homeworkId = params.get("homeworkId");
            targetHomeworkItem.subject = params.get("subject");
            // The id must be non-empty and at least 4 characters long: "1234" opens the generic
            // detail, while "123" or an empty id gets the rebuild dialog instead.
            if (!TextUtils.isEmpty(targetHomeworkItem.homeworkId) && targetHomeworkItem.homeworkId.length() >= 4) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("homework_detail", targetHomeworkItem);
                GenericHomeworkDetailFragment detailAiFragment = newFragment(getActivity(), GenericHomeworkDetailFragment.class);
                detailAiFragment.setArguments(bundle);
                showFragment(detailAiFragment);
                // Reported only when the detail actually opens; the rebuild path reports nothing.
                TaskProcessManager.reportMissionClick(missionInfo, "check_work");
                return;
            } else {//点击作业数据但是id还没获取到的时候给提示
                showRebuildHomeworkDialog();
                return;
            }
        } else if (url.equals("sstTask_inviteStudent")) {
            // Builds a class from the query alone so the share dialog can put its code into the
            // invite link.
            ClassItem classItem = new ClassItem();
            classItem.classCode = params.get("classCode");
            // Throws NumberFormatException when "studentNum" is missing or not a number.
            // handleOpenUrl catches and logs it, so no dialog appears.
            classItem.studentCount = Integer.parseInt(params.get("studentNum"));
            classItem.className = params.get("className");
            classItem.headPhoto = params.get("headPhoto");
            // The report is sent before the dialog opens, so it goes out even if no share follows.
            TaskProcessManager.reportMissionClick(missionInfo, "invite_stu");
            showInviteShareDialog(classItem);
            return;
        } else if (url.equals("sstTask_inviteTeacher")) {
            // currentClass must be set before the dialog appears, because shareDialogListener
            // reads its classCode as link and target URL; here that field holds the "shareUrlStr"
            // param.
            currentClass = new ClassItem();
            currentClass.classCode = params.get("shareUrlStr");
            showTeacherInviteDialog();
            // These branches read missionInfo.steps without a null check, so they expect the row
            // to carry its MissionInfo.
            List<OnlineDialogInfo.StepInfo> list = missionInfo.steps;
            for (OnlineDialogInfo.StepInfo info : list) {
                // Each step with status 1 reports begin_invite or continue_invite depending on its
                // description; the two descriptions differ, so a step reports at most once.
                if (info.status == 1 && "开始邀请".equals(info.desc)) {
                    TaskProcessManager.reportMissionClick(missionInfo, "begin_invite");
                } else if (info.status == 1 && "继续邀请".equals(info.desc)) {
                    TaskProcessManager.reportMissionClick(missionInfo, "continue_invite");
                }
            }
            return;
        } else if (url.equals("sstTask_html5Url")) {
            // Opens the "url" param in a web page with an empty title before the step loop runs.
            openWebPage("", params.get("url"));
            List<OnlineDialogInfo.StepInfo> list = missionInfo.steps;
            for (OnlineDialogInfo.StepInfo info : list) {
                if (info.status == 1 && info.desc.contains("观看新手指南")) {
                    TaskProcessManager.reportMissionClick(missionInfo, "continue_invite");
                } else if (info.status == 1 && info.desc.contains("观看新手指南")) {
                    TaskProcessManager.reportMissionClick(missionInfo, "set_work");
                } else if (info.status == 1 && info.desc.contains("观看新手指南")) {
                    TaskProcessManager.reportMissionClick(missionInfo, "watch_work");
                }
            }
            // xsrw11 is logged only for mission type 5 whose action text matches the
            // check-practice label.
            if (missionInfo.type == 5 && TextUtils.equals("查看练习", missionInfo.action.text)) {
                BoxLogUtils.logEvent("xsrw11");
            }
        }
    }

    /**
     * 完成
     */
    private void completeTaskAction() {
        // Used wherever an assign task cannot open a specific page: the main screen switches to
        // the publish tab.
        ActionUtils.sendMainTabPublish();
    }

    /**
     * 群发邀请弹窗
     *
     * @param info 班级信息
     */
    private void showInviteShareDialog(final ClassItem info) {
        // One content object is shared by all five callbacks; each callback rewrites linkUrl and
        // targetUrl for its own channel before sharing, so the object always holds the link of the
        // last target tapped.
        final ShareContent content = new ShareContent();
        content.shareText = "同学们，赶快加入我的班级吧";
        content.description = getResources().getString(R.string.share_desc);
        content.summary = getResources().getString(R.string.share_desc);
        content.imageUrl = getString(R.string.logo_url);
        content.title = getResources().getString(R.string.share_title);
        content.siteUrl = "http://share.example";

        NewShareDialog shareDialog = FrameDialog.createBottomDialog(getActivity(),
                NewShareDialog.class, 0, null);
        shareDialog.setOnShareListener(new OnShareListener() {
            @Override
            public void onShareWechat() {
                // Every target fills the invite link for the class, with its own channel:
                // "wechat" for WeChat and Moments, "qq" for the others.
                content.linkUrl = OnlineServices.inviteStudentUrl(info.classCode, "wechat");
                content.targetUrl = OnlineServices.inviteStudentUrl(info.classCode, "wechat");
                shareService.shareToWechat(getActivity(), content, null);
            }

            @Override
            public void onShareWechatMoments() {
                content.linkUrl = OnlineServices.inviteStudentUrl(info.classCode, "wechat");
                content.targetUrl = OnlineServices.inviteStudentUrl(info.classCode, "wechat");
                shareService.shareToWechatMoments(getActivity(), content, null);
            }

            @Override
            public void onShareQQ() {
                content.linkUrl = OnlineServices.inviteStudentUrl(info.classCode, "qq");
                content.targetUrl = OnlineServices.inviteStudentUrl(info.classCode, "qq");
                shareService.shareToQQ(getActivity(), content, null);
            }

            @Override
            public void onShareQZone() {
                content.linkUrl = OnlineServices.inviteStudentUrl(info.classCode, "qq");
                content.targetUrl = OnlineServices.inviteStudentUrl(info.classCode, "qq");
                shareService.shareToQZone(getActivity(), content, null);
            }

            @Override
            public void onShareWeibo() {
                content.linkUrl = OnlineServices.inviteStudentUrl(info.classCode, "qq");
                content.targetUrl = OnlineServices.inviteStudentUrl(info.classCode, "qq");
                shareService.shareToWeibo(getActivity(), content, null);
            }
        });
        // This dialog stays local, unlike the teacher-invite dialog kept in shareDialog.
        shareDialog.show(MainHomeworkFragment.this);
    }

    private void showRebuildHomeworkDialog() {
        // Shown when a detail task has no usable homework id; choice 0 moves to the publish tab so
        // a new assignment can be made, and any choice dismisses.
        CommonDialog dialog = DialogUtils.showMessageDialog(getContext(), "重新布置一份练习", "去布置", "取消", "之前的练习都找不到啦，请重新布置一份练习后，继续完成任务~", new DialogUtils.OnDialogListener() {
            @Override
            public void onDialogResult(FrameDialog dlg, int which) {
                if (which == 0) {
                    //做布置任务行为
                    ActionUtils.sendMainTabPublish();
                }
                dlg.dismiss();

            }
        });
        dialog.show(this);
    }

    private void showTeacherInviteDialog() {
        // A new dialog is created on every call and kept in shareDialog; the isShown check guards
        // against showing an instance that is already up.
        shareDialog = FrameDialog.createBottomDialog(getActivity(),
                NewShareDialog.class, 0, null);
        shareDialog.setOnShareDialogListener(shareDialogListener);
        if (shareDialog != null && !shareDialog.isShown()) {
            shareDialog.show(this);
        }
    }

    private DialogUtils.OnShareDialogListener shareDialogListener = new DialogUtils.OnShareDialogListener() {
        @Override
        public void onShareResult(FrameDialog dlg, int which) {
            ShareContent content = new ShareContent();
            // nextInt(10) gives 0 to 9 and index % 3 maps that to 0, 1 or 2, e.g. 7 gives 1; 0, 3,
            // 6 and 9 all give 0, so index 0 comes up four times in ten and the other two three
            // times each.
            int index = new Random().nextInt(10);
            content.shareText = SHARE_TEXTS[index % 3];
            content.description = "加入星辰老师，和学生成为好朋友";
            // currentClass must already hold the link stored by the invite-teacher task, since
            // both link fields come from its classCode.
            content.linkUrl = currentClass.classCode;
            content.summary = "加入星辰老师，和学生成为好朋友";
            content.imageUrl = getString(R.string.logo_url);
            content.targetUrl = currentClass.classCode;
            content.title = getResources().getString(R.string.share_title);
            content.siteUrl = "http://share.example";
            // Choices 1 to 4 map to the four share targets; any other value starts no share.
            if (which == 1) {
                shareService.shareToWechat(getActivity(), content, null);
            } else if (which == 2) {
                shareService.shareToWechatMoments(getActivity(), content, null);
            } else if (which == 3) {
                shareService.shareToQQ(getActivity(), content, null);
            } else if (which == 4) {
                shareService.shareToQZone(getActivity(), content, null);
            }
            // The dialog is dismissed after every choice, whether or not a share was started.
            dlg.dismiss();
        }
    };

    /**
     * 分享文本
     */
    public static final String[] SHARE_TEXTS = {"我的学生都爱用星辰学生App提交练习，又快又准，推荐你试试",
            "我的学生都爱用星辰学生App提交练习，又快又准，推荐你试试", "我的学生都爱用星辰作业提交练习，又快又准，推荐你试试"};


    /**
     * 确认删除练习
     */
    private void confirmDeleteHomework(final OnlineHomeworkInfo.HomeworkItem item) {
        // Null rows and reading-assessment rows (questionType "1055") stop here with no request;
        // the delete analytics event is logged only after these checks.
        if (item == null) {
            return;
        }
        if ("1055".equals(item.questionType)) {
            ToastUtil.showToast(getActivity(), "阅读评测不可以删除");
            return;
        }

        HashMap<String, String> event = new HashMap<>();
        event.put("subject", item.subject);
        // homeworkType is turned into text with + "" because the event map holds strings.
        event.put("homeworkType", item.homeworkType + "");
        event.put("questionType", item.questionType);
        BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishHWLog.HOMEWORK_DELETE, event, false);

        String msg = null;
        if (item.homeworkType == 0
                || item.homeworkType == 5
                || item.homeworkType == 12) {
            msg = "确定删除该练习？";
        } else if (item.homeworkType == 1) {
            msg = "该练习册中的所有练习也将被删除";

        } else if (item.homeworkType == 2 || item.homeworkType == 3001) {
            msg = "确定删除该比赛？";

        } else if (item.homeworkType == 3) {
            // homeworkType 3 rows are expected to be HomeworkExamItem instances; exams with status
            // 2 or 3 are refused with a toast before any dialog.
            OnlineHomeworkInfo.HomeworkExamItem examItem = (OnlineHomeworkInfo.HomeworkExamItem) item;
            if (examItem.examStatus == 2 || examItem.examStatus == 3) {
                ToastUtil.showToast(getActivity(), "进行中和已结束的活动不可以删除");
                return;
            }
            msg = "确定删除该试卷？";

        } else if (item.homeworkType == 4) {
            msg = "确定删除该假期练习？";
        } else if (item.homeworkType == 9 || item.homeworkType == 1100 || item.homeworkType == 30001) {
            msg = "确定删除本次练习周报？";
        }
        // This check runs after the type-based choice: for any subject other than "2" the text
        // becomes the generic delete prompt, so the type-specific texts above reach the dialog
        // only for subject "2", where homeworkType 30000 also gets the learning-report text.
        if (TextUtils.equals(item.subject, "2")) {
            if (item.homeworkType == 30000) {
                msg = "确定删除该学情报告吗？";
            }
        } else {
            msg = "确定删除练习吗？";
        }

        DialogUtils.showMessageDialog(getActivity(), msg, "确定", "取消", "", new DialogUtils.OnDialogListener() {
            @Override
            public void onDialogResult(FrameDialog dlg, int which) {
                // Choice 0 starts the delete; the row travels as the extra argument and is read
                // back as objects[0] in onProcess, onGet and onFail.
                if (which == 0) {
                    loadData(ACTION_DELETE, ONLINE_TYPE_LOAD_FOOT, item);
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("homeworktype", item.homeworkType + "");
                    BoxLogUtils.logEventWithParams("hzxx130", params, false);
                }
                dlg.dismiss();
            }
        }).show(this);
    }

    @Override
    public void loadData(int actionType, int type, Object... objects) {
        // Example: after a 7-row page sets hasNoMoreData, reaching the end again returns here with
        // no request, while a pull-to-refresh (first-page type) passes, resets the flag and
        // reloads. Delete requests skip this block.
        if (actionType == ACTION_ONLINE_REFRESH) {
            if (type == ONLINE_TYPE_LOAD_FOOT && hasNoMoreData) {
                return;
            }
            hasNoMoreData = false;
        }
        super.loadData(actionType, type, objects);
    }

    @Override
    public void onPreAction(int action, int type) {
        super.onPreAction(action, type);
        // Before a list load the content view is shown; for a next-page load the footer enters its
        // loading state, which onGet clears with setLoadStatus(false).
        if (action == ACTION_ONLINE_REFRESH) {
            showContent();
            if (type == ONLINE_TYPE_LOAD_FOOT) {
                homeworkListView.setLoadStatus(true);
            }
        }
    }

    /**
     * 分页查询参数个数
     */
    private static final int HOMEWORK_CONDITION_COUNT = 7;

    /**
     * 根据下载到的作业, 得到作业的上下拉的参数
     */
    private String[] collectHomeworkKeys() {
        // Slots 0 to 5 start at "0" and slot 6 at "", the same values onProcess sends for the
        // first page, meaning no cursor yet for that kind.
        String[] condition = new String[HOMEWORK_CONDITION_COUNT];
        for (int i = 0; i < HOMEWORK_CONDITION_COUNT; i++) {
            if (i == 6) {
                condition[i] = "";
            } else {
                condition[i] = "0";
            }
        }
        // Scanning from the bottom means each slot takes the id of the lowest unpinned row of its
        // kind. Example with rows [A: type 0 id h9, B: type 3 exam e2, C: type 1 page g5]: C fills
        // slot 1 with g5, B slot 2 with e2, A slot 0 with h9; slots 3 to 6 stay unfilled, so the
        // scan runs through every row.
        for (int i = homeworkAdapter.getCount() - 1; i >= 0; i--) {
            OnlineHomeworkInfo.HomeworkItem oi = homeworkAdapter.getItem(i);
            // Slot 0 takes the homework id of the plain homework types; a row with questionType
            // "3008" also writes slot 5 from its learningReportId without checking whether slot 5
            // is already set.
            if ((oi.homeworkType == 0
                    || oi.homeworkType == 2
                    || oi.homeworkType == 3001
                    || oi.homeworkType == 5
                    || oi.homeworkType == 7
                    || oi.homeworkType == 12
                    || oi.homeworkType == 14)
                    && condition[0].equals("0")) {
                // Pinned rows are skipped for every slot, so a pinned row never becomes a paging
                // cursor.
                if (!oi.isPinned) {
                    condition[0] = oi.homeworkId;
                    if (TextUtils.equals(oi.questionType, "3008")) {
                        condition[5] = oi.learningReportId;
                    }
                }
            }

            // Slot 1 takes the gather page id of types 1 and 4.
            if ((oi.homeworkType == 1 || oi.homeworkType == 4)
                    && condition[1].equals("0")) {
                if (!oi.isPinned) {
                    condition[1] = oi.gatherPageId;
                }
            }

            // Slot 2 takes the exam id of type 3.
            if (oi.homeworkType == 3 && condition[2].equals("0")) {
                if (!oi.isPinned) {
                    condition[2] = oi.examId;
                }
            }

            // Slot 3 takes the match id of types 6, 8 and 11.
            if ((oi.homeworkType == 6
                    || oi.homeworkType == 8) && condition[3].equals("0")) {
                if (!oi.isPinned) {
                    condition[3] = oi.matchId;
                }
            }

            if ((oi.homeworkType == 6
                    || oi.homeworkType == 8
                    || oi.homeworkType == 11) && condition[3].equals("0")) {
                if (!oi.isPinned) {
                    condition[3] = oi.matchId;
                }
            }
            // Slot 4 takes the weekly report id (type 9), slot 5 the learning report id (30000,
            // 30001) and slot 6 the prize report id (1100), the last compared against "" instead
            // of "0".
            if ((oi.homeworkType == 9) && condition[4].equals("0")) {
                if (!oi.isPinned) {
                    condition[4] = oi.weeklyReportId;
                }
            }
            if ((oi.homeworkType == 30000 || oi.homeworkType == 30001) && condition[5].equals("0")) {
                if (!oi.isPinned) {
                    condition[5] = oi.learningReportId;
                }
            }
            if (oi.homeworkType == 1100 && condition[6].equals("")) {
                if (!oi.isPinned) {
                    condition[6] = oi.prizeReportId;
                }
            }

            // Once all seven slots are set the scan stops instead of walking the remaining rows.
            boolean isConditionComplete = true;
            for (int j = 0; j < HOMEWORK_CONDITION_COUNT; j++) {
                // 前六项以 "0" 表示未取到，最后一项以 "" 表示未取到
                if (j < 6 ? "0".equals(condition[j]) : "".equals(condition[j])) {
                    isConditionComplete = false;
                    break;
                }
            }
            if (isConditionComplete) {
                break;
            }
        }
        return condition;
    }

    @Override
    public BaseObject onProcess(int actionType, int type, Object... objects) {
        DataAcquirer dataAcquirer;
        if (actionType == ACTION_ONLINE_REFRESH) {
            UmengUtils.onEvent(UmengUtils.homeworkList);
            // These first-page defaults match the empty values in collectHomeworkKeys; isFirstPage
            // is sent as "1" here and as "0" together with collected cursors for next pages.
            String[] keys = new String[]{"0", "0", "0", "0", "0", "0", ""};
            String isFirstPage = "1";
            if (type == ONLINE_TYPE_LOAD_FOOT) {
                // The cursors come from rows already in the adapter, so a next-page request
                // depends on the adapter still holding the earlier pages.
                keys = collectHomeworkKeys();
                isFirstPage = "0";
            }
            String url = OnlineServices.homeworkListUrl(keys[0], keys[1], keys[2], keys[3], keys[4], keys[5], keys[6], isFirstPage);
            dataAcquirer = new DataAcquirer();
            // The response is parsed into a new OnlineHomeworkInfo; onGet checks for this type
            // before using the result.
            return dataAcquirer.get(url, new OnlineHomeworkInfo());
        } else if (actionType == ACTION_DELETE) {
            // The row passed to loadData by confirmDeleteHomework.
            OnlineHomeworkInfo.HomeworkItem item = (OnlineHomeworkInfo.HomeworkItem) objects[0];
            if (item == null) {
                return null;
            }
            HashMap<String, String> event = new HashMap<>();
            event.put("subject", item.subject);
            event.put("homeworkType", item.homeworkType + "");
            event.put("questionType", item.questionType);
            UmengUtils.logEvent(UmengUtils.homeworkDelete, event);
            // Each kind has its own delete endpoint and id: gathers (1, 4) use gatherId with
            // classId, plain homework uses homeworkId, exams examId, and weekly, prize and
            // learning reports their report ids. Any other type returns null without a post.
            if (item.homeworkType == 1
                    || item.homeworkType == 4) {
                dataAcquirer = new DataAcquirer();
                return dataAcquirer.post(
                        OnlineServices.getDeleteGatherUrl(),
                        OnlineServices.getDeleteGatherParams(
                                item.gatherId,
                                item.classId),
                        new BaseObject());

            } else if (item.homeworkType == 0
                    || item.homeworkType == 2
                    || item.homeworkType == 3001
                    || item.homeworkType == 5
                    || item.homeworkType == 7
                    || item.homeworkType == 12
                    || item.homeworkType == 14) {
                dataAcquirer = new DataAcquirer();
                return dataAcquirer.post(
                        OnlineServices.getDeleteHomeworkUrl(),
                        OnlineServices
                                .getDeleteHomeworkParams(item.homeworkId),
                        new BaseObject());

            } else if (item.homeworkType == 3) {
                dataAcquirer = new DataAcquirer();
                return dataAcquirer.post(
                        OnlineServices.getDeleteExamUrl(),
                        OnlineServices.getDeleteExamParams(item.examId),
                        new BaseObject());

            } else if (item.homeworkType == 9) {
                dataAcquirer = new DataAcquirer();
                return dataAcquirer.post(
                        OnlineServices.getDeleteWeeklyReportUrl(),
                        OnlineServices.getDeleteReportParams(item.weeklyReportId),
                        new BaseObject());

            } else if (item.homeworkType == 1100) {
                dataAcquirer = new DataAcquirer();
                return dataAcquirer.post(OnlineServices.getDeletePrizeReportUrl(), OnlineServices.getDeleteReportParams(item.prizeReportId), new BaseObject());

            } else if (item.homeworkType == 30000 || item.homeworkType == 30001) {
                dataAcquirer = new DataAcquirer();
                return dataAcquirer.post(OnlineServices.getDeleteLearningReportUrl(), OnlineServices.getDeleteReportParams(item.learningReportId), new BaseObject());

            }
            return null;
        }
        return super.onProcess(actionType, type, objects);
    }

    @Override
    public void onGet(int actionType, int type, BaseObject baseObject, Object... objects) {
        super.onGet(actionType, type, baseObject, objects);
        if (actionType == ACTION_ONLINE_REFRESH) {
            if (baseObject instanceof OnlineHomeworkInfo) {
                OnlineHomeworkInfo homeworkInfo = (OnlineHomeworkInfo) baseObject;
                List<OnlineHomeworkInfo.HomeworkItem> homeworkItems = homeworkInfo.items;
                if (homeworkItems != null) {
                    // A first-page result replaces all rows; a next-page result is appended after
                    // its itemType 7 rows are stripped, or replaces the rows when the adapter is
                    // still empty.
                    if (type == ONLINE_TYPE_PRIORITY) {
                        homeworkAdapter.setItems(homeworkItems);
                        BoxLogUtils.logEvent("hzxx014");
                    } else if (type == ONLINE_TYPE_LOAD_FOOT) {
                        if (homeworkAdapter.getCount() > 0) {
                            removeRemindItems(homeworkItems);
                            homeworkAdapter.addItems(homeworkItems);
                        } else {
                            homeworkAdapter.setItems(homeworkItems);
                        }
                    }
                    // A page under 10 rows ends paging: 7 rows sets hasNoMoreData and hides the
                    // footer, while 10 or more keeps the footer for another load.
                    if (homeworkItems.size() < 10) {
                        hasNoMoreData = true;
                        homeworkListView.setLoadingFootVisible(false);
                    } else {
                        homeworkListView.setLoadingFootVisible(true);
                    }
                }
                // Follows publishedCount on every result, so the empty text can switch both ways.
                if (homeworkInfo.publishedCount > 0) {
                    if (!hasPublishedHomework) {
                        hasPublishedHomework = true;
                    }
                } else if (hasPublishedHomework) {
                    hasPublishedHomework = false;
                }
                // The adapter is attached on the first successful result; until then the list has
                // no adapter.
                if (homeworkListView.getAdapter() == null) {
                    homeworkListView.setAdapter(homeworkAdapter);
                }
                // The hint row is considered only when no row has itemType 0 or 9;
                // maybeAddClassHint also requires a first-page result.
                if (!hasVisibleHomework()) {
                    maybeAddClassHint(type);
                }
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                // Clears the footer loading state set in onPreAction.
                homeworkListView.setLoadStatus(false);

                // A progress dialog appears on every list result that carries activity progress,
                // next-page results included. Example: 3 of 5 finished gives a title ending in 3/5
                // and the keep-going text with finished false; 5 of 5 gives the finished text with
                // the coin count and finished true.
                OnlineActivityProgressInfo info = homeworkInfo.activityProgress;
                if (info != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("icon", info.iconUrl);
                    bundle.putString("title", "已完成" + info.finishedCount + "/" + info.totalCount);
                    if (info.finishedCount == info.totalCount) {
                        bundle.putString("content", info.missionName + " 已完成 金币数" + info.coinCount);
                        bundle.putBoolean("finished", true);
                    } else {
                        bundle.putString("content", "恭喜您完成" + info.finishedCount + "次" + info.missionName + "，继续做任务还可以领红包哟");
                        bundle.putBoolean("finished", false);
                    }
                    bundle.putString("dialog_type",
                            "type_look_up");
                    bundle.putInt("type", info.activityType);
                    bundle.putString("activityId", info.activityId);
                    CampaignMissionProgressDialog detail = FrameDialog.create(getActivity(), CampaignMissionProgressDialog.class, 35, bundle);
                    detail.show(MainHomeworkFragment.this);
                }

                // Runs after the rows are set, so the shoot card is inserted into or removed from
                // the new list.
                updateShootEntry();
            }
        } else if (actionType == ACTION_DELETE) {
            // objects[0] is the row that was deleted; the success event is logged with "1" and the
            // question type.
            OnlineHomeworkInfo.HomeworkItem item = (OnlineHomeworkInfo.HomeworkItem) objects[0];
            ToastUtil.showToast(getActivity(), "删除成功");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("subject", item.subject);
            params.put("homeworkType", item.homeworkType + "");
            params.put("questionType", item.questionType + "");

            params.put("success", "1");
            UmengUtils.logEvent(EventConsts.homeworkDeleteRequest, params);
            BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishHWLog.HOMEWORK_DELETE_RESULT, params, false);

            // Exams also own a reminder alarm whose request code is the exam id read as a number,
            // so the same conversion must be used when that alarm is set.
            if (item.homeworkType == 3) {
                // 取消该测评对应的提醒闹钟
                int requestCode = MathUtils.parseInt(item.examId);
                AlarmManagerUtils.cancelAlarm(getActivity(), requestCode);
            }
            // The row is removed locally and the first page is then reloaded, so the list also
            // picks up server-side changes.
            homeworkAdapter.removeItem(item);
            loadData(ACTION_ONLINE_REFRESH, ONLINE_TYPE_PRIORITY);
        }
    }

    @Override
    public void onFail(int actionType, int type, BaseObject baseObject, Object... objects) {
        // The spinner is stopped on any failure, delete or list load.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        // Delete failures are logged with "0" and, unlike success, without the question type.
        if (actionType == ACTION_DELETE) {
            OnlineHomeworkInfo.HomeworkItem item = (OnlineHomeworkInfo.HomeworkItem) objects[0];
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("subject", item.subject);
            params.put("homeworkType", item.homeworkType + "");
            params.put("success", "0");
            UmengUtils.logEvent(EventConsts.homeworkDeleteRequest, params);
            BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishHWLog.HOMEWORK_DELETE_RESULT, params, false);

        }
        showContent();
        String msg = null;
        // A toast appears only when the failure carries a result object; its text comes from
        // ErrorManager.
        if (baseObject != null) {
            msg = ErrorManager.getInstance().getErrorHint(baseObject.getRawResult(), baseObject.getErrorDescription());
            ToastUtil.showToast(getActivity(), msg);
        }
        // After a failed next-page load the footer is hidden; the empty view appears only if no
        // homework row is visible.
        if (actionType == ACTION_ONLINE_REFRESH) {
            if (type == ONLINE_TYPE_LOAD_FOOT) {
                homeworkListView.setLoadingFootVisible(false);
            }

            updateEmptyView();
        }
    }

    /**
     * Removes itemType 7 rows in place; i-- re-checks the same index after each removal, so
     * adjacent rows are not skipped and [7, 7, 0] becomes [0].
     */
    private void removeRemindItems(List<OnlineHomeworkInfo.HomeworkItem> homeworkItems) {
        for (int i = 0; i < homeworkItems.size(); i++) {
            OnlineHomeworkInfo.HomeworkItem item = homeworkItems.get(i);
            if (item.itemType == 7) {
                homeworkItems.remove(i);
                i--;
            }
        }
    }

    /**
     * shouldShowClassHint runs before the type check and can spend its first-time flag even on a
     * next-page result, where no hint is added; swapping the operands would change when that flag
     * is spent.
     */
    private void maybeAddClassHint(int type) {
        if (shouldShowClassHint() && type == ONLINE_TYPE_PRIORITY) {
            OnlineHomeworkInfo.HomeworkItem hintItem = new OnlineHomeworkInfo.HomeworkItem();
            hintItem.itemType = 6;
            // The hint row (itemType 6) is appended after the current rows.
            homeworkAdapter.getItems().add(hintItem);
            homeworkAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 列表中是否有作业条目
     */
    private boolean hasVisibleHomework() {
        // Only itemType 0 and 9 rows count; a list holding only hint, remind or shoot card rows is
        // treated as having no homework.
        boolean isEmpty = CollectionUtil.isEmpty(homeworkAdapter.getItems());
        boolean hasHomework = false;
        if (isEmpty) {
            return false;
        }
        for (OnlineHomeworkInfo.HomeworkItem item : homeworkAdapter.getItems()) {
            if (item.itemType == 0 || item.itemType == 9) {
                hasHomework = true;
                break;
            }
        }
        return hasHomework;
    }

    /**
     * 首次进入或已有班级时显示班级提示
     */
    private boolean shouldShowClassHint() {
        // The first call for each user returns true and writes false under the key, so the hint
        // shows once even without classes; later calls return true only when the local class table
        // has rows.
        String key = "home_first_not_show_class" + Utils.getCurrentUserId();
        if (PreferencesController.getBoolean(key, true)) {
            PreferencesController.putBoolean("home_first_not_show_class" + Utils.getCurrentUserId(), false);
            return true;
        }
        ClassTable table = DataBaseManager.getInstance().getTable(ClassTable.class);
        if (table != null) {
            List<ClassItem> classItems = table.queryAll();
            // A missing table, a null list or an empty list all give false.
            return classItems != null && !classItems.isEmpty();
        }
        return false;
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // Only the holiday-to-list action goes further; choice 0 opens the web URL carried in the
        // same intent, and any choice dismisses first.
        if (!TextUtils.equals(intent.getStringExtra("friend_action"), "com.cyvorio.rc.action_holiday_to_main_homework_list")) {
            return;
        }
        CommonDialog dialog = DialogUtils.showAlignedMessageDialog(getActivity(), "邀请得奖励", "去看看", "一会儿再说",
                "邀请其他老师布置寒假练习，会有额外的奖励哦~快去看看吧！！！", new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog dlg, int which) {
                        dlg.dismiss();
                        if (which == 0) {
                            Bundle args = new Bundle();
                            args.putString(WebFragment.WEBURL,
                                    intent.getStringExtra(WebFragment.WEBURL));
                            showFragment(WebFragment.class, args);
                        }
                    }
                },
                true);

        if (dialog != null && !dialog.isShown()) {
            dialog.show(this);
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Removes what onCreateViewImpl and onViewCreatedImpl registered, and resets the homework
        // task tip flag and the stored task value to false and 0.
        MsgCenter.unregisterLocalReceiver(homeworkReceiver);
        PreferencesController.putBoolean("prefs_homework_task_tips", false);
        PreferencesController.getDefaultInstance().storeLong("prefs_get_homework_task", 0L);
        PreferencesController.getDefaultInstance().unregisterListener(prefsChangeListener);
        if (onlineConfigService != null)
            onlineConfigService.getObserver().removeListener(configChangeListener);
        if (imHomeworkService != null) {
            imHomeworkService.getObserver().removeListener(homeworkServiceListener);
        }
        if (imService != null) {
            imService.getMessageObserver().removeListener(imMessageListener);
        }

    }

    private void updateEmptyView() {
        // The text depends on hasPublishedHomework: one message when homework has been published,
        // another when nothing has been assigned yet.
        if (!hasVisibleHomework()) {
            emptyView.showEmpty(R.drawable.icon_empty_default, hasPublishedHomework ? "暂无已发布练习" : "暂未布置练习", null, null, null);
        }
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Opens a web page with the given title and URL.
     */
    private void openWebPage(String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putString(WebFragment.TITLE, title);
        bundle.putString(WebFragment.WEBURL, url);
        showFragment((WebFragment) Fragment.instantiate(getActivity(), WebFragment.class.getName(), bundle));
    }

    private OnlineConfigChangeListener configChangeListener = new OnlineConfigChangeListener() {
        @Override
        public void onCreateClassInviteShown(final OnlineDialogInfo.TeacherCreateClassInviteActivityInfo info, boolean fromReminder) {
            // Tapping the image opens info.linkUrl with info.title; closing only logs an event.
            Bundle bundle = new Bundle();
            bundle.putString("img_url", info.imageUrl);
            PopWindowDialog dialog = FrameDialog.createCenterDialog(getActivity(), PopWindowDialog.class, UIUtils.dip2px(10.0F), bundle);

            dialog.setOnImageClickListener(new PopWindowDialog.OnImageClickListener() {
                @Override
                public void onImageClick() {
                    BoxLogUtils.logEvent("jbrw03");
                    Bundle bundle = new Bundle();
                    bundle.putString(WebFragment.TITLE, info.title);
                    bundle.putString(WebFragment.WEBURL, info.linkUrl);

                    WebFragment h5Fragment = (WebFragment) Fragment.instantiate(getContext(), WebFragment.class
                            .getName(), bundle);
                    showFragment(h5Fragment);

                }
            });
            dialog.setOnCloseClickListener(new PopWindowDialog.OnCloseClickListener() {
                @Override
                public void onClose() {
                    BoxLogUtils.logEvent("jbrw02");
                }
            });
            dialog.show(MainHomeworkFragment.this);

            // Records per user, as 1, that the invite dialog has been shown; the source is then
            // logged as "1" when the dialog came from a reminder and "0" otherwise.
            PreferencesController.putInt("hasShowCreateClassDialog" + Utils.getCurrentUserId(), 1);

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("source", fromReminder ? "1" : "0");
            BoxLogUtils.logEventWithParams("jbrw01", params, false);
        }

        @Override
        public void onConfigReset() {
        }

        @Override
        public void onSettingsChanged(OnlineConfigSettingsInfo info) {
        }

        @Override
        public void onConfigUpdated() {
        }

        @Override
        public void onConfigError() {
        }

        @Override
        public void onMissionDialog(OnlineDialogInfo.MissionInfo missionInfo) {

        }

        @Override
        public void onMissionDismissed(OnlineDialogInfo.MissionInfo missionInfo) {

        }

        @Override
        public void onOpenScreenListChanged(List<OpenScreenItem> screenInfoList) {

        }

        @Override
        public void onCountChanged(int mathAbilityResultStatus) {
        }

        @Override
        public void onNationalMatchDialog(OnlineDialogInfo.NationalMatchSchoolDialogInfo nationalMatchSchoolDialogInfo) {

        }

        @Override
        public void onSummerHolidayDialog(OnlineDialogInfo.SummerHolidayDialogInfo summerHolidayDialogInfo) {

        }

        @Override
        public void onOpenScreenChanged(OpenScreenItem screenInfo) {

        }

        @Override
        public void onCreateClassInviteDialog(OnlineDialogInfo.TeacherCreateClassInviteActivityInfo info) {

        }

        @Override
        public void onLiveCourseRemindDialog(OnlineDialogInfo.LiveCourseStartRemindInfo info) {
        }

        @Override
        public void onPublicBenefitDialog(OnlineDialogInfo.PublicBenefitInfo info) {

        }

        @Override
        public void onMathReportPrizeDialog(OnlineDialogInfo.MathReportPrizeRewardInfo info) {

        }

        @Override
        public void onMathReportShareDialog(OnlineDialogInfo.MathReportShareDialogInfo info) {

        }

        @Override
        public void onNewUserTaskDialog(OnlineDialogInfo.NewUserTaskRewardInfo info) {

        }

        @Override
        public void onTransferClassDialog(OnlineDialogInfo.TransferClassInfo info) {

        }

        @Override
        public void onModifySubjectDialog(OnlineDialogInfo.ModifySubjectInfo info) {

        }

        @Override
        public void onClassUpgradeDialog(OnlineDialogInfo.ClassUpgradeDialogInfo info) {

        }

        @Override
        public void onCreateClassRewardDialog(OnlineDialogInfo.CreateClassTeacherRewardInfo info) {

        }
    };

    /**
     * 新手引导
     */
    private GuideBuilder guideBuilder;

    /**
     * 显示指引提醒
     */
    public void showRemindGuide() {
        // The flag is only read here, never written, so each remind broadcast opens the guide page
        // until the flag is set.
        boolean hasShowRemindGuide = PreferencesController.getBoolean("guide_main_homework_card" + Utils.getCurrentUserId(), false);
        if (!hasShowRemindGuide) {
            HomeworkRemindGuideFragment guideFragment = newFragment(getActivity(), HomeworkRemindGuideFragment.class);
            showFragment(guideFragment);
        }
    }

    /**
     * 打开请求作业
     */
    private void openHomeworkDetail(OnlineHomeworkInfo.HomeworkItem item) {
        // Subject "1" rows log an extra event naming the kind: workbook for type 1, ability survey
        // for type 3, otherwise the question type name.
        if (TextUtils.equals(item.subject, "1")) {
            HashMap<String, String> params = new HashMap<>();
            if (item.homeworkType == 1) {
                params.put("type", "练习册");
            } else if (item.homeworkType == 3) {
                params.put("type", "能力调研");
            } else {
                params.put("type", Utils.getTypeName(item.questionType));
            }
            params.put("classid", item.classId);
            BoxLogUtils.logEventWithParams("hzxx089", params, false);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("homework_detail", item);
        // The bundle key includes the id, e.g. homeworkId "88" gives "88reportDones".
        bundle.putInt(item.homeworkId + "reportDones", item.reportDones);
        if (item.reportDones == 1) {
            // A reportDones value of 1 marks the passed item as read and redraws the list before
            // the detail page opens.
            item.hasReadReport = true;
            homeworkAdapter.notifyDataSetChanged();
        }
        // Plain rows and types 2 and 3001 are routed by questionType: "47" opens the dubbing
        // overview, "2004" the AI detail with the id repeated under "HomeWorkId", "38" the role
        // detail, and anything else the standard detail.
        if (item.homeworkType == 0
                || item.homeworkType == 5
                || item.homeworkType == 7
                || item.homeworkType == 14
                || item.homeworkType == 2
                || item.homeworkType == 3001) {
            if (item.homeworkType == 0
                    || item.homeworkType == 5
                    || item.homeworkType == 7
                    || item.homeworkType == 3001) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("homeworktype", item.homeworkType + "");
                BoxLogUtils.logEventWithParams("hzxx131", params, false);
            }
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("subject", item.subject);
            params.put("homeworkType", item.homeworkType + "");
            params.put("questionType", item.questionType);
            UmengUtils.logEvent(UmengUtils.homeworkDetailRank, params);
            BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishHWLog.HOMEWORK_DETAIL, params, false);

            if (TextUtils.equals(item.questionType, "47")) {
                EnDubbingOverviewFragment overviewFragment =
                        EnDubbingOverviewFragment.newFragment(getActivity(), EnDubbingOverviewFragment.class);
                overviewFragment.setArguments(bundle);
                showFragment(overviewFragment);
            } else if (TextUtils.equals(item.questionType, "2004")) {
                HomeworkDetailAIFragment2 aiFragment2 = newFragment(getActivity(), HomeworkDetailAIFragment2.class);
                bundle.putString("HomeWorkId", item.homeworkId);
                aiFragment2.setArguments(bundle);
                showFragment(aiFragment2);
                BoxLogUtils.logEventWithParams("hzxx880", null, true);
            } else {
                HomeworkDetailFragment detailFragment;
                if (TextUtils.equals(item.questionType, "38")) {
                    detailFragment = (HomeworkDetailFragment) EnRoleHwDetailFragment.newFragment(getActivity(),
                            EnRoleHwDetailFragment.class);
                } else {
                    detailFragment = HomeworkDetailFragment.newFragment(getActivity(),
                            HomeworkDetailFragment.class);
                    HashMap<String, String> params1 = new HashMap<>();
                    params1.put("homeworkId", item.homeworkId);
                    BoxLogUtils.logEventWithParams("jz0104", params1, false);
                }
                detailFragment.setArguments(bundle);
                showFragment(detailFragment);
            }
        } else if (item.homeworkType == 1
                || item.homeworkType == 4) {
            if (item.homeworkType == 1) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("homeworktype", item.homeworkType + "");
                BoxLogUtils.logEventWithParams("hzxx131", params, false);
            }
            GatherHomeworkDetailFragment detailFragment = newFragment(getActivity(), GatherHomeworkDetailFragment.class);
            detailFragment.setArguments(bundle);
            showFragment(detailFragment);

        } else if (item.homeworkType == 3) {
            // questionType "45" wins over subject; otherwise subjects "0" and "1" pick their exam
            // pages and any other subject opens nothing. questionType must be non-null here, since
            // equals is called on it.
            if (item.questionType.equals("45")) {
                bundle.putString("EXTRA_INTENT_EXAM_ID", item.examId);
                NewEngExamDetailFragment engExamDetailFragment = newFragment(getActivity(),
                        NewEngExamDetailFragment.class);
                engExamDetailFragment.setArguments(bundle);
                showFragment(engExamDetailFragment);
            } else if (TextUtils.equals(item.subject, "0")) {
                bundle.putString("EXTRA_INTENT_EXAM_ID", item.examId);
                ExaminationDetailFragment examinationDetailFragment = newFragment(getActivity(), ExaminationDetailFragment.class);
                examinationDetailFragment.setArguments(bundle);
                showFragment(examinationDetailFragment);

                HashMap<String, String> params = new HashMap<>();
                params.put("homeworktype", item.homeworkType + "");
                BoxLogUtils.logEventWithParams("hzxx131", params, false);
            } else if (TextUtils.equals(item.subject, "1")) {
                bundle.putString("EXTRA_INTENT_EXAM_ID", item.examId);
                bundle.putString("class_id", item.classId);
                ChineseExamDetailFragment chinaExamDetailFragment = newFragment(getActivity(), ChineseExamDetailFragment.class);
                chinaExamDetailFragment.setArguments(bundle);
                showFragment(chinaExamDetailFragment);
            }

        } else if (item.homeworkType == 6
                || item.homeworkType == 8
                || item.homeworkType == 11
                || item.homeworkType == 1001
                || item.homeworkType == 1002
                || item.homeworkType == 1003) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("subject", item.subject);
            params.put("homeworkType", item.homeworkType + "");
            UmengUtils.logEvent(UmengUtils.homeworkDetailRank, params);
            BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishHWLog.HOMEWORK_DETAIL, params, false);
            if (item.homeworkType == 6) {

                HashMap<String, String> matchParams = new HashMap<String, String>();
                matchParams.put("match_id", item.matchId + "");
                BoxLogUtils.logEventWithParams("ksjnh015", matchParams, false);

                HashMap<String, String> typeParams = new HashMap<String, String>();
                typeParams.put("homeworktype", item.homeworkType + "");
                BoxLogUtils.logEventWithParams("hzxx131", typeParams, false);
            }

            // These types are expected to be HomeworkMatchesItem rows; their matchUrl opens in a
            // web page.
            OnlineHomeworkInfo.HomeworkMatchesItem homeworkItem = (OnlineHomeworkInfo.HomeworkMatchesItem) item;
            bundle.putString(WebFragment.WEBURL, homeworkItem.matchUrl);
            WebFragment mainFragment = (WebFragment) Fragment.instantiate(getActivity(), WebFragment.class
                    .getName(), bundle);
            showFragment(mainFragment);
        } else if (item.homeworkType == 9 || item.homeworkType == 1100 || item.homeworkType == 30001) {
            BoxLogUtils.logEvent("rep01");
            // All three report types log rep01, and weekly reports (type 9) also log hzxx139.
            if (item.homeworkType == 9) {
                BoxLogUtils.logEvent("hzxx139");
            }
            // The extra params are joined with "&", so reportUrl is expected to carry a query
            // already: "r?id=1" becomes "r?id=1&source=androidRCTeacher&version=" followed by the
            // app's version name.
            bundle.putString(WebFragment.WEBURL, item.reportUrl + "&source=androidRCTeacher&version=" + VersionUtils.getVersionName(BaseApp.getAppContext()));
            WebFragment fragment = newFragment(getActivity(), WebFragment.class);
            fragment.setArguments(bundle);
            showFragment(fragment);
        } else if (item.homeworkType == 30000) {
            BoxLogUtils.logEvent("10031");
            // Learning reports also pass the activity title, the share URL and a source tag to the
            // web page.
            bundle.putString(WebFragment.WEBURL, item.reportUrl + "&source=androidRCTeacher&version=" + VersionUtils.getVersionName(BaseApp.getAppContext()));
            bundle.putString(WebFragment.TITLE, item.activityTitle);
            bundle.putString(WebFragment.SHAREURL, item.shareUrl);
            bundle.putString(WebFragment.FROM, "homeworkListShowReport");
            WebFragment fragment = newFragment(getActivity(), WebFragment.class);
            fragment.setArguments(bundle);
            showFragment(fragment);
        } else if (item.homeworkType == 10) {
            HashMap<String, String> params = new HashMap<>();
            params.put("homeworktype", item.homeworkType + "");
            BoxLogUtils.logEventWithParams("hzxx131", params, false);
            bundle.putString(WebFragment.WEBURL, item.webUrl);
            bundle.putBoolean(WebFragment.SLIDABLE, false);
            bundle.putString(WebFragment.FROM, "FROM_SUMMER_VACATION");
            WebFragment fragment = newFragment(getActivity(), WebFragment.class);
            fragment.setArguments(bundle);
            showFragment(fragment);
        } else if (item.homeworkType == 12) {
            CnDicHkDetailFragment detailFragment = newFragment(getActivity(), CnDicHkDetailFragment.class);
            detailFragment.setArguments(bundle);
            showFragment(detailFragment);
        } else if (item.homeworkType == 13) {
            //阅读评测
            OnlineHomeworkInfo.HomeworkExamItem homeworkExamItem = (OnlineHomeworkInfo.HomeworkExamItem) item;
            // Reading assessments open only when examStatus is 3; any other status shows a long
            // toast and returns.
            if (homeworkExamItem.examStatus != 3) {
                Toast.makeText(getActivity(), R.string.str_read_exam, Toast.LENGTH_LONG).show();
                return;
            }
            // The class reading page gets a new info object holding only the row's class and exam
            // ids.
            StratifyReadClassInfo classInfo = new StratifyReadClassInfo();
            classInfo.classId = item.classId;
            classInfo.examId = item.examId;
            bundle.putSerializable("StratifyReadClassInfo", classInfo);
            ClassReadAbilityFragment fragment =
                    newFragment(getContext(), ClassReadAbilityFragment.class);
            fragment.setArguments(bundle);
            showFragment(fragment);
        } else if (item.homeworkType == 15) {
            HashMap<String, String> params = new HashMap<>();
            params.put("event", "1");
            BoxLogUtils.logEventWithParams("hzxx722", params, false);

            bundle.putString(WebFragment.WEBURL, item.webUrl);
            bundle.putBoolean(WebFragment.SLIDABLE, false);
            bundle.putString(WebFragment.FROM, "FROM_SUMMER_VACATION");
            WebFragment fragment = newFragment(getActivity(), WebFragment.class);
            fragment.setArguments(bundle);
            showFragment(fragment);
        }
    }

    /**
     * Floating shoot button; updateShootEntry sets its visibility and click, and showPhotoGuide
     * anchors the guide to it.
     */
    private BoxLottieAnimationView photoAnimView;

    private void showPhotoGuide() {
        // The non-short-circuit & still evaluates isVisibleToUser(). The tip needs: guide not yet seen,
        // fragment shown, shooting on, and exposure not clicked. These are the same flags that
        // updateShootEntry uses to show the floating button.
        boolean showShootTip = !PreferencesController.getBoolean("guide_homework_photo" + Utils.getCurrentUserId(), false)
                & isVisibleToUser() && !PreferencesController.getBoolean("orc_hidden" + Utils.getCurrentUserId(), true) && !PreferencesController.getBoolean("orc_expose" + Utils.getCurrentUserId(), true);
        if (!showShootTip) {
            return;
        }
        if (photoAnimView == null) {
            return;
        }
        // The guide appears 300 ms later; the builder is created once and reused, and dismissing
        // the guide records it as seen for this user.
        photoAnimView.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (guideBuilder == null) {
                    guideBuilder = new GuideBuilder(getActivity());
                }
                guideBuilder.setTargetView(photoAnimView).
                        setHighTargetPadding(0).
                        addComponent(new MainHomeworkGuideComponent()).
                        setOnVisibleChangeListener(new GuideBuilder.OnVisibleChangeListener() {
                            @Override
                            public void onShown(String data) {
                                BoxLogUtils.logEvent("600367");
                            }

                            @Override
                            public void onDismiss(String data) {
                                PreferencesController.putBoolean("guide_homework_photo" + Utils.getCurrentUserId(), true);
                            }
                        }, "0").
                        show(MainHomeworkFragment.this);
            }
        }, 300);

    }

    private void updateShootEntry() {
        // Both flags default to true when unset, so shooting starts hidden and exposure starts as
        // clicked.
        boolean isOpenShoot = !PreferencesController.getBoolean("orc_hidden" + Utils.getCurrentUserId(), true);
        boolean clickDayExposure = PreferencesController.getBoolean("orc_expose" + Utils.getCurrentUserId(), true);
        // Shooting on with exposure not clicked: the floating button shows, its click opens the
        // shooting page, and any itemType 11 card is removed from the list.
        if (isOpenShoot && !clickDayExposure) {
            photoAnimView.setVisibility(View.VISIBLE);
            // The guide is tried each time this state is applied; showPhotoGuide returns early
            // once the guide has been seen.
            showPhotoGuide();
            photoAnimView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UmengUtils.onEvent(UmengUtils.homeworkScan);
                    BoxLogUtils.logEvent("600060");
                    MainShootFragment shootFragment = newFragment(getActivity(), MainShootFragment.class);
                    showFragment(shootFragment);
                }
            });
            // Only the first card row is removed, then the method returns.
            if (homeworkAdapter != null && homeworkAdapter.getItems() != null) {
                for (int i = 0; i < homeworkAdapter.getItems().size(); i++) {
                    OnlineHomeworkInfo.HomeworkItem item = homeworkAdapter.getItem(i);
                    if (item.itemType == 11) {
                        homeworkAdapter.removeItem(item);
                        return;
                    }
                }
            }
        } else if (isOpenShoot && clickDayExposure) {
            // Shooting on with exposure clicked: the button hides, any open guide is dismissed,
            // and an itemType 11 card is added if none exists.
            if (homeworkAdapter != null && homeworkAdapter.getItems() != null) {
                photoAnimView.setVisibility(View.GONE);
                if (guideBuilder != null) {
                    guideBuilder.dismiss();
                }
                boolean hasExist = false;
                boolean hasShare = false;
                // The scan stops at an existing card, so rows of itemType 4, 5 or 10 are only
                // counted while no card has been found.
                for (int i = 0; i < homeworkAdapter.getItems().size(); i++) {
                    OnlineHomeworkInfo.HomeworkItem item = homeworkAdapter.getItem(i);
                    if (item.itemType == 11) {
                        hasExist = true;
                        break;
                    }
                    if (item.itemType == 4 || item.itemType == 10) {
                        hasShare = true;
                    }
                    if (item.itemType == 5) {
                        hasShare = true;
                    }
                }

                // The new card goes below the first row when any row of itemType 4, 5 or 10 is in
                // the list, otherwise at the top; index 1 is only used in that case, so the list
                // then has at least one row.
                if (!hasExist) {
                    OnlineHomeworkInfo.HomeworkItem homeworkItem = new OnlineHomeworkInfo.HomeworkItem();
                    homeworkItem.itemType = 11;
                    if (hasShare) {
                        homeworkAdapter.getItems().add(1, homeworkItem);
                    } else {
                        homeworkAdapter.getItems().add(0, homeworkItem);
                    }
                    homeworkAdapter.notifyDataSetChanged();
                }
            }
        } else {
            // Shooting off: the photo check cache is cleared on a new thread, the button hides and
            // the first card row is removed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ImageUtils.clearPhotoCheckCache();
                }
            }).start();
            photoAnimView.setVisibility(View.GONE);
            if (homeworkAdapter != null && homeworkAdapter.getItems() != null) {
                for (int i = 0; i < homeworkAdapter.getItems().size(); i++) {
                    OnlineHomeworkInfo.HomeworkItem item = homeworkAdapter.getItem(i);
                    if (item.itemType == 11) {
                        homeworkAdapter.removeItem(item);
                        return;
                    }
                }
            }
        }

    }

    /**
     * Type codes carried by every request: 1 loads the first page and replaces rows, 2 loads the
     * next page after the current cursors.
     */
    private static final int ONLINE_TYPE_PRIORITY = 1;
    private static final int ONLINE_TYPE_LOAD_FOOT = 2;

    /**
     * Action codes: 0 loads the list, 1 deletes the row passed as the extra argument.
     */
    private static final int ACTION_ONLINE_REFRESH = 0;
    private static final int ACTION_DELETE = 1;


}
