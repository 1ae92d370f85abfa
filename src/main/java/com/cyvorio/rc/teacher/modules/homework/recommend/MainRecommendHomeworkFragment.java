/*
 * Shows a teacher's recommended homework home feed: a header with a greeting, an avatar and a
 * certification tip image, above a pull-to-refresh RecyclerView fed by
 * MainRecommendHomeworkAdapter. It reads the classes with transfer_state "0" from ClassTable,
 * makes the first one current and requests the feed through the base fragment's loadData cycle,
 * where onPreAction, onProcess, onGet and onFail are switched on the action code. Adapter clicks
 * arrive as numbered actions that open detail screens, swap the homework batch in place, or open a
 * class popup whose dismissal reloads the feed. The class list and current class are shared state,
 * re-read from the database when friends-module notifications arrive. A global receiver keeps the
 * tip image in step with stored preferences between view creation and view destruction.
 */
package com.cyvorio.rc.teacher.modules.homework.recommend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.CollectionUtil;
import com.solsabex.framework.utils.MsgCenter;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.activities.MainActivitiesFragment;
import com.cyvorio.rc.teacher.modules.beans.ActivitesItem;
import com.cyvorio.rc.teacher.modules.beans.BaseRecommendHomeworkInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineMainRecommendHomeworkInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineRcHomeworkListInfo;
import com.cyvorio.rc.teacher.modules.beans.RecommendDiagnosisInfo;
import com.cyvorio.rc.teacher.modules.beans.RecommendHomeworkItem;
import com.cyvorio.rc.teacher.modules.campaign.CampaignMainFragment;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.homework.daily.RecommendHomeworkDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.daily.RecommendHomeworkFragmentNew;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.profile.MainProfileFragment;
import com.cyvorio.rc.teacher.modules.schoolservice.homeschool.guide.MainRecommendRightTopGuideComponent;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.wxapi.WXUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Scene("MainRecommendHomework")
public class MainRecommendHomeworkFragment extends BaseUIFragment<UIFragmentHelper> {
    /**
     * Action codes given to loadData and switched on in onPreAction, onProcess and onGet: the
     * first reloads the whole feed for the current class, the second replaces only the homework
     * batch inside it.
     */
    private static final int ACTION_GET_MAIN_RECOMMEND_HOMEWORK_LIST = 0;
    private static final int ACTION_GET_MATH_RC_HOMEWORK_LIST = 1;
    /**
     * True between resume and pause, and also settable from outside through setVisibleField;
     * banner selection events are logged only while it is true.
     */
    private boolean mIsVisibleToUser;
    private TextView leftTitleTv;
    private ImageView rightTitleImg;
    /**
     * Tip image, made visible only while the stored certification state is not 2 and the user has
     * not yet opened the profile from the avatar.
     */
    private ImageView authImg;

    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView recyclerView;
    private MainRecommendHomeworkAdapter adapter;
    private List<BaseRecommendHomeworkInfo> mItemDatas = new ArrayList<BaseRecommendHomeworkInfo>();
    // 班级列表
    private ArrayList<ClassItem> mClassItems;
    /**
     * Class whose id goes into both request URLs and most navigation bundles; stays null until at
     * least one class is found, and onProcess reads it without a check, so every load here is
     * started only after it is set.
     */
    private ClassItem currentClassItem;
    // 班级列表悬浮窗
    private PopupWindow mClassListWindow;

    /**
     * Last full feed: items is the list handed to the adapter, and homeworkItems is the slice of
     * it that begins at homeworkStartPosition; a batch swap edits both in place.
     */
    private OnlineMainRecommendHomeworkInfo mOnlineMainRecommendHomeworkInfo;

    /**
     * Counts change-batch clicks for the life of this fragment and is sent as the State parameter
     * when a homework is started; refreshes do not reset it.
     */
    private int changeBtnClickCount = 0;

    /**
     * Rank of the last homework in the shown batch, passed to the change-batch URL; it keeps its
     * previous value (0 at first) when the batch is empty.
     */
    private int lastRankId;


    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setTitleStyle(1);
        setSlideable(false);
    }

    /**
     * Lets the owner set the visibility flag outside pause and resume; the next pause or resume
     * overwrites it.
     */
    public void setVisibleField(boolean isVisibleToUser) {
        this.mIsVisibleToUser = isVisibleToUser;
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.fragment_main_recommend_homework, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        BoxLogUtils.logEventWithParams("600356", null, false);
        authImg = (ImageView) view.findViewById(R.id.headerAuthTipImg);
        leftTitleTv = (TextView) view.findViewById(R.id.tv_left_btn);
        leftTitleTv.setText("嗨，" + Utils.getCurrentUser().userName + "老师");
        rightTitleImg = (ImageView) view.findViewById(R.id.headerImg);
        // Loads the current user's photo as a round image with a 0.5dp grey border, using the
        // default head photo drawable as placeholder.
        ImageUtil.displayRoundImageWithRadius(Utils.getCurrentUser().headPhoto, rightTitleImg, Color.parseColor("#C1C4C9"), UIUtils.dip2px(0.5f), R.drawable.default_headphoto_img);
        rightTitleImg.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                BoxLogUtils.logEventWithParams("600357", null, false);
                MainProfileFragment profileFragment = BaseUIFragment.newFragment(getActivity(), MainProfileFragment.class);
                showFragment(profileFragment);
                // Opening the profile stores a per-user flag and hides the tip, so the check below
                // and the receiver keep it hidden afterwards.
                AppPreferences.setValue("display_auth_uncer_tip" + Utils.getCurrentUserId(), true);
                authImg.setVisibility(View.GONE);
            }
        });
        // Both keys carry the current user id, so each user on the device has their own state;
        // when the check fails the layout's own visibility stays.
        if (AppPreferences.getInt("auth_cetificaiton_state" + Utils.getCurrentUserId(), 0) != 2 &&
                !AppPreferences.getBoolean("display_auth_uncer_tip" + Utils.getCurrentUserId(), false)) {
            authImg.setVisibility(View.VISIBLE);
        }
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.rc_homework_refreshlayout);
        mRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.blue_default));
        mRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        recyclerView = (RecyclerView) view.findViewById(R.id.rc_homework_recyclerview);
        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(lm);
        adapter = new MainRecommendHomeworkAdapter(getActivity(), this);
        adapter.setOnItemClickListener(onItemClickListener);
        // Selection events are logged with event "2" only while visible, so page changes while the
        // fragment is paused are not sent; clicks use event "1" in showBannerDetail.
        adapter.setOnBannerSelectListener(new MainRecommendHomeworkAdapter.OnBannerSelectListener() {
            @Override
            public void onBannerSelect(ActivitesItem item) {
                if (MainRecommendHomeworkFragment.this.mIsVisibleToUser) {
                    HashMap<String, String> data = new HashMap<>();
                    data.put("event", "2");
                    data.put("adId", item.activityId);
                    BoxLogUtils.logEventWithParams("banner_dj_bg", data, false);
                }
            }
        });
        // Registered here and unregistered in onDestroyViewImpl, so the receiver only touches
        // authImg while this view exists.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cyvorio.rc.action_auth_tip_refresh");
        MsgCenter.registerGlobalReceiver(mReceiver, intentFilter);
        // Lists only classes whose transfer_state is "0"; the cast relies on the table query
        // returning an ArrayList.
        mClassItems = (ArrayList<ClassItem>) DataBaseManager.getInstance()
                .getTable(ClassTable.class).query("transfer_state=?",
                new String[]{"0"}, null);
        // With no classes nothing is loaded and currentClassItem stays null; the first load then
        // waits for the class-load-finished notice in onFriendsDataChange.
        if (mClassItems != null && mClassItems.size() > 0) {
            currentClassItem = mClassItems.get(0);
            // Loader id 1 makes onPreAction skip the base pre-action; class changes from the popup
            // pass 2 so that it runs.
            loadData(ACTION_GET_MAIN_RECOMMEND_HOMEWORK_LIST, 1);
        }
    }


    /**
     * 下拉刷新
     */
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout
            .OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Pull refresh loads nothing without classes, and the spinner is stopped at once in
            // that case.
            if (mClassItems != null && mClassItems.size() > 0) {
                loadData(ACTION_GET_MAIN_RECOMMEND_HOMEWORK_LIST, 1);
            } else {
                mRefreshLayout.setRefreshing(false);
            }
        }
    };

    private MainRecommendHomeworkAdapter.OnItemClickListener onItemClickListener = new MainRecommendHomeworkAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(View itemView, int position, int action, final Object itemData) {
            // Clicks are ignored while a pull refresh runs, because the feed under them may be
            // about to be replaced.
            if (mRefreshLayout.isRefreshing()) {
                return;
            }
            switch (action) {
                case 1://广告点击
                    if (itemData instanceof ActivitesItem) {
                        ActivitesItem item = (ActivitesItem) itemData;
                        showBannerDetail(item);
                        // The title is compared literally, and a matching banner sends one extra
                        // event besides the click log.
                        if (!TextUtils.isEmpty(item.title) && item.title.equals("3学科任务")) {
                            BoxLogUtils.logEvent("ckz28");
                        }
                    }
                    break;
                case 2: // 查看全部活动
                    MainActivitiesFragment fragment = BaseUIFragment.newFragment(
                            getActivity(), MainActivitiesFragment.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("from_main_recommend", true);
                    fragment.setArguments(bundle);
                    showFragment(fragment);
                    return;
                case 3: // 教学诊断班级选择

                    BoxLogUtils.logEvent("600358");
                    // The adapter is relied on to pass a RecommendDiagnosisInfo for this action;
                    // the item and its position are kept so the popup can collapse it again on
                    // dismiss.
                    final RecommendDiagnosisInfo diagnosisInfo = (RecommendDiagnosisInfo) itemData;
                    showClassListDialog(itemView, position, diagnosisInfo);
                    break;
                case 4:// 教学诊断跳转查看诊断报告
                    RecommendDiagnosisInfo info = (RecommendDiagnosisInfo) itemData;
                    // A diagnosis status of 0 opens nothing; otherwise the analysis screen opens
                    // only when a result is present and its resultState is not 0.
                    if (info == null || info.diagnosisStatus == 0) {
                        break;
                    }
                    if (info != null && info.result != null && info.result.resultState != 0) {
                        BoxLogUtils.logEvent("600360");
                        Bundle args = new Bundle();
                        args.putBoolean("from_main_recommend", true);
                        args.putSerializable("result", info.result);
                        args.putString("class_name", currentClassItem.className);
                        args.putString("class_id", currentClassItem.classId);
                        showFragment(TeachingAnalysisFragment.class, args);
                    }
                    break;
                case 5://单个开始作业
                    PreferencesController.putString("type_recommend_from", "0");
                    RecommendHomeworkItem homeworkItem = (RecommendHomeworkItem) itemData;
                    Bundle args = new Bundle();
                    // The position is made relative to the homework slice: with
                    // homeworkStartPosition 3, a click on adapter row 5 sends 2, the index inside
                    // the batch.
                    args.putInt("RECOMMEND_HOMEWORK_POSITION", position - mOnlineMainRecommendHomeworkInfo.homeworkStartPosition); // 位置
                    args.putInt("RECOMMEND_HOMEWORK_FROM", 3);
                    // Apart from this flag being false, the bundle matches the one built for
                    // action 6.
                    args.putBoolean("IS_SELECTED_ALL", false);
                    if (currentClassItem != null) {
                        args.putString("class_id", currentClassItem.classId); // 班级id
                    }
                    args.putString("RECOMMEND_HOMEWORK_PAGE_ID", homeworkItem.packId); // 学习包id
                    args.putInt("RECOMMEND_DETAIL_FROM", 0);
                    RecommendHomeworkDetailFragment recommendHomeworkDetailListFragment =
                            BaseUIFragment.newFragment(getActivity(), RecommendHomeworkDetailFragment.class);
                    recommendHomeworkDetailListFragment.setArguments(args);
                    showFragment(recommendHomeworkDetailListFragment);
                    HashMap<String, String> data = BoxLogUtils.createParams();
                    data.put("packId", homeworkItem.packId);
                    data.put("Position", position + "");
                    // Logs how many batch swaps the teacher made before starting this homework.
                    data.put("State", changeBtnClickCount + "");
                    BoxLogUtils.logEventWithParams("600361", data, false);
                    break;
                case 6://全科开始作业
                    PreferencesController.putString("type_recommend_from", "0");
                    RecommendHomeworkItem homeworkPackData = (RecommendHomeworkItem) itemData;
                    Bundle mBundle = new Bundle();
                    mBundle.putInt("RECOMMEND_HOMEWORK_POSITION", position - mOnlineMainRecommendHomeworkInfo.homeworkStartPosition); // 位置
                    mBundle.putInt("RECOMMEND_HOMEWORK_FROM", 3);
                    // True here is the only difference from the single-homework bundle of action
                    // 5.
                    mBundle.putBoolean("IS_SELECTED_ALL", true);
                    if (currentClassItem != null) {
                        mBundle.putString("class_id", currentClassItem.classId); // 班级id
                    }
                    mBundle.putString("RECOMMEND_HOMEWORK_PAGE_ID", homeworkPackData.packId); // 学习包id
                    mBundle.putInt("RECOMMEND_DETAIL_FROM", 0);

                    RecommendHomeworkDetailFragment detailFragment =
                            BaseUIFragment.newFragment(getActivity(), RecommendHomeworkDetailFragment.class);
                    detailFragment.setArguments(mBundle);
                    showFragment(detailFragment);

                    HashMap<String, String> data1 = BoxLogUtils.createParams();
                    data1.put("packId", homeworkPackData.packId);
                    data1.put("Position", position + "");
                    data1.put("State", changeBtnClickCount + "");
                    BoxLogUtils.logEventWithParams("600361", data1, false);
                    break;
                case 7://换一批
                    if (mOnlineMainRecommendHomeworkInfo != null && mOnlineMainRecommendHomeworkInfo.homeworkItems != null
                            && mOnlineMainRecommendHomeworkInfo.homeworkItems.size() > 0) {
                        // Remembers the rank of the last shown homework before asking for a new
                        // batch, so the request is built after it.
                        lastRankId = ((RecommendHomeworkItem) mOnlineMainRecommendHomeworkInfo.homeworkItems.get(mOnlineMainRecommendHomeworkInfo.homeworkItems.size() - 1)).rank;
                    }
                    changeBtnClickCount++;
                    BoxLogUtils.logEventWithParams("600362", null, false);
                    // Loader id 2 does not change the outcome here, since onPreAction always calls
                    // the base pre-action for this action.
                    loadData(ACTION_GET_MATH_RC_HOMEWORK_LIST, 2);
                    break;
                case 8:
                    // Stores "2" as the source, where the two start-homework actions store "0",
                    // before opening the full recommendation list for the current class.
                    PreferencesController.putString("type_recommend_from", "2");
                    HashMap<String, String> source = new HashMap<>();
                    source.put("source", "0");
                    BoxLogUtils.logEventWithParams("600355", source, false);
                    Bundle args1 = new Bundle();
                    args1.putInt("RECOMMEND_FROM", 1);
                    if (currentClassItem != null) {
                        args1.putString("class_id", currentClassItem.classId); // 班级id
                    }
                    showFragment(RecommendHomeworkFragmentNew.class, args1);
                    BoxLogUtils.logEventWithParams("600363", null, false);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onPreAction(int action, int loaderId) {
        // The base pre-action runs for batch swaps and for reloads with loader id 2 (class picked
        // in the popup), but is skipped for loader id 1, used by the first load, pull refresh and
        // class notifications.
        switch (action) {
            case ACTION_GET_MAIN_RECOMMEND_HOMEWORK_LIST:
                if (loaderId == 2) {
                    super.onPreAction(action, loaderId);
                }
                break;
            case ACTION_GET_MATH_RC_HOMEWORK_LIST:
                super.onPreAction(action, loaderId);
                break;
        }
    }

    @Override
    public BaseObject onProcess(int action, int pageNo, Object... values) {
        switch (action) {
            case ACTION_GET_MAIN_RECOMMEND_HOMEWORK_LIST:
                // The result object is filled beforehand with the class list and current class,
                // which DataAcquirer then completes from the response.
                String getOnLineUrl = OnlineServices.getRecommendHomePageUrl(currentClassItem.classId);
                OnlineMainRecommendHomeworkInfo info = new OnlineMainRecommendHomeworkInfo();
                info.classes = mClassItems;
                info.currentClass = currentClassItem;
                return new DataAcquirer<OnlineMainRecommendHomeworkInfo>().get(getOnLineUrl, info);
            case ACTION_GET_MATH_RC_HOMEWORK_LIST:
                // The new batch depends on both the current class and lastRankId, which action 7
                // sets before calling loadData.
                String changeBatchUrl = OnlineServices.refreshRecommendHomeworkListUrl(currentClassItem.classId, lastRankId);
                OnlineRcHomeworkListInfo rcHomeworkListInfo = new OnlineRcHomeworkListInfo();
                return new DataAcquirer<OnlineRcHomeworkListInfo>().get(changeBatchUrl, rcHomeworkListInfo);

        }
        // Any other action code falls through to the base fragment.
        return super.onProcess(action, pageNo, values);
    }

    @Override
    public void onGet(int action, int pageNo, BaseObject baseObject, Object... values) {
        super.onGet(action, pageNo, baseObject, values);
        switch (action) {
            case ACTION_GET_MAIN_RECOMMEND_HOMEWORK_LIST://主页推荐
                // The adapter is reset and reattached only when the response carries items; a null
                // or empty response leaves the old list on screen.
                mOnlineMainRecommendHomeworkInfo = (OnlineMainRecommendHomeworkInfo) baseObject;
                if (mOnlineMainRecommendHomeworkInfo != null && mOnlineMainRecommendHomeworkInfo.items != null) {
                    adapter.setData(mOnlineMainRecommendHomeworkInfo.items);
                    recyclerView.setAdapter(adapter);
                }
                // The spinner is stopped whether or not data arrived, since a pull refresh is one
                // of the ways this load starts.
                if (mRefreshLayout.isRefreshing()) {
                    mRefreshLayout.setRefreshing(false);
                }
                break;
            case ACTION_GET_MATH_RC_HOMEWORK_LIST:
                OnlineRcHomeworkListInfo info = (OnlineRcHomeworkListInfo) baseObject;
                // The swap needs a non-empty new batch and an existing feed with a non-empty
                // homework slice; otherwise the list is left untouched.
                if (info != null && info.recommendHomeworks != null && info.recommendHomeworks.size() > 0) {
                    if (mOnlineMainRecommendHomeworkInfo != null && mOnlineMainRecommendHomeworkInfo.items != null &&
                            mOnlineMainRecommendHomeworkInfo.homeworkItems != null && mOnlineMainRecommendHomeworkInfo.homeworkItems.size() > 0) {

                        // Removes the old slice and inserts the new batch at the same start: with
                        // items A,B,C,h1,h2,h3,D and start 3, removal leaves A,B,C,D and insertion
                        // gives A,B,C,n1,n2,n3,D.
                        mOnlineMainRecommendHomeworkInfo.items.removeAll(mOnlineMainRecommendHomeworkInfo.homeworkItems);
                        mOnlineMainRecommendHomeworkInfo.homeworkItems = info.recommendHomeworks;
                        mOnlineMainRecommendHomeworkInfo.items.addAll(mOnlineMainRecommendHomeworkInfo.homeworkStartPosition, mOnlineMainRecommendHomeworkInfo.homeworkItems);
                        adapter.setData(mOnlineMainRecommendHomeworkInfo.items);
                        // Only the rows of the new batch are redrawn, then the list scrolls to its
                        // first row so the teacher sees the swapped items.
                        adapter.notifyItemRangeChanged(mOnlineMainRecommendHomeworkInfo.homeworkStartPosition, mOnlineMainRecommendHomeworkInfo.homeworkItems.size());
                        recyclerView.scrollToPosition(mOnlineMainRecommendHomeworkInfo.homeworkStartPosition);
                    }
                }
                break;
        }
    }

    @Override
    public void onFail(int action, int pageNo, BaseObject baseObject, Object... values) {
        // Failed loads also stop the pull-refresh spinner, so it never spins on after an error.
        super.onFail(action, pageNo, baseObject, values);
        if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    // 显示班级列表弹窗
    private void showClassListDialog(View view, final int pos, final RecommendDiagnosisInfo diagnosisInfo) {
        // Tapping the class selector while the popup is open just closes it, which still runs the
        // dismiss listener below.
        if (mClassListWindow != null && mClassListWindow.isShowing()) {
            mClassListWindow.dismiss();
            return;
        }
        // A one-element array lets the item listener set the flag that the dismiss listener later
        // reads.
        final boolean[] classChanged = {false};
        // 班级列表弹窗
        if (!CollectionUtil.isEmpty(mClassItems)) {
            mClassListWindow = DialogUtils.showClassListPopup(getActivity(), ViewGroup.LayoutParams.WRAP_CONTENT,
                    mClassItems, currentClassItem, new AdapterView.OnItemClickListener() {
                        @Override
                        @Instrumented
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                            VdsAgent.onItemClick(this, adapterView, view, position, l);
                            BoxLogUtils.logEvent("600359");
                            // The chosen class becomes current at once, before the popup closes
                            // and the reload starts.
                            currentClassItem = (ClassItem) adapterView.getItemAtPosition(position);
                            if (currentClassItem == null) {
                                return;
                            }
                            classChanged[0] = true;
                            if (mClassListWindow != null && mClassListWindow.isShowing()) {
                                mClassListWindow.dismiss();
                            }
                        }
                    });
            mClassListWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Collapses the diagnosis item that opened the popup and redraws just that
                    // row.
                    if (diagnosisInfo.isExpanded) {
                        diagnosisInfo.isExpanded = false;
                        adapter.refreshItem(pos);
                    }

                    // Reloads with loader id 2 only when a class was actually picked; closing the
                    // popup without a choice loads nothing.
                    if (classChanged[0]) {
                        loadData(ACTION_GET_MAIN_RECOMMEND_HOMEWORK_LIST, 2);
                    }
                }
            });
            mClassListWindow.setAnimationStyle(R.style.PopupWindowAnim);
            // Shifts the popup up by 3dp so it sits slightly over its anchor view.
            int offsetY = -com.solsabex.framework.utils.UIUtils.dip2px(3.0f);
            mClassListWindow.showAsDropDown(view, 0, offsetY);
            VdsAgent.showAsDropDown(mClassListWindow, view, 0, offsetY);
        }
    }

    private void showBannerDetail(ActivitesItem bean) {
        // useNativePage chooses the target: 0 opens a web page with the banner's title and url, 1
        // the campaign screen, 3 a mini program through WXUtils; any other value opens nothing,
        // but the click is still logged below.
        if (bean.useNativePage == 0) {// 通用链接
            Bundle args = new Bundle();
            args.putString(WebFragment.TITLE, bean.title);
            args.putString(WebFragment.WEBURL, bean.url);
            final WebFragment fragment = (WebFragment) Fragment.instantiate(getActivity(),
                    WebFragment.class.getName(), args);
            showFragment(fragment);
        } else if (1 == bean.useNativePage) {
            CampaignMainFragment campaignMainFragment = BaseUIFragment.
                    newFragment(getActivity(), CampaignMainFragment.class);
            showFragment(campaignMainFragment);
        } else if (3 == bean.useNativePage) {
            //tbmini程序体系点击事件
            HashMap<String, String> data = new HashMap<>();
            // type 3 items must carry wechatWindowInfo.
            data.put("name", bean.title);
            BoxLogUtils.logEventWithParams("tbmini", data, true);
            // Opens the mini program with the user name and path from the banner's
            // wechatWindowInfo, which must be non-null for this type.
            WXUtils.openMiniProgram(getContext(), bean.wechatWindowInfo.userName, bean.title, bean.wechatWindowInfo.path, 0);
        }

        //Banner运营点击
        HashMap<String, String> data = new HashMap<>();
        // Event "1" marks a click, where onBannerSelect uses "2" for a selection.
        data.put("event", "1");
        data.put("adId", bean.activityId);
        BoxLogUtils.logEventWithParams("banner_dj_bg", data, false);
    }

    /**
     * 好友模块通知数据变更
     */
    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // The friend_action extra chooses which class change happened; other values are ignored
        // here.
        String action = intent.getStringExtra("friend_action");
        if ("com.cyvorio.rc.action_load_class_finish".equals(action)) {
            // Acts only while no class has been chosen yet, then repeats the first load done in
            // onViewCreatedImpl.
            if(mClassItems == null || mClassItems.size() == 0 || currentClassItem == null){
                mClassItems = (ArrayList<ClassItem>) DataBaseManager.getInstance()
                        .getTable(ClassTable.class).query("transfer_state=?",
                                new String[]{"0"}, null);
                if (mClassItems != null && mClassItems.size() > 0) {
                    currentClassItem = mClassItems.get(0);
                    loadData(ACTION_GET_MAIN_RECOMMEND_HOMEWORK_LIST, 1);
                }
            }
        } else if ("com.cyvorio.rc.action_main_classes_refresh_class_info ".equals(action)) {
            // Type 0 keeps the current class if the new list still contains it (by equals), else
            // takes the first; an empty list clears the adapter's homework list.
            int type = intent.getIntExtra("action_param_update_class_type ", -1);
            if (type == 0) {
                mClassItems = (ArrayList<ClassItem>) DataBaseManager.getInstance()
                        .getTable(ClassTable.class).query("transfer_state=?",
                                new String[]{"0"}, null);
                if (mClassItems != null && mClassItems.size() > 0) {
                    if(!mClassItems.contains(currentClassItem)){
                        currentClassItem = mClassItems.get(0);
                    }
                    loadData(ACTION_GET_MAIN_RECOMMEND_HOMEWORK_LIST, 1);
                }else{
                    adapter.getHomeworkList().clear();
                    adapter.notifyDataSetChanged();
                }
            } else if (type == 1) {
                // Type 1 refreshes the class list and reloads without changing the current class.
                mClassItems = (ArrayList<ClassItem>) DataBaseManager.getInstance()
                        .getTable(ClassTable.class).query("transfer_state=?",
                                new String[]{"0"}, null);
                if (mClassItems != null && mClassItems.size() > 0) {
                    loadData(ACTION_GET_MAIN_RECOMMEND_HOMEWORK_LIST, 1);
                }
            } else if (type == 3) {
                // Type 3 only checks that classes exist before reloading; mClassItems and the
                // current class stay as they were.
                ArrayList<ClassItem> list = (ArrayList<ClassItem>) DataBaseManager.getInstance()
                        .getTable(ClassTable.class).query("transfer_state=?",
                                new String[]{"0"}, null);
                if (list != null && list.size() > 0) {
                    loadData(ACTION_GET_MAIN_RECOMMEND_HOMEWORK_LIST, 1);
                }
            }
        }
    }

    /**
     * 展示新手导引
     */
    public void displayGuideLayout() {
        // Public entry for the owner, delegating to the avatar guide.
        showGuide();
    }

    /**
     * 展示右上角导引
     */
    private void showGuide() {
        if (rightTitleImg != null) {
            // Waits 300 ms and checks that the fragment is still attached, since the guide needs
            // an activity to show in.
            rightTitleImg.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }

                    // Anchors the guide on the avatar with a transparent overlay that leaves the
                    // target uncovered, logging when it is shown and when it is dismissed.
                    new GuideBuilder(getActivity()).setTargetView(rightTitleImg).setAlpha(0).setOverlayTarget(false)
                            .addComponent(new MainRecommendRightTopGuideComponent()).setOnVisibleChangeListener(new GuideBuilder
                            .OnVisibleChangeListener() {
                        @Override
                        public void onShown(String s) {
                            BoxLogUtils.logEvent("600365");
                        }

                        @Override
                        public void onDismiss(String s) {
                            BoxLogUtils.logEvent("600366");
                        }
                    }, "").show(getActivity());
                }
            }, 300);
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            // Recomputes the tip both ways, so it can also be hidden again once the state turns 2
            // or the flag is set.
            if ("com.cyvorio.rc.action_auth_tip_refresh".equals(intent.getAction())) {
                if (AppPreferences.getInt("auth_cetificaiton_state" + Utils.getCurrentUserId(), 0) != 2 &&
                        !AppPreferences.getBoolean("display_auth_uncer_tip" + Utils.getCurrentUserId(), false)) {
                    authImg.setVisibility(View.VISIBLE);
                } else {
                    authImg.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Pairs with the registration in onViewCreatedImpl, so no broadcast reaches a destroyed
        // view.
        MsgCenter.unregisterGlobalReceiver(mReceiver);
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        // Clearing the flag on pause stops banner selection logging while another screen is in
        // front.
        mIsVisibleToUser = false;
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        mIsVisibleToUser = true;
    }


}
