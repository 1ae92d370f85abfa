/*
 * Shows one class's teachers and students to a teacher user, and lets them grade chosen students,
 * reset their grades, invite students by sharing, and invite teachers for subjects not yet
 * covered. onProcess builds the request for each action code and onGet renders the result:
 * students fill the grid adapter, teachers fill up to four header slots, and an empty student list
 * shows an invite prompt instead. Tile taps go through onItemClickListener, which either opens the
 * grading dialog at once or, in select or reset mode, collects students in mSelectStudents for the
 * bottom confirm button. mStudentOperate holds the current mode: onClick enters a mode, and
 * resetTitleBarBack leaves it, restoring the title bar and panels and telling the
 * OnBackButtonListener. The host must call setMainView and setBackButtonListener before those
 * paths run, because the confirm button, the tabs and the listener come only from those calls.
 */
package com.cyvorio.rc.teacher.modules.classgroup.classmember;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.AccuracGridView;
import com.solsabex.framework.app.widget.BaseUIRootLayout;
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
import com.cyvorio.rc.teacher.modules.classgroup.settings.ClassSettingsFragment;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.database.tables.RemarksTable;
import com.cyvorio.rc.teacher.modules.main.base.BoxTitleBar;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.EventConsts;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.AutoScrollView;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.cyvorio.rc.teacher.widgets.dialog.NewShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Scene("ClassMember")
public class ClassMemberFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {
    private static final String FIRST_CLASS_MEMBER_GUIDE = "class_member_guide";
    /**
     * OPERATION_* values are the modes stored in mStudentOperate and passed to
     * OnBackButtonListener.onModeChanged. The TITLE_BAR_* values below are a separate set, used
     * only as arguments to resetTitleBar. OPERATION_SELECT and TITLE_BAR_SELECT are both 2, but
     * nothing in the code links them, so one must not stand in for the other.
     */
    private static final int OPERATION_DEFAULT = 0;
    public static final int OPERATION_RESET = 1;
    public static final int OPERATION_SELECT = 2;
    private static final int TITLE_BAR_DEFAULT = 1;
    private static final int TITLE_BAR_SELECT = 2;
    private static final int TITLE_BAR_RESET = 3;

    /**
     * Values of the SELECT_TYPE entry handed to the grading and reset dialogs. One tapped or
     * selected student gives SELECT_ONE. The "all" tile, or a selection whose size equals the
     * server's studentNum, gives SELECT_ALL. Any other count gives SELECT_MULTI together with
     * SELECT_COUNT.
     */
    public static final int SELECT_ONE = 0;
    public static final int SELECT_MULTI = 1;
    public static final int SELECT_ALL = 2;

    /**
     * Bundle keys shared with the dialogs and screens opened from here, and read back from the
     * data delivered to onFriendsDataChange. There, the BUNDLE_ARG value, such as
     * ARG_SELECTED_STUDENT_IDS, decides which branch runs.
     */
    public static final String CLASS_ID = "class_id";
    public static final String BUNDLE_ARG = "bundle_arg";
    public static final String ARGS_REFRESH_REMARKS = "refresh_remarks";
    public static final String ACTIVITY_PROGRESS = "activity_progress";   //活动进度
    public static final String ARG_SELECTED_STUDENT_IDS = "select_student_ids";
    public static final String NO_BINDING_STUDENTS = "no_binding_students";   //未绑定弹窗判断
    public static final String NO_BINDING_STUDENTSNAME = "no_binding_students_name";  //未绑定弹窗名称集合
    public static final String SELECT_NAME = "select_name";  //选中学生名称
    public static final String SELECT_COUNT = "select_count";  //选中学生数量
    public static final String SELECT_ID = "select_id";  //选中学生ID
    public static final String SELECT_TYPE = "select_type";  //选中学生类型 0：单个 1：多个 2：全部
    public static final String SELECT_PHOTO = "select_photo";  //选中学生头像
    public static final String TEACHEAR_SUBJECT = "teacher_subject"; //邀请老师学科
    public static final String ARG_RESET_BACK_BUTTON = "reset_back_button"; // 重设boxtitlebar的返回按钮
    public static final String ARGS_REFRESH_UNREAD = "unread_num";

    /**
     * 动画时间
     */
    private static final long ANIMATION_TIME = 300;
    /**
     * Throttle window for the unbound-students dialog in onFriendsDataChange: 1000 * 60 * 60 * 24
     * * 7 = 604,800,000 ms, which still fits the int multiplication before it is widened to long.
     */
    private static final long MOBILE_TIMEOUT = 1000 * 60 * 60 * 24 * 7;//7天提示一次
    /**
     * Request codes passed as the what argument to onProcess and onGet; any other code falls
     * through to the default branch, which fetches the class student list.
     */
    public static final int ACTION_GET_DUPLICATE_NOTICE = 7; //获取重复名学生提醒
    public static final int ACTION_GET_DUPLICATE_DELETE = 8; //删除重复名学生
    private BaseUIRootLayout mMainView;  //根布局

    private BoxTitleBar titleBar;

    private ClassItem mClassItem;

    private NewShareDialog mShareDialog;

    private TextView mOutConfirm;

    private AutoScrollView mScrollView;

    private OnlineClassMemberInfos onlineClassMemberInfos;

    private LinearLayout mTop, mTopTeacherPanel;
    private LinearLayout mTopPanel;
    private TextView mOperateTitle;
    private LinearLayout mEditTag;
    private LinearLayout mSelectStudent;
    private LinearLayout mResetPoint;
    private LinearLayout mTabs;
    private LinearLayout mAlwaysTop, mAlwaysTopTopPanel;
    private TextView mAlwaysTopOperateTitle;
    private LinearLayout mAlwaysTopEditTag;
    private LinearLayout mAlwaysTopSelectStudent;
    private LinearLayout mAlwaysTopResetPoint;
    private int[] mAlwaysTopLocation;

    private ImageView mTeacherHeader;
    private ImageView mOtherTeacherHeader1;
    private ImageView mOtherTeacherHeader2;
    private ImageView mOtherTeacherHeader3;
    private TextView mTeacherName;
    private TextView mOtherTeacherName1;
    private TextView mOtherTeacherName2;
    private TextView mOtherTeacherName3;
    private RelativeLayout teacherHeaderLayout4;  //科学老师

    private ImageView mManager1;
    private ImageView mManager2;
    private ImageView mManager3;
    private ImageView mManager4;
    private ClassMemberAdapter mClassMemberAdapter;

    private AccuracGridView mGridView;

    /**
     * Students picked in select or reset mode. onItemClickListener fills it, refreshBottomLayout
     * and the confirm click read it, and resetTitleBarBack clears it. When filled through the
     * "all" tile it skips list positions 0 and 1, which are the share entry and the "all" entry.
     */
    private List<OnlineClassMemberInfos.ClassMemberInfo> mSelectStudents = new ArrayList<>();

    private ArrayList<DuplicateNameItem> mOperationNameList;

    /**
     * Student ids returned by a dialog. onGet passes them once to the adapter as its keyword and
     * then sets the field to an empty string, so the highlight lasts for a single reload.
     */
    private String mChangedStudentIds;

    /**
     * Current mode, one of the OPERATION_* values. It decides the confirm button text and which
     * dialog the confirm click opens. Only onClick sets the select and reset modes, and only
     * resetTitleBarBack returns it to OPERATION_DEFAULT.
     */
    private int mStudentOperate = OPERATION_DEFAULT;

    /**
     * Log id sent as the "channel" parameter when a share goes out. shareInfo sets it for the
     * grid's share entry and the empty-view button sets it for the invite prompt, so the share
     * listener reports where the share started.
     */
    private String mShareSource;

    private ShareService mShareService;

    private OnBackButtonListener mBackButtonListener;

    /**
     * True when the last loaded teacher list held exactly one teacher; it is passed to
     * ClassSettingsFragment. It stays false until onGet has seen a non-empty teacher list.
     */
    private boolean onlyOneTeacher;

    private TextView mGroupCount;
    private PopupWindow mPopupWindow;

    /**
     * Tap handler for grid tiles, registered on the adapter in onViewCreatedImpl; the mode
     * argument tells whether taps select students or open the grading dialog directly.
     */
    private ClassMemberAdapter.OnItemClickListener onItemClickListener = new ClassMemberAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(final OnlineClassMemberInfos.ClassMemberInfo member, final int position, final int mode) {
            // Mode 1 matches the adapter mode that onClick sets for select and reset; mode 0
            // matches the one resetTitleBarBack restores. Position 0 is the share entry in both
            // modes and position 1 is the "all" entry, so students start at position 2.
            if (mode == 1) {
                if (position == 0) {
                    shareInfo();
                } else {
                    //选择状态时，点击学生：点击“全部”选择所有学生 点击学生选中当前 再次点击取消选中
                    if (position == 1) {
                        // The selection is rebuilt from scratch here, following the "all" tile's
                        // isSelected value as this listener sees it. When it is set, every entry
                        // is flagged but only entries from index 2 on are added; for example, 30
                        // entries give 28 selected students. Otherwise every flag is cleared and
                        // the list stays empty.
                        mSelectStudents.clear();
                        if (member.isSelected) {
                            UmengUtils.onEvent(UmengUtils.studentsSelectSomeAll);
                            UmengUtils.onEvent(UmengUtils.studentsResetScoresAll);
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
                        // Tapping a single student only toggles its membership in mSelectStudents;
                        // the member's own isSelected flag is not changed in this branch.
                        if (mSelectStudents.contains(member)) {
                            mSelectStudents.remove(member);
                        } else {
                            mSelectStudents.add(member);
                        }

                        if (mSelectStudents != null && !mSelectStudents.isEmpty()) {
                            // The "all" tile counts as checked when the selection holds two fewer
                            // than the list size. For example, a list of 30 entries with 28
                            // selected checks it. When the selection becomes empty this check is
                            // skipped, so the "all" flag keeps its previous value.
                            if (mSelectStudents.size() == onlineClassMemberInfos.classMembers.size() - 2) {
                                onlineClassMemberInfos.classMembers.get(1).isSelected = true;
                            } else {
                                onlineClassMemberInfos.classMembers.get(1).isSelected = false;
                            }
                        }
                    }
                    // Runs after every selection change in select or reset mode, so the confirm
                    // button's enabled state and count text always match mSelectStudents.
                    refreshBottomLayout();
                }
            } else if (mode == 0) {
                if (position == 0) {
                    shareInfo();
                } else {
                    //常规状态时，点击学生弹出评分框
                    Bundle args = new Bundle();
                    // Remarks are read from the local table on every tap. For a single student, a
                    // non-empty remark stored for that student replaces userName as the name shown
                    // in the grading dialog.
                    Map<String, String> remarksMap = DataBaseManager.getInstance().getTable(RemarksTable.class).loadAllRemarks();
                    String keyValue;
                    if (position == 1) {
                        UmengUtils.onEvent(UmengUtils.studentsClickAll);
                        // For the "all" tile, ids of entries from index 1 on are joined with
                        // commas, entries with an empty studentId are skipped, and the trailing
                        // comma is removed by keeping the text before the last comma; ids s1 and
                        // s2 give "s1,s2".
                        StringBuffer stringBuffer = new StringBuffer();
                        for (int i = 1; i < onlineClassMemberInfos.classMembers.size(); i++) {
                            if (!TextUtils.isEmpty(onlineClassMemberInfos.classMembers.get(i).studentId)) {
                                stringBuffer.append(onlineClassMemberInfos.classMembers.get(i).studentId);
                                stringBuffer.append(",");
                            }
                        }
                        args.putInt(ClassMemberFragment.SELECT_TYPE, ClassMemberFragment.SELECT_ALL);
                        args.putString(ClassMemberFragment.SELECT_ID, stringBuffer.substring(0, stringBuffer.lastIndexOf(",")));
                    } else {
                        UmengUtils.onEvent(UmengUtils.studentsClickOne);
                        args.putInt(ClassMemberFragment.SELECT_TYPE, ClassMemberFragment.SELECT_ONE);
                        args.putString(ClassMemberFragment.SELECT_ID, member.studentId);
                        keyValue = remarksMap.get(member.studentId); //以学生ID为键取备注
                        if (TextUtils.isEmpty(keyValue)) {
                            args.putString(ClassMemberFragment.SELECT_NAME, member.userName);
                        } else {
                            args.putString(ClassMemberFragment.SELECT_NAME, remarksMap.get(member.studentId));
                        }
                    }
                    // The class id and the tapped entry's photo are set in both the single and the
                    // "all" case before the grading dialog opens with this fragment as its owner.
                    args.putString(ClassMemberFragment.CLASS_ID, mClassItem.classId);
                    args.putString(ClassMemberFragment.SELECT_PHOTO, member.headPhoto);
                    ClassMemberMarkPointDialog markPointDialog = FrameDialog.create(getActivity(), ClassMemberMarkPointDialog.class, args);
                    markPointDialog.show(ClassMemberFragment.this);
                }
            }
        }
    };

    private View.OnClickListener mTitleMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The question-mark button shown in reset mode toggles the tip popup: a tap while it
            // shows dismisses it, and any other tap builds a new PopupWindow.
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            } else {
                //重置状态更多提示
                mPopupWindow = new PopupWindow(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                mPopupWindow.setFocusable(true);
                mPopupWindow.setTouchable(true);
                mPopupWindow.setOutsideTouchable(true);
                // An empty BitmapDrawable background is set together with setOutsideTouchable,
                // since on older Android versions a PopupWindow without a background is not
                // dismissed by outside touches. The popup hangs below the right menu button,
                // shifted 195dp left and 20px up.
                BitmapDrawable bitmapDrawable = new BitmapDrawable();
                mPopupWindow.setBackgroundDrawable(bitmapDrawable);
                View tipView = View.inflate(getActivity(), R.layout.class_select_popwindow_tip, null);
                mPopupWindow.setContentView(tipView);
                mPopupWindow.showAsDropDown(titleBar.getRightMenuBtn(), -UIUtils.dip2px(195), -20);
            }
        }
    };
    private DialogUtils.OnShareDialogListener mOnShareDialogListener = new DialogUtils.OnShareDialogListener() {

        @Override
        public void onShareResult(FrameDialog dialog, int platform) {
            // Builds the invite content and sends it through the share service for the chosen
            // platform. Platforms 1 and 2 use an invite link built with the "wechat" channel and
            // platforms 3 and 4 with "qq", each with the same joinFrom suffix. Any other value
            // sends nothing and leaves logId empty, but still logs and dismisses.
            ShareContent share = new ShareContent();
            share.d = "同学们，赶快加入我的班级吧";
            share.c = getResources().getString(R.string.share_desc);
            share.h = getResources().getString(R.string.share_desc);
            share.b = getString(R.string.logo_url);
            share.e = getResources().getString(R.string.share_title);
            share.f = "http://share.example";
            String logId = "";
            if (platform == 1) {
                logId = "bq1d";
                share.g = OnlineServices.inviteStudentUrl(mClassItem.classCode, "wechat") + "&joinFrom=jcls02";
                share.a = OnlineServices.inviteStudentUrl(mClassItem.classCode, "wechat") + "&joinFrom=jcls02";
                mShareService.shareToWechat(getActivity(), share, null);
            } else if (platform == 2) {
                logId = "bq1e";
                share.g = OnlineServices.inviteStudentUrl(mClassItem.classCode, "wechat") + "&joinFrom=jcls02";
                share.a = OnlineServices.inviteStudentUrl(mClassItem.classCode, "wechat") + "&joinFrom=jcls02";
                mShareService.shareToWechatMoments(getActivity(), share, null);
            } else if (platform == 3) {
                logId = "bq1f";
                share.g = OnlineServices.inviteStudentUrl(mClassItem.classCode, "qq") + "&joinFrom=jcls02";
                share.a = OnlineServices.inviteStudentUrl(mClassItem.classCode, "qq") + "&joinFrom=jcls02";
                mShareService.shareToQQ(getActivity(), share, null);
            } else if (platform == 4) {
                share.g = OnlineServices.inviteStudentUrl(mClassItem.classCode, "qq") + "&joinFrom=jcls02";
                share.a = OnlineServices.inviteStudentUrl(mClassItem.classCode, "qq") + "&joinFrom=jcls02";
                logId = "bq1g";
                mShareService.shareToQZone(getActivity(), share, null);
            }

            // Analytics receive shareType as platform - 1, so platform 3 is logged as "2"; the
            // channel parameter is the source set just before the dialog opened.
            HashMap<String, String> param = new HashMap<>();
            param.put("channel", mShareSource);
            BoxLogUtils.logEventWithParams(logId, param, false);

            HashMap<String, String> map = new HashMap<>();
            map.put("shareType", "" + (platform - 1));
            UmengUtils.logEvent(EventConsts.classDetailInviteStudent, map);
            dialog.dismiss();
        }
    };

    @SuppressLint("WrongConstant")
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // The share service is looked up by a custom name through getSystemService, which is why
        // the WrongConstant lint check is suppressed. The class item comes from the "class_info"
        // argument, so the fragment must be created with that argument.
        mShareService = (ShareService) getActivity().getSystemService("service_share");
        mClassItem = (ClassItem) getArguments().getSerializable("class_info");
        setSlideable(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.layout_class_member, null);
        return view;
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        if (isVisibleToUser) {
            // Each time the fragment becomes visible, the title bar is fetched again from the
            // parent fragment's helper, because this fragment draws into its parent's BoxTitleBar.
            // The class item is re-read from the arguments if it is null, and the bar is reset to
            // its default layout.
            BaseSubFragment parent = getParent();
            if (parent != null && parent instanceof BaseUIFragment) {
                titleBar = ((UIFragmentHelper) ((BaseUIFragment) parent).getUIFragmentHelper()).getBoxTitleBar();
                if (mClassItem == null) {
                    if (getArguments() == null) {
                        return;
                    }
                    mClassItem = (ClassItem) getArguments().getSerializable("class_info");
                }
                resetTitleBar(TITLE_BAR_DEFAULT);
            }
        }
    }

    private void resetTitleBar(int titleState) {
        switch (titleState) {
            case TITLE_BAR_DEFAULT:
                // The default title is the class name plus the local studentCount, such as "Class
                // 3 32人". onGet updates studentCount from the server, but the title changes only
                // on the next call here.
                titleBar.setTitle(mClassItem.className + " " + mClassItem.studentCount + "人");
                titleBar.setBackBtnVisible(true);
                titleBar.setTitleBarLeftVisible(false);
                ImageUtil.displayImage(mClassItem.classPhoto, titleBar.getRightMenuBtn(), R.drawable.icon_class_genric);
                titleBar.getRightTextView().setTextColor(BaseApp.getAppContext().getResources().getColor(R.color.blue_default));
                // The right-hand text opens the class settings screen with the current class item
                // and the onlyOneTeacher value last computed by onGet.
                titleBar.setRightText("班级管理", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("class_info", mClassItem);
                        bundle.putBoolean("onlyOneTeacher", onlyOneTeacher);
                        ClassSettingsFragment settingFragment =
                                (ClassSettingsFragment) Fragment.instantiate(getActivity(), ClassSettingsFragment.class.getName(), bundle);
                        showFragment(settingFragment);
                    }
                });
                mTabs.setVisibility(View.VISIBLE);
                mOutConfirm.setVisibility(View.GONE);
                break;
            case TITLE_BAR_SELECT:
                // The select and reset states replace the back arrow with a 取消 text button wired
                // to onBackClickListener, hide the tabs and show the confirm button. The reset
                // state also puts the help icon, with mTitleMoreClickListener, on the right.
                titleBar.setTitle("评分");
                titleBar.setRightText("");
                titleBar.setBackBtnVisible(false);
                titleBar.setLeftTextButton("取消", onBackClickListener);
                titleBar.getTitleBarLeftTxtView().setTextColor(BaseApp.getAppContext().getResources().getColor(R.color.blue_default));
                titleBar.setTitleBarLeftIconVisible(View.GONE);
                mTabs.setVisibility(View.INVISIBLE);
                mOutConfirm.setText("对所选学生评分");
                mOutConfirm.setVisibility(View.VISIBLE);
                break;
            case TITLE_BAR_RESET:
                titleBar.setTitle("重置评分");
                titleBar.setBackBtnVisible(false);
                titleBar.setLeftTextButton("取消", onBackClickListener);
                titleBar.getTitleBarLeftTxtView().setTextColor(BaseApp.getAppContext().getResources().getColor(R.color.blue_default));
                titleBar.getRightMenuBtn().setBackgroundResource(0);
                titleBar.setTitleBarLeftIconVisible(View.GONE);
                titleBar.setRightImage(R.drawable.icon_class_select_question, mTitleMoreClickListener);
                mTabs.setVisibility(View.INVISIBLE);
                mOutConfirm.setText("对所选学生重置评分");
                mOutConfirm.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewCreatedImpl(View contentView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(contentView, savedInstanceState);
        // There are two copies of the action panel: one inside the scroll content and a pinned
        // copy that appears once the first scrolls past it. Every click listener and mode
        // visibility change is applied to both copies.
        mTop = (LinearLayout) contentView.findViewById(R.id.ll_top);
        mTopTeacherPanel = (LinearLayout) contentView.findViewById(R.id.ll_top_teacher);

        mOperateTitle = (TextView) contentView.findViewById(R.id.tv_class_operate_title);
        mTopPanel = (LinearLayout) contentView.findViewById(R.id.ll_top_panel);
        mOperateTitle.setVisibility(View.GONE);

        mEditTag = (LinearLayout) contentView.findViewById(R.id.ll_edit_tag);
        mSelectStudent = (LinearLayout) contentView.findViewById(R.id.ll_select_student);
        mResetPoint = (LinearLayout) contentView.findViewById(R.id.ll_reset_point);
        mEditTag.setOnClickListener(this);
        mSelectStudent.setOnClickListener(this);
        mResetPoint.setOnClickListener(this);

        mAlwaysTop = (LinearLayout) contentView.findViewById(R.id.ll_always_top);
        // The pinned copy's screen position is read after layout by posting to its message queue.
        // Until that runnable runs, mAlwaysTopLocation is null and the scroll listener keeps the
        // copy hidden.
        mAlwaysTop.post(new Runnable() {
            @Override
            public void run() {
                mAlwaysTopLocation = new int[2];
                mAlwaysTop.getLocationOnScreen(mAlwaysTopLocation);
            }
        });
        mAlwaysTop.setVisibility(View.GONE);

        mAlwaysTopOperateTitle = (TextView) contentView.findViewById(R.id.tv_always_top_class_operate_title);
        mAlwaysTopTopPanel = (LinearLayout) contentView.findViewById(R.id.ll_always_top_panel);
        mAlwaysTopOperateTitle.setVisibility(View.GONE);

        mAlwaysTopEditTag = (LinearLayout) contentView.findViewById(R.id.ll_always_top_edit_tag);
        mAlwaysTopSelectStudent = (LinearLayout) contentView.findViewById(R.id.ll_always_top_select_student);
        mAlwaysTopResetPoint = (LinearLayout) contentView.findViewById(R.id.ll_always_top_reset_point);
        mAlwaysTopEditTag.setOnClickListener(this);
        mAlwaysTopSelectStudent.setOnClickListener(this);
        mAlwaysTopResetPoint.setOnClickListener(this);

        mScrollView = (AutoScrollView) contentView.findViewById(R.id.scrollView);
        mScrollView.setOnScrollListener(new AutoScrollView.OnScrollListener() {
            @Override
            public void onScroll(int x, int y, int oldX, int oldY) {
                int[] location = new int[2];
                mTop.getLocationOnScreen(location);
                // The pinned copy shows once the scrolling panel's top is higher on screen than
                // the position recorded for the copy. With a recorded y of 300, a current y of 250
                // shows it and 320 hides it.
                if (mAlwaysTopLocation != null && location[1] < mAlwaysTopLocation[1]) {
                    mAlwaysTop.setVisibility(View.VISIBLE);
                } else {
                    mAlwaysTop.setVisibility(View.GONE);
                }
            }
        });

        teacherHeaderLayout4 = (RelativeLayout) contentView.findViewById(R.id.teacher_header_layout_4);
        mManager1 = (ImageView) contentView.findViewById(R.id.iv_manager1);
        mManager2 = (ImageView) contentView.findViewById(R.id.iv_manager2);
        mManager3 = (ImageView) contentView.findViewById(R.id.iv_manager3);
        mManager4 = (ImageView) contentView.findViewById(R.id.iv_manager4);
        mGridView = (AccuracGridView) contentView.findViewById(R.id.rv_member);
        // The adapter is created once here and reused for every load; tile taps reach
        // onItemClickListener.
        mGridView.setAdapter(mClassMemberAdapter = new ClassMemberAdapter(getActivity()));
        mClassMemberAdapter.setOnItemClickListener(onItemClickListener);
        mTeacherHeader = (ImageView) contentView.findViewById(R.id.iv_teacher_header);
        mOtherTeacherHeader1 = (ImageView) contentView.findViewById(R.id.iv_teacher_header_other_teacher1);
        mOtherTeacherHeader1.setOnClickListener(this);
        mOtherTeacherHeader2 = (ImageView) contentView.findViewById(R.id.iv_teacher_header_other_teacher2);
        mOtherTeacherHeader2.setOnClickListener(this);
        mOtherTeacherHeader3 = (ImageView) contentView.findViewById(R.id.iv_teacher_header_other_teacher3);
        mOtherTeacherHeader3.setOnClickListener(this);
        mTeacherName = (TextView) contentView.findViewById(R.id.tv_teacher_name_math);
        mOtherTeacherName1 = (TextView) contentView.findViewById(R.id.tv_teacher_name_other_teacher1);
        mOtherTeacherName2 = (TextView) contentView.findViewById(R.id.tv_teacher_name_other_teacher2);
        mOtherTeacherName3 = (TextView) contentView.findViewById(R.id.tv_teacher_name_other_teacher3);

        // Before server data arrives, the main teacher slot shows the signed-in user, labelled
        // with a subject for codes 0, 1, 2 and 10; a science user also reveals the fourth slot.
        // For non-VIP users the label becomes the name plus 老师. onGet overwrites this when the
        // loaded teacher list is non-empty.
        if (Utils.getCurrentUser() != null) {
            ImageUtil.displayRoundImage(Utils.getCurrentUser().headPhoto, mTeacherHeader, R.drawable.default_headphoto_img);
            if ("0".equals(Utils.getCurrentUser().subject)) {
                mTeacherName.setText("数学 " + Utils.getCurrentUser().userName);
            } else if ("1".equals(Utils.getCurrentUser().subject)) {
                mTeacherName.setText("语文 " + Utils.getCurrentUser().userName);
            } else if ("2".equals(Utils.getCurrentUser().subject)) {
                mTeacherName.setText("英语 " + Utils.getCurrentUser().userName);
            } else if ("10".equals(Utils.getCurrentUser().subject)) {
                mTeacherName.setText("科学 " + Utils.getCurrentUser().userName);

                //显示出第四个老师位
                teacherHeaderLayout4.setVisibility(View.VISIBLE);
                mOtherTeacherHeader3.setImageResource(R.drawable.icon_add_teacher);
            }
            if (!Utils.isVipUser()) {
                mTeacherName.setText(Utils.getCurrentUser().userName + "老师");
            }

        }
        // 默认显示邀请老师图标
        mOtherTeacherHeader2.setImageResource(R.drawable.icon_add_teacher);
        // The other slots start with the invite icon; onGet puts teacher photos into the slots
        // that loaded teachers fill.
        mOtherTeacherHeader1.setImageResource(R.drawable.icon_add_teacher);

        // 班级分组模块
        contentView.findViewById(R.id.rl_student_group).setOnClickListener(this);
        mGroupCount = (TextView) contentView.findViewById(R.id.tv_student_group_count);

        loadDefaultData(1);
    }

    @Override
    public BaseObject onProcess(int what, int type, Object... params) {
        // Runs the request for a request code and returns the parsed result. Both duplicate-name
        // codes read mOperationNameList, so it must be non-null before either code is requested.
        switch (what) {
            case ACTION_GET_DUPLICATE_NOTICE:
                String urlDuplicateNotice = OnlineServices.getDuplicateNoticeUrl();
                ArrayList<KeyValuePair> duplicateNoticeParams = OnlineServices.duplicateNoticeParams(mOperationNameList, mClassItem.classId);
                return new DataAcquirer<BaseObject>().post(urlDuplicateNotice, duplicateNoticeParams,
                        new BaseObject());
            case ACTION_GET_DUPLICATE_DELETE:
                StringBuilder builder = new StringBuilder();
                String urlDuplicateDelete = OnlineServices.getRemoveStudentUrl();
                // Ids are joined with commas here.
                for (DuplicateNameItem duplicateNameItem : mOperationNameList
                        ) {
                    // A comma goes in only before the second and later ids, so ids 7 and 9 give
                    // "7,9" with no trailing comma.
                    if (builder.length() > 0) {
                        builder.append(",");
                    }
                    builder.append(duplicateNameItem.studentId);
                }
                ArrayList<KeyValuePair> removeStudentParams = OnlineServices.removeStudentParams(builder.toString(), mClassItem.classId);
                return new DataAcquirer<BaseObject>().post(urlDuplicateDelete, removeStudentParams,
                        new BaseObject());
            default:
                // Default branch: fetches the student list for mClassItem.classId; the parsed
                // OnlineClassMemberInfos is what the rest of onGet renders.
                String url = OnlineServices.classStudentListUrl(mClassItem.classId, 1);
                return new DataAcquirer<OnlineClassMemberInfos>().get(url, new OnlineClassMemberInfos());
        }

    }


    @Override
    public void onGet(int what, int type, BaseObject baseObject, Object... results) {
        super.onGet(what, type, baseObject, results);
        onlineClassMemberInfos = (OnlineClassMemberInfos) baseObject;

        // The duplicate-name codes only show a toast and return, leaving the group count, teacher
        // slots and grid unchanged.
        if (what == ACTION_GET_DUPLICATE_NOTICE) {
            ToastUtil.showToast(getActivity(), "提示成功");
            return;
        } else if (what == ACTION_GET_DUPLICATE_DELETE) {
            ToastUtil.showToast(getActivity(), "删除成功");
            return;
        }

        // A group count of 0 shows 暂无分组, and any other value N shows "N组", so 3 gives "3组". The
        // group list screen updates the same view through its callback.
        if (onlineClassMemberInfos.groupCount == 0) {
            mGroupCount.setText("暂无分组");
        } else {
            mGroupCount.setText(onlineClassMemberInfos.groupCount + "组");
        }

        // When the server's student count differs from the local one, it is written back to the
        // class table and ActionUtils.notifyClassItemRefresh is called with the updated class item.
        if (onlineClassMemberInfos.studentNum != mClassItem.studentCount) {
            mClassItem.studentCount = onlineClassMemberInfos.studentNum;

            DataBaseManager.getInstance().getTable(ClassTable.class).update(mClassItem, "classid = ?", new String[]{mClassItem.classId});

            ActionUtils.notifyClassItemRefresh(ClassMemberFragment.this, mClassItem);
        }

        // isScienceGray equal to 1 shows the fourth teacher slot and any other value hides it,
        // overriding what onViewCreatedImpl set from the user's own subject.
        if (onlineClassMemberInfos.isScienceGray == 1) {
            teacherHeaderLayout4.setVisibility(View.VISIBLE);
        } else {
            teacherHeaderLayout4.setVisibility(View.GONE);
        }

        // Teachers fill the slots in list order: index 0 takes the main slot and indexes 1 to 3
        // take the other three. A filled slot gets a photo and name and loses its click listener.
        // Each empty slot gets the invite icon, the click listener and an invite label. Teachers
        // after the fourth are not shown.
        if (!onlineClassMemberInfos.teachers.isEmpty()) {
            onlyOneTeacher = onlineClassMemberInfos.teachers.size() == 1;
            // Invite labels use the missing-subject names in order. With one teacher, slots 1 to 3
            // take names 0 to 2; with two, slots 2 and 3 take names 0 and 1; with three, slot 3
            // takes name 0. A null name leaves just 邀请.
            String[] teacherSubjectNameMore3 = getOtherTeacherName(onlineClassMemberInfos.teachers);
            if (onlineClassMemberInfos.teachers.size() >= 1) {
                ImageUtil.displayRoundImage(onlineClassMemberInfos.teachers.get(0).headPhoto, mTeacherHeader, R.drawable.default_headphoto_img);
                mTeacherName.setText(getTeacherInfo(onlineClassMemberInfos.teachers.get(0)));
                // Each admin found hides the other three badges and shows its own. If several of
                // the first four teachers are admins, the last one in list order keeps the badge.
                // If none is an admin, the badges are left as they were.
                if ("1".equals(onlineClassMemberInfos.teachers.get(0).isAdmin)) {
                    mManager1.setVisibility(View.VISIBLE);
                    mManager2.setVisibility(View.GONE);
                    mManager3.setVisibility(View.GONE);
                    mManager4.setVisibility(View.GONE);
                }
                if (onlineClassMemberInfos.teachers.size() >= 2) {
                    ImageUtil.displayRoundImage(onlineClassMemberInfos.teachers.get(1).headPhoto, mOtherTeacherHeader1, R.drawable.default_headphoto_img);
                    mOtherTeacherName1.setText(getTeacherInfo(onlineClassMemberInfos.teachers.get(1)));
                    mOtherTeacherHeader1.setOnClickListener(null);
                    if ("1".equals(onlineClassMemberInfos.teachers.get(1).isAdmin)) {
                        mManager1.setVisibility(View.GONE);
                        mManager2.setVisibility(View.VISIBLE);
                        mManager3.setVisibility(View.GONE);
                        mManager4.setVisibility(View.GONE);
                    }
                    if (onlineClassMemberInfos.teachers.size() >= 3) {
                        ImageUtil.displayRoundImage(onlineClassMemberInfos.teachers.get(2).headPhoto, mOtherTeacherHeader2, R.drawable.default_headphoto_img);
                        mOtherTeacherName2.setText(getTeacherInfo(onlineClassMemberInfos.teachers.get(2)));
                        mOtherTeacherHeader2.setOnClickListener(null);
                        if ("1".equals(onlineClassMemberInfos.teachers.get(2).isAdmin)) {
                            mManager1.setVisibility(View.GONE);
                            mManager2.setVisibility(View.GONE);
                            mManager3.setVisibility(View.VISIBLE);
                            mManager4.setVisibility(View.GONE);
                        }
                        if (onlineClassMemberInfos.teachers.size() >= 4) {
                            ImageUtil.displayRoundImage(onlineClassMemberInfos.teachers.get(3).headPhoto, mOtherTeacherHeader3, R.drawable.default_headphoto_img);
                            mOtherTeacherName3.setText(getTeacherInfo(onlineClassMemberInfos.teachers.get(3)));
                            mOtherTeacherHeader3.setOnClickListener(null);
                            if ("1".equals(onlineClassMemberInfos.teachers.get(3).isAdmin)) {
                                mManager1.setVisibility(View.GONE);
                                mManager2.setVisibility(View.GONE);
                                mManager3.setVisibility(View.GONE);
                                mManager4.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mOtherTeacherHeader3.setImageResource(R.drawable.icon_add_teacher);
                            mOtherTeacherHeader3.setOnClickListener(this);
                            mOtherTeacherName3.setText("邀请" + (TextUtils.isEmpty(teacherSubjectNameMore3[0]) ? "" : teacherSubjectNameMore3[0]));
                        }
                    } else {
                        mOtherTeacherHeader2.setImageResource(R.drawable.icon_add_teacher);
                        mOtherTeacherHeader2.setOnClickListener(this);
                        mOtherTeacherName2.setText("邀请" + (TextUtils.isEmpty(teacherSubjectNameMore3[0]) ? "" : teacherSubjectNameMore3[0]));
                        mOtherTeacherHeader3.setImageResource(R.drawable.icon_add_teacher);
                        mOtherTeacherHeader3.setOnClickListener(this);
                        mOtherTeacherName3.setText("邀请" + (TextUtils.isEmpty(teacherSubjectNameMore3[1]) ? "" : teacherSubjectNameMore3[1]));
                    }
                } else {
                    mOtherTeacherHeader1.setImageResource(R.drawable.icon_add_teacher);
                    mOtherTeacherHeader1.setOnClickListener(this);
                    mOtherTeacherName1.setText("邀请" + (TextUtils.isEmpty(teacherSubjectNameMore3[0]) ? "" : teacherSubjectNameMore3[0]));
                    mOtherTeacherHeader2.setImageResource(R.drawable.icon_add_teacher);
                    mOtherTeacherHeader2.setOnClickListener(this);
                    mOtherTeacherName2.setText("邀请" + (TextUtils.isEmpty(teacherSubjectNameMore3[1]) ? "" : teacherSubjectNameMore3[1]));
                    mOtherTeacherHeader3.setImageResource(R.drawable.icon_add_teacher);
                    mOtherTeacherHeader3.setOnClickListener(this);
                    mOtherTeacherName3.setText("邀请" + (TextUtils.isEmpty(teacherSubjectNameMore3[2]) ? "" : teacherSubjectNameMore3[2]));
                }
            }
        } else {
            // With no teachers at all, the three other slots get the invite icon and click
            // listener, but their labels and the main slot keep their earlier contents.
            mOtherTeacherHeader3.setImageResource(R.drawable.icon_add_teacher);
            mOtherTeacherHeader2.setImageResource(R.drawable.icon_add_teacher);
            mOtherTeacherHeader1.setImageResource(R.drawable.icon_add_teacher);
            mOtherTeacherHeader1.setOnClickListener(this);
            mOtherTeacherHeader2.setOnClickListener(this);
            mOtherTeacherHeader3.setOnClickListener(this);
        }
        // A null or empty student list hides the action panel, the tabs and the bottom line, and
        // shows the empty view with the invite prompt; the adapter's items are not replaced in
        // this case.
        if (onlineClassMemberInfos.classMembers == null || onlineClassMemberInfos.classMembers.isEmpty()) {
            mTopPanel.setVisibility(View.GONE);
            if (mTabs != null) {
                mTabs.setVisibility(View.GONE);
                if (mMainView != null) {
                    mMainView.findViewById(R.id.v_bottom_line).setVisibility(View.GONE);
                }
            }
            // This is posted so the teacher panel has been measured; the empty view is placed 1px
            // below it, so a 240px panel gives a top margin of 241. The prompt formats the class
            // code into invite_student_desc and appends the class name, and its button opens the
            // share dialog with "bq1b" as the source.
            mTopTeacherPanel.post(new Runnable() {
                @Override
                public void run() {
                    getUIFragmentHelper().getBoxEmptyView().setTopMargin(mTopTeacherPanel.getMeasuredHeight() + 1);
                    getUIFragmentHelper().getBoxEmptyView().showEmpty(R.drawable.icon_empty_default,
                            String.format(getResources().getString(R.string.invite_student_hint)),
                            String.format(getResources().getString(R.string.invite_student_desc), mClassItem.classCode)
                                    + "到" + mClassItem.className + "家长群，<br />方便学生加入并下载使用", "分享班级邀请学生",
                            new OnBaseClickListener() {
                                @Override
                                public void onBaseClick(View v) {
                                    UmengUtils.onEvent(UmengUtils.classInviteStudent);
                                    BoxLogUtils.logEvent("bq1b");
                                    mShareSource = "bq1b";
                                    showShareDialog();
                                }
                            });
                }
            });

        } else {
            mTopPanel.setVisibility(View.VISIBLE);
            // Passes mClassItem.classPhoto to the loaded member info before the list goes to the adapter.
            // The changed-student highlight is applied once and then cleared.
            onlineClassMemberInfos.setWholeClassPhoto(mClassItem.classPhoto);
            mClassMemberAdapter.setKeyword(mChangedStudentIds);
            mChangedStudentIds = "";
            mClassMemberAdapter.setItems(onlineClassMemberInfos.classMembers);
        }
    }

    /**
     * 获取待邀请老师的学科名称
     */
    private String[] getOtherTeacherName(List<OnlineClassMemberInfos.ClassTeacherInfo> teacherInfos) {
        // Returns three slots naming subjects not yet covered, in the order 数学, 语文, 英语, 科学. One
        // teacher fills all three; subject "1" gives 数学老师, 英语老师, 科学老师. Two teachers fill two; "0"
        // and "2" give 语文老师, 科学老师. Three teachers fill only the first slot, with the first missing
        // subject. Unfilled slots stay null, as with four teachers, an empty list or unknown
        // codes.
        String[] name = new String[3];
        if (!teacherInfos.isEmpty()) {
            if (teacherInfos.size() == 1) {
                // 0:数 1:语 2:英 10:科学
                if ("0".equals(teacherInfos.get(0).subject)) {
                    name[0] = "语文老师";
                    name[1] = "英语老师";
                    name[2] = "科学老师";
                } else if ("1".equals(teacherInfos.get(0).subject)) {
                    name[0] = "数学老师";
                    name[1] = "英语老师";
                    name[2] = "科学老师";
                } else if ("2".equals(teacherInfos.get(0).subject)) {
                    name[0] = "数学老师";
                    name[1] = "语文老师";
                    name[2] = "科学老师";
                } else if ("10".equals(teacherInfos.get(0).subject)) {
                    name[0] = "数学老师";
                    name[1] = "语文老师";
                    name[2] = "英语老师";
                }
            } else if (teacherInfos.size() == 2) {
                if ("0".equals(teacherInfos.get(0).subject)) {
                    if ("1".equals(teacherInfos.get(1).subject)) {
                        name[0] = "英语老师";
                        name[1] = "科学老师";
                    } else if ("2".equals(teacherInfos.get(1).subject)) {
                        name[0] = "语文老师";
                        name[1] = "科学老师";
                    } else if ("10".equals(teacherInfos.get(1).subject)) {
                        name[0] = "语文老师";
                        name[1] = "英语老师";
                    }
                } else if ("1".equals(teacherInfos.get(0).subject)) {
                    if ("0".equals(teacherInfos.get(1).subject)) {
                        name[0] = "英语老师";
                        name[1] = "科学老师";
                    } else if ("2".equals(teacherInfos.get(1).subject)) {
                        name[0] = "数学老师";
                        name[1] = "科学老师";
                    } else if ("10".equals(teacherInfos.get(1).subject)) {
                        name[0] = "数学老师";
                        name[1] = "英语老师";
                    }
                } else if ("2".equals(teacherInfos.get(0).subject)) {
                    if ("0".equals(teacherInfos.get(1).subject)) {
                        name[0] = "语文老师";
                        name[1] = "科学老师";
                    } else if ("1".equals(teacherInfos.get(1).subject)) {
                        name[0] = "数学老师";
                        name[1] = "科学老师";
                    } else if ("10".equals(teacherInfos.get(1).subject)) {
                        name[0] = "数学老师";
                        name[1] = "语文老师";
                    }
                } else if ("10".equals(teacherInfos.get(0).subject)) {
                    if ("0".equals(teacherInfos.get(1).subject)) {
                        name[0] = "语文老师";
                        name[1] = "英语老师";
                    } else if ("1".equals(teacherInfos.get(1).subject)) {
                        name[0] = "数学老师";
                        name[1] = "英语老师";
                    } else if ("2".equals(teacherInfos.get(1).subject)) {
                        name[0] = "数学老师";
                        name[1] = "语文老师";
                    }
                }
            } else if (teacherInfos.size() == 3) {
                // 数语英科
                List<String> count = new ArrayList<>();
                count.add(teacherInfos.get(0).subject);
                count.add(teacherInfos.get(1).subject);
                count.add(teacherInfos.get(2).subject);
                if (!count.contains("0")) {
                    name[0] = "数学老师";
                } else if (!count.contains("1")) {
                    name[0] = "语文老师";
                } else if (!count.contains("2")) {
                    name[0] = "英语老师";
                } else if (!count.contains("10")) {
                    name[0] = "科学老师";
                }
            } else if (teacherInfos.size() == 4) {

            }
            // For VIP users every slot becomes plain 老师, replacing the subject names, but only for
            // a non-empty list; an empty list still returns three nulls.
            if (Utils.isVipUser()) {
                name[0] = "老师";
                name[1] = "老师";
                name[2] = "老师";
            }
        }
        return name;
    }

    private String getTeacherInfo(OnlineClassMemberInfos.ClassTeacherInfo info) {
        // VIP users always get the name plus 老师. Otherwise subject codes 0, 1, 2 and 10 give a
        // subject prefix, so code "2" gives "英语 " followed by the name. Any other code falls back
        // to the name plus 老师.
        StringBuffer teacherSubjectName = new StringBuffer();
        // 0:数 1:语 2:英 10:科学
        if (Utils.isVipUser()) {
            teacherSubjectName.append(info.userName);
            teacherSubjectName.append("老师");
        } else if ("0".equals(info.subject)) {
            teacherSubjectName.append("数学 ");
            teacherSubjectName.append(info.userName);
        } else if ("1".equals(info.subject)) {
            teacherSubjectName.append("语文 ");
            teacherSubjectName.append(info.userName);
        } else if ("2".equals(info.subject)) {
            teacherSubjectName.append("英语 ");
            teacherSubjectName.append(info.userName);
        } else if ("10".equals(info.subject)) {
            teacherSubjectName.append("科学 ");
            teacherSubjectName.append(info.userName);
        } else {
            teacherSubjectName.append(info.userName);
            teacherSubjectName.append("老师");
        }
        return teacherSubjectName.toString();
    }

    /**
     * 分享班级,邀请学生
     */
    private void shareInfo() {
        // Called for the grid's share entry in either mode. It records "bq1c" as the share source,
        // then opens the same bottom share dialog as showShareDialog, replacing mShareDialog with
        // a new instance.
        BoxLogUtils.logEvent("bq1c");
        mShareSource = "bq1c";
        UmengUtils.onEvent(UmengUtils.classManagementInviteStudent);
        mShareDialog = FrameDialog.createBottomDialog(getActivity(), NewShareDialog.class, 0, null);
        mShareDialog.setOnShareDialogListener(mOnShareDialogListener);
        if (mShareDialog != null && !mShareDialog.isShown()) {
            mShareDialog.show(ClassMemberFragment.this);
        }
    }

    private void refreshBottomLayout() {
        // An empty selection disables the confirm button by removing its listener and using the
        // 50% colour. A non-empty one enables it and puts the count in the text, so 3 students in
        // select mode give 对所选3位学生评分. In default mode the text is blank either way.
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
                UmengUtils.onEvent(UmengUtils.studentsSelectSomeReward);

                mOutConfirm.setText("对所选" + mSelectStudents.size() + "位学生评分");
            } else {
                mOutConfirm.setText("");
            }
        }
    }


    @Override
    public void onClick(View view) {
        // One click handler, dispatched by view id, serves the confirm button, both copies of the
        // action panel, the teacher invite slots and the group entry.
        switch (view.getId()) {
            case R.id.tv_class_confirm:
                //对所选学生评分/重置评分确认
                if (mSelectStudents != null && mSelectStudents.size() >= 0) {
                    // The dialog bundle starts as a copy of this fragment's arguments. One student
                    // gives SELECT_ONE with the name. A count equal to the server's studentNum
                    // gives SELECT_ALL, as with 30 of 30. Any other count gives SELECT_MULTI with
                    // that count, such as 5. refreshBottomLayout sets the button's listener only
                    // while the selection is non-empty.
                    Bundle arguments = new Bundle(getArguments());
                    if (mSelectStudents.size() == 1) {
                        arguments.putInt(ClassMemberFragment.SELECT_TYPE, ClassMemberFragment.SELECT_ONE);
                        arguments.putString(ClassMemberFragment.SELECT_NAME, mSelectStudents.get(0).userName);
                    } else {
                        if (mSelectStudents.size() == onlineClassMemberInfos.studentNum) {
                            arguments.putInt(ClassMemberFragment.SELECT_TYPE, ClassMemberFragment.SELECT_ALL);
                        } else {
                            arguments.putInt(ClassMemberFragment.SELECT_TYPE, ClassMemberFragment.SELECT_MULTI);
                            arguments.putInt(ClassMemberFragment.SELECT_COUNT, mSelectStudents.size());
                        }
                    }
                    // Selected ids are joined with commas and the trailing comma is removed, so s3
                    // and s8 give "s3,s8"; entries with an empty id are skipped.
                    StringBuffer stringBuffer = new StringBuffer();
                    for (int i = 0; i < mSelectStudents.size(); i++) {
                        if (!TextUtils.isEmpty(mSelectStudents.get(i).studentId)) {
                            stringBuffer.append(mSelectStudents.get(i).studentId);
                            stringBuffer.append(",");
                        }
                    }
                    arguments.putString(ClassMemberFragment.SELECT_ID, stringBuffer.toString().substring(0, stringBuffer.toString().lastIndexOf(",")));
                    arguments.putString(ClassMemberFragment.CLASS_ID, mClassItem.classId);
                    // Reset mode opens the centred confirmation dialog and select mode opens the
                    // grading dialog. Both have this fragment as owner and get SELECT_ID and
                    // CLASS_ID in the bundle.
                    if (mStudentOperate == OPERATION_RESET) {
                        UmengUtils.onEvent(UmengUtils.studentsResetScoresTips);

                        ClassMemberOperateDialog operateDialog = FrameDialog.createCenterDialog(getActivity(), ClassMemberOperateDialog.class, 35, arguments);
                        operateDialog.show(ClassMemberFragment.this);
                    } else if (mStudentOperate == OPERATION_SELECT) {
                        ClassMemberMarkPointDialog markPointDialog = FrameDialog.create(getActivity(), ClassMemberMarkPointDialog.class, arguments);
                        markPointDialog.show(ClassMemberFragment.this);
                    }
                } else {
                    ToastUtil.showToast(getActivity(), "请选择人数");
                }
                break;
            case R.id.ll_edit_tag:
            case R.id.ll_always_top_edit_tag:
                //编辑标签
                UmengUtils.onEvent(UmengUtils.studentsEditSkill);

                ClassTagFragment mClassEditTagFragment = newFragment(getActivity(), ClassTagFragment.class);
                showFragment(mClassEditTagFragment);
                break;
            case R.id.ll_select_student:
            case R.id.ll_always_top_select_student:
                //选择学生评分
                UmengUtils.onEvent(UmengUtils.studentsSelectSome);

                // Order when entering select mode: title bar first, then the mode field, then the
                // host is told through mBackButtonListener, which must already be set because it
                // is called without a null check. The adapter then switches to mode 1 so taps
                // reach the selection branch, and both panel copies show the instruction text.
                resetTitleBar(TITLE_BAR_SELECT);
                mStudentOperate = OPERATION_SELECT;
                mBackButtonListener.onModeChanged(mStudentOperate);
                mClassMemberAdapter.setMode(1);
                mTopPanel.setVisibility(View.GONE);
                mOperateTitle.setVisibility(View.VISIBLE);
                mOperateTitle.setText("选择学生,点击下方按钮评分");
                mAlwaysTopTopPanel.setVisibility(View.GONE);
                mAlwaysTopOperateTitle.setVisibility(View.VISIBLE);
                mAlwaysTopOperateTitle.setText("选择学生,点击下方按钮评分");

                break;
            case R.id.ll_reset_point:
            case R.id.ll_always_top_reset_point:
                //重置学生评分
                UmengUtils.onEvent(UmengUtils.studentsResetScores);

                // Reset mode mirrors select mode. Only the title bar state, the stored mode and
                // the instruction text differ, so a later confirm click opens the reset dialog.
                resetTitleBar(TITLE_BAR_RESET);
                mStudentOperate = OPERATION_RESET;
                mBackButtonListener.onModeChanged(mStudentOperate);
                mClassMemberAdapter.setMode(1);
                mTopPanel.setVisibility(View.GONE);

                mOperateTitle.setVisibility(View.VISIBLE);
                mOperateTitle.setText("选择学生,点击下方按钮重置");
                mAlwaysTopTopPanel.setVisibility(View.GONE);
                mAlwaysTopOperateTitle.setVisibility(View.VISIBLE);
                mAlwaysTopOperateTitle.setText("选择学生,点击下方按钮重置");

                break;
            //邀请老师
            case R.id.iv_teacher_header_other_teacher1:
                BoxLogUtils.logEvent("bq1a");
                //邀请老师进圈
                if (onlineClassMemberInfos.teachers.size() == 1) {
                    Bundle bundle = new Bundle(getArguments());
                    // 0:数 1:语 2:英 10:科学
                    if ("0".equals(onlineClassMemberInfos.teachers.get(0).subject)) {
                        bundle.putString(ClassMemberFragment.TEACHEAR_SUBJECT, "1");
                    } else if ("1".equals(onlineClassMemberInfos.teachers.get(0).subject)) {
                        bundle.putString(ClassMemberFragment.TEACHEAR_SUBJECT, "0");
                    } else if ("2".equals(onlineClassMemberInfos.teachers.get(0).subject)) {
                        bundle.putString(ClassMemberFragment.TEACHEAR_SUBJECT, "0");
                    } else if ("10".equals(onlineClassMemberInfos.teachers.get(0).subject)) {
                        bundle.putString(ClassMemberFragment.TEACHEAR_SUBJECT, "0");
                    } else {
                        bundle.putString(ClassMemberFragment.TEACHEAR_SUBJECT, "-1");
                    }
                    InviteTeachersFragment mInviteTeachersFragment = newFragment(getActivity(), InviteTeachersFragment.class);
                    mInviteTeachersFragment.setArguments(bundle);
                    showFragment(mInviteTeachersFragment);
                }
                break;
            case R.id.iv_teacher_header_other_teacher2:
                //邀请老师进圈
                BoxLogUtils.logEvent("bq1a");
                // With one teacher, this slot proposes 英语 (2) beside 数学 or 语文, and 语文 (1) beside
                // 英语 or 科学. With two teachers, their subjects are removed by value from 0, 1, 2,
                // 10 and the first code left is used; teachers 0 and 2 leave 1 and 10, giving "1".
                // VIP users get -1.
                if (onlineClassMemberInfos.teachers.size() == 1) {
                    Bundle bundle = new Bundle(getArguments());
                    if ("0".equals(onlineClassMemberInfos.teachers.get(0).subject)) {
                        bundle.putString(ClassMemberFragment.TEACHEAR_SUBJECT, "2");
                    } else if ("1".equals(onlineClassMemberInfos.teachers.get(0).subject)) {
                        bundle.putString(ClassMemberFragment.TEACHEAR_SUBJECT, "2");
                    } else if ("2".equals(onlineClassMemberInfos.teachers.get(0).subject)) {
                        bundle.putString(ClassMemberFragment.TEACHEAR_SUBJECT, "1");
                    } else if ("10".equals(onlineClassMemberInfos.teachers.get(0).subject)) {
                        bundle.putString(ClassMemberFragment.TEACHEAR_SUBJECT, "1");
                    } else {
                        bundle.putString(ClassMemberFragment.TEACHEAR_SUBJECT, "-1");
                    }
                    InviteTeachersFragment mInviteTeachersFragment = newFragment(getActivity(), InviteTeachersFragment.class);
                    mInviteTeachersFragment.setArguments(bundle);
                    showFragment(mInviteTeachersFragment);
                } else if (onlineClassMemberInfos.teachers.size() == 2) {
                    List<String> teacherState = new ArrayList<>();
                    teacherState.add("0");
                    teacherState.add("1");
                    teacherState.add("2");
                    teacherState.add("10");
                    if (teacherState.contains(onlineClassMemberInfos.teachers.get(0).subject)) {
                        teacherState.remove(onlineClassMemberInfos.teachers.get(0).subject);
                    }
                    if (teacherState.contains(onlineClassMemberInfos.teachers.get(1).subject)) {
                        teacherState.remove(onlineClassMemberInfos.teachers.get(1).subject);
                    }
                    Bundle bundle = new Bundle(getArguments());
                    if (Utils.isVipUser()) {
                        bundle.putString(ClassMemberFragment.TEACHEAR_SUBJECT, "-1");
                    } else {
                        bundle.putString(ClassMemberFragment.TEACHEAR_SUBJECT, teacherState.get(0));
                    }
                    InviteTeachersFragment mInviteTeachersFragment = newFragment(getActivity(), InviteTeachersFragment.class);
                    mInviteTeachersFragment.setArguments(bundle);
                    showFragment(mInviteTeachersFragment);
                }
                break;
            case R.id.iv_teacher_header_other_teacher3:
                //邀请老师进圈
                List<String> teacherState = new ArrayList<>();
                teacherState.add("0");
                teacherState.add("1");
                teacherState.add("2");
                teacherState.add("10");
                Bundle bundle = new Bundle(getArguments());
                // With one teacher, the third remaining subject is taken. For an unknown subject
                // "-1" is passed.
                if (onlineClassMemberInfos.teachers.size() == 1) {
                    if (teacherState.contains(onlineClassMemberInfos.teachers.get(0).subject)) {
                        teacherState.remove(onlineClassMemberInfos.teachers.get(0).subject);
                        bundle.putString(ClassMemberFragment.TEACHEAR_SUBJECT, teacherState.get(2));
                    } else {
                        bundle.putString(ClassMemberFragment.TEACHEAR_SUBJECT, "-1");
                    }
                } else if (onlineClassMemberInfos.teachers.size() == 2) {
                    if (teacherState.contains(onlineClassMemberInfos.teachers.get(0).subject)) {
                        teacherState.remove(onlineClassMemberInfos.teachers.get(0).subject);
                    }
                    if (teacherState.contains(onlineClassMemberInfos.teachers.get(1).subject)) {
                        teacherState.remove(onlineClassMemberInfos.teachers.get(1).subject);
                    }
                    if (Utils.isVipUser()) {
                        bundle.putString(ClassMemberFragment.TEACHEAR_SUBJECT, "-1");
                    } else {
                        bundle.putString(ClassMemberFragment.TEACHEAR_SUBJECT, teacherState.get(1));
                    }
                } else if (onlineClassMemberInfos.teachers.size() == 3) {
                    if (teacherState.contains(onlineClassMemberInfos.teachers.get(0).subject)) {
                        teacherState.remove(onlineClassMemberInfos.teachers.get(0).subject);
                    }
                    if (teacherState.contains(onlineClassMemberInfos.teachers.get(1).subject)) {
                        teacherState.remove(onlineClassMemberInfos.teachers.get(1).subject);
                    }
                    if (teacherState.contains(onlineClassMemberInfos.teachers.get(2).subject)) {
                        teacherState.remove(onlineClassMemberInfos.teachers.get(2).subject);
                    }
                    if (Utils.isVipUser()) {
                        bundle.putString(ClassMemberFragment.TEACHEAR_SUBJECT, "-1");
                    } else {
                        bundle.putString(ClassMemberFragment.TEACHEAR_SUBJECT, teacherState.get(0));
                    }
                }
                // With no teachers or more than three, no TEACHEAR_SUBJECT is set, but the invite
                // screen still opens with the copied arguments.
                InviteTeachersFragment mInviteTeachersFragment = newFragment(getActivity(), InviteTeachersFragment.class);
                mInviteTeachersFragment.setArguments(bundle);
                showFragment(mInviteTeachersFragment);

                break;
            case R.id.rl_student_group:
                // 进入班级分组列表页面
                BoxLogUtils.logEvent("899");

                // The group list screen gets a copy of this fragment's arguments and reports count
                // changes through the listener, which formats mGroupCount the same way onGet does.
                Bundle args = new Bundle(getArguments());
                StudentGroupListFragment fragment = newFragment(getActivity(), StudentGroupListFragment.class);
                fragment.setArguments(args);
                fragment.setOnGroupCountChangeListener(new StudentGroupListFragment.OnGroupCountChangeListener() {
                    @Override
                    public void onGroupCountChanged(int count) {
                        mGroupCount.setText(count == 0 ? "暂无分组" : count + "组");
                    }
                });
                showFragment(fragment);
                break;
            default:
                break;
        }
    }

    /**
     * Same dialog setup as shareInfo without its logging. It is used by the empty-view button,
     * which sets mShareSource before calling it.
     */
    private void showShareDialog() {
        mShareDialog = FrameDialog.createBottomDialog(getActivity(), NewShareDialog.class, 0, null);
        mShareDialog.setOnShareDialogListener(mOnShareDialogListener);
        if (mShareDialog != null && !mShareDialog.isShown()) {
            mShareDialog.show(ClassMemberFragment.this);
        }
    }

    /**
     * The host must call this before the fragment becomes visible or handles clicks. mOutConfirm
     * and mTabs live in the host's layout and are used by resetTitleBar, refreshBottomLayout and
     * resetTitleBarBack.
     */
    public void setMainView(BaseUIRootLayout mainView) {
        mMainView = mainView;
        mOutConfirm = (TextView) mMainView.findViewById(R.id.tv_class_confirm);
        mTabs = (LinearLayout) mMainView.findViewById(R.id.ll_class_detail_tabs);
    }

    /**
     * Receives every mode change as an OPERATION_* value. It must be set before select or reset
     * mode is entered or left, since those paths call it without a null check.
     */
    public void setBackButtonListener(OnBackButtonListener backButtonListener) {
        mBackButtonListener = backButtonListener;
    }

    @Override
    public void onFriendsDataChange(Intent data) {
        super.onFriendsDataChange(data);
        // Handles data returned from the dialogs opened here. The selection and any active mode
        // are cleared first, then the BUNDLE_ARG tag picks a branch. Finally the class item is
        // reloaded from the class table and the data is loaded again, whichever branch ran.
        final Bundle bundle = data.getExtras();
        // This must stay before the SELECT_ID read below. Leaving a mode clears
        // mChangedStudentIds, so running it afterwards would drop the ids just returned.
        resetTitleBarBack();
        if (ARG_SELECTED_STUDENT_IDS.equals(bundle.getString(ClassMemberFragment.BUNDLE_ARG))) {
            // Ids of the students just handled become the keyword the adapter highlights on the
            // next list render in onGet.
            mChangedStudentIds = bundle.getString(ClassMemberFragment.SELECT_ID);

            if (bundle.getBoolean(ClassMemberFragment.NO_BINDING_STUDENTS)) {
                // The last time the unbound-students dialog was shown is stored per class under
                // the class id plus "timeMillis", so class 123 uses "123timeMillis". The dialog
                // shows, and the time is rewritten, only when more than 604,800,000 ms have
                // passed. Otherwise the campaign progress dialog shows if progress data came back.
                long l = PreferencesController.getLong(mClassItem.classId + "timeMillis");
                if (MOBILE_TIMEOUT < System.currentTimeMillis() - l) {  //首次弹出或距上次超过7天，重新记录时间
                    PreferencesController.putLong(mClassItem.classId + "timeMillis", System.currentTimeMillis());

                    ClassMemberNoBindingDialog bindingDialog = FrameDialog.createCenterDialog(getActivity(), ClassMemberNoBindingDialog.class, 24, bundle);
                    bindingDialog.show(ClassMemberFragment.this);
                } else {
                    OnlineActivityProgressInfo infos = (OnlineActivityProgressInfo) bundle.getSerializable(ClassMemberFragment.ACTIVITY_PROGRESS);
                    if (null != infos) {
                        Bundle args = new Bundle();
                        args.putString("icon", infos.icon);
                        // The title shows progress as finished over required, so 2 of 5 gives
                        // 已完成2/5.
                        args.putString("title", "已完成" + infos.finishTimes + "/" + infos.requireTimes);
                        if (infos.finishTimes == infos.requireTimes) {
                            args.putString("content", infos.taskName + " 已完成 金币数" + infos.coin);
                        } else {
                            args.putString("content", infos.taskName + " 完成" + infos.finishTimes + " 金币数" + infos.coin);
                        }
                        args.putInt("type", infos.activityType);
                        args.putString("activityId", infos.activityId);
                        args.putString("content", "恭喜你完成" + infos.taskName + "任务一次,学校总金币将增加" + infos.coin);
                        args.putString("dialog_type", "type_look_up");
                        getUIFragmentHelper().showCampaignMissionProgressDialog(args);
                    }
                }
            } else {
                // Without the unbound flag, returned progress data on its own opens the campaign
                // progress dialog with the same title format.
                OnlineActivityProgressInfo infos = (OnlineActivityProgressInfo) bundle.getSerializable(ClassMemberFragment.ACTIVITY_PROGRESS);
                if (null != infos) {
                    Bundle args = new Bundle();
                    args.putInt("type", infos.activityType);
                    args.putString("activityId", infos.activityId);
                    args.putString("icon", infos.icon);
                    args.putString("title", "已完成" + infos.finishTimes + "/" + infos.requireTimes);
                    args.putString("content", "恭喜你完成" + infos.taskName + "任务一次,学校总金币将增加" + infos.coin);
                    args.putString("dialog_type", "type_look_up");
                    getUIFragmentHelper().showCampaignMissionProgressDialog(args);
                }
            }
        } else if ("action_student_removed".equals(bundle.getString(ClassMemberFragment.BUNDLE_ARG))) {
            // After a student removal, nothing is highlighted on the reload.
            mChangedStudentIds = "";
        }

        // The class item is replaced by the stored row with the same id, so a studentCount written
        // back by onGet is picked up before the reload.
        mClassItem = DataBaseManager.getInstance().getTable(ClassTable.class).findByClassId(mClassItem.classId);
        loadDefaultData(2);
    }

    /**
     * 重置boxtitlebar返回按钮
     */
    private void resetTitleBarBack() {
        // The selection and every isSelected flag are always cleared, and the list goes back to
        // the adapter even in default mode, so no tile stays checked. The panels, adapter mode,
        // title bar and host listener are restored only when a select or reset mode was active.
        mSelectStudents.clear();
        mOutConfirm.setOnClickListener(null);
        mOutConfirm.setBackgroundColor(getResources().getColor(R.color.blue_default_50));
        if (onlineClassMemberInfos != null && onlineClassMemberInfos.classMembers != null && !onlineClassMemberInfos.classMembers.isEmpty()) {
            for (int i = 0; i < onlineClassMemberInfos.classMembers.size(); i++) {
                onlineClassMemberInfos.classMembers.get(i).isSelected = false;
            }
            mClassMemberAdapter.setItems(onlineClassMemberInfos.classMembers);
        }
        switch (mStudentOperate) {
            case OPERATION_RESET:
            case OPERATION_SELECT:
                mChangedStudentIds = "";
                mClassMemberAdapter.setMode(0);
                mTopPanel.setVisibility(View.VISIBLE);
                mOperateTitle.setVisibility(View.GONE);
                mAlwaysTopTopPanel.setVisibility(View.VISIBLE);
                mAlwaysTopOperateTitle.setVisibility(View.GONE);
                mStudentOperate = OPERATION_DEFAULT;
                mBackButtonListener.onModeChanged(mStudentOperate);
                resetTitleBar(TITLE_BAR_DEFAULT);
                break;
            default:
                break;
        }
    }

    /**
     * Bound to the 取消 text button shown in select and reset modes. Cancelling runs the same reset
     * as returning from a dialog, but without reloading data.
     */
    private View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            resetTitleBarBack();
        }
    };

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();

        // The tip popup may still be open when the fragment is destroyed, so it is dismissed here
        // and does not outlive the fragment.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    @Override
    public String[] getFriendIds(Bundle args) {
        // Returns a new two-element array holding "MainClasses" and "ClassContent" on every call;
        // args are not read.
        String[] classIds = new String[2];
        classIds[0] = "MainClasses";
        classIds[1] = "ClassContent";
        return classIds;
    }

    /**
     * onModeChanged receives OPERATION_SELECT or OPERATION_RESET when a mode starts, and
     * OPERATION_DEFAULT when resetTitleBarBack ends it.
     */
    public interface OnBackButtonListener {
        public void onModeChanged(int operate);
    }
}
