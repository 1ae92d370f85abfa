/*
 * Camera capture screen: it opens camera 0, shows a live preview on a SurfaceView, and when shoot
 * is pressed it autofocuses, takes a JPEG, then scales, rotates and crops it, saves it under the
 * app's camera directory and shows it with publish and cancel controls. Two paths open and
 * configure the camera, and both share the camera field and the previewing flag. One is
 * setVisibleToUser when the fragment is shown after init; the other is the surface callbacks, but
 * only while the stored select_tab_position is 1. Hiding the fragment or destroying the surface
 * releases the camera. Publish hands the saved path to a parent PictureSelectFragment, and cancel
 * returns to the shooting state.
 */
package com.cyvorio.rc.teacher.modules.classgroup.dynamics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.main.base.BoxTitleBar;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.CameraUtils;
import com.cyvorio.rc.teacher.modules.utils.DirContext;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

/**
 * 拍照的fragment
 */
public class ShootFragment extends BaseUIFragment<UIFragmentHelper> implements Camera.AutoFocusCallback, Camera.PictureCallback,
        SurfaceHolder.Callback, View.OnClickListener {
    /**
     * 显示预览用的surfaceview
     */
    private SurfaceView previewView;
    /**
     * 拍照的照相机
     */
    private Camera camera;
    /**
     * 控制预览view
     */
    private SurfaceHolder surfaceHolder;
    /**
     * 当前预览的方向
     */
    private int cameraOrientation;
    /**
     * 拍摄的照片
     */
    private ImageView resultImage;
    /**
     * 当前是否正在预览
     */
    private volatile boolean previewing;
    /**
     * 拍照按钮
     */
    private View shootButton;
    /**
     * 已拍摄选择完照片，对照片操作，发布和取消
     */
    private View publishLayout;
    /**
     * 发布按钮
     */
    private View publishButton;
    /**
     * 取消按钮
     */
    private View cancelButton;
    /**
     * 是否已经拍摄过照片
     */
    private boolean photoTaken = false;
    /**
     * 拍摄出来的照片
     */
    private String photoPath;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_shoot, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        previewView = (SurfaceView) view.findViewById(R.id.camera);
        resultImage = (ImageView) view.findViewById(R.id.result);
        resultImage.setVisibility(View.GONE);
        // The preview and the three buttons all use this fragment as click listener, and onClick
        // tells them apart by view id.
        previewView.setOnClickListener(this);
        surfaceHolder = previewView.getHolder();
        // Registering the callback lets surfaceCreated, surfaceChanged and surfaceDestroyed open,
        // size and release the camera as the surface comes and goes.
        surfaceHolder.addCallback(this);
        shootButton= view.findViewById(R.id.shoot);
        shootButton.setOnClickListener(this);
        publishLayout = view.findViewById(R.id.publish_layout);
        publishButton = view.findViewById(R.id.shoot_publish);
        publishButton.setOnClickListener(this);
        cancelButton = view.findViewById(R.id.shoot_cancel);
        cancelButton.setOnClickListener(this);

        // Computed once for camera id 0 and reused both for setDisplayOrientation and for rotating
        // the captured picture in processPicture, so the preview and the saved photo turn by the
        // same angle.
        cameraOrientation = CameraUtils.getCameraDisplayOrientation(getActivity(), 0);
    }

    @Override
    public void setVisibleToUser(boolean visible) {
        super.setVisibleToUser(visible);
        if (visible) {
            // The title is refreshed on every show so it matches photoTaken even when no camera
            // can be opened.
            updateTitleBar();
            // The camera is only opened and configured once isInited reports true; before that,
            // showing the fragment only updates the title.
            if (isInited()) {
                if (camera == null) {
                    try {
                        // Camera.open throws when the camera is busy or unavailable; any Throwable
                        // leaves camera null, the method returns, and onClick later shows the
                        // camera-error toast instead of shooting.
                        camera = Camera.open(0);
                        // enableShutterSound exists only from API 17.
                        if(Build.VERSION.SDK_INT >= 17){
                            camera.enableShutterSound(true);
                        }
                    } catch (Throwable e) {
                        camera = null;
                    }
                }
                if (camera == null) {
                    return;
                }
                Camera.Parameters parameters = camera.getParameters();
                parameters.setPictureFormat(PixelFormat.JPEG);
                CameraUtils.setContinuousPictureFocus(parameters);
                // Preview and picture sizes are both picked with getOptimalSize against the
                // preview view's current width and height; if the device reports no picture sizes,
                // the preview size is reused for the picture.
                Camera.Size previewSize = CameraUtils.getOptimalSize(parameters
                        .getSupportedPreviewSizes(), previewView.getWidth(),
                        previewView.getHeight());
                parameters.setPreviewSize(previewSize.width, previewSize.height);
                List<Camera.Size> pictureSizeList = parameters.getSupportedPictureSizes();
                if (pictureSizeList.size() > 0) {
                    Camera.Size pictureSize = CameraUtils.getOptimalSize(pictureSizeList, previewView.getWidth(),
                            previewView.getHeight());
                    parameters.setPictureSize(pictureSize.width, pictureSize.height);
                } else {
                    parameters.setPictureSize(previewSize.width, previewSize.height);
                }
                LogUtil.e("shootcam", "preview, width: " + previewSize.width + ", height: " + previewSize.height);
                camera.setParameters(parameters);
                camera.setDisplayOrientation(cameraOrientation);
                camera.cancelAutoFocus();
                // A failed setPreviewDisplay is ignored and the preview is started anyway.
                try {
                    camera.setPreviewDisplay(surfaceHolder);
                } catch (IOException e) {
                }
                camera.startPreview();
                // surfaceChanged and onPictureTaken read this flag to decide whether stopPreview
                // is needed first.
                previewing = true;
            }
        } else {
            // Hiding the fragment releases the camera so the next show, or another app, can open
            // it again; the next visible call reopens it from scratch.
            if (camera != null) {
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
                previewing = false;
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtil.e("shootcam", "surfaceCreated");
        if (AppPreferences.getInt("select_tab_position", 0) == 1) {
            if (camera == null) {
                try {
                    camera = Camera.open(0);
                    if(Build.VERSION.SDK_INT >= 17){
                        camera.enableShutterSound(true);
                    }
                } catch (Throwable e) {
                    camera = null;
                }
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogUtil.e("shootcam", "surfaceChanged, width: " + width + ", height:" + height);
        if (AppPreferences.getInt("select_tab_position", 0) == 1) {
            if (camera == null) {
                return;
            }
            if (previewing) {
                camera.stopPreview();
            }
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPictureFormat(PixelFormat.JPEG);
            CameraUtils.setContinuousPictureFocus(parameters);
            Camera.Size previewSize = CameraUtils.getOptimalSize(parameters
                            .getSupportedPreviewSizes(), width,
                    height);
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            List<Camera.Size> pictureSizeList = parameters.getSupportedPictureSizes();
            if (pictureSizeList.size() > 0) {
                Camera.Size pictureSize = CameraUtils.getOptimalSize(pictureSizeList, width,
                        height);
                parameters.setPictureSize(pictureSize.width, pictureSize.height);
            } else {
                parameters.setPictureSize(previewSize.width, previewSize.height);
            }
            LogUtil.e("shootcam", "preview, width: " + previewSize.width + ", height: " + previewSize.height);
            camera.setParameters(parameters);
            camera.setDisplayOrientation(cameraOrientation);
            camera.cancelAutoFocus();
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
            }
            camera.startPreview();
            previewing = true;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtil.e("shootcam", "surfaceDestroyed");
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            previewing = false;
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (this.camera != null) {
            this.camera.takePicture(null, null, this);
        }
    }
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        if (data != null) {
            File photoFile = createPhotoFile();
            Bitmap bitmap = processPicture(data, photoFile);
            // A null bitmap means decoding or saving failed; the preview stays shown and the
            // publish controls stay hidden.
            if (bitmap != null) {
                resultImage.setImageBitmap(bitmap);
                resultImage.setVisibility(View.VISIBLE);
                previewView.setVisibility(View.GONE);
                publishLayout.setVisibility(View.VISIBLE);
                shootButton.setVisibility(View.GONE);
                photoTaken = true;
                updateTitleBar();

                /** 通过事件通知地步按钮隐藏掉 **/
                photoPath = photoFile.toString();
                Bundle b = new Bundle();
                b.putString("bottom_operate", "hide_bottom");
                notifyFriendsDataChange(b);
            }
            // The Camera API stops the preview after takePicture, so the flag is cleared. Only a
            // failed result restarts the preview so the user can shoot again; a successful one
            // leaves it stopped behind the result image.
            if (this.camera != null) {
                if (previewing) {
                    this.camera.stopPreview();
                    previewing = false;
                }
                if (bitmap == null) {
                    this.camera.startPreview();
                    previewing = true;
                }
            }
        }
        // Runs for null data as well, ending the loading state started in onClick.
        showContent();
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle params) {
        return new Class[]{PictureSelectFragment.class};
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shoot:
                UmengUtils.onEvent(UmengUtils.storySendTakePhoto);
                // With no open camera the shot cannot start, so the user gets a toast and no
                // loading view is shown.
                if (camera == null) {
                    ToastUtil.showToast(getActivity(), "相机异常,请检查相机设置");
                    return;
                }
                // The loading view stays up across autofocus and capture until showContent in
                // onPictureTaken.
                getUIFragmentHelper().getBoxLoadingView().showLoading();
                if (camera != null) {
                    // Focus comes first; the picture itself is requested from onAutoFocus.
                    camera.autoFocus(this);
                }
                break;
            case R.id.shoot_publish:
                publishPhoto();
                break;
            case R.id.shoot_cancel:
                // Cancel restores the bottom bar with the same key used to hide it, then returns
                // the views to the shooting state.
                Bundle b = new Bundle();
                b.putString("bottom_operate", "show_bottom");
                notifyFriendsDataChange(b);
                resetPreview();
                break;
        }
    }

    private void publishPhoto() {
        // Does nothing until a photo has been saved. The path is passed on only when the parent is
        // a PictureSelectFragment, with an empty string and 0 as the other two arguments.
        if (!TextUtils.isEmpty(photoPath)){
            UmengUtils.onEvent(UmengUtils.storySend);
            BaseSubFragment f = getParent();
            if (f instanceof PictureSelectFragment) {
                ((PictureSelectFragment) f).onMediaRecorded(photoPath, "", 0);
            }
        }
    }

    private void resetPreview() {
        // Undoes the view changes of a successful onPictureTaken and clears photoPath, so publish
        // does nothing until the next shot. The saved file is left on disk.
        UmengUtils.onEvent(UmengUtils.storySendRetakePhoto);
        resultImage.setVisibility(View.GONE);
        previewView.setVisibility(View.VISIBLE);
        publishLayout.setVisibility(View.GONE);
        shootButton.setVisibility(View.VISIBLE);
        photoPath = null;
        photoTaken = false;
        updateTitleBar();
    }

    private File createPhotoFile() {
        // Builds a name from the current millis plus a random 0 to 999 padded to four digits. For
        // example, 42 at time 1700 gives img_1700_0042.jpg in the camera subdirectory. The random
        // part makes name clashes within one millisecond unlikely, not impossible.
        StringBuilder sb = new StringBuilder();
        sb.append(DirContext.getSubDir(DirContext.getAppDir(), "camera").toString());
        long t = System.currentTimeMillis();
        DecimalFormat format = new DecimalFormat("0000");
        String r = format.format((int) (Math.random() * 1000));
        File file = new File(sb.toString(), "img_" + t + "_" + r + ".jpg");
        return file;
    }


    private Bitmap processPicture(byte[] data, File photoFile) {
        // Decodes the JPEG and scales it so that, once rotated by cameraOrientation, it is as wide
        // as the screen. It then keeps only the top rows, at most UIUtils.dip2px(320) high, and
        // writes the result over photoFile at JPEG quality 100.
        try {
            Bitmap originBitmap = BitmapFactory.decodeByteArray(data, 0,
                    data.length);
            Matrix matrix = new Matrix();
            matrix.reset();
            // At 90 or 270 degrees the picture's height becomes its on-screen width, so the scale
            // divides by the height. For example, a 1920x1440 picture on a 1080-pixel-wide screen
            // scales by 1080/1440 = 0.75 to 1440x1080, and rotates to 1080x1440.
            if ((cameraOrientation / 90) % 2 == 1) {
                float scale = getResources().getDisplayMetrics().widthPixels * 1.0f / originBitmap.getHeight();
                matrix.postScale(scale, scale);
                matrix.postRotate(cameraOrientation);
            } else {
                float scale = getResources().getDisplayMetrics().widthPixels * 1.0f / originBitmap.getWidth();
                matrix.postScale(scale, scale);
                matrix.postRotate(cameraOrientation);
            }
            Bitmap rotatedBitmap = Bitmap.createBitmap(originBitmap, 0, 0,
                    originBitmap.getWidth(), originBitmap.getHeight(),
                    matrix, true);
            originBitmap.recycle();
            // Crops from the top: if the rotated height exceeds dip2px(320), only that many rows
            // are kept, at full width.
            Bitmap newBitmap = Bitmap.createBitmap(rotatedBitmap, 0, 0, rotatedBitmap.getWidth(), rotatedBitmap.getHeight() > UIUtils.dip2px(320.0f) ? UIUtils.dip2px(320.0f) : rotatedBitmap.getHeight());
            rotatedBitmap.recycle();
            if (photoFile != null) {
                // Any earlier file at this path is deleted before writing.
                if (photoFile.exists()) {
                    photoFile.delete();
                }
                FileOutputStream fos = new FileOutputStream(photoFile);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                // The finally block closes the stream even when compress or flush throws.
                try {
                    newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                } finally {
                    bos.close();
                }
            }
            // The same bitmap that was written is returned for the result ImageView.
            return newBitmap;
        } catch (IOException e) {
        }
        // Reached only after an IOException while writing; the caller treats null as a failed
        // shot.
        return null;
    }

    private void updateTitleBar() {
        // The title bar belongs to the parent fragment. The title shows 预览 after a shot and 拍照
        // otherwise, and the right text is hidden in both cases.
        com.solsabex.framework.app.fragment.BaseSubFragment baseSubFragment = getParent();
        if (baseSubFragment == null) {
            return;
        }
        if (baseSubFragment instanceof BaseUIFragment<?>) {
            UIFragmentHelper fragmentHelper = (UIFragmentHelper) ((BaseUIFragment<?>) baseSubFragment).getUIFragmentHelper();
            BoxTitleBar titleBar = fragmentHelper.getBoxTitleBar();
            titleBar.setTitle(photoTaken ? "预览" : "拍照");
            TextView rightText = titleBar.getRightTextView();
            rightText.setVisibility(View.GONE);
        }
    }
}
