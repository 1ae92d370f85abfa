/*
 * Shows a class roster in a grid and lets the teacher score one student or the whole class with
 * one tap, or enter a selection mode to score or reset several students at once. The roster fetch
 * is the fallback branch of onProcess, and onGet applies its result to the adapter and the cached
 * class row. The mode lives in mStudentOperate, the ticked students in mSelectStudents and the
 * last roster in onlineClassMemberInfos; the click handlers, refreshBottomLayout and
 * resetTitleBarBack all read and change these together. Every panel control exists twice, once in
 * the list and once in a sticky bar shown while scrolling, so each mode change updates both
 * copies. Change broadcasts arrive in onFriendsDataChange, which leaves selection mode, may show a
 * follow-up dialog and reloads the roster.
 */
package com.cyvorio.rc.teacher.modules.classgroup.classmember;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.AccuracGridView;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareService;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.DuplicateNameItem;
import com.cyvorio.rc.teacher.modules.beans.OnlineActivityProgressInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineClassMemberInfos;
import com.cyvorio.rc.teacher.modules.classgroup.classmember.adapter.ClassMemberAdapter;
import com.cyvorio.rc.teacher.modules.classgroup.classmember.dialog.ClassMemberMarkPointDialog;
import com.cyvorio.rc.teacher.modules.classgroup.classmember.dialog.ClassMemberNoBindingDialog;
import com.cyvorio.rc.teacher.modules.classgroup.classmember.dialog.ClassMemberOperateDialog;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.database.tables.RemarksTable;
import com.cyvorio.rc.teacher.modules.main.base.BoxTitleBar;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.EventConsts;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.widgets.AutoScrollView;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.cyvorio.rc.teacher.widgets.dialog.NewShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评价学生
 */
@Scene("StudentEvaluate")
public class StudentEvaluateFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    /**
     * Keys for the Bundle given to the mark-point, operate and no-binding dialogs and for the
     * extras read back in onFriendsDataChange; SELECT_TYPE carries SELECT_ONE, SELECT_MULTI or
     * SELECT_ALL.
     */
    public static final String SELECT_TYPE = "select_type";
    /**
     * Key whose value in incoming extras tells onFriendsDataChange which change arrived:
     * ARG_SELECTED_STUDENT_IDS or ARG_REFRESH_STUDENT.
     */
    public static final String BUNDLE_ARG = "bundle_arg";
    /**
     * Holds comma-joined student ids with no trailing comma, for example "a,b,c".
     */
    public static final String SELECT_ID = "select_id";
    public static final String SELECT_NAME = "select_name";
    public static final String SELECT_PHOTO = "select_photo";
    public static final String CLASS_ID = "class_id";
    /**
     * Put only when the selection is scored as SELECT_MULTI.
     */
    public static final String SELECT_COUNT = "select_count";
    /**
     * Boolean in incoming extras; when true the no-binding dialog may be shown, at most once per
     * MOBILE_TIMEOUT per class.
     */
    public static final String NO_BINDING_STUDENTS = "no_binding_students";

    /**
     * Serialized OnlineActivityProgressInfo in incoming extras, turned into the mission progress
     * dialog when present.
     */
    public static final String ACTIVITY_PROGRESS = "activity_progress";
    //选择单个人
    public static final int SELECT_ONE = 0;
    //选择多个人
    public static final int SELECT_MULTI = 1;
    //选择全体
    public static final int SELECT_ALL = 2;
    /**
     * Both values are compared with the BUNDLE_ARG extra in onFriendsDataChange.
     */
    public static final String ARG_SELECTED_STUDENT_IDS = "select_student_ids";//选择学生
    public static final String ARG_REFRESH_STUDENT = "refresh_student";//刷新学生

    //未绑定学生提示的间隔时间（7天）
    private static final long MOBILE_TIMEOUT = 604800000L;

    private BoxTitleBar titleBar;
    /**
     * Holds the roster cells; mode 0 makes a tap open scoring at once, mode 1 makes taps tick
     * students for the bottom button.
     */
    private ClassMemberAdapter mClassMemberAdapter;
    private AccuracGridView mGridView;
    /**
     * Set by shareInfo and logged as the channel when a share target is picked; showShareDialog
     * leaves it as it was.
     */
    private String mShareSource;

    /**
     * Students ticked in selection mode; it drives the bottom button's label, enablement and the
     * ids sent on confirm, and resetTitleBarBack empties it.
     */
    private List<OnlineClassMemberInfos.ClassMemberInfo> mSelectStudents = new ArrayList<>();
    /**
     * mOutConfirm is the bottom action button; it has a click listener only while mSelectStudents
     * is non-empty.
     */
    private TextView mOutConfirm, mOperateTitle, mAlwaysTopOperateTitle;
    /**
     * Each mAlwaysTop* view is the sticky-bar twin of the same-named in-list view and gets the
     * same listener and the same visibility changes.
     */
    private LinearLayout mEditTag, mSelectStudent, mResetPoint, mTop, mAlwaysTop, mAlwaysTopEditTag, mAlwaysTopSelectStudent, mAlwaysTopResetPoint, mTopPanel, mAlwaysTopTopPanel;
    private AutoScrollView mScrollView;
    //吸顶栏在屏幕上的位置
    private int[] mAlwaysTopLocation;
    /**
     * One of OPERATION_DEFAULT, OPERATION_SELECT or OPERATION_RESET; selects the bottom button
     * text and which dialog the confirm opens.
     */
    private int mStudentOperate = 0;
    /**
     * Read from the "class_info" argument and re-read from the database after each change
     * broadcast; its classId keys every request and preference used here.
     */
    private ClassItem mClassItem;
    /**
     * Latest result handed to onGet; selection code indexes its classMembers list, in which index
     * 0 is the invite cell and index 1 the whole-class cell.
     */
    private OnlineClassMemberInfos onlineClassMemberInfos;
    /**
     * Input list for the two duplicate-name actions in onProcess.
     */
    private ArrayList<DuplicateNameItem> mOperationNameList;
    private ShareService mShareService;

    /**
     * Ids from the last scoring broadcast; passed to the adapter as its keyword on the next roster
     * load and then emptied, so each set is applied once.
     */
    private String mChangedStudentIds;
    //重复姓名提醒
    public static final int ACTION_GET_DUPLICATE_NOTICE = 7;
    //删除重复姓名
    public static final int ACTION_GET_DUPLICATE_DELETE = 8;
    /**
     * Kept so the share dialog is not shown again while it is already on screen.
     */
    private NewShareDialog mShareDialog;
    /**
     * Tip popup toggled by the question icon; onDestroyImpl dismisses it.
     */
    private PopupWindow mPopupWindow;
    /**
     * Values for mStudentOperate.
     */
    private static final int OPERATION_DEFAULT = 0;
    public static final int OPERATION_RESET = 1;
    public static final int OPERATION_SELECT = 2;

    /**
     * Arguments for resetTitleBar.
     */
    private static final int TITLE_BAR_DEFAULT = 1;
    private static final int TITLE_BAR_SELECT = 2;
    private static final int TITLE_BAR_RESET = 3;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        // The share service is looked up through the activity's getSystemService under a custom
        // name, so the activity must provide it.
        mShareService = (ShareService) getActivity().getSystemService("service_share");
        // The "class_info" argument is required: later code reads mClassItem fields without a null
        // check.
        mClassItem = (ClassItem) getArguments().getSerializable("class_info");
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        // Inflated without a parent; the framework attaches the returned view.
        return View.inflate(getActivity(), R.layout.fragment_evaluate_student, null);
    }

    /**
     * Configures the title bar and bottom button for one of the three TITLE_BAR_* states; any
     * other value changes nothing.
     */
    private void resetTitleBar(int type) {
        switch (type) {
            case TITLE_BAR_DEFAULT:
                titleBar.setTitle("评价学生");
                titleBar.setBackBtnVisible(true);
                titleBar.setTitleBarLeftVisible(false);
                // Clears the right-side text and its listener so the default state has no right
                // action text.
                titleBar.setRightText("", null);
                mOutConfirm.setVisibility(View.GONE);
                // Each visibility change is mirrored to VdsAgent for view tracking; the same
                // pairing repeats throughout.
                VdsAgent.onSetViewVisibility(mOutConfirm, View.GONE);
                break;
            case TITLE_BAR_SELECT:
                titleBar.setTitle("评分");
                titleBar.setRightText("");
                titleBar.setBackBtnVisible(false);
                // The left "cancel" text replaces the back arrow and calls onBackClickListener,
                // which leaves the mode through resetTitleBarBack.
                titleBar.setLeftTextButton("取消", onBackClickListener);
                titleBar.getTitleBarLeftTxtView().setTextColor(BaseApp.getAppContext().getResources().getColor(R.color.blue_default));
                titleBar.setTitleBarLeftIconVisible(ImageView.GONE);
                mOutConfirm.setText("对所选学生评分");
                mOutConfirm.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(mOutConfirm, View.VISIBLE);
                break;
            case TITLE_BAR_RESET:
                titleBar.setTitle("重置评分");
                titleBar.setBackBtnVisible(false);
                titleBar.setLeftTextButton("取消", onBackClickListener);
                titleBar.getTitleBarLeftTxtView().setTextColor(BaseApp.getAppContext().getResources().getColor(R.color.blue_default));
                // Clears the right button background before the question icon is set; tapping the
                // icon toggles the tip popup through mTitleMoreClickListener.
                titleBar.getRightMenuBtn().setBackgroundResource(0);
                titleBar.setTitleBarLeftIconVisible(ImageView.GONE);
                titleBar.setRightImage(R.drawable.icon_class_select_question, true, mTitleMoreClickListener);
                mOutConfirm.setText("对所选学生重置评分");
                mOutConfirm.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(mOutConfirm, View.VISIBLE);
                break;
        }
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The title bar must be bound before resetTitleBar runs at the end of this method.
        titleBar = (BoxTitleBar) getTitleBar();
        mOutConfirm = (TextView) view.findViewById(R.id.tv_class_confirm);
        mTop = (LinearLayout) view.findViewById(R.id.ll_top);
        mOperateTitle = (TextView) view.findViewById(R.id.tv_class_operate_title);
        mTopPanel = (LinearLayout) view.findViewById(R.id.ll_top_panel);
        mOperateTitle.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mOperateTitle, View.GONE);
        mEditTag = (LinearLayout) view.findViewById(R.id.ll_edit_tag);
        mSelectStudent = (LinearLayout) view.findViewById(R.id.ll_select_student);
        mResetPoint = (LinearLayout) view.findViewById(R.id.ll_reset_point);
        mEditTag.setOnClickListener(this);
        mSelectStudent.setOnClickListener(this);
        mResetPoint.setOnClickListener(this);

        mAlwaysTop = (LinearLayout) view.findViewById(R.id.ll_always_top);
        // Posted so it runs after layout; until it runs mAlwaysTopLocation stays null and onScroll
        // keeps the sticky bar hidden.
        mAlwaysTop.post(new Runnable() {
            @Override
            public void run() {
                mAlwaysTopLocation = new int[2];
                mAlwaysTop.getLocationOnScreen(mAlwaysTopLocation);
            }
        });
        // The sticky bar starts hidden and is revealed only by the scroll listener below.
        mAlwaysTop.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mAlwaysTop, View.GONE);
        mAlwaysTopOperateTitle = (TextView) view.findViewById(R.id.tv_always_top_class_operate_title);
        mAlwaysTopTopPanel = (LinearLayout) view.findViewById(R.id.ll_always_top_panel);
        mAlwaysTopOperateTitle.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mAlwaysTopOperateTitle, View.GONE);
        mAlwaysTopEditTag = (LinearLayout) view.findViewById(R.id.ll_always_top_edit_tag);
        mAlwaysTopSelectStudent = (LinearLayout) view.findViewById(R.id.ll_always_top_select_student);
        mAlwaysTopResetPoint = (LinearLayout) view.findViewById(R.id.ll_always_top_reset_point);
        mAlwaysTopEditTag.setOnClickListener(this);
        mAlwaysTopSelectStudent.setOnClickListener(this);
        mAlwaysTopResetPoint.setOnClickListener(this);

        mScrollView = (AutoScrollView) view.findViewById(R.id.scrollView);
        // Shows the sticky copy once the in-list panel scrolls above the sticky bar's saved screen
        // y, hiding it again when it comes back; e.g. saved y 300 and panel y 250 means visible,
        // panel y 320 means hidden.
        mScrollView.setOnScrollListener(new AutoScrollView.OnScrollListener() {
            @Override
            public void onScroll(int l, int t, int oldl, int oldt) {
                int[] location = new int[2];
                mTop.getLocationOnScreen(location);
                if (null != mAlwaysTopLocation && location[1] < mAlwaysTopLocation[1]) {
                    mAlwaysTop.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(mAlwaysTop, View.VISIBLE);
                } else {
                    mAlwaysTop.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(mAlwaysTop, View.GONE);
                }
            }
        });
        mGridView = (AccuracGridView) view.findViewById(R.id.rv_member);
        // The adapter reports taps through onItemClickListener, which branches on the adapter's
        // current mode.
        mClassMemberAdapter = new ClassMemberAdapter(getActivity());
        mGridView.setAdapter(mClassMemberAdapter);
        mClassMemberAdapter.setOnItemClickListener(onItemClickListener);
        // The default title is set before the first load so the bottom button starts hidden.
        resetTitleBar(TITLE_BAR_DEFAULT);
        //初始化列表
        loadDefaultData(1);
    }

    @Override
    public BaseObject onProcess(int actionTag, int pageNum, Object... objects) {
        if (actionTag == ACTION_GET_DUPLICATE_NOTICE) {
            String url = OnlineServices.getDuplicateNoticeUrl();
            // The duplicate notice posts the name list together with the class id.
            ArrayList<KeyValuePair> keyValuePairs = OnlineServices.duplicateNoticeParams(mOperationNameList, mClassItem.classId);
            return new DataAcquirer<BaseObject>().post(url, keyValuePairs, new BaseObject());
        }else if(actionTag == ACTION_GET_DUPLICATE_DELETE){
            String url = OnlineServices.getRemoveStudentUrl();
            StringBuilder stringBuilder = new StringBuilder();
            // The ids are joined with commas, and the joined string is sent to the
            // remove-student endpoint.
            for(DuplicateNameItem duplicateNameItem : mOperationNameList){
                // A comma goes only between ids, so three items give "a,b,c".
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(",");
                }
                stringBuilder.append(duplicateNameItem.studentId);
            }
            ArrayList<KeyValuePair> keyValuePairs = OnlineServices.removeStudentParams(stringBuilder.toString(), mClassItem.classId);
            return new DataAcquirer<BaseObject>().post(url, keyValuePairs, new BaseObject());
        } else {
            // Any other tag fetches page 1 of the class roster; pageNum is not used here.
            String url = OnlineServices.classStudentListUrl(mClassItem.classId, 1);
            return new DataAcquirer<OnlineClassMemberInfos>().get(url, new OnlineClassMemberInfos());
        }
    }

    @Override
    public void onGet(int action, int serverTag, BaseObject result, Object... args) {
        super.onGet(action, serverTag, result, args);
        // The result is kept as the current roster, and the selection and reset code later index
        // into it.
        onlineClassMemberInfos = (OnlineClassMemberInfos) result;
        if (action == ACTION_GET_DUPLICATE_NOTICE) {
            ToastUtil.showToast(getActivity(), "提示成功");
        }else if(action == ACTION_GET_DUPLICATE_DELETE){
            ToastUtil.showToast(getActivity(), "删除成功");
        } else {
            // When the server's student count differs from the cached one, the local class row is
            // updated and other screens are told so their counts match.
            if (onlineClassMemberInfos.studentNum != mClassItem.studentCount) {
                mClassItem.studentCount = onlineClassMemberInfos.studentNum;
                //更新班级数据
                DataBaseManager.getInstance().getTable(ClassTable.class).update(mClassItem, "classid = ?", new String[]{mClassItem.classId});
                //通知班级发生变化
                ActionUtils.notifyClassItemRefresh(this, mClassItem);
            }
            // With no members the action panel is hidden and the adapter keeps its previous items.
            if (onlineClassMemberInfos.classMembers == null || onlineClassMemberInfos.classMembers.isEmpty()) {
                mTopPanel.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(mTopPanel, View.GONE);
            } else {
                mTopPanel.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(mTopPanel, View.VISIBLE);
                // The class photo is applied before setItems so the whole-class cell shows it.
                onlineClassMemberInfos.setWholeClassPhoto(mClassItem.classPhoto);
                mClassMemberAdapter.setKeyword(mChangedStudentIds);
                // Emptied after use so a later reload without new ids shows no highlighted
                // students.
                mChangedStudentIds = "";
                mClassMemberAdapter.setItems(onlineClassMemberInfos.classMembers);
            }
        }
    }

    /**
     * Maps the chosen target to a share call: 1 WeChat chat, 2 WeChat Moments, 3 QQ, 4 QZone, each
     * with the class invite link for that channel; any other value shares nothing but still logs
     * and dismisses.
     */
    private DialogUtils.OnShareDialogListener mOnShareDialogListener = new DialogUtils.OnShareDialogListener() {
        @Override
        public void onShareResult(FrameDialog dialog, int shareon) {
            ShareContent shareContent = new ShareContent();
            // Stays empty unless shareon is 1 to 4, and that empty value is what gets logged.
            String desc = "";
            shareContent.title = "同学们，赶快加入我的班级吧";
            shareContent.description = getResources().getString(R.string.share_desc);
            shareContent.text = getResources().getString(R.string.share_desc);
            shareContent.imageUrl = getString(R.string.logo_url);
            shareContent.siteTitle = getResources().getString(R.string.share_title);
            shareContent.siteUrl = "http://app.example";
            if (shareon == 1) {
                desc = "bq1d";
                shareContent.titleUrl = OnlineServices.inviteStudentUrl(mClassItem.classCode, "wechat");
                shareContent.shareUrl = OnlineServices.inviteStudentUrl(mClassItem.classCode, "wechat");
                mShareService.shareToWechat(getActivity(), shareContent, null);
            } else if (shareon == 2) {
                desc = "bq1e";
                shareContent.titleUrl = OnlineServices.inviteStudentUrl(mClassItem.classCode, "wechat");
                shareContent.shareUrl = OnlineServices.inviteStudentUrl(mClassItem.classCode, "wechat");
                mShareService.shareToWechatMoments(getActivity(), shareContent, null);
            } else if (shareon == 3) {
                desc = "bq1f";
                shareContent.titleUrl = OnlineServices.inviteStudentUrl(mClassItem.classCode, "qq");
                shareContent.shareUrl = OnlineServices.inviteStudentUrl(mClassItem.classCode, "qq");
                mShareService.shareToQQ(getActivity(), shareContent, null);
            } else if (shareon == 4) {
                desc = "bq1g";
                shareContent.titleUrl = OnlineServices.inviteStudentUrl(mClassItem.classCode, "qq");
                shareContent.shareUrl = OnlineServices.inviteStudentUrl(mClassItem.classCode, "qq");
                mShareService.shareToQZone(getActivity(), shareContent, null);
            }

            HashMap<String, String> logparams = new HashMap<>();
            logparams.put("channel", mShareSource);
            BoxLogUtils.logEventWithParams(desc, logparams, false);

            HashMap<String, String> umengparams = new HashMap<>();
            // Reported as zero-based, so QQ (shareon 3) is logged as "2".
            umengparams.put("shareType", "" + (shareon - 1));
            UmengUtils.onEvent(EventConsts.EVENT_SHARE_TYPE, umengparams);
            dialog.dismiss();
        }
    };

    /**
     * Handles grid taps; position 0 is always the invite cell and position 1 the whole-class cell,
     * with students from position 2 on.
     */
    private ClassMemberAdapter.OnItemClickListener onItemClickListener = new ClassMemberAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(OnlineClassMemberInfos.ClassMemberInfo item, int position, int mode) {
            // Mode 0 opens scoring at once; mode 1 only updates the selection.
            switch (mode) {
                case 0:
                    if (position == 0) {
                        //邀请学生
                        shareInfo();
                    } else {
                        String name = "";
                        int selectType = SELECT_ALL;
                        String selectId = "";
                        // Maps student id to a teacher-set remark name, used in place of userName
                        // when non-empty.
                        Map<String, String> remarks = DataBaseManager.getInstance().getTable(RemarksTable.class).loadAllRemarks();
                        if (position == 1) {
                            UmengUtils.onEvent(UmengUtils.EVENT_MARK_ALL_STUDENT);
                            selectType = SELECT_ALL;
                            StringBuffer operateIds = new StringBuffer();
                            // Starts at 1 to skip the invite cell and drops entries with an empty
                            // studentId; ids are joined with a trailing comma that the next step
                            // cuts off.
                            for (int i = 1; i < onlineClassMemberInfos.classMembers.size(); i++) {
                                if (!TextUtils.isEmpty(onlineClassMemberInfos.classMembers.get(i).studentId)) {
                                    operateIds.append(onlineClassMemberInfos.classMembers.get(i).studentId).append(",");
                                }
                            }
                            // Cuts at the last comma, so "a,b," becomes "a,b".
                            selectId = operateIds.substring(0, operateIds.lastIndexOf(","));
                            Bundle bundle = new Bundle();
                            bundle.putInt(SELECT_TYPE, selectType);
                            bundle.putString(SELECT_ID, selectId);
                            bundle.putString(CLASS_ID, mClassItem.classId);
                            // Photo and studentId come from the tapped whole-class cell, not from
                            // a student.
                            bundle.putString(SELECT_PHOTO, item.headPhoto);
                            bundle.putString("studentId", item.studentId);
                            ClassMemberMarkPointDialog mDialog = FrameDialog.create(getActivity(), ClassMemberMarkPointDialog.class, bundle);
                            mDialog.show(StudentEvaluateFragment.this);
                        } else {
                            UmengUtils.onEvent(UmengUtils.EVENT_MARK_ONE_STUDENT);
                            selectType = SELECT_ONE;
                            selectId = item.studentId;
                            // The remark wins when present; e.g. a remark of "Tom" replaces the
                            // server userName.
                            if (TextUtils.isEmpty(remarks.get(item.studentId))) {
                                name = item.userName;
                            } else {
                                name = remarks.get(item.studentId);
                            }
                            Bundle bundle = new Bundle();
                            bundle.putInt(SELECT_TYPE, selectType);
                            bundle.putString(SELECT_NAME, name);
                            bundle.putString(SELECT_ID, selectId);
                            bundle.putString(CLASS_ID, mClassItem.classId);
                            bundle.putString(SELECT_PHOTO, item.headPhoto);
                            bundle.putString("studentId", item.studentId);
                            ClassMemberMarkPointDialog mDialog = FrameDialog.create(getActivity(), ClassMemberMarkPointDialog.class, bundle);
                            mDialog.show(StudentEvaluateFragment.this);
                        }
                    }
                    break;
                case 1:
                    if (position == 0) {
                        //邀请学生
                        shareInfo();
                    } else if (position == 1) {
                        //选择全体
                        mSelectStudents.clear();
                        // A marked whole-class cell marks every cell and adds only students from
                        // index 2 on; an unmarked one clears every mark and leaves the list empty.
                        if (item.isSelected) {
                            UmengUtils.onEvent(UmengUtils.EVENT_SELECT_ALL);
                            UmengUtils.onEvent(UmengUtils.EVENT_SELECT_ALL_CHECKED);
                            for (int i = 0; i < onlineClassMemberInfos.classMembers.size(); i++) {
                                onlineClassMemberInfos.classMembers.get(i).isSelected = true;
                                if (i != 0 && i != 1) {
                                    mSelectStudents.add(onlineClassMemberInfos.classMembers.get(i));
                                }
                            }
                        } else {
                            for (int i = 0; i < onlineClassMemberInfos.classMembers.size(); i++) {
                                onlineClassMemberInfos.classMembers.get(i).isSelected = false;
                            }
                        }
                    } else {
                        //选择学生
                        if (mSelectStudents.contains(item)) {
                            mSelectStudents.remove(item);
                        } else {
                            mSelectStudents.add(item);
                        }
                        // When every student is ticked, the whole-class cell is marked too: 32
                        // cells minus the invite and whole-class cells leave 30 students, so 30
                        // ticked marks it and 29 unmarks it.
                        if (null != mSelectStudents && !mSelectStudents.isEmpty()) {
                            if (mSelectStudents.size() == onlineClassMemberInfos.classMembers.size() - 2) {
                                onlineClassMemberInfos.classMembers.get(1).isSelected = true;
                            } else {
                                onlineClassMemberInfos.classMembers.get(1).isSelected = false;
                            }
                        }
                    }
                    // Runs after every selection change so the button label and enablement follow
                    // the new count.
                    refreshBottomLayout();
                    break;
            }
        }
    };

    /**
     * Toggles the tip popup: a tap while it is showing dismisses it, otherwise a new one is built.
     */
    private View.OnClickListener mTitleMoreClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
                return;
            }
            mPopupWindow = new PopupWindow(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setTouchable(true);
            mPopupWindow.setOutsideTouchable(true);
            // A background drawable is set so the outside-touchable setting can dismiss the popup
            // on older Android.
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            View contentView = View.inflate(getActivity(), R.layout.class_select_popwindow_tip, null);
            mPopupWindow.setContentView(contentView);
            ImageView moreBtn = titleBar.getRightMenuBtn();
            // Shifts the popup 195dp left and 20px up so it drops below the right title button.
            int offsetX = -UIUtils.dip2px(195.0F);
            mPopupWindow.showAsDropDown(moreBtn, offsetX, -20);
            VdsAgent.showAsDropDown(mPopupWindow, moreBtn, offsetX, -20);
        }
    };

    /**
     * Logs the invite event and records it as mShareSource before opening the share dialog, so the
     * listener logs the right channel.
     */
    private void shareInfo(){
        BoxLogUtils.logEvent("bq1c");
        mShareSource = "bq1c";

        UmengUtils.onEvent(UmengUtils.EVENT_INVITE_STUDENT);
        mShareDialog = FrameDialog.createBottomDialog(getActivity(), NewShareDialog.class, 0, null);
        ((NewShareDialog) mShareDialog).setOnShareDialogListener(mOnShareDialogListener);
        // Shown only when not already on screen, avoiding a duplicate dialog.
        if (mShareDialog != null && !mShareDialog.isShown()) {
            mShareDialog.show(StudentEvaluateFragment.this);
        }
    }

    /**
     * With nothing ticked the button loses its listener, fades and shows a generic label;
     * otherwise it is enabled and shows the count, e.g. 3 ticked in OPERATION_SELECT gives
     * "对所选3位学生评分".
     */
    private void refreshBottomLayout() {
        if (mSelectStudents.isEmpty()) {
            mOutConfirm.setOnClickListener(null);
            mOutConfirm.setBackgroundColor(getResources().getColor(R.color.blue_default_50));
            if (mStudentOperate == OPERATION_RESET) {
                mOutConfirm.setText("对所选学生重置评分");
            } else if (mStudentOperate == OPERATION_SELECT) {
                mOutConfirm.setText("对所选学生评分");
            } else {
                mOutConfirm.setText("");
            }
        } else {
            mOutConfirm.setOnClickListener(this);
            mOutConfirm.setBackgroundColor(getResources().getColor(R.color.blue_default));
            if (mStudentOperate == OPERATION_RESET) {
                mOutConfirm.setText("对所选" + mSelectStudents.size() + "位学生重置评分");
            } else if (mStudentOperate == OPERATION_SELECT) {
                // This event fires on every refresh with a non-empty selection in select mode, not
                // once per confirm.
                UmengUtils.onEvent(UmengUtils.EVENT_MARK_SELECTED_STUDENT);
                mOutConfirm.setText("对所选" + mSelectStudents.size() + "位学生评分");
            } else {
                mOutConfirm.setText("");
            }
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_class_confirm:
                if (mSelectStudents == null || mSelectStudents.size() < 0) {
                    ToastUtil.showToast(getActivity(), "请选择人数");
                    return;
                }
                int selectType = SELECT_ALL;
                // Copies the fragment arguments, so "class_info" travels to the dialog along with
                // the selection keys.
                Bundle bundle = new Bundle(getArguments());
                // One ticked student is SELECT_ONE with userName; a count equal to studentNum is
                // SELECT_ALL; anything else is SELECT_MULTI with its count, e.g. 5 of 30 gives
                // SELECT_MULTI and 5.
                if (mSelectStudents.size() == 1) {
                    selectType = SELECT_ONE;
                    bundle.putInt(SELECT_TYPE, selectType);
                    bundle.putString(SELECT_NAME, mSelectStudents.get(0).userName);
                } else {
                    if (mSelectStudents.size() == onlineClassMemberInfos.studentNum) {
                        selectType = SELECT_ALL;
                        bundle.putInt(SELECT_TYPE, selectType);
                    } else {
                        selectType = SELECT_MULTI;
                        bundle.putInt(SELECT_TYPE, selectType);
                        bundle.putInt(SELECT_COUNT, mSelectStudents.size());
                    }
                }
                // Ids are joined with a trailing comma, and the next step cuts at the last one, as
                // in the whole-class path.
                StringBuffer selectIds = new StringBuffer("");
                for (int i = 0; i < mSelectStudents.size(); i++) {
                    if (!TextUtils.isEmpty(mSelectStudents.get(i).studentId)) {
                        selectIds.append(mSelectStudents.get(i).studentId).append(",");
                    }
                }
                bundle.putString(SELECT_ID, selectIds.toString().substring(0, selectIds.toString().lastIndexOf(",")));
                bundle.putString(CLASS_ID, mClassItem.classId);
                // Reset opens the centered operate dialog and select opens the mark-point dialog;
                // in default mode no dialog opens.
                if (mStudentOperate == OPERATION_RESET) {
                    UmengUtils.onEvent(UmengUtils.EVENT_RESET_POINT_CONFIRM);
                    ClassMemberOperateDialog mDialog2 = FrameDialog.createCenterDialog(getActivity(), ClassMemberOperateDialog.class, 35, bundle);
                    mDialog2.show(StudentEvaluateFragment.this);
                } else if (mStudentOperate == OPERATION_SELECT) {
                    ClassMemberMarkPointDialog mDialog = FrameDialog.create(getActivity(), ClassMemberMarkPointDialog.class, bundle);
                    mDialog.show(StudentEvaluateFragment.this);
                }
                break;
            // Each action case handles both the in-list and the sticky-bar copy of its control.
            case R.id.ll_edit_tag:
            case R.id.ll_always_top_edit_tag:
                UmengUtils.onEvent(UmengUtils.EVENT_EDIT_TAG);
                //编辑标签
                ClassTagFragment classTagFragment = newFragment(getActivity(), ClassTagFragment.class);
                showFragment(classTagFragment);
                break;
            case R.id.ll_select_student:
            case R.id.ll_always_top_select_student:
                UmengUtils.onEvent(UmengUtils.EVENT_SELECT_STUDENT);
                //选择
                resetTitleBar(TITLE_BAR_SELECT);
                // The mode must be set here because refreshBottomLayout and the confirm branch
                // both read it.
                mStudentOperate = OPERATION_SELECT;
                // Mode 1 turns taps into selection toggles in onItemClickListener.
                mClassMemberAdapter.setMode(1);
                mTopPanel.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(mTopPanel, View.GONE);
                mOperateTitle.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(mOperateTitle, View.VISIBLE);
                mOperateTitle.setText("选择学生,点击下方按钮评分");

                mAlwaysTopTopPanel.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(mAlwaysTopTopPanel, View.GONE);
                mAlwaysTopOperateTitle.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(mAlwaysTopOperateTitle, View.VISIBLE);
                mAlwaysTopOperateTitle.setText("选择学生,点击下方按钮评分");
                break;
            // Same steps as select mode, but with OPERATION_RESET, so the confirm opens the reset
            // dialog.
            case R.id.ll_reset_point:
            case R.id.ll_always_top_reset_point:
                UmengUtils.onEvent(UmengUtils.EVENT_RESET_POINT);
                //重置
                resetTitleBar(TITLE_BAR_RESET);
                mStudentOperate = OPERATION_RESET;
                mClassMemberAdapter.setMode(1);
                mTopPanel.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(mTopPanel, View.GONE);
                mOperateTitle.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(mOperateTitle, View.VISIBLE);
                mOperateTitle.setText("选择学生,点击下方按钮重置");

                mAlwaysTopTopPanel.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(mAlwaysTopTopPanel, View.GONE);
                mAlwaysTopOperateTitle.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(mAlwaysTopOperateTitle, View.VISIBLE);
                mAlwaysTopOperateTitle.setText("选择学生,点击下方按钮重置");
                break;
        }
    }

    /**
     * The cancel text in selection modes; it goes back to the default mode without confirming.
     */
    private View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            resetTitleBarBack();
        }
    };

    /**
     * Opens the same share dialog as shareInfo but without the invite log event and without
     * setting mShareSource.
     */
    private void showShareDialog() {

        mShareDialog = FrameDialog.createBottomDialog(getActivity(), NewShareDialog.class, 0, null);
        ((NewShareDialog) mShareDialog).setOnShareDialogListener(mOnShareDialogListener);
        if (mShareDialog != null && !mShareDialog.isShown()) {
            mShareDialog.show(StudentEvaluateFragment.this);
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        Bundle bundle = intent.getExtras();
        resetTitleBarBack();
        if (ARG_SELECTED_STUDENT_IDS.equals(bundle.getString(BUNDLE_ARG))) {
            //选择学生Id
            mChangedStudentIds = bundle.getString(SELECT_ID);
            // The no-binding dialog is limited per class by a stored timestamp; otherwise the
            // mission progress dialog is shown if progress data came along.
            if (bundle.getBoolean(NO_BINDING_STUDENTS)) {
                Long timeMillis = PreferencesController.getLong(mClassItem.classId + "timeMillis");
                // Shows the dialog only when more than seven days have passed; e.g. last shown 8
                // days ago gives 691,200,000 ms, above 604,800,000, so it shows and the stamp is
                // reset to now.
                if (MOBILE_TIMEOUT < System.currentTimeMillis() - timeMillis) {
                    PreferencesController.putLong(mClassItem.classId + "timeMillis", System.currentTimeMillis());
                    ClassMemberNoBindingDialog mDialog3 = FrameDialog.createCenterDialog(getActivity(), ClassMemberNoBindingDialog.class, 24, bundle);
                    mDialog3.show(StudentEvaluateFragment.this);
                } else {
                    OnlineActivityProgressInfo progressInfo = (OnlineActivityProgressInfo) bundle.getSerializable(ACTIVITY_PROGRESS);
                    if (null != progressInfo) {
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("icon", progressInfo.icon);
                        bundle1.putString("title", "已完成" + progressInfo.finishedCount + "/" + progressInfo.totalCount);
                        // The content text depends on whether the finished count has reached the
                        // total.
                        if (progressInfo.finishedCount == progressInfo.totalCount) {
                            bundle1.putString("content", progressInfo.activityName + " " + "已完成" + " " + "金币数" + progressInfo.coinCount);
                        } else {
                            bundle1.putString("content", progressInfo.activityName + " " + "完成" + progressInfo.finishedCount + " " + "金币数" + progressInfo.coinCount);
                        }
                        bundle1.putInt("type", progressInfo.type);
                        bundle1.putString("activityId", progressInfo.activityId);
                        bundle1.putString("content", "恭喜你完成" + progressInfo.activityName + "任务一次,学校总金币将增加" + progressInfo.coinCount);
                        bundle1.putString("dialog_type", "type_look_up");
                        getUIFragmentHelper().showCampaignMissionProgressDialog(bundle1);
                    }
                }
            } else {
                // Without unbound students only the progress dialog can appear, and only if the
                // extras carry progress data.
                OnlineActivityProgressInfo progressInfo = (OnlineActivityProgressInfo) bundle.getSerializable(ACTIVITY_PROGRESS);
                if (null != progressInfo) {
                    Bundle bundle2 = new Bundle();
                    bundle2.putInt("type", progressInfo.type);
                    bundle2.putString("activityId", progressInfo.activityId);
                    bundle2.putString("icon", progressInfo.icon);
                    bundle2.putString("title", "已完成" + progressInfo.finishedCount + "/" + progressInfo.totalCount);
                    bundle2.putString("content", "恭喜你完成" + progressInfo.activityName + "任务一次,学校总金币将增加" + progressInfo.coinCount);
                    bundle2.putString("dialog_type", "type_look_up");
                    getUIFragmentHelper().showCampaignMissionProgressDialog(bundle2);
                }
            }
        } else if (ARG_REFRESH_STUDENT.equals(bundle.getString(BUNDLE_ARG))) {
            // A plain refresh drops any pending highlight ids.
            mChangedStudentIds = "";
        }
        // Re-read from the database so the reload uses the saved class row, including a
        // studentCount written by onGet.
        mClassItem = DataBaseManager.getInstance().getTable(ClassTable.class).findByClassId(mClassItem.classId);
        loadDefaultData(2);
    }

    /**
     * Clears the selection and every cell's mark in all modes; the panel and title are restored
     * only when a select or reset mode was active.
     */
    private void resetTitleBarBack() {
        mSelectStudents.clear();
        mOutConfirm.setOnClickListener(null);
        mOutConfirm.setBackgroundColor(getResources().getColor(R.color.blue_default_50));
        if (onlineClassMemberInfos != null && onlineClassMemberInfos.classMembers != null && !onlineClassMemberInfos.classMembers.isEmpty()) {
            for (int i = 0; i < onlineClassMemberInfos.classMembers.size(); i++) {
                onlineClassMemberInfos.classMembers.get(i).isSelected = false;
            }
            // Reset marks are pushed back to the adapter so the grid redraws without ticks.
            mClassMemberAdapter.setItems(onlineClassMemberInfos.classMembers);
        }
        switch (mStudentOperate) {
            case OPERATION_RESET:
            case OPERATION_SELECT:
                mChangedStudentIds = "";
                // Mode 0 makes a tap open scoring again.
                mClassMemberAdapter.setMode(0);
                mTopPanel.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(mTopPanel, View.VISIBLE);
                mOperateTitle.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(mOperateTitle, View.GONE);

                mAlwaysTopTopPanel.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(mAlwaysTopTopPanel, View.VISIBLE);
                mAlwaysTopOperateTitle.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(mAlwaysTopOperateTitle, View.GONE);
                // Must return to OPERATION_DEFAULT so the bottom button and confirm branch stop
                // acting on the old mode.
                mStudentOperate = OPERATION_DEFAULT;
                resetTitleBar(TITLE_BAR_DEFAULT);
                break;
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Dismissed on destroy so the popup window does not outlive the fragment.
        if(null != mPopupWindow){
            mPopupWindow.dismiss();
        }
    }

    @Override
    public String[] getFriendIds(Bundle bundle) {
        return new String[]{
                "MainClasses",
                "ClassContent"
        };
    }

}
