/*
 * Shows one class group to a teacher: a list header with member counts and shortcuts, an address
 * book of members grouped by first letter, and, depending on the class status, a panel for an
 * outgoing or incoming transfer. Each network request is keyed by an ACTION_ code: loadData with a
 * code leads to onProcess, which builds the request, and onGet applies the result for the same
 * code. onProcess reads fields such as mClassItem, mUserId, mReason and mOperationNameList rather
 * than arguments, so callers set them just before the matching loadData call. The row buttons, the
 * share and invite dialogs and the permission listener all feed back into this flow. The
 * permission listener is registered at create and removed at destroy.
 */
package com.cyvorio.rc.teacher.modules.classgroup.detail;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareService;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.services.permission.PermissionRequestListener;
import com.cyvorio.rc.commons.services.permission.PermissionService;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.DuplicateNameItem;
import com.cyvorio.rc.teacher.modules.beans.OnlineClassMemberInfos;
import com.cyvorio.rc.teacher.modules.beans.OnlineClassTeacherInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineFamilyInfo;
import com.cyvorio.rc.teacher.modules.classgroup.classmember.InviteTeachersFragment;
import com.cyvorio.rc.teacher.modules.classgroup.classmember.StudentEvaluateFragment;
import com.cyvorio.rc.teacher.modules.classgroup.classmember.StudentGroupListFragment;
import com.cyvorio.rc.teacher.modules.classgroup.dynamics.DynamicsFragment;
import com.cyvorio.rc.teacher.modules.classgroup.settings.ClassSettingsFragment;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.dialog.DuplicateNameDialog;
import com.cyvorio.rc.teacher.modules.dialog.InputRefuseReasonDialog;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.cyvorio.rc.teacher.widgets.dialog.NewShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handles its own clicks for the back icon, the header shortcuts and the transfer panel buttons
 * through onClick. The settings icon uses onRightBtnClickListener instead, so its clicks never
 * reach onClick.
 */
@Scene("ClassContent")
public class ClassContentFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    // 班级信息
    public static final String BUNDLE_ARGS_CLASS_INFO = "class_info";
    // ACTION定义
    // 获取班级信息
    private static final int ACTION_CLASS_INFO = 1;
    // 转移取消
    private static final int ACTION_CANCLE_TRANSFER = 2;
    // 转移接受 否
    private static final int ACTION_TRANSFER_RECEIVE_NO = 3;
    // 转移接受 是
    private static final int ACTION_TRANSFER_RECEIVE_YES = 4;
    // 重名通知
    public static final int ACTION_GET_DUPLICATE_NOTICE = 7;
    // 重名删除
    public static final int ACTION_GET_DUPLICATE_DELETE = 8;
    // 获取老师信息
    public static final int ACTION_GET_TEACHER_DETAIL = 9;
    // 获取家长信息
    public static final int ACTION_GET_FAMILY_INFORMATION = 10;

    /**
     * Never assigned in this class, yet onViewCreatedImpl uses mIvBack, mTvTitle, mIvSetting and
     * mLvAddressBook directly, so they rely on the AttachViewId binding having run before it.
     */
    @AttachViewId(R.id.iv_back)
    View mIvBack;
    @AttachViewId(R.id.tv_title)
    TextView mTvTitle;
    @AttachViewId(R.id.iv_setting)
    ImageView mIvSetting;
    @AttachViewId(R.id.lv_address_book)
    ListView mLvAddressBook;

    /**
     * These four come from the list header and are found in onViewCreatedImpl. refreshStatus shows
     * or hides them to switch between the class detail and the transfer panels.
     */
    View mLlClassDetail;
    View mRlReceive;
    View mRlTransfer;
    View mTvAddressBookTitle;

    private AddressBookAdapter mAddressBookAdapter;
    private ClassItem mClassItem;
    /**
     * Bound only inside refreshStatus: the receive fields in the status 3 branch and the send
     * fields in the status 2 branch. They stay null until that branch has run.
     */
    public TextView mReceiveToTeacherName, mReceiveDesc;
    public TextView mReceiveTeacherName, mReceiveTeacherPhone;
    public View mReceiveNo, mReceiveYes;
    public TextView mSendTeacherName, mSendTeacherPhone;
    public ImageView mSendLeftTeacherIcon, mSendRightTeacherIcon;
    public View mSendCancel;

    /**
     * Header counters, filled from each ACTION_CLASS_INFO response.
     */
    private TextView mTvNumStudent, mTvNumParent, mTvNumTeacher;
    
    /**
     * Refusal reason read by onProcess for ACTION_TRANSFER_RECEIVE_NO. It is set from the reason
     * dialog right before that load and is empty until then.
     */
    public String mReason = "";

    /**
     * Reads the class from the arguments. onViewCreatedImpl and most requests dereference
     * mClassItem, so the fragment needs a ClassItem under BUNDLE_ARGS_CLASS_INFO. The permission
     * listener added here is removed in onDestroyImpl.
     */
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        if (getArguments() != null) {
            mClassItem = (ClassItem) getArguments().getSerializable(BUNDLE_ARGS_CLASS_INFO);
        }
        // The share service is looked up through the activity, while the permission service uses
        // the fragment's own getSystemService.
        mShareService = (ShareService) getActivity().getSystemService("service_share");
        mPermissionService = (PermissionService) getSystemService("service_permission");
        mPermissionService.getObserver().addListener(mPermissionRequestListener);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_class_content, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        BoxLogUtils.logEvent("jxgt20");
        mIvBack.setOnClickListener(this);
        mTvTitle.setText(mClassItem.className);
        mIvSetting.setOnClickListener(onRightBtnClickListener);
        // The header scrolls with the list. It holds the shortcuts, the counters and both transfer
        // panels, which refreshStatus later shows or hides.
        View headerView = View.inflate(getContext(), R.layout.layout_address_book_header, null);
        headerView.findViewById(R.id.tv_trends).setOnClickListener(this);
        headerView.findViewById(R.id.tv_evaluate).setOnClickListener(this);
        headerView.findViewById(R.id.tv_learning_condition).setOnClickListener(this);
        headerView.findViewById(R.id.tv_group).setOnClickListener(this);
        headerView.findViewById(R.id.tv_invite_member).setOnClickListener(this);
        mLlClassDetail = headerView.findViewById(R.id.ll_class_detail);
        mRlReceive = headerView.findViewById(R.id.rl_receive);
        mRlTransfer = headerView.findViewById(R.id.rl_transfer);
        mTvNumStudent = (TextView) headerView.findViewById(R.id.tv_num_student);
        mTvNumParent = (TextView) headerView.findViewById(R.id.tv_num_parent);
        mTvNumTeacher = (TextView) headerView.findViewById(R.id.tv_num_teacher);
        mTvAddressBookTitle = headerView.findViewById(R.id.tv_address_book_title);
        // The header is added before setAdapter, which ListView required on older Android
        // versions.
        mLvAddressBook.addHeaderView(headerView);
        mAddressBookAdapter = new AddressBookAdapter();
        mLvAddressBook.setAdapter(mAddressBookAdapter);

        // Starts the first member fetch, and the counts and rows appear when onGet receives
        // ACTION_CLASS_INFO. The status panels are set up at once from the status already in
        // mClassItem, without waiting for that response.
        loadData(ACTION_CLASS_INFO, 1);

        refreshStatus(mClassItem.status);
    }

    /**
     * Switches the header layout by class status. Status 1 shows the class detail, hides both
     * transfer panels and enables settings. Status 3 shows the receive panel, and status 2 shows
     * the transfer panel. Any other value changes nothing.
     */
    private void refreshStatus(int status) {
        if (status == 1) {
            mIvSetting.setEnabled(true);
            mLlClassDetail.setVisibility(View.VISIBLE);
            mRlReceive.setVisibility(View.GONE);
            mRlTransfer.setVisibility(View.GONE);
        } else if (status == 3) {
            mIvSetting.setEnabled(false);
            mLlClassDetail.setVisibility(View.GONE);
            mRlReceive.setVisibility(View.VISIBLE);
            // Views are looked up on each call, so calling again with 3 rebinds the same views and
            // reattaches their click handlers.
            mReceiveToTeacherName = (TextView) mRlReceive.findViewById(R.id.tv_receive_to_teacher_name);
            mReceiveDesc = (TextView) mRlReceive.findViewById(R.id.tv_receive_desc);

            mReceiveTeacherName = (TextView) mRlReceive.findViewById(R.id.tv_receive_teacher_name);
            mReceiveTeacherPhone = (TextView) mRlReceive.findViewById(R.id.tv_receive_teacher_phone);
            mReceiveNo = mRlReceive.findViewById(R.id.tv_receive_no);
            mReceiveNo.setOnClickListener(this);
            mReceiveYes = mRlReceive.findViewById(R.id.tv_receive_yes);
            mReceiveYes.setOnClickListener(this);

            setDataToReceive();
        } else if (status == 2) {
            mIvSetting.setEnabled(false);
            mLlClassDetail.setVisibility(View.GONE);
            mRlTransfer.setVisibility(View.VISIBLE);

            // The cancel button routes to onClick, which asks for confirmation before
            // ACTION_CANCLE_TRANSFER is sent.
            mSendCancel = mRlTransfer.findViewById(R.id.tv_send_cancel);
            mSendCancel.setOnClickListener(this);
            mSendLeftTeacherIcon = (ImageView) mRlTransfer.findViewById(R.id.iv_send_left_teacher_icon);
            mSendRightTeacherIcon = (ImageView) mRlTransfer.findViewById(R.id.iv_send_right_teacher_icon);
            mSendTeacherName = (TextView) mRlTransfer.findViewById(R.id.tv_send_teacher_name);
            mSendTeacherPhone = (TextView) mRlTransfer.findViewById(R.id.tv_send_teacher_phone);

            setDataToSend();
        }
    }

    /**
     * Builds and runs the request for an action code and returns the parsed object, or null for an
     * unknown code. Each case reads fields of this fragment, not the varargs: mClassItem for the
     * class requests, mReason for refusal, mOperationNameList for the duplicate cases and mUserId
     * for the two detail lookups.
     */
    @Override
    public BaseObject onProcess(int action, int type, Object... objects) {
        switch (action) {
            case ACTION_CLASS_INFO:
                // The list URL takes the class status as well as its id, so the status held in
                // mClassItem at load time decides what is fetched.
                return new DataAcquirer<OnlineClassMemberInfos>().get(
                        OnlineServices.classStudentListUrl(mClassItem.classId, mClassItem.status),
                        new OnlineClassMemberInfos());

            // Posts the cancellation of this class's outgoing transfer. On success onGet resets
            // the local status to 1.
            case ACTION_CANCLE_TRANSFER:
                return new DataAcquirer<BaseObject>().post(
                        OnlineServices.cancelTransferClassUrl(),
                        OnlineServices.getCancelTransferParams(mClassItem.classId), new BaseObject());

            case ACTION_TRANSFER_RECEIVE_YES:
                UmengUtils.onEvent(UmengUtils.acceptClass);
                return new DataAcquirer<BaseObject>().post(
                        OnlineServices.getAcceptTransferUrl(),
                        OnlineServices.getAcceptTransferParams(mClassItem.classId), new BaseObject());

            case ACTION_TRANSFER_RECEIVE_NO:
                return new DataAcquirer<BaseObject>().post(
                        OnlineServices.getRefuseTransferUrl(),
                        OnlineServices.getRefuseTransferParams(mClassItem.classId, mReason), new BaseObject());
            case ACTION_GET_DUPLICATE_NOTICE:
                // Sends the names picked in the confirm-names dialog. That dialog's callback sets
                // mOperationNameList just before this load.
                return new DataAcquirer<BaseObject>().post(
                        OnlineServices.getDuplicateNoticeUrl(),
                        OnlineServices.duplicateNoticeParams(this.mOperationNameList, mClassItem.classId), new BaseObject());
            case ACTION_GET_DUPLICATE_DELETE:
                StringBuilder stringBuilder = new StringBuilder();
                // The selected names' student ids, joined with ",": ids 12 and 34 are sent as "12,34".
                for (DuplicateNameItem item : this.mOperationNameList) {
                    for (Integer studentId : item.studentIds) {
                        stringBuilder.append(stringBuilder.length() == 0 ? "" : ",").append(studentId);
                    }
                }
                return new DataAcquirer<BaseObject>().post(
                        OnlineServices.getDuplicateDeleteUrl(),
                        OnlineServices.getDuplicateDeleteParams(stringBuilder.toString(), mClassItem.classId), new BaseObject());
            // Used by both the chat and the call button on teacher rows. communicateType, set by
            // whichever button was pressed, decides in onGet whether the result opens a chat or a
            // call dialog.
            case ACTION_GET_TEACHER_DETAIL:
                return new DataAcquirer<OnlineClassTeacherInfo>()
                        .get(OnlineServices.teacherDetailUrl(mUserId), new OnlineClassTeacherInfo());
            // Looks up a family by mUserId. onGet uses only the first parent in the response.
            case ACTION_GET_FAMILY_INFORMATION:
                return new DataAcquirer<OnlineFamilyInfo>()
                        .get(OnlineServices.getFamilyInfoUrl(mUserId), new OnlineFamilyInfo());
            default:
                return null;
        }
    }

    /**
     * Last class response, null until the first ACTION_CLASS_INFO result. The student checks in
     * onClick let a shortcut through while this is still null.
     */
    private OnlineClassMemberInfos mOnlineClassMemberInfos;
    /**
     * Names chosen in a duplicate-name dialog. onProcess reads them for the notice and delete
     * requests.
     */
    private ArrayList<DuplicateNameItem> mOperationNameList;

    private void chatWithUser(String userId) {
        getUIFragmentHelper().openSingleChat(userId);
    }
    /**
     * Applies the result of each request started with loadData. Class info refreshes the counts,
     * rows and duplicate prompts. The transfer cases change the status or close the screen. The
     * detail cases open a chat or a call dialog.
     */
    @Override
    public void onGet(int action, int type, BaseObject baseObject, Object... objects) {
        super.onGet(action, type, baseObject, objects);
        switch (action) {
            case ACTION_CLASS_INFO:
                mOnlineClassMemberInfos = (OnlineClassMemberInfos) baseObject;

                mTvNumStudent.setText("" + mOnlineClassMemberInfos.studentNum);
                mTvNumTeacher.setText("" + mOnlineClassMemberInfos.teacherNum);
                mTvNumParent.setText("" + mOnlineClassMemberInfos.parentNum);

                // Rows are built only for status 1. In the transfer states the counters are
                // updated, but the list keeps whatever it already held.
                if (mClassItem.status == 1) {
                    // members is the response's own list, so the remove and insert below also
                    // change mOnlineClassMemberInfos.classMembers. setMembers then copies the
                    // result into the adapter.
                    List<OnlineClassMemberInfos.ClassMemberInfo> members = mOnlineClassMemberInfos.classMembers;
                    // 有学生时去掉第一项，再把置顶成员放到最前
                    if (mOnlineClassMemberInfos.studentNum > 0) {
                        // When the class has students, the first entry of classMembers is dropped
                        // before the pinned members are put at the front. With 30 students, 5
                        // classMembers and 2 pinned, the adapter gets 4 + 2 = 6 rows. When studentNum
                        // is 0, nothing is removed. If studentNum is above zero but the list is
                        // empty, remove(0) throws.
                        members.remove(0);
                    }
                    // Pinned members go in at index 0, so they come before every ordinary member.
                    // Their firstLetter decides the first section header the adapter draws.
                    members.addAll(0, mOnlineClassMemberInfos.teachers);
                    mAddressBookAdapter.setMembers(members);

                    // The address book title is hidden when the final list is empty.
                    mTvAddressBookTitle.setVisibility(members.size() > 0 ? View.VISIBLE : View.GONE);
                }

                // Duplicate names take precedence over names to confirm. If both lists are
                // non-empty, only the duplicate dialog shows, and the confirm dialog can appear
                // only on a later class-info result whose duplicate list is empty. The second
                // constructor argument is 2 here and 1 below, selecting the dialog's mode.
                if (!mOnlineClassMemberInfos.duplicateNames.isEmpty()) {
                    DuplicateNameDialog duplicateNameDialog = new DuplicateNameDialog(mOnlineClassMemberInfos.duplicateNames, 2);
                    duplicateNameDialog.setConfirmClickListener(new DuplicateNameDialog.ConfirmClickListener() {
                        @Override
                        public void onConfirmClick(ArrayList<DuplicateNameItem> list) {
                            mOperationNameList = list;
                            // Each successful delete reloads class info, so this dialog can appear
                            // again if the response still lists duplicates.
                            loadData(ACTION_GET_DUPLICATE_DELETE, 2);
                        }
                    });
                    duplicateNameDialog.show(getFragmentManager(), "");
                } else if (!mOnlineClassMemberInfos.confirmNames.isEmpty()) {
                    DuplicateNameDialog duplicateNameDialog = new DuplicateNameDialog(mOnlineClassMemberInfos.confirmNames, 1);
                    duplicateNameDialog.setConfirmClickListener(new DuplicateNameDialog.ConfirmClickListener() {
                        @Override
                        public void onConfirmClick(ArrayList<DuplicateNameItem> list) {
                            mOperationNameList = list;
                            loadData(ACTION_GET_DUPLICATE_NOTICE, 2);
                        }
                    });
                    duplicateNameDialog.show(getFragmentManager(), "");
                }
                break;

            // Cancelling an outgoing transfer sets the class back to status 1 locally and switches
            // the header back. It then refetches members with the new status and sends a class
            // refresh to other screens.
            case ACTION_CANCLE_TRANSFER:
                mClassItem.status = 1;
                refreshStatus(1);
                loadData(ACTION_CLASS_INFO, 2);
                ActionUtils.notifyClassInfoRefresh(ClassContentFragment.this, 1);
                break;

            // Accepting has the same local effect as cancelling: the class becomes status 1 here
            // before the reload returns.
            case ACTION_TRANSFER_RECEIVE_YES:
                mClassItem.status = 1;
                refreshStatus(1);
                loadData(ACTION_CLASS_INFO, 2);
                ActionUtils.notifyClassInfoRefresh(ClassContentFragment.this, 1);
                break;

            // A refusal does not reload. It sends a class refresh to other screens and closes this
            // fragment.
            case ACTION_TRANSFER_RECEIVE_NO:
                ActionUtils.notifyClassInfoRefresh(ClassContentFragment.this, 1);
                finish();
                break;
            case ACTION_GET_DUPLICATE_NOTICE:
                // A successful notice only shows a toast, while a successful delete below also
                // refetches the members so the counts and rows reflect the removal.
                ToastUtil.showToast(getActivity(), "提示成功");
                break;
            case ACTION_GET_DUPLICATE_DELETE:
                ToastUtil.showToast(getActivity(), "删除成功");
                loadData(ACTION_CLASS_INFO, 2);
                break;
            case ACTION_GET_TEACHER_DETAIL:
                OnlineClassTeacherInfo info = (OnlineClassTeacherInfo) baseObject;
                // communicateType is 2 after a chat button and 1 after a call button. Any value
                // other than 2 opens the call dialog.
                if (communicateType == 2) {
                    chatWithUser(info.chatUserId);
                } else {
                    showPhoneCallDialog(info.name, info.phone);
                }
                break;
            case ACTION_GET_FAMILY_INFORMATION:
                OnlineFamilyInfo familyInfo = (OnlineFamilyInfo) baseObject;
                OnlineFamilyInfo.ParentInfo parentInfo = null;

                // Only the first parent is used. With an empty parents list, nothing opens.
                if (familyInfo.parents.size() > 0) {
                    parentInfo = familyInfo.parents.get(0);
                }
                if (parentInfo != null) {
                    if (communicateType == 2) {
                        chatWithUser(parentInfo.chatUserId);
                    } else {
                        showPhoneCallDialog(parentInfo.name, parentInfo.phone);
                    }
                }
                break;
        }
    }

    /**
     * Asks for confirmation before calling. On confirm (result 0) the number is stored in phoneNum
     * first, because without CALL_PHONE the call is placed later by the permission listener's
     * onGranted, which reads that field. Every result dismisses the dialog.
     */
    private void showPhoneCallDialog(String name, final String phone) {
        CommonDialog dialog = DialogUtils.showMessageDialog(getContext(),
                "要拨打\"" + name + "\"的电话吗?",
                "确定", "取消", "", new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog dialog, int result) {
                        if (result == 0) {
                            ClassContentFragment.this.phoneNum = phone;
                            if (mPermissionService.checkPermission(ClassContentFragment.this, Manifest.permission.CALL_PHONE)) {
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                                getActivity().startActivity(intent);
                            } else {
                                mPermissionService.requestPermissions(ClassContentFragment.this,
                                        new String[]{Manifest.permission.CALL_PHONE});
                            }
                        }
                        dialog.dismiss();
                    }
                });
        // The dialog is shown only when the helper returned one that is not already showing.
        if (dialog != null && !dialog.isShown()) {
            dialog.show(this);
        }
    }

    /**
     * Fills the receive panel. The description starts with a newline and puts each content line on
     * its own row, indented four spaces. For contents x and y the text is a blank first line, then
     * "    x" and "    y", each ending in a newline. An empty list leaves only the leading
     * newline.
     */
    private void setDataToReceive() {
        // Only read when status is 3, where transferTeacher is expected to be present.
        mReceiveToTeacherName.setText(mClassItem.transferTeacher.teacherName + "：");

        ArrayList<String> desc = mClassItem.transferTeacher.contents;
        StringBuffer sb = new StringBuffer();
        sb.append("\n");
        for (String s : desc) {
            sb.append("    ");
            sb.append(s);
            sb.append("\n");
        }
        mReceiveDesc.setText(sb);

        mReceiveTeacherName.setText(mClassItem.transferTeacher.fromTeacherName);
        mReceiveTeacherPhone.setText(mClassItem.transferTeacher.fromMobile);
    }

    /**
     * Fills the transfer panel. The left avatar is the class item's own head photo and the right
     * one is transferTeacher's, and both fall back to the default head image. The name and phone
     * come from transferTeacher.
     */
    private void setDataToSend() {
        ImageUtil.displayImage(mClassItem.headPhoto, mSendLeftTeacherIcon, R.drawable.default_headphoto_img);
        ImageUtil.displayImage(mClassItem.transferTeacher.headPhoto, mSendRightTeacherIcon, R.drawable.default_headphoto_img);

        mSendTeacherName.setText(mClassItem.transferTeacher.userName);
        mSendTeacherPhone.setText(mClassItem.transferTeacher.mobile);
    }

    /**
     * Opens class settings with the same ClassItem, and a rename there updates this title
     * directly. refreshStatus disables the icon outside status 1, so settings open only in that
     * status.
     */
    private OnBaseClickListener onRightBtnClickListener = new OnBaseClickListener() {

        @Override
        public void onBaseClick(View v) {
            BoxLogUtils.logEvent("jxgt21");
            Bundle args = new Bundle();
            args.putSerializable("class_info", mClassItem);

            ClassSettingsFragment settingsFragment = (ClassSettingsFragment) Fragment
                    .instantiate(getActivity(), ClassSettingsFragment.class.getName(), args);
            settingsFragment.setOnSettingChangeListener(new ClassSettingsFragment.OnSettingChangeListener() {
                @Override
                public void onClassNameChanged(String className) {
                    mTvTitle.setText(className);
                }
            });
            showFragment(settingsFragment);
        }
    };

    /**
     * Dispatches clicks by view id from the back icon, the header shortcuts and the transfer panel
     * buttons.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_group:
                // Blocks only after a response has arrived with fewer than one student. Before the
                // first response, the shortcut opens anyway. The same check guards evaluation and
                // learning condition below.
                if (mOnlineClassMemberInfos != null && mOnlineClassMemberInfos.studentNum < 1) {
                    ToastUtil.showToast(getContext(), "班级暂无学生");
                    return;
                }
                BoxLogUtils.logEvent("jxgt26");
                BoxLogUtils.logEvent("hzxx057");
                // Passes this fragment's own arguments on, so the next screen receives the same
                // class_info.
                showFragment(StudentGroupListFragment.class, getArguments());
                break;
            case R.id.tv_send_cancel:
                confirm(ACTION_CANCLE_TRANSFER, "是否取消转移\"" + mClassItem.className + "\"班？");
                break;
            case R.id.tv_receive_no:
                // Refusing first asks for a reason, while acceptance just below posts at once
                // without a prompt.
                showRefuseReasonDialog();
                break;
            case R.id.tv_receive_yes:
                loadData(ACTION_TRANSFER_RECEIVE_YES, 2);
                break;
            case R.id.tv_invite_member:
                BoxLogUtils.logEvent("jxgt22");
                BoxLogUtils.logEvent("hzxx051");
                // Invite types from the bottom dialog are 1 and 2, which share an invite link for
                // that role, and 3, which invites teachers. Every type, handled or not, is logged
                // afterwards with its number as the role.
                MemberInviteDialog dialog = FrameDialog.createBottomDialog(getActivity(), MemberInviteDialog.class, 0, null);
                dialog.setInviteListener(new MemberInviteDialog.OnInviteClickListener() {
                    @Override
                    public void onInvite(int type) {
                        switch (type) {
                            case 1:
                                BoxLogUtils.logEvent("hzxx052");
                                shareInvite(1);
                                break;
                            case 2:
                                BoxLogUtils.logEvent("hzxx053");
                                shareInvite(2);
                                break;
                            case 3:
                                BoxLogUtils.logEvent("hzxx054");
                                // Users with canInviteTeachers open InviteTeachersFragment. Others
                                // get the subject picker dialog for the same class.
                                if (Utils.getCurrentUser().canInviteTeachers) {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("class_info", mClassItem);
                                    showFragment(InviteTeachersFragment.class, bundle);
                                } else {
                                    InviteSelectTeacherSubjectDialog selectorTeacherSubjectDialog =
                                            FrameDialog.createBottomDialog(getActivity(), InviteSelectTeacherSubjectDialog.class, 0, null);
                                    Bundle args = new Bundle();
                                    args.putSerializable("class_info", mClassItem);
                                    selectorTeacherSubjectDialog.setArguments(args);
                                    selectorTeacherSubjectDialog.show(ClassContentFragment.this);
                                }
                                break;
                            default:
                                break;
                        }
                        HashMap<String, String> map = new HashMap<>();
                        map.put("role", "" + type);
                        BoxLogUtils.logEventWithParams("jxgt33", map, false);
                    }
                });
                dialog.show(this);
                break;
            case R.id.tv_trends:
                BoxLogUtils.logEvent("jxgt23");
                // Dynamics has no student check and opens even for a class without students.
                showFragment(DynamicsFragment.class, getArguments());
                break;

            case R.id.tv_evaluate:
                if (mOnlineClassMemberInfos != null && mOnlineClassMemberInfos.studentNum < 1) {
                    ToastUtil.showToast(getContext(), "班级暂无学生");
                    return;
                }
                BoxLogUtils.logEvent("jxgt24");
                BoxLogUtils.logEvent("hzxx055");
                showFragment(StudentEvaluateFragment.class, getArguments());
                break;

            case R.id.tv_learning_condition:
                if (mOnlineClassMemberInfos != null && mOnlineClassMemberInfos.studentNum < 1) {
                    ToastUtil.showToast(getContext(), "班级暂无学生");
                    return;
                }
                BoxLogUtils.logEvent("jxgt25");
                BoxLogUtils.logEvent("hzxx056");
                showFragment(MultiClassStudyAnalysisFragment.class, getArguments());
                break;
        }
    }

    /**
     * Shows a confirm dialog and loads the given action with type 2 only on result 0. Every result
     * dismisses the dialog.
     */
    private void confirm(final int action, String title) {
        FrameDialog confirm = DialogUtils.showMessageDialog(getActivity(),
                title, "确认", "取消", "",
                new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog dialog, int result) {
                        if (result == 0) {
                            loadData(action, 2);
                        }
                        dialog.dismiss();
                    }
                });

        confirm.show(this);
    }

    /**
     * Only result 1 sends the refusal, after the typed reason is stored in mReason for onProcess.
     * Other results send nothing.
     */
    private void showRefuseReasonDialog() {
        InputRefuseReasonDialog dialog = FrameDialog.createCenterDialog(getActivity(),
                InputRefuseReasonDialog.class, 0, null);
        dialog.setBtnClickListener(new InputRefuseReasonDialog.OnBtnClickListener() {
            @Override
            public void onResult(int result, String reason) {
                if (result == 1) {
                    mReason = reason;
                    loadData(ACTION_TRANSFER_RECEIVE_NO, 2);
                }
            }
        });
        dialog.show(this);
    }

    /**
     * Holds its own copy of the member list. Rows are sectioned by firstLetter, with a letter
     * header only where the letter changes, and each row's buttons call back into the fragment to
     * start chats, calls or detail screens.
     */
    private class AddressBookAdapter extends BaseAdapter {
        List<OnlineClassMemberInfos.ClassMemberInfo> items = new ArrayList<>();

        /**
         * Replaces the whole list and redraws. The caller's elements are copied into this
         * adapter's own list, so later changes to the caller's list do not reach the adapter.
         */
        void setMembers(List<OnlineClassMemberInfos.ClassMemberInfo> members) {
            this.items.clear();
            this.items.addAll(members);
            notifyDataSetChanged();

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids change whenever setMembers reorders the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Views are looked up once per inflated row and reused when the ListView recycles
            // convertView. Because of this, every visible property below must be set on every
            // call.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address_book, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.groupView = (TextView) convertView.findViewById(R.id.tv_group);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.iv_photo);
                viewHolder.contentLayout = convertView.findViewById(R.id.rl_item_content);
                viewHolder.dividerView = convertView.findViewById(R.id.divider);
                viewHolder.tipView = (TextView) convertView.findViewById(R.id.tv_tip);
                viewHolder.callButton = (ImageView) convertView.findViewById(R.id.iv_call);
                viewHolder.chatButton = (ImageView) convertView.findViewById(R.id.iv_chat);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Positions here count from the first member, because the list header is not part of
            // this adapter.
            final OnlineClassMemberInfos.ClassMemberInfo member = (OnlineClassMemberInfos.ClassMemberInfo) getItem(position);
            viewHolder.nameView.setText(member.userName);
            // The tip shows for members who are neither teachers (itemType 2) nor leaders.
            viewHolder.tipView.setVisibility(member.itemType != 2 && !member.isLeader
                    ? View.VISIBLE : View.GONE);
            // The call button shows for teacher rows other than the current user and for any
            // leader. A parent row that is not a leader gets no call button.
            viewHolder.callButton.setVisibility(notSelf(member) || member.isLeader
                    ? View.VISIBLE : View.GONE);
            // Chat is offered only to members marked as in the group.
            viewHolder.chatButton.setVisibility(member.isInGroup
                    ? View.VISIBLE : View.GONE);
            ImageUtil.displayImage(member.headPhoto, viewHolder.avatarView, R.drawable.default_img);
            // The first row always shows its letter. A star appears only when that first row is a
            // teacher, which is the pinned-first case set up in onGet.
            if (position == 0) {
                viewHolder.groupView.setVisibility(View.VISIBLE);
                viewHolder.groupView.setText(member.firstLetter);
                Drawable drawable = null;
                if (member.itemType == 2) {
                    drawable = getResources().getDrawable(R.drawable.icon_star);
                    drawable.setBounds(0, 0, UIUtils.dip2px(16.0F), UIUtils.dip2px(16.0F));
                }
                viewHolder.groupView.setCompoundDrawables(drawable, null, null, null);
            } else {
                OnlineClassMemberInfos.ClassMemberInfo previous = (OnlineClassMemberInfos.ClassMemberInfo) getItem(position - 1);
                if (TextUtils.equals(member.firstLetter, previous.firstLetter)) {
                    viewHolder.groupView.setVisibility(View.GONE);
                } else {
                    viewHolder.groupView.setVisibility(View.VISIBLE);
                    viewHolder.groupView.setText(member.firstLetter);
                }
                // Clearing the drawable matters for recycled rows: a view that once showed the
                // star at position 0 would keep it otherwise.
                viewHolder.groupView.setCompoundDrawables(null, null, null, null);
            }

            // Listeners are replaced on every getView, so a recycled row acts on the member it now
            // shows, captured in the final member variable.
            viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", member.userId);
                    // itemType 1 opens the family screen and itemType 2 opens the teacher screen. Any
                    // other role does nothing.
                    if (member.itemType == 1) {
                        bundle.putString("class_id", mClassItem.classId);
                        bundle.putBoolean("PARENT_IN_GROUP_CHAT", member.isInGroup);
                        showFragment(FamilyInformationFragment.class, bundle);

                    } else if (member.itemType == 2) {
                        showFragment(TeacherInformationFragment.class, bundle);
                    }

                }
            });
            // A teacher chat needs the teacher's chat id, so that is fetched first and the chat
            // opens in onGet. A parent chat uses easeUserId at once. communicateType and mUserId
            // are set before either path.
            viewHolder.chatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    communicateType = 2;
                    mUserId = member.userId;
                    if (member.itemType == 2) {
                        loadData(ACTION_GET_TEACHER_DETAIL, 2);
                    } else if (member.itemType == 1) {
                        chatWithUser(member.easeUserId);
                    }
                }
            });
            // For teachers, the call dialog opens after the detail fetch. For parents, the family
            // screen opens with SHOW_CALL_PARENT_DIALOG set, which leaves the call to that screen.
            viewHolder.callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    communicateType = 1;
                    mUserId = member.userId;
                    if (member.itemType == 2) {
                        loadData(ACTION_GET_TEACHER_DETAIL, 2);
                    } else if (member.itemType == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putString("userId", member.userId);
                        bundle.putString("class_id", mClassItem.classId);
                        bundle.putBoolean("SHOW_CALL_PARENT_DIALOG", true);
                        bundle.putBoolean("PARENT_IN_GROUP_CHAT", member.isInGroup);
                        showFragment(FamilyInformationFragment.class, bundle);
                    }
                }
            });
            // Hides the divider on the last row of a section, except at the end of the list. With
            // letters A, A, B: row 0 keeps its divider, row 1 hides it because B follows, and row
            // 2 is last and keeps it.
            if (position < this.getCount() - 1 &&
                    !TextUtils.equals(items.get(position).firstLetter, items.get(position + 1).firstLetter)) {
                viewHolder.dividerView.setVisibility(View.GONE);
            } else {
                viewHolder.dividerView.setVisibility(View.VISIBLE);
            }
            
            return convertView;
        }

        /**
         * Row view references stored in the convertView tag.
         */
        private class ViewHolder {
            TextView groupView;
            TextView nameView;
            TextView tipView;
            ImageView avatarView;
            View contentLayout;
            ImageView callButton;
            ImageView chatButton;
            View dividerView;
        }
    }

    /**
     * True only for teacher rows whose userId differs from the signed-in user. Parent rows always
     * give false.
     */
    private boolean notSelf(OnlineClassMemberInfos.ClassMemberInfo member) {
        return member.itemType == 2
                && !TextUtils.equals(member.userId, Utils.getCurrentUser().userId);
    }

    /**
     * mShareDialog is kept so onDestroyImpl can dismiss it.
     */
    private NewShareDialog mShareDialog;
    private ShareService mShareService;
    private PermissionService mPermissionService;
    /**
     * The row buttons write communicateType and mUserId before a detail request, and onProcess and
     * onGet read them back. phoneNum holds the number between a permission request and onGranted.
     */
    private int communicateType;
    private String mUserId;
    private String phoneNum;

    /**
     * Invite role chosen in the invite dialog. mOnShareInviteListener reads it when a channel is
     * picked.
     */
    int shareRole;

    /**
     * Receives permission results for this fragment. Only a grant of CALL_PHONE acts, dialing
     * phoneNum as stored by showPhoneCallDialog. Any denial opens the permission settings dialog,
     * whatever the permission.
     */
    private PermissionRequestListener mPermissionRequestListener = new PermissionRequestListener() {
        @Override
        public void onRationale(String permission) {

        }

        @Override
        public void onGranted(String permission) {
            if (permission.equals(Manifest.permission.CALL_PHONE)) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
                getActivity().startActivity(intent);
            }
        }

        @Override
        public void onDenied(String permission) {
            mPermissionService.showPermissionSettingDialog(ClassContentFragment.this);
        }
    };

    /**
     * Records the role for the later share callback and opens the share dialog in invite mode.
     */
    private void shareInvite(int role) {
        shareRole = role;
        mShareDialog = FrameDialog.createBottomDialog(getActivity(),
                NewShareDialog.class, 0, null);
        mShareDialog.setOnShareDialogListener(mOnShareInviteListener);
        mShareDialog.setInviteMode(true);

        if (mShareDialog != null && !mShareDialog.isShown()) {
            mShareDialog.show(this);
        }
    }

    /**
     * Builds the invite share for the chosen channel. Results 1 and 2 use the wechat link and 3 to
     * 5 the qq link, each sent through a different ShareService method, with the link placed in
     * both shareUrl and linkUrl. Any other result shares nothing but is still logged without a
     * type, and the dialog is dismissed in every case.
     */
    private DialogUtils.OnShareDialogListener mOnShareInviteListener = new DialogUtils.OnShareDialogListener() {
        @Override
        public void onShareResult(FrameDialog dialog, int result) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("class_id", mClassItem.classId);
            ShareContent content = new ShareContent();
            content.title = "请加入" + mClassItem.className + "班级吧";
            content.description = getResources().getString(R.string.share_desc);
            content.summary = getResources().getString(R.string.share_desc);

            content.imageUrl = getString(R.string.logo_url);
            content.siteName = getResources().getString(R.string.share_title);
            content.siteUrl = "http://ssapp.example";
            if (result == 1) {
                content.shareUrl = getShareUrl(shareRole, "wechat");
                content.linkUrl = content.shareUrl ;
                mShareService.shareToWechat(getActivity(), content, null);
                map.put("type", "1");
            } else if (result == 2) {
                content.shareUrl = getShareUrl(shareRole, "wechat");
                content.linkUrl = content.shareUrl ;
                mShareService.shareToWechatMoments(getActivity(), content, null);
                map.put("type", "2");
            } else if (result == 3) {
                content.shareUrl = getShareUrl(shareRole, "qq");
                content.linkUrl = content.shareUrl ;
                mShareService.shareToQQ(getActivity(), content, null);
                map.put("type", "3");
            }  else if (result == 4) {
                content.shareUrl = getShareUrl(shareRole, "qq");
                content.linkUrl = content.shareUrl ;
                mShareService.shareToQZone(getActivity(), content, null);
                map.put("type", "4");
            }  else if (result == 5) {
                content.shareUrl = getShareUrl(shareRole, "qq");
                content.linkUrl = content.shareUrl ;
                mShareService.shareToWeibo(getActivity(), content, null);
                map.put("type", "5");
            }
            map.put("from", "classDetail");
            map.put("sharing_type", "1");
            BoxLogUtils.logEventWithParams("jxtb10", map, false);

            dialog.dismiss();
        }
    };

    private String getShareUrl(int role, String channel) {
        String url = "";
        // Role 1 builds the student invite link and role 2 the parent link, using the class code.
        // Any other role gives an empty URL.
        if (role == 1) {
            url = OnlineServices.inviteStudentUrl(mClassItem.classCode, channel);
        } else if (role == 2) {
            url = OnlineServices.inviteParentUrl(mClassItem.classCode, channel);
        }
        return url;
    }

    /**
     * Dismisses a share dialog left open and unregisters the permission listener added in
     * onCreateImpl, so permission results stop reaching this fragment.
     */
    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if (mShareDialog != null) {
            mShareDialog.dismiss();
            mShareDialog = null;
        }
        if (mPermissionService != null) {
            mPermissionService.getObserver().removeListener(mPermissionRequestListener);
        }
    }

    /**
     * The single friend id this fragment answers to. Messages for it arrive in
     * onFriendsDataChange.
     */
    @Override
    public String[] getFriendIds(Bundle arguments) {
        return new String[]{"MainClasses"};
    }

    /**
     * Reacts to the friend_action extra: a removed student triggers a member reload, and a
     * successful transfer request closes this screen. A message without the action is ignored.
     */
    @Override
    public void onFriendsDataChange(Intent msg) {
        super.onFriendsDataChange(msg);
        String action = msg.getExtras().getString("friend_action");

        if (action == null) {
            return;
        }

        switch (action) {
            case "action_student_removed":
                loadData(ACTION_CLASS_INFO, 2);
                break;

            case "com.cyvorio.rc.action_transfer_class_request_succeed":
                finish();
                break;
            default:
                break;
        }
    }
}
