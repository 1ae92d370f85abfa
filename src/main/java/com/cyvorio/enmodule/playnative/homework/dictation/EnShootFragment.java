/*
 * Drives a camera screen for shooting homework pages. It asks for camera permission and starts the
 * CameraView once it is granted. Each shutter press saves the captured bytes to a file on a
 * background AsyncTask, then adds its path to the shared SelectedItemCollection. A scroll picker
 * switches between two modes: in single mode each saved photo opens the edit page at once, and in
 * multi mode up to MUTIL_MAX_SUM photos collect with a thumbnail and count until the user
 * confirms. Album picks lead to the upload page, and both follow-on pages report back through
 * OnUploadFinishListener, after which this fragment finishes and forwards the picture list to its
 * own listener.
 */
package com.cyvorio.enmodule.playnative.homework.dictation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvorio.scanthing.newalbum.AlbumFragment;
import cn.cyvorio.scanthing.newalbum.SelectedItemCollection;
import cn.cyvorio.scanthing.newalbum.SelectionSpec;
import cn.cyvorio.scanthing.newalbum.beans.PhotoInfos;
import cn.cyvorio.scanthing.utils.ImageUtils;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.BaseUIFragmentHelper;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.service.action.IOHandlerService;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.enmodule.R;
import com.cyvorio.enmodule.playnative.dialog.EnNewCommonDialog;
import com.cyvorio.enmodule.utils.EnDialogUtils;
import com.cyvorio.enmodule.widgets.marqueen.SimpleMF;
import com.cyvorio.enmodule.widgets.marqueen.SimpleMarqueeView;
import com.cyvorio.enmodule.widgets.scrollpicker.ScrollPickerView;
import com.cyvorio.enmodule.widgets.scrollpicker.StringScrollPicker;
import com.cyvorio.library.camera.CameraListener;
import com.cyvorio.library.camera.CameraOptions;
import com.cyvorio.library.camera.CameraView;
import com.cyvorio.library.camera.Flash;
import com.cyvorio.library.camera.Gesture;
import com.cyvorio.library.camera.GestureAction;
import com.cyvorio.rc.commons.services.permission.PermissionRequestListener;
import com.cyvorio.rc.commons.services.permission.PermissionService;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.CommonDialog;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Scene("EnShootFragment")
public class EnShootFragment extends BaseUIFragment<BaseUIFragmentHelper> implements View.OnClickListener, ScrollPickerView.OnSelectedListener {
    /**
     * Picker positions map straight onto these values: position 0 is single, position 1 is multi,
     * as setModel shows.
     */
    public static final int MODEL_SINGLE = 0;
    public static final int MODEL_MUTIL = 1;
    /**
     * Cap on photos in the collection: the shutter refuses more once the count reaches it, and the
     * album allows this many in multi mode.
     */
    private static final int MUTIL_MAX_SUM = 3;
    private StringScrollPicker mModelPicker;
    /**
     * Starts at 0, which is MODEL_SINGLE, so the first setModel(0) call clears nothing.
     */
    private int mModel;
    private boolean isLighting;
    /**
     * Obtained through getInstance and shared with other screens; its paths are handed to the edit
     * and upload pages, and it is cleared when leaving multi mode or when this view is destroyed.
     */
    private SelectedItemCollection mSelectedItemCollection;
    private TextView mTvSelectedNum;
    private ImageView mIvPreview, mIvLight;
    private View mShoot;
    private IOHandlerService ioHandlerService;
    private PermissionService mPermissionService;
    private TextView mTvAlbum, mTvConfirm;
    private CameraView mCamera;
    private SimpleMarqueeView mMarqueeView;
    /**
     * Blocks a second shutter press while a capture is being taken or saved; it is reset when the
     * save finishes or is cancelled, or when the fragment is hidden.
     */
    private boolean mCapturingPicture;
    private AsyncTask<byte[], Void, File> mTask;
    private OnUploadFinishListener onUploadFinishListener;
    final List<String> tips = Arrays.asList("请尽量将题目拍照在取景框内", "抚平书页，题目与参考线平行", "请保证取景框内光线明亮");
    private String[] models = {"拍摄单张", "拍摄多张"};
    /**
     * Receives the result of the camera permission request made in onViewCreatedImpl; it is
     * registered in onCreateImpl and removed in onDestroyImpl.
     */
    private PermissionRequestListener mPermissionRequestListener = new PermissionRequestListener() {
        @Override
        public void onRationale(String permission) {
            // Single-button dialog with cancel hidden and outside taps ignored, sending the user
            // to system settings; button index 0 finishes the screen.
            EnNewCommonDialog getCamera = EnDialogUtils.createEnNewCommonDialog(getActivity(), "",
                    "相机权限被禁用了，请到手机设置-应用管理-云朵学堂-权限管理-相机中，将相机的权限设置为允许", "确定", "", new CommonDialogUtils.OnDialogButtonClickListener() {

                        @Override
                        public void onButtonClick(FrameDialog frameDialog, int which) {
                            if (which == 0)
                                finish();
                            frameDialog.dismiss();
                        }
                    });
            // The dialog helper may return null, and then no dialog is shown.
            if (getCamera != null) {
                getCamera.setCanceledOnTouchOutside(false);
                getCamera.hideCancelButton();
                getCamera.show(EnShootFragment.this);
            }
        }

        @Override
        public void onGranted(String permission) {
            // Delayed start path, used when onViewCreatedImpl had to request the permission first.
            playOcrHomework();
        }

        @Override
        public void onDenied(String permission) {
            CommonDialog permissionDialog = CommonDialogUtils.showCommonDialog(getActivity(), "权限提示", "去设置", "取消", "云朵学堂想访问您的相机\n该功能需上传图片才可使用", new CommonDialogUtils.OnDialogButtonClickListener() {

                @Override
                public void onButtonClick(FrameDialog frameDialog, int which) {
                    frameDialog.dismiss();
                    // Either button closes the screen, but index 0 first opens the app settings
                    // page so the user can enable the camera.
                    if (which == 0)
                        mPermissionService.openAppSettings(EnShootFragment.this);
                    finish();
                }

            });
            permissionDialog.setCanceledOnTouchOutside(false);
            permissionDialog.show(EnShootFragment.this);
        }

    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // Must be fetched here because onViewCreatedImpl uses it to check the permission.
        mPermissionService = (PermissionService) getSystemService("service_permission");
        mPermissionService.getObserver().addListener(mPermissionRequestListener);

    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_en_scanthing_shoot, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        mSelectedItemCollection = SelectedItemCollection.getInstance();
        // With the permission already held, the camera starts now; otherwise the result arrives
        // later through mPermissionRequestListener.
        if (mPermissionService.checkPermission(this, Manifest.permission.CAMERA)) {
            playOcrHomework();
        } else {
            mPermissionService.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA});
        }
        ioHandlerService = (IOHandlerService) getSystemService("srv_io_handler");
        mShoot = view.findViewById(R.id.iv_take);
        mShoot.setOnClickListener(this);
        mTvSelectedNum = (TextView) view.findViewById(R.id.tv_selected_num);
        mIvPreview = (ImageView) view.findViewById(R.id.iv_preview);
        mIvPreview.setOnClickListener(this);
        mModelPicker = (StringScrollPicker) view.findViewById(R.id.model_picker);
        // The picker takes CharSequence items, so the mode labels are copied into a new list.
        ArrayList<CharSequence> items = new ArrayList<CharSequence>();
        for (String model : models) {
            items.add(model);
        }
        mModelPicker.setData(items);
        mModelPicker.setOnSelectedListener(this);
        mModelPicker.setSelectedPosition(0);

        mTvAlbum = (TextView) view.findViewById(R.id.tv_album);
        mTvAlbum.setOnClickListener(this);
        mTvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
        mTvConfirm.setOnClickListener(this);
        mIvLight = (ImageView) view.findViewById(R.id.iv_light);
        mIvLight.setOnClickListener(this);
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        mMarqueeView = (SimpleMarqueeView) view.findViewById(R.id.mv_tip);


        SimpleMF<String> marqueeFactory = new SimpleMF<String>(getContext());
        marqueeFactory.setItems(tips);
        mMarqueeView.setMarqueeFactory(marqueeFactory);
        mMarqueeView.startFlipping();
        // Puts the fields into single mode to match the picker's position 0.
        setModel(0);
    }

    private void playOcrHomework() {
        // Looks the camera up in the inflated content view, so this must run after the view
        // exists; both callers run in or after onViewCreatedImpl.
        mCamera = (CameraView) getContentView().findViewById(
                R.id.camera_new);

        mCamera.mapGesture(Gesture.SCROLL_HORIZONTAL, GestureAction.NONE);
        mCamera.addCameraListener(new CameraListener() {
            /** 拍摄照片回调方法 **/
            @Override
            public void onPictureTaken(byte[] data) {
                onPicture(data);
            }

            @Override
            public void onCameraOpened(CameraOptions cameraOptions) {
                super.onCameraOpened(cameraOptions);
                // The tips marquee is made visible only once the camera has opened.
                mMarqueeView.setVisibility(View.VISIBLE);
            }
        });
        mCamera.setPlaySounds(false);
        mCamera.start();
    }

    @Override
    public void setVisibleToUser(boolean visible) {
        super.setVisibleToUser(visible);
        LogUtil.d("camdev", "setVisibleToUser - visible -" + visible);
        // On becoming visible again, the camera restarts and, in multi mode, the preview is
        // rebuilt from the shared collection; for example, with 2 photos held it shows the last
        // one and the text 2.
        if (isInited() && visible) {
            if (mCamera != null) {
                mCamera.start();
            }
            if (mModel == MODEL_MUTIL) {
                if (mSelectedItemCollection.isEmpty()) {
                    mIvPreview.setVisibility(View.INVISIBLE);
                    mTvSelectedNum.setVisibility(View.INVISIBLE);
                    mTvConfirm.setVisibility(View.INVISIBLE);
                    mTvAlbum.setVisibility(View.VISIBLE);
                } else {
                    ImageUtils.displayRoundedImage(mSelectedItemCollection.getLast().path,
                            2, mIvPreview);
                    mTvSelectedNum.setText("" + mSelectedItemCollection.getCount());
                }
            }
        } else {//设置view不可用
            // While hidden the camera is stopped, and the capture flag is cleared so the shutter
            // is not left blocked.
            if (mCamera != null) {
                mCamera.stop();
                mCapturingPicture = false;
            }
        }
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        LogUtil.d("camdev", "onPauseImpl");
        if (mCamera != null) {
            mCamera.stop();
        }
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        LogUtil.d("camdev", "onResumeImpl");
        if (mCamera != null) {
            mCamera.start();
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Releases the camera and unregisters the permission listener so the service no longer
        // calls into this fragment.
        if (mCamera != null) {
            mCamera.destroy();
        }
        if (mPermissionService != null) {
            mPermissionService.getObserver().removeListener(mPermissionRequestListener);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void onPicture(byte[] data) {
        if (data == null) {
            return;
        }
        // The file is written in doInBackground, off the main thread; onPostExecute then runs on
        // the main thread to update the collection and the views.
        mTask = new AsyncTask<byte[], Void, File>() {
            @Override
            protected File doInBackground(byte[]... params) {
                return saveCapture(params);
            }

            @Override
            protected void onPostExecute(File file) {
                onCaptured(file);
            }

            protected File saveCapture(byte[]... data) {
                // The camera's current orientation is read at save time and passed along with the
                // bytes.
                return ImageUtils.saveBytesToFile(data[0], mCamera.getOritation());
            }

            protected void onCaptured(File file) {
                super.onPostExecute(file);
                // The flag is cleared before the null check, so a failed save still lets the user
                // shoot again.
                mCapturingPicture = false;
                if (file == null) {
                    return;
                }
                mSelectedItemCollection.add(new PhotoInfos(file.getPath()));
                // Multi mode shows the new photo as the thumbnail with the running count and swaps
                // the album button for confirm; for example, after the second capture the count
                // reads 2.
                if (mModel == MODEL_MUTIL) {
                    ImageUtils.displayRoundedImage(file.getPath(),
                            2, mIvPreview);
                    mIvPreview.setVisibility(View.VISIBLE);
                    mTvAlbum.setVisibility(View.GONE);
                    mTvSelectedNum.setText("" + mSelectedItemCollection.getCount());
                    mTvSelectedNum.setVisibility(View.VISIBLE);
                    mTvConfirm.setVisibility(View.VISIBLE);
                } else {
                    // Single mode goes straight to editing with the collected paths.
                    toEditPage();
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                // A cancelled save must also free the shutter.
                mCapturingPicture = false;
            }
        };
        mTask.execute(data);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_take) {
            // Taps are ignored while a capture is busy or before the camera exists, which is the
            // case until permission is granted.
            if (mCapturingPicture || mCamera == null) {
                return;
            }
            // The limit applies in both modes: with 3 photos held, a press only shows a toast. The
            // return value of capturePicture becomes the busy flag, so a refused capture leaves
            // the shutter free.
            if (mSelectedItemCollection.getCount() < MUTIL_MAX_SUM) {
                mCapturingPicture = mCamera.capturePicture();
            } else {
                ToastUtils.showShortToast(getContext(), "多张模式最多选择" + MUTIL_MAX_SUM + "张");
            }

        } else if (viewId == R.id.tv_album) {
            SelectionSpec specs = SelectionSpec.getInstance();
            // The SelectionSpec singleton is set up before the album is created: multi mode counts
            // picks up to MUTIL_MAX_SUM, single mode allows 1, in a four-column grid.
            specs.countable = mModel == MODEL_MUTIL;
            specs.maxSelectable = mModel == MODEL_MUTIL ? MUTIL_MAX_SUM : 1;
            specs.spanCount = 4;
            AlbumFragment albumFragment = newFragment(getActivity(), AlbumFragment.class);
            albumFragment.setOnCompleteListener(new AlbumFragment.OnCompleteListener() {
                @Override
                public void onBack() {

                }

                @Override
                public void onPreviewBack() {

                }

                @Override
                public void onPreviewFinished() {

                }

                @Override
                public void onApply() {
                    // Applying an album selection opens the upload page.
                    toUploadPage();
                }
            });
            showFragment(albumFragment);
        } else if (viewId == R.id.iv_back) {
            finish();
        } else if (viewId == R.id.iv_light) {
            if (mCamera != null) {
                // Flips the torch between on and off and mirrors the state on the light button.
                isLighting = !isLighting;
                mCamera.setFlash(isLighting ? Flash.TORCH : Flash.OFF);
                mIvLight.setSelected(isLighting);
            }
            mIvLight.setSelected(isLighting);
        } else if (viewId == R.id.tv_confirm) {
            // Confirm, visible only after multi-mode captures, uploads the collected photos.
            toUploadPage();
        } else if (viewId == R.id.iv_preview) {
            // Tapping the thumbnail opens the edit page with every collected photo.
            toEditPage();
        }
    }


    private void toEditPage() {
        Bundle args = new Bundle();
        // Fragment.instantiate attaches this bundle as the new fragment's arguments, so the paths
        // reach the edit page under key_bundle_arg.
        args.putStringArrayList("key_bundle_arg", mSelectedItemCollection.getPaths());
        Fragment photoFragment = Fragment.instantiate(getActivity(), EnPhotoEditFragment.class.getName(), args);
        ((EnPhotoEditFragment) photoFragment).setOnUploadFinishListener(new OnUploadFinishListener() {
            @Override
            public void onUploadFinished(List<String> pictures) {
                // When the child page reports completion, this screen closes first and then passes
                // the pictures on; with no listener set, the list goes nowhere.
                finish();
                if (onUploadFinishListener != null) {
                    onUploadFinishListener.onUploadFinished(pictures);
                }
            }
        });
        showFragment((EnPhotoEditFragment) photoFragment);
    }

    private void toUploadPage() {
        Bundle args = new Bundle();
        args.putStringArrayList("key_bundle_arg", mSelectedItemCollection.getPaths());
        // Same hand-off as toEditPage, but to the upload page.
        Fragment photoFragment = Fragment.instantiate(getActivity(), EnDictationUploadPhotoFragment.class.getName(), args);
        ((EnDictationUploadPhotoFragment) photoFragment).setOnUploadFinishListener(new OnUploadFinishListener() {
            @Override
            public void onUploadFinished(List<String> pictures) {
                finish();
                if (onUploadFinishListener != null) {
                    onUploadFinishListener.onUploadFinished(pictures);
                }
            }
        });
        showFragment((EnDictationUploadPhotoFragment) photoFragment);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // A pending save is cancelled, and the shared collection is emptied so its paths do not
        // carry over into the next use.
        if (mTask != null && !mTask.isCancelled()) {
            mTask.cancel(true);
        }
        mSelectedItemCollection.clear();
    }

    @Override
    public void onSelected(ScrollPickerView view, int position) {
        setModel(position);
    }


    protected void setModel(int position) {
        LogUtil.d("setModel", "position:" + position);
        switch (position) {
            case 0://单张
                // Leaving multi mode discards the collected photos and restores the starting
                // widgets: album shown, and thumbnail, count and confirm hidden.
                if (mModel == MODEL_MUTIL) {
                    mSelectedItemCollection.clear();
                    mIvPreview.setVisibility(View.INVISIBLE);
                    mTvSelectedNum.setVisibility(View.INVISIBLE);
                    mTvConfirm.setVisibility(View.INVISIBLE);
                    mTvAlbum.setVisibility(View.VISIBLE);
                }
                mModel = MODEL_SINGLE;
                mSelectedItemCollection.setMaxCount(MODEL_MUTIL);
                // Logs a separate event for each mode choice.
                BoxLogUtils.logEventWithParams("8208", null, false);
                break;
            case 1://多张
                mModel = MODEL_MUTIL;
                // The maximum count is set to MUTIL_MAX_SUM here, the same limit the shutter and
                // album checks use.
                mSelectedItemCollection.setMaxCount(MUTIL_MAX_SUM);
                BoxLogUtils.logEventWithParams("8209", null, false);
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        // The photo check cache is cleared on the IO handler, so super.finish runs without waiting
        // for it.
        ioHandlerService.post(new Runnable() {

            @Override
            public void run() {
                ImageUtils.clearPhotoCheckCache();
            }
        });

        super.finish();
    }

    public void setOnUploadFinishListener(OnUploadFinishListener onUploadFinishListener) {
        this.onUploadFinishListener = onUploadFinishListener;
    }

}
