/*
 * Drives a camera screen that captures homework photos in single-photo or multi-photo mode and
 * hands the saved file paths to CnPhotoEditFragment. A shutter tap calls capturePicture, the
 * CameraListener passes the bytes to onPicture, and an AsyncTask writes them to a file off the UI
 * thread before onPhotoSaved adds the path to the shared SelectedItemCollection singleton. Single
 * mode then opens the edit page at once, while multi mode updates the thumbnail and count and
 * waits for more shots. The album picker also fills that collection, using limits written into the
 * SelectionSpec singleton. The collection is cleared on view destruction, on finish and when
 * switching from multi to single mode.
 */
package com.cyvorio.chmodule.playnative.homework.dictation;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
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
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.BaseUIFragmentHelper;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.service.action.IOHandlerService;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.chmodule.R;
import com.cyvorio.chmodule.dialog.NewChCommonDialog;
import com.cyvorio.chmodule.utils.ChDialogUtils;
import com.cyvorio.chmodule.widgets.marqueen.SimpleMF;
import com.cyvorio.chmodule.widgets.marqueen.SimpleMarqueeView;
import com.cyvorio.enmodule.widgets.scrollpicker.ScrollPickerView;
import com.cyvorio.enmodule.widgets.scrollpicker.StringScrollPicker;
import com.cyvorio.library.camera.CameraListener;
import com.cyvorio.library.camera.CameraOptions;
import com.cyvorio.library.camera.CameraView;
import com.cyvorio.library.camera.Flash;
import com.cyvorio.library.camera.Gesture;
import com.cyvorio.library.camera.GestureAction;
import com.cyvorio.rc.commons.bean.OnlineHomeworkInfo;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 功能:扫事物拍照
 */

@Scene("CnShootFragment")
public class CnShootFragment extends BaseUIFragment<BaseUIFragmentHelper> implements View.OnClickListener, ScrollPickerView.OnSelectedListener {

    /**
     * Upper bound on selected photos: the shutter refuses to capture once the collection holds
     * this many, and the album allows this many in multi mode.
     */
    private static final int MUTIL_MAX_SUM = 3;

    public static final String TAG = "CnShootFragment";
    /**
     * 单张模型
     */
    public static final int MODEL_SINGLE = 0;
    /**
     * 多张模型
     */
    public static final int MODEL_MUTIL = 1;
    private CameraView mCamera;
    private ImageView mIvLight;
    private SimpleMarqueeView mMarqueeView;
    private StringScrollPicker mModelPicker;
    private boolean isLighting;
    private IOHandlerService ioHandlerService;
    private TextView mTvSelectedNum;
    private ImageView mIvPreview;
    /**
     * Holds MODEL_SINGLE or MODEL_MUTIL, set only through setModel and read when a photo is saved
     * and when the page becomes visible again.
     */
    private int mModel;
    private TextView mTvAlbum;
    private TextView mTvConfirm;
    private View mShoot;

    /**
     * Picker labels; an entry's index is the value onSelected passes to setModel, so index 0 is
     * single mode and 1 is multi mode.
     */
    private String[] models = {
            "拍摄单张",
            "拍摄多张"
    };
    /**
     * Hints rotated by the marquee above the viewfinder.
     */
    final List<String> tips = Arrays.asList(
            "请尽量将题目拍照在取景框内",
            "抚平书页，题目与参考线平行",
            "请保证取景框内光线明亮"
    );
    /**
     * Process-wide singleton that both the camera and the album write into; toEditPage reads its
     * paths, so it must be cleared whenever a session ends.
     */
    private SelectedItemCollection mSelectedItemCollection;
    protected String mHomeworkId;
    private List<String> mPhotoRemoteUrlList = new ArrayList<>(3);
    protected OnlineHomeworkInfo.HomeworkInfo mHomeworkInfo;
    private OnUploadFinishListener onUploadFinishListener;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // Arguments are optional; without them the id and homework info stay null and are
        // forwarded as null to the edit page.
        if (getArguments() != null) {
            mHomeworkId = getArguments().getString(ListenPrepareFragment.INTENT_HOMEWORK_INFO_ID);
            mHomeworkInfo = (OnlineHomeworkInfo.HomeworkInfo) getArguments().getSerializable("homeworkInfo");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_cn_scanthing_shoot, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        mSelectedItemCollection = SelectedItemCollection.getInstance();

        mCamera = (CameraView) view.findViewById(R.id.camera_new);
        mCamera.mapGesture(Gesture.SCROLL_HORIZONTAL, GestureAction.NONE);
        mCamera.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(byte[] picture) {
                onPicture(picture);
            }

            @Override
            public void onCameraOpened(CameraOptions options) {
                super.onCameraOpened(options);
                // The tip marquee becomes visible only after the camera reports it is open.
                mMarqueeView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility((View) mMarqueeView, View.VISIBLE);
            }
        });
        mCamera.setPlaySounds(false);
        mCamera.start();

        // Used by finish to clear the photo cache on a background handler instead of the UI
        // thread.
        ioHandlerService = (IOHandlerService) getSystemService("srv_io_handler");

        mShoot = view.findViewById(R.id.iv_take);
        mShoot.setOnClickListener(this);

        mTvSelectedNum = (TextView) view.findViewById(R.id.tv_selected_num);
        mIvPreview = (ImageView) view.findViewById(R.id.iv_preview);
        mIvPreview.setOnClickListener(this);

        mModelPicker = (StringScrollPicker) view.findViewById(R.id.model_picker);
        ArrayList<CharSequence> modelList = new ArrayList<>();
        for (String model : models) {
            modelList.add(model);
        }
        mModelPicker.setData(modelList);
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
        SimpleMF mf = new SimpleMF<>(getContext());
        mf.setItems(tips);
        mMarqueeView.setMarqueeFactory(mf);
        mMarqueeView.startFlipping();

        // mModel already defaults to 0, so this call skips the multi-to-single cleanup and only
        // caps the collection at one item.
        setModel(MODEL_SINGLE);
    }

    /**
     * When shown after initialisation, restarts the camera and, in multi mode, re-reads the shared
     * collection so the thumbnail and count match its current contents; when hidden, stops the
     * camera and clears the capture flag so the shutter is not left locked.
     */
    @Override
    public void setVisibleToUser(boolean visibleToUser) {
        super.setVisibleToUser(visibleToUser);
        LogUtil.d("vincent", "setVisibleToUser - visible -" + visibleToUser);
        if(isInited() && visibleToUser){
            if (mCamera != null) {
                mCamera.start();
            }
            if (mModel == MODEL_MUTIL) {
                if (mSelectedItemCollection.isEmpty()) {
                    mIvPreview.setVisibility(View.INVISIBLE);
                    mTvSelectedNum.setVisibility(View.INVISIBLE);
                    VdsAgent.onSetViewVisibility((View) mTvSelectedNum, View.INVISIBLE);
                    mTvConfirm.setVisibility(View.INVISIBLE);
                    VdsAgent.onSetViewVisibility((View) mTvConfirm, View.INVISIBLE);
                    mTvAlbum.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility((View) mTvAlbum, View.VISIBLE);
                } else {
                    // Shows the most recently added photo as the thumbnail.
                    ImageUtils.displayRoundedImage(mSelectedItemCollection.getLast().path, 2, mIvPreview);
                    mTvSelectedNum.setText("" + mSelectedItemCollection.getCount());
                }
            }
        }else{
            if (mCamera != null) {
                mCamera.stop();
                mCapturingPicture = false;
            }
        }
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        LogUtil.d("vincent", "onPauseImpl");
        if (mCamera != null) {
            mCamera.stop();
            mCapturingPicture = false;
        }
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        LogUtil.d("vincent", "onResumeImpl");
        if (mCamera != null) {
            mCamera.start();
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if (mCamera != null) {
            // Releases the camera for good; after this only a new fragment can use it.
            mCamera.destroy();
        }
    }

    /**
     * True from a capture that capturePicture accepted until its save completes or is cancelled,
     * or until the camera stops; onClick ignores shutter taps while it is set.
     */
    private boolean mCapturingPicture;
    /**
     * Kept so onDestroyViewImpl can cancel a save that is still running.
     */
    private AsyncTask<byte[], Void, File> mTask;

    /**
     * The lint warning is suppressed because the anonymous task holds a reference to this
     * fragment; the reference is bounded by the cancel in onDestroyViewImpl.
     */
    @SuppressLint("StaticFieldLeak")
    private void onPicture(final byte[] picture) {
        // A null picture starts no save task.
        if (picture != null) {
            mTask = new AsyncTask<byte[], Void, File>() {

                @Override
                protected File doInBackground(byte[]... params) {
                    return compressPhoto(params);
                }

                @Override
                protected void onPostExecute(File saved) {
                    onPhotoSaved(saved);
                }

                protected File compressPhoto(byte[]... params) {
                    // Runs on the background thread, writing the JPEG bytes to a file using the
                    // camera's current orientation; a null result means nothing was saved.
                    return ImageUtils.saveBytesToFile(params[0], mCamera.getOritation());
                }

                protected void onPhotoSaved(File path) {
                    super.onPostExecute(path);
                    mCapturingPicture = false;
                    // A failed save releases the shutter but adds nothing to the collection.
                    if (path == null) {
                        return;
                    }
                    mSelectedItemCollection.add(new PhotoInfos(path.getPath()));
                    // Multi mode swaps the album entry for the thumbnail, count and confirm views;
                    // single mode goes straight to editing with the one saved path.
                    if (mModel == MODEL_MUTIL) {
                        ImageUtils.displayRoundedImage(path.getPath(), 2, mIvPreview);
                        mIvPreview.setVisibility(View.VISIBLE);
                        mTvAlbum.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility((View) mTvAlbum, View.GONE);
                        mTvSelectedNum.setText("" + mSelectedItemCollection.getCount());
                        mTvSelectedNum.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility((View) mTvSelectedNum, View.VISIBLE);
                        mTvConfirm.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility((View) mTvConfirm, View.VISIBLE);
                    } else {
                        toEditPage();
                    }
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    // After cancel(true), onCancelled runs instead of onPostExecute, so the
                    // capture flag has to be reset here as well.
                    mCapturingPicture = false;
                }

            };
            mTask.execute(picture);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int viewId = v.getId();
        if (viewId == R.id.iv_take) {
            // Prevents a second capture while one is being taken or saved.
            if (mCapturingPicture) {
                return;
            }
            // For example, with three saved photos 3 < 3 fails and the toast is shown instead of
            // capturing.
            int selectedCount = mSelectedItemCollection.getCount();
            if (selectedCount < MUTIL_MAX_SUM) {
                // Storing capturePicture's result means a refused capture leaves the shutter
                // usable.
                mCapturingPicture = mCamera.capturePicture();
            } else
                ToastUtils.showShortToast(getContext(), "多张模式最多选择" + MUTIL_MAX_SUM + "张");
        } else if (viewId == R.id.tv_album) {
            // Configures the shared album spec before opening it: multi mode numbers the picks and
            // allows up to MUTIL_MAX_SUM, single mode allows one; the grid uses four columns.
            SelectionSpec.getInstance().countable = mModel == MODEL_MUTIL;
            SelectionSpec.getInstance().maxSelectable = mModel == MODEL_MUTIL ? MUTIL_MAX_SUM : 1;
            SelectionSpec.getInstance().spanCount = 4;
            AlbumFragment fragment = newFragment(getActivity(), AlbumFragment.class);
            fragment.setOnCompleteListener(new AlbumFragment.OnCompleteListener() {
                @Override
                public void onApply() {
                    // Confirming in the album opens the edit page with whatever the album put into
                    // the shared collection; the other callbacks do nothing.
                    toEditPage();
                }

                @Override
                public void onPreviewFinished() {

                }

                @Override
                public void onPreviewBack() {

                }

                @Override
                public void onBack() {

                }
            });
            showFragment(fragment);
        } else if (viewId == R.id.iv_back) {
            finish();
        } else if (viewId == R.id.iv_light) {
            // The torch state flips only when a camera exists; the icon's selected state always
            // mirrors isLighting.
            if (mCamera != null) {
                isLighting = !isLighting;
                mCamera.setFlash(isLighting ? Flash.TORCH : Flash.OFF);
                mIvLight.setSelected(isLighting);
            }
            mIvLight.setSelected(isLighting);
        } else if (viewId == R.id.tv_confirm) {
        } else if (viewId == R.id.iv_preview) {
            // Tapping the thumbnail opens the edit page with all photos taken so far.
            toEditPage();
        }
    }

    /**
     * Builds the edit page's arguments from the homework info, the homework id and the
     * collection's paths under "key_bundle_arg"; when that page reports an upload has finished,
     * this screen closes too.
     */
    private void toEditPage() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("homeworkInfo", mHomeworkInfo);
        bundle.putString(ChListenResultFragment.intentHomeworkId, mHomeworkId);

        bundle.putStringArrayList("key_bundle_arg", mSelectedItemCollection.getPaths());

        CnPhotoEditFragment fragment = (CnPhotoEditFragment) Fragment.instantiate(getActivity(), CnPhotoEditFragment.class.getName(), bundle);
        fragment.setOnUploadFinishListener(new OnUploadFinishListener() {
            @Override
            public void onUploadFinish(List<String> remoteUrlList) {
                CnShootFragment.this.finish();
            }
        });
        showFragment(fragment);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Cancels a save still in flight so its callbacks do not touch views that are being torn
        // down, then empties the shared collection so the next session starts empty.
        if (mTask != null && !mTask.isCancelled()) {
            mTask.cancel(true);
        }
        mSelectedItemCollection.clear();
    }

    @Override
    public void onSelected(ScrollPickerView view, int pos) {
        setModel(pos);
    }

    /**
     * pos is the picker index. Index 0 leaving multi mode clears the collection and resets the
     * views to the album-only state before setting the item cap to 1; index 1 sets the cap to 2.
     * Any other value changes nothing.
     */
    protected void setModel(int pos) {
        LogUtil.d("setModel", "position:" + pos);
        switch (pos) {
            case 0:
                if (mModel == MODEL_MUTIL) {
                    mSelectedItemCollection.clear();
                    mIvPreview.setVisibility(View.INVISIBLE);
                    mTvSelectedNum.setVisibility(View.INVISIBLE);
                    VdsAgent.onSetViewVisibility((View) mTvSelectedNum, View.INVISIBLE);
                    mTvConfirm.setVisibility(View.INVISIBLE);
                    VdsAgent.onSetViewVisibility((View) mTvConfirm, View.INVISIBLE);
                    mTvAlbum.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility((View) mTvAlbum, View.VISIBLE);
                }
                mModel = MODEL_SINGLE;
                mSelectedItemCollection.setMaxCount(1);
                break;
            case 1:
                mModel = MODEL_MUTIL;
                mSelectedItemCollection.setMaxCount(2);
                break;
        }


    }


    @Override
    public void finish() {
        // Cache clearing is posted to the IO handler so it runs off the UI thread; the shared
        // collection is emptied here before the fragment closes.
        ioHandlerService.post(new Runnable() {
            @Override
            public void run() {
                ImageUtils.clearPhotoCheckCache();
            }
        });
        SelectedItemCollection.getInstance().clear();
        super.finish();
    }


    public void setOnUploadFinishListener(OnUploadFinishListener onUploadFinishListener) {
        this.onUploadFinishListener = onUploadFinishListener;
    }


    /**
     * Starts as "-1" and is returned unchanged by getSubmitStatus, because nothing in this class
     * assigns it.
     */
    private String mSubmitStatus = "-1";

    public String getSubmitStatus() {
        return mSubmitStatus;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so leaving always goes through the confirmation dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showExitDialog() {
        // Every button dismisses the dialog; only the first button (pos 0) notifies the upload
        // listener with a null list and then closes the screen.
        NewChCommonDialog dialog = ChDialogUtils.createNewChCommonDialog(getActivity(), "提示", "正在上传中，确定退出吗？", "确定", "取消", new CommonDialogUtils.OnDialogButtonClickListener() {
            @Override
            public void onButtonClick(FrameDialog targetDialog, int pos) {
                if (targetDialog.isShown()) {
                    targetDialog.dismiss();
                }
                if (pos == 0) {
                    if (onUploadFinishListener != null) {
                        onUploadFinishListener.onUploadFinish(null);
                    }
                    finish();
                }
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show(this);
    }

    public OnlineHomeworkInfo.HomeworkInfo getHomeWorkInfo() {
        return mHomeworkInfo;
    }
}
