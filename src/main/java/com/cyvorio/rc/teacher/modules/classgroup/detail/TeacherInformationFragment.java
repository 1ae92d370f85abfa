/*
 * Shows one teacher's profile and lets the user set a remark name for the teacher, open a chat, or
 * phone them. The teacher id comes from the "userId" argument in onCreateImpl, and
 * onViewCreatedImpl starts the first load. Through the framework, each loadData call reaches
 * onProcess with a matching action: 1 fetches the detail, and 2 posts a remark. The result then
 * comes back to onGet, which stores teacherInfo and renders it. Calling a teacher needs a
 * confirmation dialog and then CALL_PHONE permission; if the permission is not yet held, the call
 * is placed later from the permission listener's onGranted.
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
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.commons.services.permission.PermissionRequestListener;
import com.cyvorio.rc.commons.services.permission.PermissionService;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineClassTeacherInfo;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 教师信息
 */
public class TeacherInformationFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    @AttachViewId(R.id.iv_back)
    View backView;

    @AttachViewId(R.id.iv_teacher_photo)
    ImageView teacherPhoto;

    @AttachViewId(R.id.tv_nick_name)
    TextView nickNameView;

    @AttachViewId(R.id.tv_teacher_name)
    TextView teacherNameView;

    @AttachViewId(R.id.tv_remark)
    TextView remarkView;

    @AttachViewId(R.id.tv_class_title)
    TextView classTitleView;

    @AttachViewId(R.id.lv_class_info)
    ListView classListView;

    @AttachViewId(R.id.ll_send_msg)
    View sendMsgView;

    @AttachViewId(R.id.ll_call)
    View callView;

    /**
     * Stays null when the fragment has no arguments, and is then passed as it is to
     * teacherDetailUrl.
     */
    private String teacherId;

    /**
     * Null until the first action-1 result reaches onGet, and replaced on every reload; the click
     * branches and the permission callback read it.
     */
    private OnlineClassTeacherInfo teacherInfo;

    private ClassInfoAdapter classInfoAdapter;

    private CommonDialog callDialog;
    private CommonDialog remarkDialog;

    private PermissionService permissionService;

    /**
     * Registered in onViewCreatedImpl and removed in onDestroyViewImpl, so permission results
     * arriving after the view is destroyed are not received here.
     */
    private PermissionRequestListener permissionListener = new PermissionRequestListener() {
        @Override
        public void onGranted(String action) {
            // The observer is shared, so any action other than CALL_PHONE is ignored; the number
            // dialled is the one the ll_call branch checked as non-empty before requesting.
            if (action.equals(Manifest.permission.CALL_PHONE)) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + teacherInfo.mobile));
                getActivity().startActivity(intent);
            }
        }

        @Override
        public void onRationale(String action) {

        }

        @Override
        public void onDenied(String action) {
            // A denied call permission leads to the service's settings dialog instead of a silent
            // failure.
            if (action.equals(Manifest.permission.CALL_PHONE)) {
                permissionService.showPermissionSettingDialog(TeacherInformationFragment.this);
            }
        }
    };


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // The service is looked up by a string key, and the cast relies on that key returning a
        // PermissionService.
        permissionService = (PermissionService) getSystemService("service_permission");

        if (getArguments() != null) {
            teacherId = getArguments().getString("userId");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_teacher_information, null);
    }


    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        permissionService.getObserver().addListener(permissionListener);
        backView.setOnClickListener(this);
        callView.setOnClickListener(this);
        sendMsgView.setOnClickListener(this);

        classInfoAdapter = new ClassInfoAdapter();
        classListView.setAdapter(classInfoAdapter);

        // Action 1 goes through onProcess (GET of the detail) and onGet (render).
        loadData(1, 1);
    }

    /**
     * Action 2 expects obj[0] to be the user id and obj[1] the remark name, in the order
     * showRemarkDialog passes them; any other action returns null.
     */
    @Override
    public BaseObject onProcess(int action, int what, Object... obj) {

        switch (action) {
            case 1:
                String url = OnlineServices.teacherDetailUrl(teacherId);
                return new DataAcquirer<OnlineClassTeacherInfo>().get(url, new OnlineClassTeacherInfo());
            case 2:
                url = OnlineServices.getRemarkNameUrl();
                return new DataAcquirer<>().post(url, OnlineServices.buildRemarkNameParams((String) obj[0], (String) obj[1]), new BaseObject());

        }
        return null;
    }

    @Override
    public void onGet(int action, int what, BaseObject baseObject, Object... obj) {
        super.onGet(action, what, baseObject, obj);
        switch (action) {
            case 1:
                teacherInfo = (OnlineClassTeacherInfo) baseObject;
                showTeacherInfo();
                break;

            // Once the remark is saved, the detail is fetched again with what 2 so the new name
            // shows, and the class info is notified to refresh with 0.
            case 2:
                loadData(1, 2);
                ActionUtils.notifyClassInfoRefresh(this, 0);
                break;
        }

    }


    /**
     * Requires teacherInfo to be non-null; it is called only from onGet after the detail has been
     * stored.
     */
    private void showTeacherInfo() {

        ImageUtil.displayImage(teacherInfo.headPhoto, teacherPhoto, R.drawable.default_headphoto_img);
        teacherNameView.setText(teacherInfo.userName);

        // An empty nick name sets a single space rather than empty text. For example, userName
        // "Li" with nickName "Li" hides the view as a duplicate, and an empty nickName with a
        // non-empty userName leaves a visible blank line. If both are null, TextUtils.equals
        // returns true and the view is hidden.
        nickNameView.setText(TextUtils.isEmpty(teacherInfo.nickName) ? " " : "昵称：" + teacherInfo.nickName);
        if (TextUtils.equals(teacherInfo.userName, teacherInfo.nickName)) {
            nickNameView.setVisibility(View.GONE);
        } else {
            nickNameView.setVisibility(View.VISIBLE);
        }

        // The remark click is wired only here, after data exists, unlike the other click targets
        // wired in onViewCreatedImpl.
        remarkView.setOnClickListener(this);

        if (teacherInfo.canSendMessage) {
            sendMsgView.setVisibility(View.VISIBLE);
        } else {
            sendMsgView.setVisibility(View.GONE);
        }

        // When the class list is null or empty the title is hidden and the adapter is cleared,
        // so a reload after a remark does not keep the previous list.
        if (teacherInfo.classList != null && teacherInfo.classList.size() > 0) {
            classTitleView.setVisibility(View.VISIBLE);
            classInfoAdapter.setClassInfos(teacherInfo.classList);
        } else {
            classTitleView.setVisibility(View.GONE);
            classInfoAdapter.setClassInfos(new ArrayList<OnlineClassTeacherInfo.ClassInfo>());
        }

    }


    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Guarded because the service lookup in onCreateImpl may have produced null.
        if (permissionService != null) {
            permissionService.getObserver().removeListener(permissionListener);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_remark: {
                // tv_remark reads teacherInfo without a null check, as it is only wired once data
                // exists. ll_send_msg and ll_call guard against data not yet loaded.
                showRemarkDialog(teacherInfo.userId, teacherInfo.nickName);
            }
            break;

            case R.id.ll_send_msg: {
                if (teacherInfo == null) {
                    return;
                }
                getUIFragmentHelper().openSingleChat(teacherInfo.chatId);
            }
            break;

            case R.id.ll_call: {

                // Without loaded data or a mobile number, the tap is ignored with no message.
                if (teacherInfo == null || TextUtils.isEmpty(teacherInfo.mobile)) {
                    return;
                }

                // A new dialog is built on every tap, and the field keeps only the latest one, so
                // onDestroyImpl can dismiss it.
                callDialog = DialogUtils.showMessageDialog(getContext(),
                        "要拨打\"" + teacherInfo.userName + "\"的电话吗?", "确定", "取消", "", new DialogUtils.OnDialogListener() {
                            @Override
                            public void onDialogResult(FrameDialog dialog, int result) {
                                // Only result 0 leads to a call attempt; every result dismisses
                                // the dialog.
                                if (result == 0) {
                                    // With permission held, the call starts at once; otherwise the
                                    // request's outcome arrives in permissionListener, which dials
                                    // the same teacherInfo.mobile.
                                    if (permissionService.checkPermission(TeacherInformationFragment.this, Manifest.permission.CALL_PHONE)) {
                                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + teacherInfo.mobile));
                                        getActivity().startActivity(intent);
                                    } else {
                                        permissionService.requestPermissions(TeacherInformationFragment.this, new String[]{Manifest.permission.CALL_PHONE});
                                    }

                                }
                                dialog.dismiss();
                            }
                        });

                // Shown only if it is not already on screen.
                if (callDialog != null && !callDialog.isShown()) {
                    callDialog.show(this);
                }

            }
            break;

        }
    }


    private void showRemarkDialog(final String userId, String remarkName) {
        remarkDialog = DialogUtils.showDefaultPromptDialog(getActivity(), "设置备注", "确认", "取消",
                "输入真实姓名，方便管理",
                new DialogUtils.OnPromptDialogListener() {
                    @Override
                    public void onPromptResult(FrameDialog dialog, boolean ok, String result) {
                        if (ok) {
                            // All ASCII spaces are removed before the length check. For example,
                            // "张 三" becomes "张三" (length 2, accepted), while "A" (length 1) is
                            // rejected.
                            result = result.replaceAll(" ", "");
                            if (result.length() < 2 || result.length() > 10) {
                                ToastUtil.showToast(getActivity(), "姓名必须2-10个字之间");
                                // Returning here skips dialog.dismiss(), so this listener does not
                                // dismiss the dialog after a rejected name.
                                return;
                            }
                            // Sends the id and the space-stripped name as obj[0] and obj[1] of
                            // action 2.
                            loadData(2, 2, userId, result);
                        }
                        dialog.dismiss();
                    }
                });

        if (remarkDialog != null && !remarkDialog.isShown()) {
            remarkDialog.show(this);
        }
    }


    @Override
    public String[] getFriendIds(Bundle arguments) {
        // Returns the same single id whatever the arguments are.
        return new String[]{"ClassContent"};
    }


    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Both dialogs are dismissed and released when the fragment is destroyed, so neither
        // outlives it.
        if (remarkDialog != null) {
            remarkDialog.dismiss();
            remarkDialog = null;
        }
        if (callDialog != null) {
            callDialog.dismiss();
            callDialog = null;
        }

    }


    /**
     * Keeps its own list; setClassInfos copies the given items into it, so the caller's list is
     * not held. Passing null would make addAll throw, which is why showTeacherInfo passes an empty
     * list instead.
     */
    private class ClassInfoAdapter extends BaseAdapter {
        List<OnlineClassTeacherInfo.ClassInfo> classInfos = new ArrayList<>();

        public void setClassInfos(List<OnlineClassTeacherInfo.ClassInfo> classInfos) {
            this.classInfos.clear();
            this.classInfos.addAll(classInfos);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return classInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return classInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id, because the items carry no id used here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled rows through the ViewHolder stored in the tag, so findViewById runs
            // only when a row is first inflated.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_class_info, parent, false);
                holder = new ViewHolder();
                holder.photoView = (ImageView) convertView.findViewById(R.id.iv_photo);
                holder.classNameView = (TextView) convertView.findViewById(R.id.tv_class_name);
                holder.classCodeView = (TextView) convertView.findViewById(R.id.tv_class_code);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            OnlineClassTeacherInfo.ClassInfo classInfo = (OnlineClassTeacherInfo.ClassInfo) getItem(position);
            // The image falls back to default_img, with the same rounding value for every row.
            ImageUtil.displayRoundedImage(classInfo.classImage, 3, holder.photoView, R.drawable.default_img);
            holder.classNameView.setText(classInfo.className);
            // The class code is shown after the fixed label "班级号：".
            holder.classCodeView.setText("班级号：" + classInfo.classCode);
            return convertView;

        }

        private class ViewHolder {
            ImageView photoView;
            TextView classNameView;
            TextView classCodeView;

        }
    }

}
