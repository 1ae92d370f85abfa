/*
 * Shows a camera screen for checking homework photos, in a single-photo mode (mode 0) or a
 * multi-photo mode (mode 1) picked from a scroll picker. The camera is built only once the camera
 * permission is held, either when the view is created or when permissionListener reports the
 * grant. Each shutter press sends JPEG bytes to an AsyncTask that saves them to a file. On the
 * main thread, single mode then opens the single-result screen, while multi mode appends the file
 * to the shared SelectedItemCollection and shows the thumbnail, count and confirm button. The
 * album button, confirm button and thumbnail pass the collected paths to other fragments through
 * Bundle arguments.
 */
package com.cyvorio.rc.teacher.modules.homeworkCheck;

import android.Manifest;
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

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.BaseUIFragmentHelper;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.service.action.IOHandlerService;
import com.cyvorio.enmodule.playnative.dialog.EnNewCommonDialog;
import com.cyvorio.enmodule.utils.EnDialogUtils;
import com.cyvorio.library.camera.CameraListener;
import com.cyvorio.library.camera.CameraOptions;
import com.cyvorio.library.camera.CameraView;
import com.cyvorio.library.camera.Flash;
import com.cyvorio.library.camera.Gesture;
import com.cyvorio.library.camera.GestureAction;
import com.cyvorio.rc.commons.services.permission.PermissionRequestListener;
import com.cyvorio.rc.commons.services.permission.PermissionService;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.widgets.marqueen.SimpleMF;
import com.cyvorio.rc.teacher.widgets.marqueen.SimpleMarqueeView;
import com.cyvorio.rc.teacher.widgets.scrollpicker.ScrollPickerView;
import com.cyvorio.rc.teacher.widgets.scrollpicker.StringScrollPicker;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ShootFragment extends BaseUIFragment<BaseUIFragmentHelper> implements View.OnClickListener,
        ScrollPickerView.OnSelectedListener {
    /**
     * True from the moment capturePicture reports a started capture until the save task finishes
     * or is cancelled, or the camera is stopped on pause or hide; onClick ignores shutter taps
     * while it is set.
     */
    private boolean capturing;

    /**
     * Latest save task; onDestroyViewImpl cancels it, so onCancelled runs instead of onPostExecute
     * and its result does not reach views that are gone.
     */
    private AsyncTask<byte[], Void, File> processTask;

    /**
     * Stays null until initCamera runs, that is until the camera permission is held, so every use
     * checks it first.
     */
    private CameraView cameraView;
    private int mode; // 0 检查单张, 1 检查多张
    private TextView albumView;
    private TextView confirmView;
    private ImageView previewView;
    private TextView selectedNumView;
    private StringScrollPicker modelPicker;
    private View takeButton;
    private boolean flashOn;
    private ImageView lightView;
    /**
     * Read from the preference "orc_max_img" with default 10; it limits shutter presses and, in
     * multi mode, album selection.
     */
    private int maxCount;

    /**
     * Singleton from getInstance, so the photos collected here are the same ones the album and the
     * follow-up screens read; it is emptied when the view is destroyed and when leaving multi
     * mode.
     */
    private SelectedItemCollection selectedItems;
    private SimpleMarqueeView tipView;

    private IOHandlerService ioHandlerService;

    /**
     * Rotated by the marquee in tipView, which onCameraOpened makes visible.
     */
    final List<String> tips = Arrays.asList(
                "请尽量将题目拍照在取景框内",
                "抚平书页，题目与参考线平行",
                "请保证取景框内光线明亮"
            );
    private PermissionService permissionService;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // Registered here so the listener is in place before onViewCreatedImpl may request the
        // camera permission; onDestroyImpl removes it.
        permissionService = (PermissionService) getSystemService("service_permission");
        permissionService.getObserver().addListener(permissionListener);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View root = View.inflate(getActivity(), R.layout.fragment_scanthing_shoot, null);
        return root;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Must be assigned before switchMode below, which calls setMaxCount on it.
        selectedItems = SelectedItemCollection.getInstance();
        // init camera
        if (permissionService.checkPermission(this, Manifest.permission.CAMERA)) {
            initCamera();
        } else {
            permissionService.requestPermissions(this, new String[]{Manifest.permission.CAMERA});
        }
        ioHandlerService = (IOHandlerService) getSystemService("srv_io_handler");
        takeButton = view.findViewById(R.id.iv_take);
        takeButton.setOnClickListener(this);
        selectedNumView = (TextView) view.findViewById(R.id.tv_selected_num);
        previewView = (ImageView) view.findViewById(R.id.iv_preview);
        previewView.setOnClickListener(this);

        modelPicker = (StringScrollPicker) view.findViewById(R.id.model_picker);
        ArrayList<CharSequence> modelList = new ArrayList<>();

        for (String name : modeNames) {
            modelList.add(name);
        }
        modelPicker.setData(modelList);
        modelPicker.setOnSelectedListener(this);
        // Read before switchMode so that, if the picker starts on position 1, setMaxCount gets
        // this limit.
        maxCount = PreferencesController.getIntWithDefault("orc_max_img", 10);
        // mode is still 0 here, so switchMode skips its branch that touches albumView and
        // confirmView, which are only looked up below.
        switchMode(modelPicker.getSelectedPosition());

        albumView = (TextView) view.findViewById(R.id.tv_album);
        albumView.setOnClickListener(this);
        confirmView = (TextView) view.findViewById(R.id.tv_confirm);
        confirmView.setOnClickListener(this);

        lightView = (ImageView) view.findViewById(R.id.iv_light);
        lightView.setOnClickListener(this);
        view.findViewById(R.id.iv_back).setOnClickListener(this);

        tipView = (SimpleMarqueeView) view.findViewById(R.id.mv_tip);
        SimpleMF marqueeFactory = new SimpleMF(getContext());
        marqueeFactory.setItems(tips);
        tipView.setMarqueeFactory(marqueeFactory);
        // Flipping starts now, but the tips only become visible in onCameraOpened.
        tipView.startFlipping();
    }


    /**
     * Looks the camera up in the content view, so it can run only after the view exists: from
     * onViewCreatedImpl or from onGranted. Horizontal scroll gestures are mapped to no action.
     */
    private void initCamera() {
        cameraView = (CameraView) getContentView().findViewById(R.id.camera_new);
        cameraView.mapGesture(Gesture.SCROLL_HORIZONTAL, GestureAction.NONE);
        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(byte[] jpeg) {
                // The JPEG bytes go to processPhoto, which saves them off the main thread.
                processPhoto(jpeg);
            }

            @Override
            public void onCameraOpened(CameraOptions cameraOptions) {
                super.onCameraOpened(cameraOptions);
                tipView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(tipView, View.VISIBLE);
            }
        });

        // Turns off the camera's own capture sounds before starting it.
        cameraView.setPlaySounds(false);
        cameraView.start();
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        LogUtil.d("shoot_debug", "setVisibleToUser - visible -" + isVisibleToUser);
        // On becoming visible after init, restarts the camera and, in multi mode, rebuilds the
        // thumbnail and count from the shared collection, since other screens read and may change
        // it. If it is now empty, the screen returns to the album-button layout. Any other case
        // stops the camera.
        if (isInited() && isVisibleToUser) {
            if (cameraView != null) {
                cameraView.start();
            }
            if (mode == 1) {
                if (selectedItems.isEmpty()) {
                    previewView.setVisibility(View.INVISIBLE);
                    selectedNumView.setVisibility(View.INVISIBLE);
                    VdsAgent.onSetViewVisibility(selectedNumView, View.INVISIBLE);
                    confirmView.setVisibility(View.INVISIBLE);
                    VdsAgent.onSetViewVisibility(confirmView, View.INVISIBLE);
                    albumView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(albumView, View.VISIBLE);
                } else {
                    ImageUtils.displayRoundedImage(selectedItems.getLast().path, 2, previewView);
                    selectedNumView.setText("" + selectedItems.getCount());
                }
            }
        } else {
            if (cameraView != null) {
                cameraView.stop();
                // Reset so the shutter works again when the screen comes back.
                capturing = false;
            }
        }
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        LogUtil.d("shoot_debug", "onPauseImpl");
        // Stops the camera and resets capturing, as the hide path of setVisibleToUser does.
        if (cameraView != null) {
            cameraView.stop();
            capturing = false;
        }
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        LogUtil.d("shoot_debug", "onResumeImpl");
        if (cameraView != null) {
            cameraView.start();
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if (cameraView != null) {
            // Releases the camera for good; removing the listener keeps the permission service
            // from calling into this fragment afterwards.
            cameraView.destroy();
        }
        if(permissionService != null){
            permissionService.getObserver().removeListener(permissionListener);
        }
    }

    private void processPhoto(byte[] data) {
        // Null bytes start no task.
        if (data != null) {
            processTask = new AsyncTask<byte[], Void, File>() {
                @Override
                protected File doInBackground(byte[]... params) {
                    return compress(params);
                }

                @Override
                protected void onPostExecute(File file) {
                    handleResult(file);
                }

                // Runs on the background thread; saveBytes writes the JPEG to a file, and a null
                // result is treated by handleResult as a failed save.
                protected File compress(byte[]... params) {
                    return ImageUtils.saveBytes(params[0]);
                }

                protected void handleResult(File file) {
                    super.onPostExecute(file);
                    // Cleared before the null check so the shutter is usable again even when
                    // saving failed.
                    capturing = false;
                    if (file == null) {
                        return;
                    }
                    // Multi mode appends the saved path and swaps the album button for the
                    // thumbnail, count and confirm button; for example, a third capture shows "3".
                    // Single mode opens the result screen at once.
                    if (mode == 1) {
                        ImageUtils.displayRoundedImage(file.getPath(), 2, previewView);
                        previewView.setVisibility(View.VISIBLE);
                        albumView.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(albumView, View.GONE);
                        selectedItems.add(new PhotoInfos(file.getPath()));
                        selectedNumView.setText("" + selectedItems.getCount());
                        selectedNumView.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(selectedNumView, View.VISIBLE);
                        confirmView.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(confirmView, View.VISIBLE);
                    } else {
                        Bundle arg = new Bundle();
                        arg.putString("image_path", file.getAbsolutePath());
                        // come_from is 0 on this camera path and 1 on the album path in onClick.
                        arg.putInt("come_from", 0);
                        HomeworkSingleCheckResultFragment fragment = newFragment(getActivity(),
                                HomeworkSingleCheckResultFragment.class);
                        fragment.setArguments(arg);
                        showFragment(fragment);
                    }
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    // Reached when onDestroyViewImpl cancels the task; resets the flag because
                    // handleResult will not run.
                    capturing = false;
                }
            };
            processTask.execute(data);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int i = v.getId();
        if (i == R.id.iv_take) {
            // A capture is already in flight; a second tap would queue another photo before the
            // first is saved. Before the camera permission is granted there is no camera yet.
            if (capturing || cameraView == null) {
                return;
            }
            // Check against the maximum selectable count
            int selectedCount = selectedItems.getCount();
            if (selectedCount < maxCount) {
                // The flag takes capturePicture's return value, so if the camera does not start a
                // capture the flag stays false and the next tap is accepted.
                capturing = cameraView.capturePicture();
                if (mode == 0) {
                    UmengUtils.onEvent(UmengUtils.singleShot);
                    BoxLogUtils.logEvent("600083");
                } else {
                    UmengUtils.onEvent(UmengUtils.multyShot);
                    BoxLogUtils.logEvent("600062");
                }
            } else {
                ToastUtil.showToast(getContext(), "多张模式最多选择" + maxCount + "张");
            }
        } else if (i == R.id.tv_album) {
            // The album reads this singleton spec: multi mode allows up to maxCount choices,
            // single mode exactly one.
            SelectionSpec spec = SelectionSpec.getInstance();
            spec.multiSelect = mode == 1;
            spec.maxSelectable = mode == 1 ? maxCount : 1;
            spec.spanCount = 4;
            AlbumFragment fragment = newFragment(getActivity(), AlbumFragment.class);
            fragment.setOnCompleteListener(new AlbumFragment.OnCompleteListener() {
                @Override
                public void onApply() {
                    // The album writes its choices into the same singleton collection; single mode
                    // uses only the first path, so at least one choice is expected.
                    SelectedItemCollection items = SelectedItemCollection.getInstance();
                    if (mode == 0) {
                        UmengUtils.onEvent(UmengUtils.singleChoosePhoto);
                        BoxLogUtils.logEvent("600094");
                        Bundle arg = new Bundle();
                        arg.putString("image_path", items.getPaths().get(0));
                        arg.putInt("come_from", 1);
                        HomeworkSingleCheckResultFragment fragment = (HomeworkSingleCheckResultFragment) Fragment.instantiate(getActivity(),
                                HomeworkSingleCheckResultFragment.class.getName(), arg);
                        showFragment(fragment);
                    } else {
                        UmengUtils.onEvent(UmengUtils.multyChoosePhoto);
                        BoxLogUtils.logEvent("600074");
                        Bundle arg = new Bundle();
                        arg.putInt("come_from", 1);
                        // key_bundle_arg carries the path list; the confirm and thumbnail handlers
                        // below use the same key.
                        arg.putStringArrayList("key_bundle_arg", items.getPaths());
                        MultiPhotoCheckFragment fragment = (MultiPhotoCheckFragment) Fragment.instantiate(getActivity(),
                                MultiPhotoCheckFragment.class.getName(), arg);
                        showFragment(fragment);
                    }
                }

                @Override
                public void onPreviewBack() {
                    // These handlers only log an event for the current mode; finishing or leaving
                    // the album preview leaves this screen unchanged.
                    if (mode == 0) {
                        BoxLogUtils.logEvent("600093");
                    } else {
                        BoxLogUtils.logEvent("600073");
                    }
                }

                @Override
                public void onPreviewFinished() {

                }

                @Override
                public void onBack() {
                }
            });
            if (mode == 0) {
                BoxLogUtils.logEvent("600092");
            } else {
                BoxLogUtils.logEvent("600072");
            }
            showFragment(fragment);
        } else if (i == R.id.iv_back) {
            if (mode == 0) {
                BoxLogUtils.logEvent("600084");
            } else {
                BoxLogUtils.logEvent("600063");
            }
            finish();
        } else if (i == R.id.iv_light) {
            // The light toggles only when a camera exists; TORCH keeps it on and OFF turns it off,
            // and the button's selected state follows flashOn.
            if (cameraView != null) {
                flashOn = !flashOn;
                cameraView.setFlash(flashOn ? Flash.TORCH : Flash.OFF);
                lightView.setSelected(flashOn);
            }
            lightView.setSelected(flashOn);

        } else if (i == R.id.tv_confirm) {
            // Sends every collected path to the multi-photo check with come_from 0, logging the
            // count as the "quantity" parameter.
            UmengUtils.onEvent(UmengUtils.multyStart);
            HashMap<String, String> map = new HashMap<>();
            map.put("quantity", selectedItems.getCount() + "");
            BoxLogUtils.logEventWithParams("600064", map, false);
            Bundle arg = new Bundle();
            arg.putInt("come_from", 0);
            arg.putStringArrayList("key_bundle_arg", selectedItems.getPaths());
            MultiPhotoCheckFragment fragment = (MultiPhotoCheckFragment) Fragment.instantiate(getActivity(),
                    MultiPhotoCheckFragment.class.getName(), arg);
            showFragment(fragment);
        } else if (i == R.id.iv_preview) {
            // Opens the edit screen with the collected paths; on return, setVisibleToUser re-reads
            // the collection to refresh the thumbnail and count.
            UmengUtils.onEvent(UmengUtils.multyEdit);
            Bundle arg = new Bundle();
            arg.putStringArrayList("key_bundle_arg", selectedItems.getPaths());
            showFragment((PhotoEditFragment) Fragment.instantiate(getActivity(),
                    PhotoEditFragment.class.getName(), arg));
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Cancels a save still in progress, then empties the shared collection so the next use of
        // the singleton starts with no photos.
        if (processTask != null && !processTask.isCancelled()) {
            processTask.cancel(true);
        }
        selectedItems.clear();
    }

    /**
     * Index matches the mode value and the cases in switchMode, so the order must stay the same.
     */
    private String[] modeNames = {"检查单张", "检查多张"};

    @Override
    public void onSelected(ScrollPickerView view, int position) {
        switchMode(position);
    }

    /**
     * Position 0 selects single mode. If multi mode was active, it drops the collected photos,
     * restores the album-button layout and lowers the collection limit to 1. Position 1 selects
     * multi mode with limit maxCount, and any other position changes nothing.
     */
    protected void switchMode(int position) {
        switch (position) {
            case 0:
                UmengUtils.onEvent(UmengUtils.scanSingle);
                BoxLogUtils.logEvent("600082");
                if (mode == 1) {
                    selectedItems.clear();
                    previewView.setVisibility(View.INVISIBLE);
                    selectedNumView.setVisibility(View.INVISIBLE);
                    VdsAgent.onSetViewVisibility(selectedNumView, View.INVISIBLE);
                    confirmView.setVisibility(View.INVISIBLE);
                    VdsAgent.onSetViewVisibility(confirmView, View.INVISIBLE);
                    albumView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(albumView, View.VISIBLE);
                }
                mode = 0;
                selectedItems.setMaxCount(1);
                break;
            case 1:
                BoxLogUtils.logEvent("600061");
                UmengUtils.onEvent(UmengUtils.scanMulty);
                mode = 1;
                selectedItems.setMaxCount(maxCount);
                break;
        }
    }

    @Override
    public void finish() {
        // Clean up cached images off the UI thread
        ioHandlerService.post(new Runnable() {
            @Override
            public void run() {
                ImageUtils.clearPhotoCheckCache();
            }
        });

        super.finish();
    }

    /**
     * Field initializers run during construction, so this listener is non-null when onCreateImpl
     * registers it.
     */
    private PermissionRequestListener permissionListener = new PermissionRequestListener(){

        @Override
        public void onDenied(String permission) {
            // The dialog shows only its confirm button; pressing it (which 0) finishes the screen,
            // and it cannot be dismissed by touching outside. A null dialog means nothing is
            // shown.
            EnNewCommonDialog dialog = EnDialogUtils.createEnNewCommonDialog(getActivity(),
                    "", "相机权限被禁用了，请到手机设置-应用管理-小盒老师-权限管理-相机中，将相机的权限设置为允许",
                    "确定", "", new CommonDialogUtils.OnDialogButtonClickListener() {
                        @Override
                        public void onButtonClick(FrameDialog dialog, int which) {
                            if (which == 0) {
                                finish();
                            }
                            dialog.dismiss();
                        }
                    });
            if (dialog != null) {
                dialog.setCanceledOnTouchOutside(false);
                dialog.hideCancelButton();
                dialog.show(ShootFragment.this);
            }
        }

        @Override
        public void onGranted(String permission) {
            // The permission arrived after onViewCreatedImpl, so the camera is built now.
            initCamera();
        }

        @Override
        public void onRationale(String permission) {
            // Offers app settings: button 0 opens them, and the screen finishes whichever button
            // is pressed, since the camera cannot be used yet.
            CommonDialog dialog =  DialogUtils.showMessageDialog(getActivity(),
                    "权限提示", "去设置", "取消", "小盒老师想访问您的相机，该功能需上传图片才可使用",
                    new com.cyvorio.rc.teacher.modules.utils.DialogUtils.OnDialogListener() {
                        @Override
                        public void onDialogResult(com.cyvorio.rc.teacher.widgets.dialog.FrameDialog dialog, int which) {
                            dialog.dismiss();
                            if (which == 0) {
                                permissionService.openAppSettings(ShootFragment.this);
                            }
                            finish();
                        }
                    });
            dialog.setCanceledOnTouchOutside(false);
            dialog.show(ShootFragment.this);
        }
    };
}
