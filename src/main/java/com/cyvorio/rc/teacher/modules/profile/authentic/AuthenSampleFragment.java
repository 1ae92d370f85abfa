/*
 * Shows a sample certificate image and lets the user photograph their own certificate with the
 * camera app, handing the finished photo file to a listener. A tap on the capture button checks
 * storage and camera permission, then starts the camera with an output file. If permission is
 * missing it asks for it, and the permission listener starts the same camera intent once CAMERA is
 * granted. imageFile is the state these paths share: the click picks a new file, the camera writes
 * into it, and onActivityResult passes it to captureListener. The caller must set captureListener
 * before the result arrives, or the photo is ignored and the fragment stays open.
 */
package com.cyvorio.rc.teacher.modules.profile.authentic;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.rc.commons.services.permission.PermissionRequestListener;
import com.cyvorio.rc.commons.services.permission.PermissionService;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.services.config.OnlineConfigService;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.DirContext;
import com.cyvorio.rc.teacher.modules.utils.FileUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AuthenSampleFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * Destination the camera app writes into; it is replaced on every capture tap.
     */
    private File imageFile;
    private PermissionService permissionService;
    private OnCaptureFinshListener captureListener;
    /**
     * Sample image address from the online config; it stays null when the config holds no notice
     * info.
     */
    private String imageUrl;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // Gives imageFile a value from the start, before any tap.
        createImageFile();
        OnlineConfigService configService = (OnlineConfigService) getActivity()
                .getSystemService("service_config");
        if (configService.getNoticeInfo() != null) {
            imageUrl = configService.getNoticeInfo().settings.sampleImageUrl;
        }
        // The listener is registered here and removed in onDestroyViewImpl.
        permissionService = (PermissionService) getSystemService("service_permission");
        permissionService.getObserver().addListener(permissionListener);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_profile_authentication_sample, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setTitle("证件审核");
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);
        // With no sample URL the layout's own image is left in place.
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageView imageView = view.findViewById(R.id.iv_certifivation_img);
            ImageUtil.displayImage(imageUrl, imageView, R.drawable.icon_auth_photo_tip);
        }

        view.findViewById(R.id.capture_btn).setOnClickListener(captureClickListener);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        if (permissionService != null) {
            permissionService.getObserver().removeListener(permissionListener);
        }
    }

    /**
     * Builds the name from the current user's id and the current time, e.g. user 42 gives
     * authentication_image_42_ followed by the formatted time and .jpg, inside the app image
     * directory.
     */
    private void createImageFile() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");
        imageFile = new File(DirContext.getImageDir(), "authentication_image_" + Utils.getCurrentUser().userId
                + "_" + sdf.format(new Date()) + ".jpg");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 160 is the request code both camera launches use. The existence check skips a result
        // when nothing was written to the file.
        if (requestCode == 160 && resultCode == Activity.RESULT_OK) {
            if (imageFile != null && imageFile.exists() && captureListener != null) {
                captureListener.onCaptureFinish(imageFile);
                // The fragment closes only after the listener has received the file.
                finish();
            }
        }
    }

    private OnBaseClickListener captureClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            // Without external storage there is nowhere to write the photo, so the capture is
            // abandoned with a toast.
            if (!FileUtils.isExternalStorageAvailable()) {
                ToastUtil.showToast(getActivity(), "SD卡不存在，不能拍照");
                return;
            }
            // A fresh timestamped file per tap keeps a new photo from overwriting an earlier one.
            createImageFile();
            if (permissionService.checkPermission(AuthenSampleFragment.this, Manifest.permission.CAMERA)) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Uri uri;
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uri = FileProvider.getUriForFile(BaseApp.getAppContext(), "cn.cyvorio.rc.teacher.fileprovider", imageFile);
                } else {
                    uri = Uri.fromFile(imageFile);
                }
                // With EXTRA_OUTPUT the camera saves the full image into imageFile, and
                // onActivityResult reads it from there rather than from the returned Intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(intent, 160);
            } else {
                permissionService.requestPermissions(AuthenSampleFragment.this, new String[]{Manifest.permission.CAMERA});
            }
        }
    };

    private PermissionRequestListener permissionListener = new PermissionRequestListener() {

        @Override
        public void onGranted(String permission) {
            // Only a CAMERA grant restarts the capture, writing to the imageFile the tap created
            // just before the request.
            if (permission.equals(Manifest.permission.CAMERA)) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Uri uri;
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uri = FileProvider.getUriForFile(BaseApp.getAppContext(), "cn.cyvorio.rc.teacher.fileprovider", imageFile);
                } else {
                    uri = Uri.fromFile(imageFile);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(intent, 160);
            }
        }

        @Override
        public void onDenied(String permission) {
            CommonDialog dialog = DialogUtils.showMessageDialog(getActivity(), "权限提示", "去设置", "取消",
                    "小盒家长想访问您的相机，该功能需上传图片才可使用", new DialogUtils.OnDialogListener() {
                        @Override
                        public void onDialogResult(FrameDialog dialog, int button) {
                            dialog.dismiss();
                            // Button index 0 opens this app's system settings; any other button
                            // only closes the dialog.
                            if (button == 0) {
                                permissionService.openAppSettings(AuthenSampleFragment.this);
                            }
                        }
                    });
            // A touch outside the dialog does not close it, so the user has to choose a button.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show(AuthenSampleFragment.this);
        }

        @Override
        public void onRationale(String permission) {

        }
    };

    /**
     * Must be set before the camera result comes back, since a null listener makes
     * onActivityResult do nothing.
     */
    public void setCaptureListener(OnCaptureFinshListener captureListener) {
        this.captureListener = captureListener;
    }

    public interface OnCaptureFinshListener {
        void onCaptureFinish(File imageFile);
    }
}
