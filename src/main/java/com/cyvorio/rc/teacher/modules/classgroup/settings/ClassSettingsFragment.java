/*
 * Shows and edits one class's settings for a teacher: its photo, name, grade and class number,
 * join policy, members, student invitations, and leaving or dissolving the class. The ClassItem
 * passed in the arguments is the shared state. Each tap stores the chosen value in a field and
 * calls loadData with an ACTION_ id. onProcess then sends the matching request, and onGet applies
 * the answer to the ClassItem, saves it to ClassTable and redraws through refreshClassData. The
 * two list actions instead open a follow-up fragment with the fetched teachers or students, and
 * the item's isAdmin flag decides which rows appear and whether delete dissolves or exits.
 */
package com.cyvorio.rc.teacher.modules.classgroup.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareService;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlinePhotoUrlInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineStudentInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineTeacherInfo;
import com.cyvorio.rc.teacher.modules.classgroup.OnPageFinishListener;
import com.cyvorio.rc.teacher.modules.classgroup.create.SelectImagesLayout;
import com.cyvorio.rc.teacher.modules.classgroup.detail.SelectGradeClassDialog;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.database.bean.StudentItem;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.database.tables.StudentTable;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.cyvorio.rc.teacher.widgets.dialog.NewShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Action ids 1 through 8 are matched by value in onProcess, onGet and onFail, so a new action
 * needs a distinct id and a branch in each of those methods; every loadData call here passes 2 as
 * its second argument.
 */
@Scene("ClassSettings")
public class ClassSettingsFragment extends  BaseUIFragment<UIFragmentHelper> {

    // 加载班级头像
    private final static int ACTION_LOAD_CLASSPHOTO_URLS = 1;
    // 修改班级头像
    private final static int ACTION_MODIFY_CLASSPHOTO = 2;
    // 修改班级名
    private final static int ACTION_MODIFY_CLASSNAME = 3;
    // 完善班级
    private final static int ACTION_MODIFY_GRADE_CLASS = 4;
    // 修改权限
    private final static int ACTION_MODIFY_AUTH = 5;
    // 删除班级
    private final static int ACTION_DELETE_CLASS = 6;
    // 获取老师列表
    private final static int ACTION_GET_TEACHER_LIST = 7;
    // 获取学生列表
    private final static int ACTION_GET_STUDENT_LIST = 8;

    /**
     * Kept in a field so the list's item click can dismiss the same dialog it was opened from.
     */
    private CommonDialog mAuthoriseDialog;
    /**
     * Kept so the confirm callback can dismiss the dialog itself rather than relying on the dialog
     * argument it receives.
     */
    private CommonDialog mConfirmDialog;

    private ImageView mClassPhotoImage;
    private TextView mClassNameText;
    private TextView mGradeNameText;
    private TextView mClassCodeText;
    private TextView mAuthoriseText;
    private TextView mDeleteClassText;
    private View mJoinAuthLayout;
    private View mRemoveStudentLayout;
    private View mRemoveTeacherLayout;
    private View mTransferManagerLayout;
    /**
     * Dismissed from the picker callback once a photo is chosen, whether or not the request was
     * queued.
     */
    private CommonDialog mSelectImagesDialog;

    /**
     * Read from the "class_info" argument in onCreateImpl and changed in place by onGet after each
     * successful edit, then written back to ClassTable; the same instance is handed to the
     * follow-up fragments, and most methods use it without a null check.
     */
    private ClassItem mClassItem;
    /**
     * Filled by ACTION_LOAD_CLASSPHOTO_URLS; while it is null or empty, tapping the photo row only
     * fetches it again instead of opening the picker.
     */
    private List<String> mPhotoUrls;
    /**
     * Set before ACTION_MODIFY_CLASSPHOTO is queued and read twice afterwards, by onProcess for
     * the request and by onGet to update the item, so it must not change between those two reads.
     */
    private String mSelectedPhotoUrl;
    /**
     * Grade code picked in SelectGradeClassDialog, held until the second confirmation, sent by
     * ACTION_MODIFY_GRADE_CLASS and copied as a string into mClassItem.grade on success.
     */
    private int mCurGradeCode;
    /**
     * Class code picked alongside mCurGradeCode and handled the same way, ending in
     * mClassItem.classNumber.
     */
    private int mCurClassCode;
    private String mClassNameStr;
    /**
     * Kept so onGet can close the rename screen once the server accepts the new name.
     */
    private ClassModifyNameFragment mClassModifyNameFragment;
    /**
     * One of "N", "C" or "Y", taken from the list dialog; sent by ACTION_MODIFY_AUTH and stored
     * into mClassItem.authorise only when the request succeeds.
     */
    private String mSelectedAuthorise;
    /**
     * Looked up in onViewCreatedImpl under "service_share" and used only by the invite share
     * callback.
     */
    private ShareService mShareService;
    private NewShareDialog mShareDialog;

    /**
     * Comes from the "onlyOneTeacher" argument; when true, the remove-teacher row shows a toast
     * instead of fetching the teacher list, while the transfer-manager row ignores it.
     */
    private boolean oneTeacher;// 只有一名老师

    // 是否是转让行政班管理员
    private boolean mTransferManager;

    /**
     * Lets a host show a renamed class; it is called only after the rename request succeeds, with
     * the same name that was sent.
     */
    public interface OnSettingChangeListener{
        void onClassNameChanged(String newName);
    }

    /**
     * Set through setOnSettingChangeListener and may stay null, which onGet checks before calling
     * it.
     */
    OnSettingChangeListener mOnSettingChangeListener;

    /**
     * Reads the arguments once; without a "class_info" key both mClassItem and oneTeacher keep
     * their defaults, and later methods that use mClassItem expect it to be set.
     */
    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);
        Bundle extras = getArguments();
        if(extras != null && extras.containsKey("class_info")){
            this.mClassItem = (ClassItem) extras.getSerializable("class_info");
            oneTeacher = extras.getBoolean("onlyOneTeacher");
        }
    }

    /**
     * Builds the title bar and layout and binds the views; every tappable row shares
     * mOnClickListener, which tells them apart by view id.
     */
    @Override
    public View onCreateViewImpl(Bundle bundle) {
        getUIFragmentHelper().getBoxTitleBar().setTitle("班级管理");
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);

        View rootView = View.inflate(getActivity(), R.layout.fragment_class_settings, null);

        mClassPhotoImage = (ImageView) rootView.findViewById(R.id.classphoto_image);
        mClassNameText = (TextView) rootView.findViewById(R.id.class_name_text);
        mGradeNameText = (TextView) rootView.findViewById(R.id.grade_name_text);
        mClassCodeText = (TextView) rootView.findViewById(R.id.class_code_text);
        mAuthoriseText = (TextView) rootView.findViewById(R.id.authorise_text);
        mDeleteClassText = (TextView) rootView.findViewById(R.id.delete_class_text);
        // 删除班级
        mDeleteClassText.setOnClickListener(mOnClickListener);

        mJoinAuthLayout = rootView.findViewById(R.id.join_auth_layout);
        mJoinAuthLayout.setOnClickListener(mOnClickListener);
        // 移除学生
        mRemoveStudentLayout = rootView.findViewById(R.id.remove_student_layout);
        mRemoveStudentLayout.setOnClickListener(mOnClickListener);
        // 移除老师
        mRemoveTeacherLayout = rootView.findViewById(R.id.remove_teacher_layout);
        mRemoveTeacherLayout.setOnClickListener(mOnClickListener);

        // 转让行政班管理员
        mTransferManagerLayout = rootView.findViewById(R.id.transfer_manager_layout);
        mTransferManagerLayout.setOnClickListener(mOnClickListener);

        rootView.findViewById(R.id.head_photo_layout).setOnClickListener(mOnClickListener);
        rootView.findViewById(R.id.class_name_layout).setOnClickListener(mOnClickListener);
        rootView.findViewById(R.id.add_student_layout).setOnClickListener(mOnClickListener);
        rootView.findViewById(R.id.transfer_class_layout).setOnClickListener(mOnClickListener);

        return rootView;
    }

    /**
     * Gets the share service, draws the class data, then checks whether grade or class number is
     * still unset and reacts by role, and finally prefetches the photo URLs so the picker can open
     * on the first tap.
     */
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        mShareService = (ShareService) getActivity().getSystemService("service_share");
        refreshClassData();
        // A value counts as unset when it is empty, "0" or the text "null"; for example grade "3"
        // with classNumber "0" is still unset, and these are the same six tests that
        // refreshClassData applies.
        if ("0".equals(mClassItem.classNumber) || TextUtils.isEmpty(mClassItem.classNumber) || TextUtils.isEmpty(mClassItem.grade) ||
                "null".equals(mClassItem.grade) ||  TextUtils.equals("0", mClassItem.grade) || "null".equals(mClassItem.classNumber)) {
            // Only an admin is offered to set the grade now; other teachers just see a note that
            // the admin has not set it yet.
            if (mClassItem.isAdmin) {
                DialogUtils.showMessageDialog(getActivity(), "您还没有设置行政班级\n现在去设置吗？", "确定", "取消", "", new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog dialog, int which) {
                        dialog.dismiss();
                        // which 0 is the confirm button; any other value is handled as cancel and
                        // only updates the label.
                        if (which == 0) {
                            setGradeClass();
                        } else {
                            mGradeNameText.setText("未设置");
                        }
                    }
                }).show(this);
            } else {
                mGradeNameText.setText("管理员尚未设置");
            }
        }
        // Loaded after the views exist because onGet stores the result only in mPhotoUrls and
        // needs no view.
        loadData(ACTION_LOAD_CLASSPHOTO_URLS, 2);
    }

    /**
     * Redraws whenever the screen becomes visible again, so changes that child fragments made to
     * the shared mClassItem show up; the null check covers calls that come before onCreateImpl has
     * set it.
     */
    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        if (isVisibleToUser && null != mClassItem) {
            refreshClassData();
        }
    }

    /**
     * Redraws every field from mClassItem; a null photo URL, name or class code leaves whatever
     * the view showed before.
     */
    private void refreshClassData() {
        if(mClassItem.headPhotoUrl != null){
            ImageUtil.displayImage(mClassItem.headPhotoUrl, mClassPhotoImage, R.drawable.icon_class_genric);
        }
        if(mClassItem.className != null){
            mClassNameText.setText(mClassItem.className);
        }

        if (TextUtils.isEmpty(mClassItem.grade) || TextUtils.isEmpty(mClassItem.classNumber) ||
                "0".equals(mClassItem.classNumber) || "null".equals(mClassItem.classNumber) ||
                "0".equals(mClassItem.grade) || "null".equals(mClassItem.grade)) {
            mGradeNameText.setText("未设置");
        } else {
            // Builds the label from the grade name plus the class number plus the class suffix,
            // e.g. grade "3" and classNumber "2" give getGradeName(3) followed by "2班"; a grade
            // that passes the checks above but is not numeric makes parseInt throw
            // NumberFormatException.
            String gradeCode = SelectGradeClassDialog.getGradeName(Integer.parseInt(mClassItem.grade)) + mClassItem.classNumber + "班";
            mGradeNameText.setText(gradeCode);
        }

        if(mClassItem.classCode != null){
            mClassCodeText.setText(mClassItem.classCode);
        }
        // Admins see the four management rows and the current join policy label, and the delete
        // row reads as dissolving the class.
        if(mClassItem.isAdmin){

            mJoinAuthLayout.setVisibility(View.VISIBLE);
            // Each setVisibility here is followed by a VdsAgent call with the same view and value;
            // keep the two paired when a visibility changes.
            VdsAgent.onSetViewVisibility(mJoinAuthLayout, View.VISIBLE);
            mRemoveTeacherLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mRemoveTeacherLayout, View.VISIBLE);
            mRemoveStudentLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mRemoveStudentLayout, View.VISIBLE);
            mTransferManagerLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mTransferManagerLayout, View.VISIBLE);
            //若为老师管理的班级 显示为解散班级
            mDeleteClassText.setText("解散班级");
            mAuthoriseText.setText(mClassItem.getAuthoriseLabel());
        }else{
            mJoinAuthLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mJoinAuthLayout, View.GONE);
            mRemoveTeacherLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mRemoveTeacherLayout, View.GONE);
            mRemoveStudentLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mRemoveStudentLayout, View.GONE);
            mTransferManagerLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mTransferManagerLayout, View.GONE);
            //若为非老师管理的班级 显示为退出班级
            mDeleteClassText.setText("退出班级");
        }

    }

    /**
     * One listener for every row; it dispatches on the clicked view's id.
     */
    private OnBaseClickListener mOnClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            switch (view.getId()){
                case R.id.head_photo_layout://修改班级头像
                    modifyClassPhoto();
                    break;
                case R.id.class_name_layout://修改班级名
                    modifyClassName();
                    break;
                case R.id.add_student_layout://添加学生/家长
                    UmengUtils.onEvent(UmengUtils.classManagementInviteStudent);
                    BoxLogUtils.logEvent("bq1i");
                    addStudent();
                    break;
                case R.id.transfer_class_layout://转让班级
                    UmengUtils.onEvent(UmengUtils.classManagementTransfer);
                    // The transfer screen gets this fragment's own arguments Bundle, so it sees
                    // the same "class_info" and "onlyOneTeacher" entries.
                    TransferClassFragment fragment = BaseUIFragment.newFragment(getActivity(), TransferClassFragment.class);
                    fragment.setArguments(getArguments());
                    showFragment(fragment);
                    break;
                case R.id.delete_class_text://退出班级/解散班级
                    confirmDelete();
                    break;
                case R.id.join_auth_layout://加入权限设置
                    modifyAuthorise();
                    break;
                case R.id.remove_teacher_layout://移除老师
                    // onGet reads mTransferManager to choose between the remove and transfer
                    // screens, so it has to be set before loadData is called.
                    mTransferManager = false;
                    if (!oneTeacher) {
                        loadData(ACTION_GET_TEACHER_LIST, 2);
                    } else {
                        ToastUtil.showToast(getActivity(), "班级只有您一位老师");
                    }
                    break;
                case R.id.remove_student_layout:
                    UmengUtils.onEvent(UmengUtils.bClassListManageRemove);
                    // The student list is fetched fresh on each tap; onGet also writes it to
                    // StudentTable before opening the removal screen.
                    loadData(ACTION_GET_STUDENT_LIST, 2);
                    break;

                case R.id.transfer_manager_layout://转让行政班管理员
                    // Transfer does not check oneTeacher; an empty teacher list is caught later in
                    // onGet, and the missing break only falls into a default that breaks.
                    mTransferManager = true;
                    loadData(ACTION_GET_TEACHER_LIST, 2);
                default:
                    break;
            }
        }
    };


    /**
     * Without loaded URLs this only starts a new load and opens nothing, so the user has to tap
     * again after it finishes; with URLs it shows the picker in a dialog.
     */
    private void modifyClassPhoto(){
        if(mPhotoUrls == null || mPhotoUrls.isEmpty()){
            loadData(ACTION_LOAD_CLASSPHOTO_URLS, 2);
        }else{
            SelectImagesLayout selectImagesLayout = new SelectImagesLayout(getActivity());
            selectImagesLayout.setImageUrls(mPhotoUrls);
            selectImagesLayout.setOnPageFinishListener(new OnPageFinishListener() {
                @Override
                public void onPageFinish(String url, String content, String title) {
                    mSelectedPhotoUrl = url;
                    // The request is queued only when the executor is an ExecutorService that is
                    // neither shut down nor terminated; otherwise the choice is kept in
                    // mSelectedPhotoUrl but nothing is sent.
                    Executor executor = getExecutor();
                    if (executor != null && executor instanceof ExecutorService) {
                        ExecutorService executorService = (ExecutorService) executor;
                        if (!executorService.isShutdown() && !executorService.isTerminated()) {
                            loadData(ACTION_MODIFY_CLASSPHOTO, 2);
                        }
                    }
                    if (null != mSelectImagesDialog && mSelectImagesDialog.isShown()) {
                        mSelectImagesDialog.dismiss();
                    }
                }
            });
            // The dialog is shown only if it was created and is not already showing, which avoids
            // showing it twice.
            mSelectImagesDialog = DialogUtils.showViewDialog(getActivity(), selectImagesLayout, "选择图片", null, null, null);
            if (null != mSelectImagesDialog && !mSelectImagesDialog.isShown()) {
                mSelectImagesDialog.show(this);
            }
        }
    }

    /**
     * The picked codes are stored at once, but ACTION_MODIFY_GRADE_CLASS is sent only after a
     * second dialog warns that the setting cannot be changed later and the user confirms it.
     */
    private void setGradeClass() {
        SelectGradeClassDialog dialog = newFragment(getActivity(), SelectGradeClassDialog.class);
        dialog.setOnItemSelectedListener(new SelectGradeClassDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int gradeCode, int classCode) {
                mCurGradeCode = gradeCode;
                mCurClassCode = classCode;
                DialogUtils.showMessageDialog(getActivity(), "是否确定设置，确定设置后则无法修改", "确定", "取消", "", new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog dialog, int which) {
                        dialog.dismiss();
                        if (which == 0) {
                            loadData(ACTION_MODIFY_GRADE_CLASS, 2);
                        }
                    }
                }).show(ClassSettingsFragment.this);
            }
        });
        // Opened with no animation, as a dialog over this screen.
        dialog.setAnimationType(AnimType.ANIM_NONE);
        showFragment(dialog);
    }

    /**
     * Opens the rename screen prefilled with the current name; the new name travels as the extra
     * loadData argument and arrives as objects[0] in onProcess and onGet, not through a field.
     */
    private void modifyClassName(){
        Bundle mBundle = new Bundle();
        mBundle.putString("class_name", mClassItem.className);
        mClassModifyNameFragment = (ClassModifyNameFragment) Fragment.instantiate(getActivity(), ClassModifyNameFragment.class.getName(),mBundle);
        mClassModifyNameFragment.setNameModifiedListener(new ClassModifyNameFragment.OnNameModifyedListener() {
            @Override
            public void onNameModified(String newName) {
                // Same executor guard as the photo picker; if it fails, nothing is sent and the
                // rename screen stays open.
                Executor executor = getExecutor();
                if (executor != null && executor instanceof ExecutorService) {
                    ExecutorService executorService = (ExecutorService) executor;
                    if (!executorService.isShutdown() && !executorService.isTerminated()) {
                        loadData(ACTION_MODIFY_CLASSNAME, 2, newName);
                    }
                }
            }
        });
        showFragment(mClassModifyNameFragment);
    }

    /**
     * Offers the three policies in the fixed order N, C, Y; each item's title is the label and its
     * desc is the code sent to the server.
     */
    private void modifyAuthorise(){
        UmengUtils.onEvent(UmengUtils.profileInvite);
        final List<DialogUtils.DialogListItem> items = new ArrayList();
        items.add(new DialogUtils.DialogListItem(ClassItem.labelForAuthorise("N"), "N"));
        items.add(new DialogUtils.DialogListItem(ClassItem.labelForAuthorise("C"), "C"));
        items.add(new DialogUtils.DialogListItem(ClassItem.labelForAuthorise("Y"), "Y"));
        mAuthoriseDialog = DialogUtils.showListDialog(getActivity(), "选择权限", items, new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // The position indexes the same items list, so the label is shown before the
                // server answers; onFail does not redraw, so after a failure the label shows the
                // unconfirmed choice until refreshClassData next runs.
                mSelectedAuthorise = items.get(position).desc;
                mAuthoriseText.setText(items.get(position).title);
                loadData(ACTION_MODIFY_AUTH, 2);
                // Logs one analytics event per chosen code, after the request has already been
                // queued.
                if(mSelectedAuthorise.equals("N")){
                    UmengUtils.onEvent(UmengUtils.bClassListManageLimitAnyone);
                } else if(mSelectedAuthorise.equals("C")){
                    UmengUtils.onEvent(UmengUtils.bClassListManageLimitRequest);
                } else if (mSelectedAuthorise.equals("Y")){
                    UmengUtils.onEvent(UmengUtils.bClassListManageLimitNone);
                }
                if (mAuthoriseDialog.isShown()) {
                    mAuthoriseDialog.dismiss();
                }
            }
        });
        if (null != mAuthoriseDialog && !mAuthoriseDialog.isShown()) {
            mAuthoriseDialog.show(this);
        }
    }

    /**
     * Opens the bottom share dialog in invite mode; the chosen channel comes back as a result code
     * in mOnShareDialogListener.
     */
    private void addStudent() {
        mShareDialog = FrameDialog.createBottomDialog(getActivity(), NewShareDialog.class, 0, null);
        mShareDialog.setInviteMode(true);
        mShareDialog.setOnShareDialogListener(mOnShareDialogListener);
        if (null != mShareDialog && !mShareDialog.isShown()) {
            mShareDialog.show(this);
        }
    }

    /**
     * Starts with the exit texts and log key and switches all three to the dissolve ones for an
     * admin; the key is logged only when the user confirms, and the message uses <br/> for its
     * line break.
     */
    private void confirmDelete(){
        String title = "退出班级";
        String msg = "退出后您将无法在此群任教<br/>确定退出吗？";
        String key = "bq1k";
        if(mClassItem.isAdmin){
            title = "解散班级";
            msg = "班级中所有老师同学会被解散<br/>确定解散班级吗？";
            key = "bq1j";
        }
        // Copied into a final local because the anonymous listener below can capture only
        // effectively final variables.
        final String finalKey = key;
        mConfirmDialog = DialogUtils.showMessageDialogWithOption(getActivity(), title, "确定", "取消",
                msg, R.drawable.dialog_top_warning, new DialogUtils.OnDialogListener() {
            @Override
            public void onDialogResult(FrameDialog dialog, int which) {
                if (mConfirmDialog != null) {
                    mConfirmDialog.dismiss();
                }
                if (which == 0) {
                    BoxLogUtils.logEvent(finalKey);
                    loadData(ACTION_DELETE_CLASS, 2);
                }
            }
        });
        if (null != mConfirmDialog && !mConfirmDialog.isShown()) {
            mConfirmDialog.show(this);
        }
    }

    /**
     * Sends the request for the given action and returns the parsed response from DataAcquirer; it
     * reads fields that the tap handlers set before calling loadData, and unknown ids go to the
     * superclass.
     */
    @Override
    public BaseObject onProcess(int actionId, int what, Object... objects) {
        if(actionId == ACTION_LOAD_CLASSPHOTO_URLS){
            String url = OnlineServices.getClassHeadPhotoListUrl();
            DataAcquirer<OnlinePhotoUrlInfo> acquirer = new DataAcquirer<OnlinePhotoUrlInfo>();
            return acquirer.get(url, new OnlinePhotoUrlInfo());
        }
        else if(actionId == ACTION_MODIFY_CLASSPHOTO ){
            String url = OnlineServices.getModifyClassUrl();
            List<KeyValuePair> params = OnlineServices.modifyClassHeadPhotoParams(mClassItem.classId, mSelectedPhotoUrl);

            DataAcquirer<BaseObject> acquirer = new DataAcquirer<BaseObject>();
            return acquirer.post(url, params, new BaseObject());
        }
        else if(actionId == ACTION_MODIFY_CLASSNAME){
            // The rename event is logged here when the request is sent, not when it succeeds.
            UmengUtils.onEvent(UmengUtils.classSettingsModifyClassname);
            String url = OnlineServices.getModifyClassUrl();
            List<KeyValuePair> params = OnlineServices.modifyClassNameParams(mClassItem.classId, (String) objects[0]);

            DataAcquirer<BaseObject> acquirer = new DataAcquirer<BaseObject>();
            return acquirer.post(url, params, new BaseObject());
        } else if (actionId == ACTION_MODIFY_GRADE_CLASS) {
            String classLevelUrl = OnlineServices.getCompleteClassUrl();
            // The common parameters plus three fields; the codes are sent as decimal strings, e.g.
            // grade 3 and class 2 become "3" and "2".
            List<KeyValuePair> params = OnlineServices.buildCommonParams();
            params.add(new KeyValuePair("classId", mClassItem.classId));
            params.add(new KeyValuePair("grade", "" + mCurGradeCode));
            params.add(new KeyValuePair("classNumber", "" + mCurClassCode));

            DataAcquirer<BaseObject> acquirer = new DataAcquirer<BaseObject>();
            return acquirer.post(classLevelUrl, params, new BaseObject());
        } else if (actionId == ACTION_MODIFY_AUTH) {
            String url = OnlineServices.getModifyJoinPolicyUrl();
            List<KeyValuePair> params = OnlineServices.joinPolicyParams(mClassItem.classId, mSelectedAuthorise);

            DataAcquirer<BaseObject> acquirer = new DataAcquirer<BaseObject>();
            return acquirer.post(url, params, new BaseObject());
        }
        else if(actionId == ACTION_DELETE_CLASS){
            UmengUtils.onEvent(UmengUtils.classSettingsDeleteClass);
            //若为老师管理的班级 调用解散班级接口
            String url = mClassItem.isAdmin ? OnlineServices.getDeleteClassUrl()
                    : OnlineServices.getExitClassUrl();
            List<KeyValuePair> params = OnlineServices.classIdParams(mClassItem.classId);

            DataAcquirer<BaseObject> dataAcquirer = new DataAcquirer<BaseObject>();
            return dataAcquirer.post(url, params, new BaseObject());
        } else if (actionId == ACTION_GET_TEACHER_LIST) {
            String url = OnlineServices.classTeacherUrl(mClassItem.classId);

            DataAcquirer<OnlineTeacherInfo> dataAcquirer = new DataAcquirer<OnlineTeacherInfo>();
            return dataAcquirer.get(url, new OnlineTeacherInfo());
        } else if (actionId == ACTION_GET_STUDENT_LIST) {
            String url = OnlineServices.classStudentListUrl(mClassItem.classId, 1);
            DataAcquirer<OnlineStudentInfo> dataAcquirer = new DataAcquirer<OnlineStudentInfo>();
            return dataAcquirer.get(url, new OnlineStudentInfo());
        }

        return super.onProcess(actionId, what, objects);
    }

    /**
     * Hides the loading state first, then routes the result: photo URLs are cached, teacher and
     * student lists open follow-up screens, and every other action is an edit whose result is
     * written into mClassItem, saved and redrawn.
     */
    @Override
    public void onGet(int actionId, int what, BaseObject baseObject, Object... objects) {
        showContent();
        if(actionId == ACTION_LOAD_CLASSPHOTO_URLS){
            OnlinePhotoUrlInfo collegeExamResultInfo = (OnlinePhotoUrlInfo) baseObject;
            mPhotoUrls = collegeExamResultInfo.photoUrls;
        }else if(actionId == ACTION_GET_TEACHER_LIST) {
            // 获取老师列表
            OnlineTeacherInfo onlineTeacherInfo = (OnlineTeacherInfo) baseObject;
            // A null or empty teacher list shows the one-teacher toast for both the remove and the
            // transfer path.
            if (null != onlineTeacherInfo.teachers && !onlineTeacherInfo.teachers.isEmpty()) {
                if (mTransferManager) {
                    // 转让行政班管理员
                    TransferManagerFragment fragment = newFragment(getActivity(), TransferManagerFragment.class);
                    fragment.classItem = mClassItem;
                    fragment.teacherList = onlineTeacherInfo.teachers;
                    showFragment(fragment);
                } else {
                    // 移除老师
                    RemoveTeacherFragment fragment = newFragment(getActivity(), RemoveTeacherFragment.class);
                    fragment.classItem = mClassItem;
                    fragment.teacherItems = onlineTeacherInfo.teachers;
                    showFragment(fragment);
                }
            } else {
                ToastUtil.showToast(getActivity(), "班级只有您一位老师");
            }
        } else if (actionId == ACTION_GET_STUDENT_LIST) {
            OnlineStudentInfo studentInfo = (OnlineStudentInfo) baseObject;
            List<StudentItem> result = studentInfo.students;
            if (null != result && !result.isEmpty()) {
                // Stamps this classId on every student, then replaces this class's cached rows by
                // deleting them before insertAll, so the table matches the fetched list.
                for (StudentItem item : result) {
                    item.classId = mClassItem.classId;
                }
                StudentTable studentTable = DataBaseManager.getInstance().getTable(StudentTable.class);
                studentTable.delete("class_id = ?", new String[] { mClassItem.classId });
                studentTable.insertAll(result);
                RemoveStudentFragment fragment = newFragment(getActivity(), RemoveStudentFragment.class);
                fragment.classItem = mClassItem;
                fragment.studentItems = result;
                showFragment(fragment);
            } else {
                ToastUtil.showToast(getActivity(), "该班级没有学生");
            }
        } else {
            // Edit actions; each if updates mClassItem for its own id, and the shared save, redraw
            // and notify steps after them run for every edit.
            ClassTable table = DataBaseManager.getInstance().getTable(ClassTable.class);
            if(actionId == ACTION_MODIFY_CLASSPHOTO ){
                mClassItem.headPhotoUrl = mSelectedPhotoUrl;
                ActionUtils.notifyClassInfoRefresh(this, ACTION_MODIFY_CLASSPHOTO);
            }
            if(actionId == ACTION_MODIFY_CLASSNAME){
                ActionUtils.notifyClassInfoRefresh(this, ACTION_MODIFY_CLASSNAME);
                // objects[0] is the name that modifyClassName passed to loadData, the same value
                // onProcess sent.
                mClassItem.className = (String) objects[0];
                // The rename screen is closed only if it is still visible; the listener is
                // notified either way.
                if(mClassModifyNameFragment.isVisibleToUser()){
                    mClassModifyNameFragment.finish();
                }
                if(mOnSettingChangeListener != null){
                    mOnSettingChangeListener.onClassNameChanged((String) objects[0]);
                }
            }
            if(actionId == ACTION_MODIFY_GRADE_CLASS){
                mClassItem.grade = "" + mCurGradeCode;
                mClassItem.classNumber = "" + mCurClassCode;
            }
            if(actionId == ACTION_MODIFY_AUTH){
                mClassItem.authorise = mSelectedAuthorise;
            }
            // Removes the class row, broadcasts the change, shows a toast and clears the fragment
            // stack; the common update and refresh below still run after this branch.
            if(actionId == ACTION_DELETE_CLASS){
                table.deleteByClassId(mClassItem.classId);
                ActionUtils.sendClassInfoChange();
                ActionUtils.notifyClassInfoRefresh(this, 0);
                ToastUtils.showShortToast(getActivity(), "删除成功");
                removeAllFragment();
            }

            // Writes the whole item back by its classid, then redraws and notifies the scenes
            // listed in getFriendIds.
            table.update(mClassItem, "classid = ?", new String[]{mClassItem.classId});
            refreshClassData();
            notifyFriendsDataChange();
        }
    }

    /**
     * Failed photo URL loads are silent; every other failure shows a hint that ErrorManager builds
     * from the raw result and the error description.
     */
    @Override
    public void onFail(int actionId, int what, BaseObject baseObject) {
        super.onFail(actionId, what, baseObject);
        showContent();
        if (actionId != ACTION_LOAD_CLASSPHOTO_URLS) {
            String errorDes = ErrorManager.getInstance().getErrorHint(baseObject.getRawResult(), baseObject.getErrorDescription());
            ToastUtil.showToast(getActivity(), errorDes);
        }
    }

    /**
     * Scene names that notifyFriendsDataChange notifies after each saved edit.
     */
    @Override
    public String[] getFriendIds(Bundle extras) {
        return new String[]{
                "MainClasses",
                "ClassMember",
                "MainRecommendHomework"
        };
    }

    /**
     * Reacts only to the transfer-succeeded action by closing this screen; a missing or any other
     * action is ignored.
     */
    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);

        String friendAction = intent.getExtras().getString("friend_action");
        if (friendAction == null) {
            return;
        }
        switch (friendAction) {
            case "com.cyvorio.rc.action_transfer_class_request_succeed":
                //转让班级成功
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * May be called at any time; the listener is read only when a rename succeeds.
     */
    public void setOnSettingChangeListener(OnSettingChangeListener listener){
        this.mOnSettingChangeListener = listener;
    }

    /**
     * Result codes 1 to 5 pick the share call; code 5 makes the same call as code 3 but keeps an
     * empty log key, and nothing is shared for any other code. It returns early if the fragment
     * has no activity.
     */
    private DialogUtils.OnShareDialogListener mOnShareDialogListener = new DialogUtils.OnShareDialogListener() {

        @Override
        public void onShareResult(FrameDialog dialog, int result) {
            if(getActivity() == null) {
                return;
            }
            ShareContent shareContent = new ShareContent();
            shareContent.title = getResources().getString(R.string.share_title);
            shareContent.text = "同学们，赶快加入我的班级吧";
            shareContent.description = getResources().getString(R.string.share_desc);
            shareContent.summary = getResources().getString(R.string.share_desc);
            shareContent.imageUrl = getString(R.string.logo_url);
            shareContent.siteUrl = "http://teacher-app.example";
            String logKey = "";
            if (result == 1) {
                logKey = "bq1d";
                // The invite link is built from classCode and a channel string, with the joinFrom
                // parameter appended; targetUrl and url always get the same string.
                shareContent.targetUrl = OnlineServices.inviteStudentUrl(mClassItem.classCode, "wechat")+"&joinFrom=jcls02";
                shareContent.url = OnlineServices.inviteStudentUrl(mClassItem.classCode, "wechat")+"&joinFrom=jcls02";
                mShareService.shareToWechat(getActivity(), shareContent, null);
            } else if (result == 2) {
                logKey = "bq1e";
                shareContent.targetUrl = OnlineServices.inviteStudentUrl(mClassItem.classCode, "wechat")+"&joinFrom=jcls02";
                shareContent.url = OnlineServices.inviteStudentUrl(mClassItem.classCode, "wechat")+"&joinFrom=jcls02";
                mShareService.shareToWechatMoments(getActivity(), shareContent, null);
            } else if (result == 3) {
                logKey = "bq1f";
                shareContent.targetUrl = OnlineServices.inviteStudentUrl(mClassItem.classCode, "qq")+"&joinFrom=jcls02";
                shareContent.url = OnlineServices.inviteStudentUrl(mClassItem.classCode, "qq")+"&joinFrom=jcls02";
                mShareService.shareToQQ(getActivity(), shareContent, null);
            } else if (result == 4) {
                logKey = "bq1g";
                shareContent.targetUrl = OnlineServices.inviteStudentUrl(mClassItem.classCode, "qq")+"&joinFrom=jcls02";
                shareContent.url = OnlineServices.inviteStudentUrl(mClassItem.classCode, "qq")+"&joinFrom=jcls02";
                mShareService.shareToQZone(getActivity(), shareContent, null);
            }else if (result == 5) {
                shareContent.targetUrl = OnlineServices.inviteStudentUrl(mClassItem.classCode, "qq")+"&joinFrom=jcls02";
                shareContent.url = OnlineServices.inviteStudentUrl(mClassItem.classCode, "qq")+"&joinFrom=jcls02";
                mShareService.shareToQQ(getActivity(), shareContent, null);
            }
            // Logged for every result, including unmatched codes whose logKey is still empty, and
            // then the dialog is dismissed.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("channel", "bq1i");
            BoxLogUtils.logEventWithParams(logKey, map, false);
            dialog.dismiss();
        }
    };



}
