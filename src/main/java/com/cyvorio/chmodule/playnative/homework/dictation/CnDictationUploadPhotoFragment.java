/*
 * Shows a list of local photos of dictation homework in a horizontal gallery with a large preview,
 * then compresses and uploads them one at a time and submits the collected keys with the homework
 * id. Image paths come from the fragment arguments; uploadIndex drives the upload sequence and
 * currentIndex drives the preview, and the two never affect each other. Each image passes through
 * startUpload, then CompressTask, then uploadImage, then uploadListener, which either advances to
 * the next image or calls loadData(0, 1) to submit. A successful submit opens the overview page
 * after one second. Any failure records failStage, so the failure dialog's retry either restarts
 * the current upload or resends the submit.
 */
package com.cyvorio.chmodule.playnative.homework.dictation;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvorio.scanthing.newalbum.SelectedItemCollection;
import cn.cyvorio.scanthing.photoProcessing.EditGalleryAdapter;
import cn.cyvorio.scanthing.photoProcessing.HorizontalRecyclerView;
import cn.cyvorio.scanthing.photoProcessing.SmoothScrollLayoutManager;
import cn.cyvorio.scanthing.utils.ImageUtils;

import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.NetworkHelpers;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.service.upload.QNUploadServiceImpl;
import com.cyvorio.base.service.upload.UCUploadServiceImpl;
import com.cyvorio.base.service.upload.UploadListener;
import com.cyvorio.base.service.upload.UploadTask;
import com.cyvorio.chmodule.ChBaseUIFragment;
import com.cyvorio.chmodule.R;
import com.cyvorio.chmodule.dialog.NewChCommonDialog;
import com.cyvorio.chmodule.utils.ChActionUtils;
import com.cyvorio.chmodule.utils.ChDialogUtils;
import com.cyvorio.chmodule.utils.ChOnlineServices;
import com.cyvorio.library.upload.UploadBackUpService;
import com.cyvorio.rc.commons.bean.OnlineHomeworkInfo;
import com.cyvorio.rc.commons.bean.ThroughResultInfo;
import com.cyvorio.rc.commons.services.config.OnlineConfigService;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：文 听写作业完成后的控制类
 */

public class CnDictationUploadPhotoFragment extends ChBaseUIFragment {

    /**
     * Obtained in onViewCreatedImpl and used only to choose the upload type passed to
     * UploadBackUpService.
     */
    private OnlineConfigService onlineConfigService;

    /**
     * Built once when the view is created; every image upload goes through it and reports back to
     * uploadListener.
     */
    private UploadBackUpService uploadBackUpService;

    private UploadTask uploadTask;

    /**
     * A new task is created on each startUpload call, and only the latest one is kept so that
     * onDestroyImpl can cancel it.
     */
    private CompressTask compressTask;

    private EditGalleryAdapter galleryAdapter;

    private GestureDetectorCompat gestureDetector;

    /**
     * Shared by the gallery adapter, the preview and the upload sequence. It is replaced by the
     * argument list, so it is null when the arguments hold no list under that key.
     */
    private List<String> imagePaths;

    /**
     * Path of the image being processed. After compression it holds the path returned by
     * ImageUtils, so the upload and any later retry of this image start from that returned path.
     */
    private String currentImagePath;

    @AttachViewStrId("horizontal_gallery_sample_image")
    private ImageView sampleImageView;

    @AttachViewStrId("horizontal_gallery")
    private HorizontalRecyclerView galleryRecyclerView;

    @AttachViewStrId("id_top_fl")
    private View topLayout;

    @AttachViewStrId("iv_back")
    private ImageView backImageView;

    @AttachViewStrId("tv_upload_status")
    private TextView uploadStatusText;

    @AttachViewStrId("btn_retry")
    private Button retryButton;

    /**
     * Sent as homeworkId in the submit body built by buildSubmitParams.
     */
    protected String homeworkId;

    /**
     * Passed unchanged to the overview page opened by openNextPage.
     */
    protected OnlineHomeworkInfo.HomeworkInfo homeworkInfo;

    /**
     * Called with null after the overview page is opened and before this fragment finishes.
     */
    private OnUploadFinishListener finishListener;

    /**
     * While true, both the back key and the back icon ask for confirmation instead of finishing at
     * once.
     */
    private boolean showExitConfirm = true;

    /**
     * Keys returned by successful uploads, in upload order. The list is never cleared, so a submit
     * retry sends the same keys again, and keys of images already uploaded remain after an upload
     * retry.
     */
    private List<String> uploadedUrls = new ArrayList<>(3);

    /**
     * 1 means an upload or the network check failed and retry restarts the upload. 2 means the
     * submit request failed and retry resends only the submit.
     */
    protected int failStage = 1;

    /**
     * Index of the image in the preview, changed by swipes, gallery scrolls and taps.
     */
    private int currentIndex;

    /**
     * Index of the image being uploaded. It starts at 0 and only grows in onUploadSuccess.
     */
    private int uploadIndex;

    private UploadListener uploadListener = new UploadListener() {
        @Override
        public void onUploadStart(UploadTask task) {
            LogUtil.d("EnDictationUploadPhotoFragment", "开始上传图片");
        }

        @Override
        public void onUploadSuccess(UploadTask task, String key) {
            LogUtil.d("EnDictationUploadPhotoFragment", "上传图片成功,图片地址" + key);
            uploadStatusText.setText("上传成功");
            uploadedUrls.add(key);
            // Each successful upload appends its key and moves on to the next image. After the
            // last image the homework is submitted (type 0, reason 1) with every key collected.
            if (imagePaths != null && uploadIndex < imagePaths.size() - 1) {
                // With three paths, the successes at index 0 and index 1 each start the next
                // image, and the success at index 2 falls through to the submit.
                uploadIndex++;
                currentImagePath = imagePaths.get(uploadIndex);
                startUpload();
                return;
            }
            loadData(0, 1);
        }

        @Override
        public void onUploadServiceError(UploadTask task, int errorCode, String msg, String key) {

        }

        @Override
        public void onUploadProgress(UploadTask task, double percent) {
        }

        @Override
        public void onUploadError(UploadTask task, int errorCode, String msg, String stage) {
            LogUtil.d("EnDictationUploadPhotoFragment", "上传图片失败,i=" + errorCode + ",s=" + msg + ",s1=" + stage);
            LogUtil.d("EnDictationUploadPhotoFragment", task.path);

            // The failure dialog is posted through UiThreadHandler so that it is created on the UI
            // thread, whichever thread delivers this callback.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    CnDictationUploadPhotoFragment.this.onUploadError();
                }
            });
        }
    };

    private UploadBackUpService.OnStaticListener backUpStaticListener = new UploadBackUpService.OnStaticListener() {
        @Override
        public void onStatic(String v) {

        }
    };

    /**
     * Posted one second after a successful submit. The order matters: the next page is opened and
     * the listener told before this fragment finishes.
     */
    Runnable finishRunnable = new Runnable() {

        @Override
        public void run() {
            openNextPage();
            if (finishListener != null) {
                finishListener.onUploadFinish(null);
            }
            finish();
        }
    };
    /**
     * At most one failure dialog is kept; showFailDialog dismisses any shown one before creating a
     * new one.
     */
    protected NewChCommonDialog failDialog = null;


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        if (getArguments() != null) {
            homeworkId = getArguments().getString(ChListenResultFragment.intentHomeworkId);
            homeworkInfo = (OnlineHomeworkInfo.HomeworkInfo) getArguments().getSerializable("homeworkInfo");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.fragment_ch_dictation_photo_upload, null);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        topLayout = view.findViewById(R.id.id_top_fl);
        backImageView = (ImageView) view.findViewById(R.id.iv_back);

        onlineConfigService = (OnlineConfigService) getSystemService("service_config");
        // getConfigInfo is read up to three times here. Each read must give the same object for
        // the null checks to protect the later read.
        if (onlineConfigService.getConfigInfo() != null
                && onlineConfigService.getConfigInfo().uploadConfig != null) {
            // The upload type comes from the online config when one is present; otherwise the
            // fixed value below is used.
            uploadBackUpService = new UploadBackUpService(
                    onlineConfigService.getConfigInfo().uploadConfig.uploadType,
                    (QNUploadServiceImpl) getActivity().getSystemService("com.cyvorio.service.upload_qiniu"),
                    (UCUploadServiceImpl) getActivity().getSystemService("com.cyvorio.service.upload_ufile"));
        } else {
            uploadBackUpService = new UploadBackUpService(
                    4,
                    (QNUploadServiceImpl) getActivity().getSystemService("com.cyvorio.service.upload_qiniu"),
                    (UCUploadServiceImpl) getActivity().getSystemService("com.cyvorio.service.upload_ufile"));
        }
        // Stays an empty list only when there are no arguments; otherwise it is replaced by the
        // argument list.
        imagePaths = new ArrayList<>();
        if (getArguments() != null) {
            imagePaths = getArguments().getStringArrayList("key_bundle_arg");
            if (imagePaths != null && !imagePaths.isEmpty()) {
                // Images are compressed and uploaded one after another, starting with the first.
                currentImagePath = imagePaths.get(uploadIndex);
            }

        }
        // Only flings are acted on. A horizontal travel of more than 50 px moves one image, for
        // example a touch going down at x=300 and lifting at x=200 travels 100 px and shows the
        // next image.
        gestureDetector = new GestureDetectorCompat(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1.getX() - e2.getX() > 50) {
                    LogUtil.d("EnDictationUploadPhotoFragment", "向左滑...");

                    // At the last image a left fling is consumed without moving, so currentIndex
                    // never passes the end of the list.
                    if (currentIndex == (imagePaths.size() - 1)) {
                        return true;
                    }
                    currentIndex += 1;
                    showPage(currentIndex);
                    ((HorizontalRecyclerView) galleryRecyclerView).setIsScrollStateChanged(true);
                    galleryRecyclerView.smoothScrollToPosition(currentIndex);

                    return true;
                } else if ((e2.getX() - e1.getX()) > 50) {
                    LogUtil.d("EnDictationUploadPhotoFragment", "向右滑...");
                    // At the first image a right fling is consumed without moving, so currentIndex
                    // never goes below 0.
                    if (currentIndex == 0) {
                        return true;
                    }
                    currentIndex -= 1;
                    showPage(currentIndex);
                    ((HorizontalRecyclerView) galleryRecyclerView).setIsScrollStateChanged(true);
                    galleryRecyclerView.smoothScrollToPosition(currentIndex);

                    return true;
                }
                return false;
            }
        });

        // Returning true consumes the down event as well, which is needed for the view to keep
        // receiving the rest of the gesture so that the detector can see a fling.
        topLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showExitConfirm) {
                    showExitConfirmDialog();
                } else {
                    finish();
                }
            }
        });
        // The retry button restarts from the current uploadIndex and currentImagePath, not from
        // the first image.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpload();
            }
        });

        //设置横向列表的排版
        SmoothScrollLayoutManager layoutManager = new SmoothScrollLayoutManager(getContext());
        // Gallery thumbnails are laid out in one horizontal row, with the transparent divider
        // below adding 10 units of spacing between them.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        galleryRecyclerView.setLayoutManager(layoutManager);

        //设置列表项装饰
        galleryRecyclerView.addItemDecoration(
                new VerticalDividerItemDecoration.Builder(getActivity())
                        .size(10)
                        .color(getResources().getColor(R.color.transparent))
                        .build());

        //关闭局部刷新时的变更动画
        RecyclerView.ItemAnimator itemAnimator = galleryRecyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        //设置适配器
        galleryAdapter = new EditGalleryAdapter(getContext(), imagePaths);
        galleryAdapter.setUseBlackText(true);
        galleryRecyclerView.setAdapter(galleryAdapter);

        // When a scroll of the gallery settles on an item, the preview follows it.
        galleryRecyclerView.setOnItemScrollChangeListener(new HorizontalRecyclerView.OnItemScrollChangeListener() {
            @Override
            public void onItemScrolled(View view, int position) {
                showPage(position);
            }
        });

        galleryAdapter.setOnItemClickListener(new EditGalleryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tap on the image already previewed does not reload it.
                if (currentIndex != position) {
                    showPage(position);
                }
            }
        });

        // The first image is previewed before the upload of the first image begins.
        showPage(0);

        startUpload();

    }

    //显示指定编辑池的图片
    private void showPage(int index) {
        currentIndex = index;
        ImageUtils.displayLocalImage(imagePaths.get(index), sampleImageView);
        galleryAdapter.setSelectedPosition(index);
    }

    private void showExitConfirmDialog() {
        final NewChCommonDialog dialog;
        dialog = ChDialogUtils.createNewChCommonDialog(getActivity(), "提示", "正在上传中，确定退出吗？",
                "确定", "取消", new CommonDialogUtils.OnDialogButtonClickListener() {
                    @Override
                    public void onButtonClick(FrameDialog dialog, int which) {
                        if (dialog.isShown()) {
                            dialog.dismiss();
                        }
                        // Button 0 confirms and finishes; the other button only closes the dialog
                        // and the upload goes on.
                        if (which == 0) {
                            finish();
                        }
                    }
                });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show(CnDictationUploadPhotoFragment.this);
    }

    /**
     * The checks run in this order: without a network the failure dialog is shown with failStage
     * 1; with no current path the upload stops without a dialog; if the fragment is not added
     * nothing happens. Only then is the status text set and compression started.
     */
    private void startUpload() {
        if (!NetworkHelpers.isNetworkAvailable(getContext())) {
            onUploadError();
            return;
        }
        if (TextUtils.isEmpty(currentImagePath)) {
            LogUtil.d("EnDictationUploadPhotoFragment", "--------------队列为空，结束上传----------");
            return;
        }
        if (!isAdded()) {
            return;
        }
        uploadStatusText.setText("上传中...");
        retryButton.setVisibility(View.GONE);
        compressTask = new CompressTask();
        compressTask.execute();
    }

    //后台开始上传
    private void uploadImage() {
        uploadBackUpService.upload(currentImagePath, uploadListener, backUpStaticListener);
    }

    protected void onUploadError() {
        failStage = 1;
        showFailDialog();
    }

    /**
     * Waits 500 ms on the content view's handler, then repeats the stage recorded in failStage:
     * failStage 1 restarts the current image's upload, failStage 2 calls loadData(0, 2) to resend
     * the submit.
     */
    public void retryUpload() {

        getContentView().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (failStage == 1) {
                    startUpload();
                } else {
                    loadData(0, 2);
                }
            }
        }, 500);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is intercepted only while confirmation is enabled; otherwise it is handled
        // by the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && showExitConfirm) {
            showExitConfirmDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // The shared SelectedItemCollection singleton is cleared before the fragment closes,
        // whichever path leads to finish.
        SelectedItemCollection.getInstance().clear();
        super.finish();
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Removing finishRunnable keeps a pending post from opening the next page and finishing
        // after the view is gone.
        getContentView().getHandler().removeCallbacks(finishRunnable);
    }

    @Override
    public void onDestroyImpl() {

        // uploadTask is never assigned in this class, so this branch cannot run and release() is
        // not reached from here.
        if (uploadTask != null) {
            uploadBackUpService.release();
            uploadTask = null;
        }
        if (compressTask != null) {
            // Cancelling stops onPostExecute from running, so no upload starts for an image still
            // being compressed.
            compressTask.cancel(true);
            compressTask = null;
        }
        super.onDestroyImpl();

    }

    public void setOnUploadFinishListener(OnUploadFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    //打开下一个成功页
    protected void openNextPage() {
        ChActionUtils.notifyHomeworkChange(this);

        Bundle bundle = new Bundle();
        bundle.putSerializable("homeworkInfo", homeworkInfo);
        getUIFragmentHelper().openDictationOverview(bundle);
    }

    @Override
    public BaseObject onProcess(int type, int resultType, Object... objects) {
        String url = ChOnlineServices.getUploadImgUrl();
        String params = buildSubmitParams(false);
        return new DataAcquirer<>().post(url, params, new ThroughResultInfo());
    }

    @Override
    public void onGet(int type, int resultType, BaseObject responseObj, Object... objects) {
        super.onGet(type, resultType, responseObj, objects);
        if (type == 0) {
            ToastUtils.showShortToast(getContext(), "提交成功");
            getContentView().getHandler().postDelayed(finishRunnable, 1000);
        }
    }

    @Override
    public void onFail(int type, int resultType, BaseObject errorObj, Object... objects) {
        if (type == 0) {
            failStage = 2;
            showFailDialog();
        }
    }

    /**
     * One dialog serves both failure stages. Button 0 calls retryUpload and any other button
     * finishes; a touch outside is ignored, so one of the buttons must be chosen.
     */
    protected void showFailDialog() {
        if (failDialog != null && failDialog.isShown()) {
            failDialog.dismiss();
            failDialog = null;
        }
        failDialog = ChDialogUtils.createNewChCommonDialog(getActivity(), "作业提交失败", "",
                "重新提交", "取消", new CommonDialogUtils.OnDialogButtonClickListener() {
                    @Override
                    public void onButtonClick(FrameDialog dialog, int which) {
                        if (dialog.isShown()) {
                            dialog.dismiss();
                        }
                        if (which == 0) {
                            retryUpload();
                        } else {
                            finish();
                        }
                    }
                });
        failDialog.setCanceledOnTouchOutside(false);
        failDialog.show(this);
    }

    /**
     * Adds homeworkId and picUrl to the common parameters. picUrl holds the key array serialised
     * as a string, not as a nested array; for keys k1 and k2 it is the string ["k1","k2"]. Returns
     * null if a JSONException occurs.
     */
    public String buildSubmitParams(boolean isMaster) {

        try {
            JSONObject jObject = ChOnlineServices.buildCommonJsonParams();
            jObject.put("homeworkId", homeworkId);
            JSONArray jArray = new JSONArray();
            for (String path : uploadedUrls) {
                jArray.put(path);
            }
            jObject.put("picUrl", jArray.toString());
            return jObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String[] getFriendIds(Bundle args) {
        return new String[]{"com.cyvorio.rc.modules.main.MainHomeworkFragment",
                "com.cyvorio.rc.modules.homework.HWDetailUnDoneFragment"};
    }

    /**
     * Compresses currentImagePath on a background thread and starts the upload on the UI thread
     * once compression is done. The execute arguments are not used.
     */
    private class CompressTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            LogUtil.d("EnDictationUploadPhotoFragment", "压缩开始");

        }

        @Override
        protected String doInBackground(String... params) {
            return compressImage(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onCompressed(result);
        }

        protected String compressImage(String... params) {
            return ImageUtils.compressImage(currentImagePath, 1000, 1000);
        }

        /**
         * Replaces currentImagePath with the compressed path before uploading, so the upload sends
         * the compressed file.
         */
        protected void onCompressed(String path) {
            LogUtil.d("EnDictationUploadPhotoFragment", "压缩结束");
            currentImagePath = path;
            uploadImage();
        }

    }

    /**
     * 上传使用的互相备份的cdn类型
     */
    public enum CnUploadType {
        /**
         * 七牛
         */
        QiNiu("1"),
        /**
         * 优刻得
         */
        UFile("2");

        private String code;

        CnUploadType(String code) {
            this.code = code;
        }
    }
}
