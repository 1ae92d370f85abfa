/*
 * Shows the teacher's class list on the home screen and handles what can be done from each row:
 * opening a class, inviting members, and accepting, refusing or cancelling a class transfer. Each
 * action constant passed to loadData is matched in onProcess to build its request and again in
 * onGet or onFail to handle the result. A class-info result replaces mOnlineClassInfo and rebuilds
 * mShowList, which always starts with one header entry before the class rows. A class-info result
 * then triggers the message red-point request. Row clicks store the adapter position in
 * mCurrentClickIndex. Later requests, dialogs and the share listener read the class from mShowList
 * at that index, so the index has to be set before any of them run.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareService;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineClassInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineMessageInfo;
import com.cyvorio.rc.teacher.modules.classgroup.classmember.InviteTeachersFragment;
import com.cyvorio.rc.teacher.modules.classgroup.detail.ClassContentFragment;
import com.cyvorio.rc.teacher.modules.classgroup.detail.InviteSelectTeacherSubjectDialog;
import com.cyvorio.rc.teacher.modules.classgroup.detail.MemberInviteDialog;
import com.cyvorio.rc.teacher.modules.classgroup.messagecenter.MessageCenterFragment;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.dialog.InputRefuseReasonDialog;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.schoolservice.homeschool.adapter.MainClassAdapter;
import com.cyvorio.rc.teacher.modules.schoolservice.homeschool.beans.MainClassShowInfo;
import com.cyvorio.rc.teacher.modules.schoolservice.homeschool.dialog.JoinOrCreateClassDialog;
import com.cyvorio.rc.teacher.modules.services.redPoint.RedPointService;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.cyvorio.rc.teacher.widgets.dialog.NewShareDialog;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 新首页-我的班级
 */
@Scene("MainClasses")
public class MainClassesFragment extends BaseUIFragment<UIFragmentHelper> {
    /**
     * Action ids used to tell requests apart in onProcess and onGet; they must stay distinct, and
     * any id that matches no case is handled as ACTION_CLASS_INFO because that case shares the
     * default branch.
     */
    private final int ACTION_CLASS_INFO = 1;
    private final int ACTION_UPDATE_MESSAGE_RED_POINT = 2;
    private static final int ACTION_CANCLE_TRANSFER = 3;
    private static final int ACTION_TRANSFER_RECEIVE_NO = 4;
    private static final int ACTION_TRANSFER_RECEIVE_YES = 5;

    /**
     * Header entry at index 0, then one entry per class in server order, so adapter position p
     * refers to mOnlineClassInfo.classItems.get(p - 1). Stays null until the first class-info
     * result arrives.
     */
    private ArrayList<MainClassShowInfo> mShowList;
    /**
     * Latest class-info response, assigned only in the ACTION_CLASS_INFO branch of onGet and read
     * by the click handlers, the red-point branch and the class limit check.
     */
    private OnlineClassInfo mOnlineClassInfo;

    private MainClassAdapter mMainAdapter;

    @AttachViewId(R.id.recyclerview)
    private RecyclerView mRecyclerView;

    @AttachViewId(R.id.iv_new_apply_red)
    private ImageView mTvRedpoint;

    @AttachViewId(R.id.ll_create)
    private RelativeLayout mRlJoinOrCreateClass;

    @AttachViewId(R.id.ll_new_apply)
    private RelativeLayout mRlNewApply;

    @AttachViewId(R.id.swipe_refresh)
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @AttachViewId(R.id.appBar)
    private AppBarLayout mAppBarLayout;

    @AttachViewId(R.id.tv_new_apply_count)
    private TextView mTvRedpointCount;

    @SystemService("com.cyvorio.redpoint")
    private RedPointService mRedPointService;

    private ClassTable mClassTable;

    @SystemService("service_share")
    private ShareService mShareService;

    /**
     * Adapter position of the last row acted on; because of the header it indexes mShowList
     * directly, not classItems.
     */
    private int mCurrentClickIndex;

    /**
     * Refusal text from the reason dialog, read when the ACTION_TRANSFER_RECEIVE_NO request
     * parameters are built.
     */
    private String mReason;

    /**
     * Invite role picked in the invite dialog (1 or 2); kept here because the share listener
     * builds the link only after the user picks a channel.
     */
    private int shareRole;

    /**
     * Row callbacks from the adapter; each records the position before starting a request or
     * dialog that later reads it.
     */
    private MainClassAdapter.MainClassAdapterListener mMainClassAdapterListener = new MainClassAdapter.MainClassAdapterListener() {
        @Override
        public void onItemClick(int position) {
            BoxLogUtils.logEvent("hzxx046");
            mCurrentClickIndex = position;
            Bundle bundle = new Bundle();
            // Subtracts one to skip the header, e.g. position 1 opens classItems.get(0), the same
            // class as mShowList.get(1).classItem.
            bundle.putSerializable("class_info", mOnlineClassInfo.classItems.get(position - 1));
            showFragment(ClassContentFragment.class, bundle);
        }

        @Override
        public void onMemberClick(int position) {

        }

        @Override
        public void onAcceptClick(int position) {
            mCurrentClickIndex = position;
            // Accepting sends the request at once with no confirmation step.
            loadData(ACTION_TRANSFER_RECEIVE_YES, 2);
        }

        @Override
        public void onRejectClick(int position) {
            mCurrentClickIndex = position;
            // Refusing needs a reason, so the request is only sent from the dialog callback when
            // it returns type 1.
            showRefuseReasonDialog();
        }

        @Override
        public void onCancelTransferClick(int position) {
            mCurrentClickIndex = position;
            // Cancelling goes through confirm, which calls loadData with this action only if the
            // first button is pressed.
            confirm(ACTION_CANCLE_TRANSFER, "是否取消转移\"" + mShowList.get(position).classItem.className + "\"班？");
        }

        @Override
        public void onInviteClick(int position) {
            BoxLogUtils.logEvent("jxgt17");
            BoxLogUtils.logEvent("hzxx047");
            mCurrentClickIndex = position;
            MemberInviteDialog dialog = FrameDialog.
                    createBottomDialog(getActivity(), MemberInviteDialog.class, 0, null);
            dialog.setInviteListener(new MemberInviteDialog.OnInviteClickListener() {
                @Override
                public void onInvite(int type) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    // Types 1 and 2 open the share sheet with that role for the link; type 3
                    // invites a teacher and does not use shareRole.
                    switch (type) {
                        case 1:
                            map.put("role", "1");
                            BoxLogUtils.logEventWithParams("jxgt18", map, false);
                            BoxLogUtils.logEvent("hzxx048");
                            shareInvite(1);
                            break;
                        case 2:
                            map.put("role", "2");
                            BoxLogUtils.logEventWithParams("jxgt18", map, false);
                            BoxLogUtils.logEvent("hzxx049");
                            shareInvite(2);
                            break;
                        case 3:
                            map.put("role", "3");
                            BoxLogUtils.logEventWithParams("jxgt18", map, false);
                            BoxLogUtils.logEvent("hzxx050");
                            // Server flag choosing between the full teacher invite screen and a
                            // subject-picker dialog; both get the clicked class under the key
                            // "class_info".
                            if (mOnlineClassInfo.inviteTeacherDirectly) {
                                Bundle args = new Bundle();
                                args.putSerializable("class_info", mShowList.get(mCurrentClickIndex).classItem);
                                showFragment(InviteTeachersFragment.class, args);
                            } else {
                                InviteSelectTeacherSubjectDialog subjectDialog =
                                        FrameDialog.createBottomDialog(getActivity(), InviteSelectTeacherSubjectDialog.class, 0, null);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("class_info", mShowList.get(mCurrentClickIndex).classItem);
                                subjectDialog.setArguments(bundle);
                                subjectDialog.show(MainClassesFragment.this);

                            }
                            break;
                        default:
                            break;
                    }

                }
            });
            dialog.show(MainClassesFragment.this);
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Turns off the framework's slide gesture for this fragment.
        setSlideable(false);
        // Class table kept for the life of the fragment; each class-info result overwrites its
        // rows with the server list.
        mClassTable = DataBaseManager.getInstance().
                getTable(ClassTable.class);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.layout_main_classes, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // mShowList is still null on first creation; rows reach the adapter later through
        // setNewData in onGet.
        mMainAdapter = new MainClassAdapter(mShowList);
        mMainAdapter.setMainClassAdapterListener(mMainClassAdapterListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        // Zero-size transparent divider, so rows get no visible separator line.
        mRecyclerView.addItemDecoration(new VerticalDividerItemDecoration.Builder(getActivity())
                .size(0)
                .color(getResources().getColor(R.color.transparent))
                .build());
        mRecyclerView.setAdapter(mMainAdapter);

        // Keeps pull-to-refresh from conflicting with the collapsing app bar and lifts the bar as
        // it collapses.
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Guards the division below; with a scroll range of 0 the elevation is left
                // unchanged. Elevation grows linearly from 0 to 4, e.g. offset -50 with range 100
                // gives 2.
                if (appBarLayout.getTotalScrollRange() > 0) {
                    ViewCompat.setElevation(appBarLayout, 4 * Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange()));
                }
                // Refresh is allowed only when the bar is fully expanded, so a pull-down while
                // collapsed scrolls the bar instead of refreshing.
                if (verticalOffset == 0) {
                    mSwipeRefreshLayout.setEnabled(true);
                } else {
                    mSwipeRefreshLayout.setEnabled(false);
                }
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Manual refresh passes type 2; this class only forwards the type and never reads
                // it.
                loadData(ACTION_CLASS_INFO, 2);
            }
        });

        mRlJoinOrCreateClass.setOnClickListener(mOnClickListener);
        mRlNewApply.setOnClickListener(mOnClickListener);

        // First load of the class list. It passes type 1, the same type used when a transfer
        // request succeeds.
        loadData(ACTION_CLASS_INFO, 1);
    }

    @Override
    public BaseObject onProcess(int action, int type, Object... objects) {
        // Builds and runs the request for each action and returns its result object; the returned
        // object reaches onGet or onFail under the same action.
        super.onProcess(action, type, objects);
        switch (action) {
            case ACTION_CLASS_INFO:
            default:
                String url = OnlineServices.getMyClassUrl();
                return new DataAcquirer<OnlineClassInfo>(10).get(url, new OnlineClassInfo());
            case ACTION_UPDATE_MESSAGE_RED_POINT:
                url = OnlineServices.getMsgListUrl("0");
                DataAcquirer<OnlineMessageInfo> acquirer = new DataAcquirer<>();
                return acquirer.acquire(url, new OnlineMessageInfo(), -1L);
            case ACTION_CANCLE_TRANSFER:
                url = OnlineServices.cancelTransferClassUrl();
                // All three transfer requests take the class id from mShowList at
                // mCurrentClickIndex, so they act on the row last clicked.
                ArrayList<KeyValuePair> params = OnlineServices.buildClassIdParams(
                        mShowList.get(mCurrentClickIndex).classItem.classId);
                DataAcquirer<BaseObject> dataAcquirer = new DataAcquirer<>();
                return dataAcquirer.post(url, params, new BaseObject());
            case ACTION_TRANSFER_RECEIVE_NO:
                url = OnlineServices.refuseClassUrl();
                params = OnlineServices.buildRefuseClassParams(
                        mShowList.get(mCurrentClickIndex).classItem.classId, mReason);
                dataAcquirer = new DataAcquirer<>();
                return dataAcquirer.post(url, params, new BaseObject());
            case ACTION_TRANSFER_RECEIVE_YES:
                UmengUtils.onEvent(UmengUtils.acceptClass);
                url = OnlineServices.acceptClassUrl();
                params = OnlineServices.buildClassIdOnlyParams(mShowList.get(mCurrentClickIndex).classItem.classId);
                dataAcquirer = new DataAcquirer<>();
                return dataAcquirer.post(url, params, new BaseObject());
        }
    }

    @Override
    public void onGet(int action, int type, BaseObject result, Object... objects) {
        super.onGet(action, type, result, objects);
        // Both success and failure hide the loading view and stop the refresh spinner, so neither
        // stays visible after any request ends.
        getLoadingView().setVisibility(View.GONE);
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        switch (action) {
            case ACTION_TRANSFER_RECEIVE_NO:
                loadData(ACTION_CLASS_INFO, 2); //拒绝转移成功之后刷新我的班级数据信息
                break;
            // A completed cancel or accept reloads the class list so the row shows the new
            // transfer state.
            case ACTION_CANCLE_TRANSFER:
            case ACTION_TRANSFER_RECEIVE_YES:
                loadData(ACTION_CLASS_INFO, 2);
                break;
            case ACTION_CLASS_INFO:
            default:
                // The order matters here: mOnlineClassInfo is set first because initData and the
                // red-point branch read it, and the message request is sent only after it is set.
                mOnlineClassInfo = (OnlineClassInfo) result;
                // Stores the parent-invite page URL from the response in preferences.
                AppPreferences.setValue("preferences_invite_parent_h5_url", mOnlineClassInfo.inviteParentH5Url);
                // Apply badge capped at two digits: 150 applications shows "99", 5 shows "5", and
                // 0 or fewer removes node 401 and hides the count.
                if (mOnlineClassInfo.applyCount > 99) {
                    mRedPointService.addNode(401, "99", 4);
                    mTvRedpointCount.setText("99");
                    mTvRedpointCount.setVisibility(View.VISIBLE);
                } else if (mOnlineClassInfo.applyCount > 0) {
                    mRedPointService.addNode(401, "" + mOnlineClassInfo.applyCount, 4);
                    mTvRedpointCount.setText("" + mOnlineClassInfo.applyCount);
                    mTvRedpointCount.setVisibility(View.VISIBLE);
                } else {
                    mRedPointService.removeNode(401);
                    mTvRedpointCount.setVisibility(View.GONE);
                }
                // A new list is built and handed to the adapter on every result, rather than
                // mutating the existing one.
                mShowList = initData();
                mMainAdapter.setNewData(mShowList);
                // Local class table mirrors the server list after each successful load.
                mClassTable.replaceAll(mOnlineClassInfo.classItems);

                // The red-point check runs only after a successful class-info load, never on its
                // own at startup.
                loadData(ACTION_UPDATE_MESSAGE_RED_POINT, 2);
                break;
            case ACTION_UPDATE_MESSAGE_RED_POINT:
                // The previously stored raw message list is compared as a whole string, so any
                // change in the response counts as new, not just a new message id.
                String lastId = AppPreferences.getString("red_point_main_classes_message", null);
                OnlineMessageInfo info = (OnlineMessageInfo) result;

                LogUtil.e("devtag", "catched......................");
                LogUtil.e("devtag", "catched...." + lastId);
                LogUtil.e("devtag", "online.......................");
                LogUtil.e("devtag", "online..." + info.rawJson);

                // Red point 402 appears only when the message list differs from the one
                // stored last time and no application count badge is showing; an application count
                // above 0 takes priority and hides it.
                if (!TextUtils.equals(lastId, info.rawJson)) {
                    if (mOnlineClassInfo.applyCount <= 0) {
                        mRedPointService.addNode(402, 4);
                        mTvRedpoint.setVisibility(View.VISIBLE);
                    } else {
                        mRedPointService.removeNode(402);
                        mTvRedpoint.setVisibility(View.GONE);
                    }
                } else {
                    mRedPointService.removeNode(402);
                    mTvRedpoint.setVisibility(View.GONE);
                }

                // The list is stored on every response, so a new message lights the dot once;
                // the next refresh compares equal and clears it even if it was never opened.
                AppPreferences.setValue("red_point_main_classes_message", info.rawJson);
                break;
        }
    }

    @Override
    public void onFail(int action, int type, BaseObject result, Object... objects) {
        // On failure only the loading indicators are reset; mOnlineClassInfo and the list keep
        // their previous contents, and nothing is retried.
        super.onFail(action, type, result, objects);
        getLoadingView().setVisibility(View.GONE);
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // Responds to two broadcast actions. Each compares the exact string literal and reloads
        // class info, with type 2 for a refresh request and type 1 after a transfer request
        // succeeds.
        String action = intent.getStringExtra("friend_action");
        if ("com.cyvorio.rc.action_main_classes_refresh_class_info ".equals(action)) {
            loadData(ACTION_CLASS_INFO, 2);
        } else if ("com.cyvorio.rc.action_transfer_class_request_succeed".equals(action)) {
            loadData(ACTION_CLASS_INFO, 1);
        }
    }

    @Override
    public String[] getFriendIds(Bundle bundle) {
        return new String[]{"MainRecommendHomework"};
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
    }

    /**
     * Builds the adapter list from mOnlineClassInfo: e.g. 3 classes give 4 entries, with the
     * header first; an empty class list gives the header alone.
     */
    public ArrayList<MainClassShowInfo> initData() {
        ArrayList<MainClassShowInfo> list = new ArrayList<>();
        MainClassShowInfo item = new MainClassShowInfo("我的班级");
        list.add(item);
        for (int i = 0; i < mOnlineClassInfo.classItems.size(); i++) {
            ClassItem classItem = mOnlineClassInfo.classItems.get(i);
            MainClassShowInfo showInfo = new MainClassShowInfo(classItem);
            // Also assigns classItem directly, since handlers read it from the entry when building
            // requests and invite arguments.
            showInfo.classItem = classItem;
            list.add(showInfo);
        }
        return list;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches the two header buttons by view id; other ids are ignored.
            switch (v.getId()) {
                case R.id.ll_create:
                    BoxLogUtils.logEvent("jxgt15");
                    BoxLogUtils.logEvent("hzxx043");
                    showJoinOrCreateClassDialog();
                    break;
                case R.id.ll_new_apply:
                    BoxLogUtils.logEvent("jxgt14");
                    BoxLogUtils.logEvent("hzxx042");
                    // Opening the message center clears the message dot locally; the stored raw
                    // list is left as is, so the next refresh still compares against it.
                    mRedPointService.removeNode(402);
                    mTvRedpoint.setVisibility(View.GONE);
                    showFragment(newFragment(getActivity(), MessageCenterFragment.class));
                    break;
                default:
                    break;
            }
        }
    };

    private void showJoinOrCreateClassDialog() {
        // Blocks creation once the class count reaches maxClassCount, e.g. max 5 with 5 classes
        // shows the toast. With no classes the dialog always opens, whatever the limit.
        if (mOnlineClassInfo.classItems.size() > 0 && mOnlineClassInfo.classItems.size() >= mOnlineClassInfo.maxClassCount) {
            ToastUtils.showShortToast(getActivity(), "已经到达最大班级数，不可创建更多班级");
            return;
        }
        JoinOrCreateClassDialog dialog = FrameDialog.
                createBottomDialog(getActivity(), JoinOrCreateClassDialog.class, 0, null);
        dialog.show(this);
    }

    private void showRefuseReasonDialog() {
        final InputRefuseReasonDialog dialog = FrameDialog.
                createCenterDialog(getActivity(), InputRefuseReasonDialog.class, 0, null);
        dialog.setBtnClickListener(new InputRefuseReasonDialog.OnBtnClickListener() {
            @Override
            public void onResult(int type, String msg) {
                // Only type 1 stores the reason, sends the refusal and hides the keyboard; every
                // other type just closes the dialog.
                if (type == 1) {
                    mReason = msg;
                    loadData(ACTION_TRANSFER_RECEIVE_NO, 2);
                    Utils.hideSoftInput(getActivity());
                }
                dialog.dismiss();
            }
        });
        dialog.show(this);
    }

    private void confirm(final int action, final String msg) {
        FrameDialog dialog = DialogUtils.showMessageDialog(getActivity(), msg, "确认", "取消", "", new DialogUtils.OnDialogListener() {
            @Override
            public void onDialogResult(FrameDialog dialog, int button) {
                // Only button 0, the "确认" button, sends the request; every button closes the
                // dialog.
                if (button == 0) {
                    loadData(action, 2);
                }
                dialog.dismiss();
            }
        });
        dialog.show(this);
    }

    private void shareInvite(int role) {
        // Role is saved before the sheet opens because the listener reads it only when a channel
        // is chosen.
        shareRole = role;
        final NewShareDialog shareDialog = FrameDialog.
                createBottomDialog(getActivity(), NewShareDialog.class, 0, null);
        shareDialog.setInviteMode(true);
        shareDialog.setOnShareDialogListener(mOnShareInviteListener);
        if (shareDialog != null && !shareDialog.isShown()) {
            shareDialog.show(this);
        }
    }

    private DialogUtils.OnShareDialogListener mOnShareInviteListener =
            new DialogUtils.OnShareDialogListener() {
                @Override
                public void onShareResult(FrameDialog dialog, int id) {
                    // Builds the invite for the class at mCurrentClickIndex: the title names the
                    // class and the link carries its class code and the saved role.
                    ClassItem currentClass = mShowList.get(mCurrentClickIndex).classItem;
                    HashMap<String, String> uploadMap = new HashMap<String, String>();
                    uploadMap.put("class_id", currentClass.classId);
                    ShareContent shareContent = new ShareContent();
                    shareContent.title = "请加入" + currentClass.className + "班级";
                    shareContent.description = getResources().getString(R.string.share_desc);
                    shareContent.summary = getResources().getString(R.string.share_desc);
                    shareContent.imageUrl = getString(R.string.logo_url);
                    shareContent.siteTitle = getResources().getString(R.string.share_title);
                    shareContent.siteUrl = "http://app.example";
                    // Channel ids 1 and 2 use WeChat links, and 3 to 5 use the "qq" channel
                    // string. Id 5 posts to Weibo without adding a "type" entry to the analytics
                    // map.
                    if (id == 1) {
                        shareContent.shareUrl = getShareUrl(currentClass.classCode, shareRole, "wechat");
                        shareContent.linkUrl = shareContent.shareUrl;
                        mShareService.shareToWechat(getActivity(), shareContent, null);
                        uploadMap.put("type", "1");
                    } else if (id == 2) {
                        shareContent.shareUrl = getShareUrl(currentClass.classCode, shareRole, "wechat");
                        shareContent.linkUrl = shareContent.shareUrl;
                        mShareService.shareToWechatMoments(getActivity(), shareContent, null);
                        uploadMap.put("type", "2");
                    } else if (id == 3) {
                        shareContent.shareUrl = getShareUrl(currentClass.classCode, shareRole, "qq");
                        shareContent.linkUrl = shareContent.shareUrl;
                        mShareService.shareToQQ(getActivity(), shareContent, null);
                        uploadMap.put("type", "3");
                    } else if (id == 4) {
                        shareContent.shareUrl = getShareUrl(currentClass.classCode, shareRole, "qq");
                        shareContent.linkUrl = shareContent.shareUrl;
                        mShareService.shareToQZone(getActivity(), shareContent, null);
                        uploadMap.put("type", "4");
                    } else if (id == 5) {
                        shareContent.shareUrl = getShareUrl(currentClass.classCode, shareRole, "qq");
                        shareContent.linkUrl = shareContent.shareUrl;
                        mShareService.shareToWeibo(getActivity(), shareContent, null);
                    }
                    // These analytics fields are added for every id, including ids that match no
                    // share branch.
                    uploadMap.put("from", "classList");
                    uploadMap.put("sharing_type", "1");
                    BoxLogUtils.logEventWithParams("jxtb10", uploadMap, false);
                    // The sheet is dismissed after every result, whichever channel id was chosen.
                    dialog.dismiss();
                }
            };

    /**
     * Maps role 2 to the parent invite link and role 1 to the student link; any other role returns
     * an empty string, e.g. role 3 gives "".
     */
    private String getShareUrl(String classCode, int shareType, String channel) {
        String url = "";
        if (shareType == 2) {
            url = OnlineServices.inviteParentUrl(classCode, channel);
        } else if (shareType == 1) {
            url = OnlineServices.inviteStudentUrl(classCode, channel);
        }
        return url;
    }
}
