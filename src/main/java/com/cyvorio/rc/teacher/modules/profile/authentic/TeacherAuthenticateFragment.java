/*
 * Runs the teacher certification page: it shows the pre-submit, under-review or approved layout
 * for the current user's authentication state, and lets the teacher photograph a certificate and
 * submit it, or certify with a recognition code instead. The photo path runs from the capture page
 * to captureImagePath, then through the upload service, which writes the returned URL into
 * userItem.certUrl. Only after that does request type 1 post the URL with the invitation code.
 * Type 2 posts a recognition code from the input dialog, and type 3 asks for a code to be sent.
 * Every request returns through onProcess, then onGet or onFail, keyed by the same type numbers.
 */
package com.cyvorio.rc.teacher.modules.profile.authentic;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cyvorio.scanthing.utils.ImageUtils;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.service.upload.UploadListener;
import com.cyvorio.base.service.upload.UploadService;
import com.cyvorio.base.service.upload.UploadTask;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineCertificateForBD;
import com.cyvorio.rc.teacher.modules.beans.OnlineLoginInfo;
import com.cyvorio.rc.teacher.modules.database.bean.UserItem;
import com.cyvorio.rc.teacher.modules.database.tables.UserTable;
import com.cyvorio.rc.teacher.modules.dialog.AuthenticationInputDialog;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.profile.dialog.CustomDialog;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.FileUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.modules.webactivity.NewTaskActivityFragment;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 教师认证信息填写的Fragment
 */
public class TeacherAuthenticateFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * Current user, loaded in onCreateImpl. Its authenticationState drives refreshStatusViews and
     * the click guard, its certUrl is set by the upload callback and read by request type 1, and
     * refreshUserInfo replaces it from a background thread.
     */
    private UserItem userItem;

    private View certImageLayout;
    private View certLayout;
    private View certingLayout;
    private View successLayout;
    private View certHint;
    private View certHintText;

    private ImageView certImage;
    private Button uploadButton;

    private TextView failReasonText; // 失败原因
    private TextView certingTimeText; // 审核中时间
    private TextView successTimeText; // 成功时间
    private TextView invitationCodeText; // 已接受邀请提示
    private TextView certingInvitorText; // 审核中邀请者显示
    private TextView successInvitorText; // 认证成功邀请者
    private TextView linkAuthenticationText;
    private TextView inputBdCodeText;
    private TextView hasRequestionText;

    private UploadService uploadService;
    /**
     * Holds the upload started by submitCertification so the exit dialog can cancel it by task id;
     * only that dialog sets it back to null.
     */
    private UploadTask uploadTask;

    private CommonDialog exitDialog;
    private Dialog successDialog;
    private EditText invitationCodeEdit; // 输入邀请码
    private LinearLayout invitationLayout; // 邀请码布局

    /**
     * Copied from userItem.certTime on every status refresh; formatTimestamp reads it as a count
     * of seconds.
     */
    private String submitTime;

    /**
     * Path of the compressed certificate photo. It stays null until a capture finishes, and
     * refreshCertImage, showImagePreview and the upload all read it.
     */
    private String captureImagePath;
    private AuthenticationInputDialog inputDialog;

    //点击事件
    private OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            // States 1 (under review) and 2 (approved) lock the page, so no button can resubmit.
            // States 0 and 3 fall through to the switch.
            if (userItem.authenticationState == 2 || userItem.authenticationState == 1) {
                return;
            }
            switch (view.getId()) {
                case R.id.btn_upload_teacherinfo: //上传身份信息
                    UIUtils.hideInputMethod(getActivity());
                    submitCertification();
                    break;
                case R.id.profile_certification_image_layout:
                    UIUtils.hideInputMethod(getActivity());
                    showSampleFragment();
                    break;
                case R.id.profile_certification_image:
                    UIUtils.hideInputMethod(getActivity());
                    showImagePreview();
                    break;
                case R.id.text_link_authentication: // 联系认证
                    showRecognitionCodeDialog();
                    break;
                case R.id.text_input_bdcode: // 输入识别码
                    showInputDialog();
                    break;
            }
        }
    };

    /**
     * Dismisses the dialog and reopens the recognition-code input so the teacher can enter the
     * code again.
     */
    private DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {

        // 重新填写
        @Override
        @Instrumented
        public void onClick(DialogInterface dialog, int which) {
            /**
             * 插码入口
             */
            VdsAgent.onClick(this, dialog, which);
            dialog.dismiss();
            showInputDialog();
        }
    };

    /**
     * Closes this page once the recognition code has been accepted; the success dialog's confirm
     * button uses it.
     */
    private DialogInterface.OnClickListener finishListener = new DialogInterface.OnClickListener() {
        // 关闭该页面
        @Override
        @Instrumented
        public void onClick(DialogInterface dialog, int which) {
            /**
             * 插码入口
             */
            VdsAgent.onClick(this, dialog, which);
            dialog.dismiss();
            finish();
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // Resizing the window for the soft keyboard keeps the invitation-code field and submit
        // button reachable while typing.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        userItem = Utils.getCurrentUser();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddhhmmss");
        // The upload service comes from the host activity under a custom service name. The cast
        // assumes that activity supplies an UploadService for it.
        uploadService = (UploadService) getActivity().getSystemService("com.cyvorio.service.upload_qiniu");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_profile_authentication_info, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        getTitleBar().setTitle("教师认证");
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);

        certImageLayout = view.findViewById(R.id.profile_certification_image_layout); // 证书相关区域
        certHint = view.findViewById(R.id.profile_certification_hint);
        certHintText = view.findViewById(R.id.profile_certification_hint_txt);
        successLayout = view.findViewById(R.id.profile_certification_success_layout); // 审核成功界面
        certLayout = view.findViewById(R.id.profile_certification_cert_layout); // 认证前界面
        certingLayout = view.findViewById(R.id.profile_certification_certing_layout); // 审核中界面
        uploadButton = (Button)view.findViewById(R.id.btn_upload_teacherinfo);// 提交认证
        invitationLayout = (LinearLayout)view.findViewById(R.id.profile_invitation_cering_layout); // 邀请码区域
        invitationCodeEdit = (EditText)view.findViewById(R.id.profile_invitationcode_edit); // 邀请码
        invitationCodeText = (TextView)view.findViewById(R.id.profile_invitationcode_text); // 已接受邀请
        failReasonText = (TextView)view.findViewById(R.id.profile_certification_fail_reason); // 失败原因
        certImage = (ImageView)view.findViewById(R.id.profile_certification_image); // 身份认证预览
        successTimeText = (TextView)view.findViewById(R.id.profile_certification_sucess_time); // 认证通过时间
        certingTimeText = (TextView)view.findViewById(R.id.profile_certification_certing_time); // 申请提交时间
        certingInvitorText = (TextView)view.findViewById(R.id.profile_certification_certing_invitor); // 审核邀请者
        successInvitorText = (TextView)view.findViewById(R.id.profile_certification_sucess_invitor); // 认证成功邀请者
        linkAuthenticationText = (TextView)view.findViewById(R.id.text_link_authentication); // 识别码认证
        inputBdCodeText = (TextView)view.findViewById(R.id.text_input_bdcode); // 输入识别码
        hasRequestionText = (TextView)view.findViewById(R.id.text_has_requestion); // 已提交识别码申请

        //按钮点击事件
        uploadButton.setOnClickListener(clickListener);
        certImageLayout.setOnClickListener(clickListener);
        certImage.setOnClickListener(clickListener);
        linkAuthenticationText.setOnClickListener(clickListener);
        inputBdCodeText.setOnClickListener(clickListener);

        // Fills the layouts from userItem once the views are bound; every field used there must be
        // found above first.
        refreshStatusViews();
    }

    /**
     * 认证状态
     */
    private void refreshStatusViews() {
        // Only one of the three layouts stays visible. A status outside 0 to 3 leaves the inflated
        // visibilities unchanged, but the invitation part below still runs.
        int status = userItem.authenticationState;
        submitTime = userItem.certTime;
        switch (status) {
            case 0:
                successLayout.setVisibility(View.GONE);
                certLayout.setVisibility(View.VISIBLE);
                certingLayout.setVisibility(View.GONE);
                failReasonText.setVisibility(View.GONE);
                break;
            case 1: // 审核中
                successLayout.setVisibility(View.GONE);
                certLayout.setVisibility(View.GONE);
                certingLayout.setVisibility(View.VISIBLE);
                // With no submit time, the time line is hidden instead of showing a blank date.
                if (!TextUtils.isEmpty(submitTime)) {
                    String formatTime = formatTimestamp(submitTime);
                    certingTimeText.setText(formatTime + "提交，预计5个工作日内审核完成。");
                } else {
                    certingTimeText.setVisibility(View.GONE);
                }
                break;
            case 2: // 审核通过
                successLayout.setVisibility(View.VISIBLE);
                certLayout.setVisibility(View.GONE);
                certingLayout.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(submitTime)) {
                    String formatTime = formatTimestamp(submitTime);
                    successTimeText.setText(formatTime + "通过审核");
                } else {
                    successTimeText.setVisibility(View.GONE);
                }
                break;
            case 3: // 审核失败
                certLayout.setVisibility(View.VISIBLE);
                certingLayout.setVisibility(View.GONE);
                successLayout.setVisibility(View.GONE);
                // certError is appended as it is, so a null value shows as the text "null".
                failReasonText.setText("证件审核失败，请重新上传。失败原因：" + userItem.certError);
                failReasonText.setVisibility(View.VISIBLE);
                break;
        }

        // When the teacher can still submit (state 0 or 3), a task page may be pushed on top if
        // the user has a task URL.
        if (status == 3 || status == 0) {
            showTaskPage();
        }
        String inviterName = userItem.invite;
        // With a known inviter, the free-text invitation field is replaced by a read-only note.
        // Without one, the field is shown in the editable states and the notes are hidden in the
        // others.
        if (!TextUtils.isEmpty(inviterName)) // 邀请者名存在
        {
            if (status == 3 || status == 0) {
                invitationCodeText.setVisibility(View.VISIBLE);
                invitationCodeEdit.setVisibility(View.GONE);
                invitationCodeText.setText("已接受" + inviterName + "老师的邀请");
            } else if (status == 2) {
                successInvitorText.setText("已接受" + inviterName + "老师的邀请");
                successInvitorText.setVisibility(View.VISIBLE);
            } else if (status == 1) {
                certingInvitorText.setVisibility(View.VISIBLE);
                certingInvitorText.setText("已接受" + Utils.getCurrentUser().invite + "老师的邀请");
            }
        } else // 邀请者名不存在
        {
            if (status == 3 || status == 0) {
                invitationCodeText.setVisibility(View.GONE);
                invitationCodeEdit.setVisibility(View.VISIBLE);
            } else if (status == 2) {
                successInvitorText.setVisibility(View.GONE);
            } else if (status == 1) {
                certingInvitorText.setVisibility(View.GONE);
            }
        }

    }

    public void showTaskPage() {
        // Skips the push when the fragment is detached or its activity is closing, since
        // showFragment needs a live activity.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (!TextUtils.isEmpty(Utils.getCurrentUser().taskUrl)) { // 如果有任务页面url
                Bundle bundle = new Bundle();
                bundle.putString("url", Utils.getCurrentUser().taskUrl);
                NewTaskActivityFragment taskFragment = BaseUIFragment.newFragment(getActivity(), NewTaskActivityFragment.class);
                taskFragment.setArguments(bundle);
                taskFragment.setAnimationType(AnimType.ANIM_NONE);
                showFragment(taskFragment);
            }
        }
    }


    /**
     * 识别码填写界面
     */
    private void showInputDialog(){
        Bundle bundle = new Bundle();
        // The dialog gets an empty bundle; the code the teacher types comes back through
        // onFriendsDataChange.
        inputDialog = FrameDialog.createCenterDialog(getActivity(),
                AuthenticationInputDialog.class,
                0,
                bundle);
        inputDialog.show(this);
    }

    /**
     * 输入识别码回调
     * @param data 回调传过来的值
     */
    @Override
    public void onFriendsDataChange(Intent data) {
        // Extras without a bundle are ignored. Otherwise the "code" string, possibly null, is sent
        // as request type 2 with what = 1.
        Bundle bundle = data.getExtras();
        if (bundle != null) {
            String code = bundle.getString("code");
            loadData(2, 1, code);
        }
    }

    /**
     * 认证成功弹框
     */
    private void showSuccessDialog(DialogInterface.OnClickListener listener) {
        //确认弹框
        if (successDialog != null && successDialog.isShowing()) {
            successDialog.dismiss();
        }
        successDialog = new CustomDialog.Builder(getContext()).setMessage(R.string.dialog_anthentication_message_success)
                .setPositiveButton(R.string.dialog_btn_confirm, listener).create();
        successDialog.show();
    }

    /**
     * 认证错误
     */
    private void showRetryDialog(String message, DialogInterface.OnClickListener listener) {

        // Button index 0 ("重试") dismisses and reopens the code input; any other index only
        // dismisses. The message is the server's error description.
        DialogUtils.showMessageDialog(getActivity(), message, "重试", "取消", null, new DialogUtils.OnDialogListener() {
            @Override
            public void onDialogResult(FrameDialog dialog, int which) {
                if(which == 0){
                    dialog.dismiss();
                    showInputDialog();
                }
                else{
                    dialog.dismiss();
                }
            }
        }).show(TeacherAuthenticateFragment.this);
    }

    /**
     * 展示退出弹窗
     */
    private void showExitConfirm() {
        // The old exit dialog is dismissed before a new one is built, because exitDialog is
        // reassigned and the old reference would be lost.
        if (exitDialog != null && exitDialog.isShown()) {
            exitDialog.dismiss();
        }
        //确认弹框
        exitDialog = DialogUtils.showMessageDialog(getActivity(), "提示", "退出", "取消", "您已经拍摄了审核照片，确定要退出吗？", new DialogUtils.OnDialogListener() {
            @Override
            public void onDialogResult(FrameDialog dialog, int which) {
                if(which == 0){
                    exitDialog.dismiss();
                    //如果证件信息页面 正在上传信息 退出
                    if (uploadTask != null){
                        // Cancels an upload still in flight so its callbacks do not fire against a
                        // closed page.
                        uploadService.cancel(uploadTask.getTaskId());
                        uploadTask = null;
                    }
                    // Calls the superclass finish directly, because this class's finish would see
                    // the photo still visible and open this dialog again.
                    TeacherAuthenticateFragment.super.finish();
                }else{
                    exitDialog.dismiss();
                }
            }
        });
        exitDialog.show(TeacherAuthenticateFragment.this);
    }

    private void showSampleFragment() {
        UIUtils.hideInputMethod(getActivity());
        AuthenSampleFragment simpleFragment = (AuthenSampleFragment) Fragment.instantiate(getActivity(),
                AuthenSampleFragment.class.getName(), null);
        simpleFragment.setCaptureListener(new AuthenSampleFragment.OnCaptureFinshListener() {
            @Override
            public void onCaptureFinish(File file) {
                // The captured file is compressed with the bounds 1080 and 980, and the returned
                // path replaces any earlier capture.
                captureImagePath = ImageUtils.compressImage(file.getAbsolutePath(), 1080, 980);
                refreshCertImage();
            }
        });
        showFragment(simpleFragment);
    }

    private void refreshCertImage() {
        // The bitmap is decoded on the calling thread. Only the view changes are posted to the UI
        // thread, so this method may be called from either.
        final Bitmap bitmap = ImageUtil.loadBitmap(captureImagePath);
        if (bitmap != null) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    certImage.setImageBitmap(bitmap);
                    certImage.setVisibility(View.VISIBLE);
                    // The submit button is enabled, with white text, only when a photo was loaded.
                    // The failure branch greys it out and shows the hint again.
                    uploadButton.setEnabled(true);
                    uploadButton.setTextColor(Color.parseColor("#ffffff"));
                    certHint.setVisibility(View.GONE);
                    certHintText.setVisibility(View.GONE);
                }
            });
        } else {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    certImage.setImageBitmap(null);
                    certImage.setVisibility(View.GONE);
                    certHint.setVisibility(View.VISIBLE);
                    certHintText.setVisibility(View.VISIBLE);
                    uploadButton.setEnabled(false);
                    uploadButton.setTextColor(Color.parseColor("#cfcfcf"));
                }
            });
        }
    }

    private void showImagePreview() {
        UIUtils.hideInputMethod(getActivity());
        Bundle bundle = new Bundle();
        // The preview gets the path under "filename". Deleting there removes the file, and the
        // page updates the next time refreshCertImage runs on becoming visible.
        bundle.putString("filename", captureImagePath);
        ImagePreviewFragment imgFragment = (ImagePreviewFragment) Fragment.instantiate(getActivity(),
                ImagePreviewFragment.class.getName(), bundle);
        imgFragment.setOnImageDeleteListener(new ImagePreviewFragment.OnImageDeleteListener() {
            @Override
            public void onImageDelete(String filename) {
                FileUtils.deleteFile(filename);
            }
        });
        showFragment(imgFragment);
    }

    private void submitCertification() {
        // The image view's visibility serves as the test that a photo exists; refreshCertImage
        // sets it only after a successful load.
        if (certImage.getVisibility() == View.GONE) {
            ToastUtil.showToast(getActivity(), "请拍摄教师资格证");
            return;
        }

        uploadTask = new UploadTask(1, captureImagePath);

        uploadService.upload(uploadTask, new UploadListener() {
            @Override
            public void onUploadStarted(UploadTask task) {
                getLoadingView().showLoading("资料上传中...");
            }

            /**
             * 照片上传成功回调
             */
            @Override
            public void onUploadSuccess(UploadTask task, String url) {
                // The URL is stored before the isInited check, so userItem keeps it even if the
                // view is gone and the request is skipped.
                userItem.certUrl = url;

                if (!isInited()) {
                    return;
                }

                // An empty invitation code is still sent; a null edit field counts as "".
                String inviteCode = invitationCodeEdit != null ? invitationCodeEdit.getText().toString() : "";
                // Request type 1 reads userItem.certUrl in onProcess, so it must start only after
                // the line above has set it.
                loadData(1, 0, inviteCode);

                Map<String, String> map = new HashMap<>();
                map.put(UmengUtils.result, UmengUtils.success);
                // Logs a success event with the result key, for the analytics helper.
                UmengUtils.logEvent(UmengUtils.teacherCertUploadByQiNiu, map);
            }

            @Override
            public void onUploadProgress(UploadTask task, double percent) {
            }

            @Override
            public void onUploadError(UploadTask task, int errno, String strMsg, String data) {
                if (!isInited()) {
                    return;
                }
                // Clears the loading indicator shown in onUploadStarted before the toast goes up.
                showContent();
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(getActivity(), "图片上传失败");
                    }
                });

                Map<String, String> map = new HashMap<>();
                // The failure event records "fail" plus the upload error message, joined by a
                // comma.
                map.put(UmengUtils.result, UmengUtils.fail + "," + strMsg);
                UmengUtils.logEvent(UmengUtils.teacherCertUploadByQiNiu, map);
            }

            @Override
            public void onRetry(UploadTask task, int errno, String strMsg, String data) {

            }
        });
    }

    @Override
    public BaseObject onProcess(int type, int what, Object... params) {
        // Dispatches on request type. Type 1 posts params[0] (the invitation code) with certUrl,
        // type 2 posts params[0] as the recognition code, and type 3 is a GET with no parameters.
        // Any other type yields null.
        if (type == 1) {

            String url = OnlineServices.modifyCertificateUrl();

            ArrayList<KeyValuePair> paramList = OnlineServices.buildCertificateParams((String) params[0],userItem.certUrl);
            DataAcquirer<OnlineLoginInfo> info = new DataAcquirer<OnlineLoginInfo>();
            return info.post(url, paramList, new OnlineLoginInfo());
        } else if (type == 2) {
            String code = (String) params[0];
            DataAcquirer<OnlineCertificateForBD> info = new DataAcquirer<OnlineCertificateForBD>();
            return info.post(OnlineServices.buildModifyCertificateUrl(),OnlineServices.createBdCodeParams(code),new OnlineCertificateForBD());
        } else if (type == 3) {
            String url = OnlineServices.getApplyBdCodeUrl();
            DataAcquirer<BaseObject> info = new DataAcquirer<BaseObject>();
            return info.get(url,new BaseObject());
        }
        return null;
    }

    @Override
    public void onGet(int type, int what, BaseObject obj) {
        super.onGet(type, what, obj);
        showContent();
        // After the certificate posts successfully, the page shows the upload-success page and
        // starts a background user refresh. It then redraws from the current userItem and closes
        // itself.
        if (type == 1) {
            if (obj.isAvailable()) {
                Fragment uploadSuccessFragment = Fragment.instantiate(getActivity(),
                        UploadSuccessFragment.class.getName(), null);
                showFragment((UploadSuccessFragment) uploadSuccessFragment);
                refreshUserInfo();
                refreshStatusViews();
                // Calls the superclass finish directly so the photo-visible check in finish does
                // not open the exit dialog.
                super.finish();
            }
        } else if (type == 2) {
            if (obj.isAvailable()) {
                OnlineCertificateForBD result = (OnlineCertificateForBD) obj;
                // A positive experience value adds a toast with the reward. The success dialog is
                // shown either way.
                if (result != null && result.experience > 0) {
                    ToastUtil.showToast(getActivity(), getResources().getString(R.string.achieve_task_tip) + result.experience + "经验值");
                }
                showSuccessDialog(finishListener);
            }
        }
    }

    @Override
    public void onFail(int type, int what, BaseObject obj) {
        showContent();
        // For a code error with no description, the page shows ErrorManager's hint for the raw
        // result as a toast. With a description, it shows the retry dialog instead. Type 3
        // failures show nothing, and all other types show the hint toast.
        if (type == 2) { // 识别码提交错误
            if( TextUtils.isEmpty(obj.getErrorDescription())){
                String msg = ErrorManager.getInstance().getErrorHint(obj.getRawResult() + "", obj.getErrorDescription());
                ToastUtil.showToast(getActivity(), msg);
            }else{
                showRetryDialog(obj.getErrorDescription(), retryListener);
            }
        }else if(type == 3){

        }
        else {
            String msg = ErrorManager.getInstance().getErrorHint(obj.getRawResult() + "", obj.getErrorDescription());
            ToastUtil.showToast(getActivity(), msg);
        }
    }

    @Override
    public void finish() {
        // Closing with a photo on screen asks for confirmation first; without one, the page closes
        // at once.
        if (certImage != null && certImage.getVisibility() == View.VISIBLE) {
            showExitConfirm(); //退出提醒弹窗
        }else {
            super.finish();
        }
    }

    public void refreshUserInfo() {
        final String url = OnlineServices.userInfoUrl();
        // Fetches the profile on a new thread, replaces userItem and stores it in the user table.
        // Nothing here redraws the views, so the screen changes only on a later refresh.
        new Thread() {
            @Override
            public void run() {
                DataAcquirer<OnlineLoginInfo> info = new DataAcquirer<OnlineLoginInfo>();
                OnlineLoginInfo result = info.get(url, new OnlineLoginInfo());
                userItem = result.userItem;
                DataBaseManager.getInstance().getTable(UserTable.class).updateUser(result.userItem);
            }
        }.start();
    }

    @Override
    public void setVisibleToUser(boolean visibleToUser) {
        // Only a change to visible reaches the superclass and reloads the photo. This redraws the
        // image after returning from the capture or preview page.
        if (visibleToUser) {
            super.setVisibleToUser(visibleToUser);
            refreshCertImage();
        }
    }

    private String formatTimestamp(String timestamp) {
        // The value is seconds since the epoch; for example, "1500000000" becomes 1500000000000 ms
        // and is printed as year年month月day日. A non-numeric string throws NumberFormatException.
        long timestampLong = Long.parseLong(timestamp);
        return new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(new Date(timestampLong * 1000));
    }

    /**
     * 显示识别码认证提示对话框
     */
    private void showRecognitionCodeDialog() {
        // Choosing "获取识别码" sends request type 3 and shows the "requested" note right away, without
        // waiting for the reply. A failed type 3 request is silent in onFail.
        DialogUtils.showMessageDialog(getActivity(), "识别码认证", "获取识别码", "取消", "示例公司官方下校培训时发的6位数字码点击\"获取\"后，我们会尽快联系你", new DialogUtils.OnDialogListener() {
            @Override
            public void onDialogResult(FrameDialog dialog, int which) {
                if (which == 0) {
                    loadData(3,2);
                    hasRequestionText.setVisibility(View.VISIBLE);
                    if (dialog.isShown()) {
                        dialog.dismiss();
                    }

                } else {
                    if (dialog.isShown()) {
                        dialog.dismiss();
                    }
                }
            }
        }).show(TeacherAuthenticateFragment.this);
    }
}
