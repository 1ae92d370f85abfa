/*
 * Shows one student's family profile and the student's parents, and lets the teacher set remark
 * names and phone or chat with parents. onViewCreatedImpl calls loadData(1, 1); the action number
 * picks the matching case in onProcess and then in onGet. Action 1 fetches the detail, and
 * showFamilyInfo fills the header views and ParentAdapter. The remark dialog saves through action
 * 2 or 3, and onGet then reloads action 1. Calls pass through a confirmation dialog and the
 * CALL_PHONE permission. If the permission is granted only later, permissionListener dials
 * callPhoneNumber, which showCallDialog stored.
 */
package com.cyvorio.rc.teacher.modules.classgroup.detail;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.cyvorio.rc.commons.services.permission.PermissionRequestListener;
import com.cyvorio.rc.commons.services.permission.PermissionService;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineFamilyInfo;
import com.cyvorio.rc.teacher.modules.beans.SwitchInfo;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 学生家庭资料
 */
public class FamilyInformationFragment extends BaseUIFragment<UIFragmentHelper> {

    @AttachViewId(R.id.iv_student_photo)   
    ImageView studentPhoto;
    @AttachViewId(R.id.tv_student_name)   
    TextView studentName;
    @AttachViewId(R.id.tv_nike_name)   
    TextView nickName;
    @AttachViewId(R.id.tv_remark)   
    TextView remark;

    @AttachViewId(R.id.lv_parent_info)   
    ListView parentListView;

    @AttachViewId(R.id.rl_invite_parent)   
    View inviteParentView;

    /**
     * userId builds the detail URL for action 1, and classId is sent with the removal request in
     * action 4; both stay null when no arguments are passed.
     */
    private String userId;
    private String classId;
    /**
     * One-shot flag: showFamilyInfo clears it after it opens the call prompt for the first parent,
     * so later reloads don't prompt again.
     */
    private boolean showCallParentDialog;
    /**
     * Controls whether every parent row shows its chat button.
     */
    private boolean parentInGroupChat;

    /**
     * Set from the action 1 result; action 4 reads familyInfo.studentId, so it depends on a detail
     * load having finished first.
     */
    private OnlineFamilyInfo familyInfo;

    private CommonDialog remarkDialog;
    private CommonDialog callDialog;

    /**
     * Holds the number passed to the latest showCallDialog, because a permission grant arrives
     * after that dialog has closed and onGranted has no other way to learn the number.
     */
    private String callPhoneNumber;

    private ParentAdapter parentAdapter;

    private PermissionService permissionService;
    /**
     * Registered in onCreateImpl and removed in onDestroyImpl; onGranted acts only on CALL_PHONE,
     * while onDenied opens the settings dialog for any permission.
     */
    private PermissionRequestListener permissionListener = new PermissionRequestListener() {
        @Override
        public void onGranted(String permission) {
            if (permission.equals(Manifest.permission.CALL_PHONE)) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callPhoneNumber));
                getActivity().startActivity(intent);
            }
        }

        @Override
        public void onDenied(String permission) {
            permissionService.showPermissionSettingDialog(FamilyInformationFragment.this);
        }

        @Override
        public void onRationale(String permission) {

        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // The service is found by the string key "service_permission" and cast; the listener is
        // attached immediately so that it catches results of later requests.
        permissionService = (PermissionService) getSystemService("service_permission");
        permissionService.getObserver().addListener(permissionListener);
        if (getArguments() != null) {
            userId = getArguments().getString("userId");
            classId = getArguments().getString("class_id");
            showCallParentDialog = getArguments().getBoolean("SHOW_CALL_PARENT_DIALOG");
            parentInGroupChat = getArguments().getBoolean("PARENT_IN_GROUP_CHAT");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_family_info, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setTitle("家庭资料");
        getUIFragmentHelper().getBoxTitleBar().getRightTextView().setTextColor(0xFF737884);

        // The adapter must be attached before loadData, because showFamilyInfo fills it and reads
        // getCount from it.
        parentAdapter = new ParentAdapter();
        parentListView.setAdapter(parentAdapter);

        loadData(1, 1);
    }

    @Override
    public BaseObject onProcess(int action, int pageNo, Object... params) {
        // Action codes are 1 for fetching the student detail, 2 for saving the student's remark, 3
        // for saving a parent's remark and 4 for removing the student from classId; any other code
        // returns null.
        switch (action) {
            case 1: {
                String url = OnlineServices.studentDetailUrl(userId);
                DataAcquirer<OnlineFamilyInfo> acquirer = new DataAcquirer<OnlineFamilyInfo>();
                return acquirer.get(url, new OnlineFamilyInfo());
            }
            case 2: {
                String url = OnlineServices.getEditRemarkNameUrl();
                // params[0] is the target id and params[1] the trimmed name, in the order
                // showRemarkDialog passes them to loadData.
                List<KeyValuePair> postDataList = OnlineServices.buildEditRemarkNameParams((String) params[0], (String) params[1]);
                DataAcquirer<BaseObject> acquirer = new DataAcquirer<BaseObject>();
                return acquirer.post(url, postDataList, new BaseObject());
            }
            case 3: {
                String url = OnlineServices.getRemarkNameUrl();
                List<KeyValuePair> postDataList = OnlineServices.buildRemarkNameParams((String) params[0], (String) params[1]);
                DataAcquirer<BaseObject> acquirer = new DataAcquirer<BaseObject>();
                return acquirer.post(url, postDataList, new BaseObject());
            }
            case 4: {
                List<KeyValuePair> list = OnlineServices.removeStudentParams(familyInfo.studentId, classId);
                DataAcquirer<BaseObject> dataAcquirer = new DataAcquirer<BaseObject>();
                BaseObject baseObject = dataAcquirer.post(OnlineServices.getRemoveStudentUrl(), list, new BaseObject());
                return baseObject;
            }
        }
        return null;
    }

    @Override
    public void onGet(int action, int pageNo, BaseObject baseObject, Object... objects) {
        super.onGet(action, pageNo, baseObject, objects);
        switch (action) {
            case 1: {
                // The result is cached because action 4 reads the student id from it.
                familyInfo = (OnlineFamilyInfo) baseObject;
                showFamilyInfo(familyInfo);
                break;
            }
            // After either remark save, loadData(1, 2) fetches the detail again so the new name
            // shows, and class info screens are told to refresh.
            case 2:
            case 3: {
                loadData(1, 2);
                ActionUtils.notifyClassInfoRefresh(this, 0);
                break;
            }
            case 4:
                // Removal closes this screen first and then notifies the class info screens.
                finish();
                ActionUtils.notifyClassInfoRefresh(this, 0);
                break;
        }
    }

    private void showFamilyInfo(final OnlineFamilyInfo info) {

        ImageUtil.displayImage(info.headPhoto, studentPhoto, R.drawable.default_headphoto_img);
        studentName.setText(info.studentName);

        // An empty nickname shows a single space instead of the label. The line is hidden when
        // nickname and name match; for example, name "Li" with nickName "Li" hides it, and
        // nickName "Tom" shows "昵称：Tom".
        nickName.setText(TextUtils.isEmpty(info.nickName) ? " " : "昵称：" + info.nickName);
        if (TextUtils.equals(info.studentName, info.nickName)) {
            nickName.setVisibility(View.GONE);
        } else {
            nickName.setVisibility(View.VISIBLE);
        }
        // 点击设置备注
        remark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRemarkDialog(1, info.studentId, info.nickName);
            }
        });

        // Expects info.parents to be non-null; a non-empty list replaces the adapter's contents
        // and hides the invite row.
        if (info.parents.size() > 0) {
            parentAdapter.setParents(info.parents);
            inviteParentView.setVisibility(View.GONE);
        } else {
            // With no parents, the invite row appears only when the SwitchInfo flag is on; a tap
            // opens WebFragment with the stored invite URL and does nothing when no URL is stored.
            if (!SwitchInfo.getInstance().showInviteParent) {
                inviteParentView.setVisibility(View.GONE);
            } else {
                inviteParentView.setVisibility(View.VISIBLE);
                inviteParentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = AppPreferences.getString("preferences_invite_parent_h5_url", null);
                        if (!TextUtils.isEmpty(url)) {
                            Bundle b = new Bundle();
                            b.putString(WebFragment.WEBURL, url);
                            showFragment(WebFragment.class, b);
                        }
                    }
                });
            }
        }

        // Prompts a call to the first parent at most once; if the list is empty, the flag stays
        // set and a later load that has parents will still prompt.
        if (showCallParentDialog) {
            if (parentAdapter.getCount() > 0) {
                OnlineFamilyInfo.ParentInfo parentInfo = (OnlineFamilyInfo.ParentInfo) parentAdapter.getItem(0);
                showCallDialog(parentInfo.name, parentInfo.mobile);
                showCallParentDialog = false;
            }
        }
    }

    private void showCallDialog(String name, final String phone) {
        BoxLogUtils.logEvent("jxgt30");
        // Stored before the dialog is shown, for the delayed dial in permissionListener.onGranted.
        callPhoneNumber = phone;
        callDialog = DialogUtils.showMessageDialog(getContext(),
                "要拨打\"" + name + "\"的电话吗?",
                "确定", "取消", "", new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog dialogFragment, int resultCode) {
                        // Only result code 0 dials. With the permission already held, it calls at
                        // once with phone; otherwise it requests the permission and the call
                        // happens in onGranted.
                        if (resultCode == 0) {
                            if (permissionService.checkPermission(FamilyInformationFragment.this, Manifest.permission.CALL_PHONE)) {
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                                getActivity().startActivity(intent);
                            } else {
                                permissionService.requestPermissions(FamilyInformationFragment.this, new String[]{Manifest.permission.CALL_PHONE});
                            }
                        }
                        // The dialog is dismissed for every result, including the confirm path
                        // that is still waiting on a permission request.
                        dialogFragment.dismiss();
                    }
                });
        // Shows the dialog only when it exists and isn't already on screen.
        if (callDialog != null && !callDialog.isShown()) {
            callDialog.show(this);
        }
    }

    /**
     * type 1 edits the student's remark and sends action 2; any other type edits a parent's remark
     * and sends action 3. Each type logs its own event first.
     */
    private void showRemarkDialog(final int type, final String targetId, final String oldRemark) {
        if (type == 1) {
            BoxLogUtils.logEvent("jxgt28");
        } else {
            BoxLogUtils.logEvent("jxgt29");
        }
        remarkDialog = DialogUtils.showDefaultPromptDialog(getActivity(),
                "设置备注", "确认", "取消",
                "输入真实姓名，方便管理", new DialogUtils.OnPromptDialogListener() {
                    @Override
                    public void onPromptResult(FrameDialog dialogFragment, boolean ok , String result) {
                        if (ok) {
                            // All spaces are stripped before the 2–10 length check; for example, "
                            // 张 三 " becomes "张三" (length 2) and passes. On failure it shows a
                            // toast and returns before dismiss, so the dialog stays open for
                            // another try.
                            String name = result.replaceAll(" ", "");
                            if (name.length() < 2 || name.length() > 10) {
                                ToastUtil.showToast(getActivity(), "姓名必须2-10个字之间");
                                return;
                            }
                            if (type == 1) {
                                loadData(2, 2, targetId, name);
                            } else {
                                loadData(3, 2, targetId, name);
                            }
                        }
                        dialogFragment.dismiss();
                    }
                });
        if (remarkDialog != null && !remarkDialog.isShown()) {
            remarkDialog.show(this);
        }
    }

    @Override
    public String[] getFriendIds(Bundle bundle) {
        return new String[]{"ClassContent"};
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if (callDialog != null) {
            callDialog.dismiss();
            callDialog = null;
        }
        if (remarkDialog != null) {
            remarkDialog.dismiss();
            remarkDialog = null;
        }
        if (permissionService!=null){
            permissionService.getObserver().removeListener(permissionListener);
        }
    }

    /**
     * Keeps its own list of parents and uses each item's position as its id.
     */
    private class ParentAdapter extends BaseAdapter {

        List<OnlineFamilyInfo.ParentInfo> parents = new ArrayList<OnlineFamilyInfo.ParentInfo>();

        /**
         * Copies the given entries into the adapter's own list and then redraws the rows.
         */
        public void setParents(List<OnlineFamilyInfo.ParentInfo> data) {
            parents.clear();
            parents.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return parents.size();
        }

        @Override
        public Object getItem(int position) {
            return parents.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated only when there is no view to recycle; the ViewHolder saved as
            // the tag avoids repeated findViewById calls on reused rows.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_family_member_info, parent, false);
                holder = new ViewHolder();
                holder.photo = (ImageView) convertView.findViewById(R.id.iv_photo);
                holder.memberName = (TextView) convertView.findViewById(R.id.tv_member_name);
                holder.holderRemark = (TextView) convertView.findViewById(R.id.tv_remark);
                holder.holderNickName = (TextView) convertView.findViewById(R.id.tv_nike_name);
                holder.callButton = convertView.findViewById(R.id.iv_call);
                holder.chatButton = convertView.findViewById(R.id.iv_chat);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // All listeners are set again on every call, because a recycled row may have shown a
            // different parent before.
            final OnlineFamilyInfo.ParentInfo parentInfo = (OnlineFamilyInfo.ParentInfo) getItem(position);

            ImageUtil.displayImage(parentInfo.headPhoto, holder.photo, R.drawable.default_headphoto_img);
            holder.memberName.setText(parentInfo.name);

            holder.holderNickName.setText(TextUtils.isEmpty(parentInfo.nickName) ? " " : "昵称：" + parentInfo.nickName);
            if (TextUtils.equals(parentInfo.name, parentInfo.nickName)) {
                holder.holderNickName.setVisibility(View.GONE);
            } else {
                holder.holderNickName.setVisibility(View.VISIBLE);
            }
            if (parentInGroupChat) {
                holder.chatButton.setVisibility(View.VISIBLE);
            } else {
                holder.chatButton.setVisibility(View.GONE);
            }
            // 点击设置备注
            holder.holderRemark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRemarkDialog(2, parentInfo.parentId, parentInfo.nickName);
                }
            });
            holder.callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCallDialog(parentInfo.name, parentInfo.mobile);
                }
            });
            holder.chatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Chat opens with chatUserId, not parentId.
                    getUIFragmentHelper().openSingleChat(parentInfo.chatUserId);
                }
            });
            return convertView;
        }

        private class ViewHolder {

            public ImageView photo;
            public TextView memberName;
            public TextView holderRemark;
            public TextView holderNickName;
            public View callButton;
            public View chatButton;
        }
    }
}
