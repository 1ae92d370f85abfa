/*
 * Shows the photos passed in the fragment arguments as a large preview above a horizontal
 * thumbnail strip, and uploads them one at a time through an upload service looked up from the
 * activity. Each path becomes an UploadTask in a FIFO queue. preUpload checks the network and the
 * queue, then a CompressTask compresses the photo at the head of the queue in the background and
 * writes the compressed path back into that task; uploadPic then removes the task and hands it to
 * the service. Each success stores the remote URL and starts the next photo, and an error finishes
 * the fragment and reports what was collected. Swipes on the top area, thumbnail taps and strip
 * scrolling all move the preview through updateView.
 */
package com.cyvorio.enmodule.playnative.homework.dictation;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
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

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.NetworkHelpers;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.service.upload.UploadListener;
import com.cyvorio.base.service.upload.UploadService;
import com.cyvorio.base.service.upload.UploadTask;
import com.cyvorio.enmodule.EnBaseUIFragment;
import com.cyvorio.enmodule.R;
import com.cyvorio.enmodule.utils.EnDialogUtils;
import com.cyvorio.rc.commons.dialog.NewCommonDialog;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 上传照片到七牛
 */
@Scene("EnDictationUploadPhotoFragment")
public class EnDictationUploadPhotoFragment extends EnBaseUIFragment {

    public static final String TAG = "EnDictationUploadPhotoFragment";

    @AttachViewStrId("id_top_fl")
    private View mTopView;
    @AttachViewStrId("iv_back")
    private ImageView mBackImg;
    @AttachViewStrId("btn_retry")
    private Button mRetryBtn;
    @AttachViewStrId("tv_upload_status")
    private TextView mUploadStatus;
    @AttachViewStrId("horizontal_gallery")
    private HorizontalRecyclerView mHorizontalRecyclerView;
    @AttachViewStrId("horizontal_gallery_sample_image")
    private ImageView mPreviewImg;

    private EditGalleryAdapter mGalleryAdapter;
    private GestureDetectorCompat mGestureDetectorCompat;

    /**
     * When true, leaving through the back arrow or back key asks for confirmation first; when
     * false, the back arrow finishes at once.
     */
    private boolean mIsCanBack = true;
    /**
     * Index into mDataList of the photo shown in the preview; updateView is the only place that
     * sets it.
     */
    private int mCurrentPos;
    /**
     * The same list object is handed to the gallery adapter, so preview and thumbnails index the
     * same paths.
     */
    private List<String> mDataList;
    private UploadService mUploadService;
    /**
     * Pending uploads in display order. The head is compressed first and then polled by uploadPic,
     * so after a poll the size equals the number of photos still to upload.
     */
    private Queue<UploadTask> mUploadTaskQueue;
    /**
     * Kept so onDestroyImpl can cancel a compression still running.
     */
    private CompressTask mCompressTask;
    /**
     * The task currently with the upload service, kept so its id can be cancelled on destroy.
     */
    private UploadTask mUploadTask;
    // 滑动距离
    public static final float FLIP_DISTANCE = 50;
    /**
     * Remote URLs in upload order; the capacity of 3 is only the starting size and the list grows
     * as needed.
     */
    private List<String> mPhotoRemoteUrlList = new ArrayList<>(3);

    /**
     * Receives the URL list once uploading ends; nothing is delivered if it is never set.
     */
    private OnUploadFinishListener onUploadFinishListener;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Inflated without a parent; the fragment framework attaches the returned view.
        return View.inflate(getContext(), R.layout.fragment_en_dictation_photo_upload, null);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // Assigned here explicitly although the fields also carry view-binding annotations.
        mTopView = view.findViewById(R.id.id_top_fl);
        mBackImg = (ImageView) view.findViewById(R.id.iv_back);

        // The upload service is fetched by name from the activity and cast; every later upload and
        // cancel goes through it.
        mUploadService = (UploadService) getActivity().getSystemService("com.cyvorio.service.upload_qiniu");
        mDataList = new ArrayList<>();
        mUploadTaskQueue = new LinkedList<>();

        if (getArguments() != null) {
            mDataList = getArguments().getStringArrayList("key_bundle_arg");
            if (mDataList != null && !mDataList.isEmpty()) {
                // One type-1 task per path, in list order, so photos upload in the same order the
                // strip shows them.
                for (String path : mDataList) {
                    mUploadTaskQueue.add(new UploadTask(1, path));
                }
            }
        }

        mGestureDetectorCompat = new GestureDetectorCompat(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                   float velocityY) {
                // Example: a fling from x=300 to x=200 gives 100 > 50 and moves to the next photo.
                // At the last index the fling is still consumed, but the position stays put.
                if (e1.getX() - e2.getX() > FLIP_DISTANCE) {
                    // 向左滑
                    LogUtil.d(TAG, "向左滑...");
                    if (mCurrentPos == mDataList.size() - 1) {
                        return true;
                    }
                    mCurrentPos++;
                    updateView(mCurrentPos);
                    // After updating the preview, the strip scrolls so the newly selected
                    // thumbnail comes into view.
                    mHorizontalRecyclerView.setIsScrollStateChanged(true);
                    mHorizontalRecyclerView.smoothScrollToPosition(mCurrentPos);
                    return true;
                } else if (e2.getX() - e1.getX() > FLIP_DISTANCE) {
                    // 向右滑
                    LogUtil.d(TAG, "向右滑...");
                    // At the first photo a right fling is consumed without moving.
                    if (mCurrentPos == 0) {
                        return true;
                    }
                    mCurrentPos--;
                    updateView(mCurrentPos);
                    mHorizontalRecyclerView.setIsScrollStateChanged(true);
                    mHorizontalRecyclerView.smoothScrollToPosition(mCurrentPos);
                    return true;
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float v, float v1) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                return false;
            }
        });

        // Returning true keeps the top view receiving the rest of the gesture, so the detector
        // sees both the down and the up events it needs to recognise a fling.
        mTopView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mGestureDetectorCompat.onTouchEvent(event);
                return true;
            }
        });

        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (mIsCanBack) {
                    showExitDialog();
                } else {
                    finish();
                }
            }
        });

        mRetryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // After logging the event, uploading restarts from the current queue head, which
                // still holds the photo that was not sent, because a failed network check never
                // polls the queue.
                BoxLogUtils.logEventWithParams("8210", null, false);
                preUpload();
            }
        });

        SmoothScrollLayoutManager linearLayoutManager = new SmoothScrollLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mHorizontalRecyclerView.setLayoutManager(linearLayoutManager);
        // A 10-unit transparent divider spaces the thumbnails apart.
        mHorizontalRecyclerView.addItemDecoration(
                new VerticalDividerItemDecoration.Builder(getActivity())
                        .size(10)
                        .color(getResources().getColor(R.color.transparent))
                        .build());
        // Turning off change animations keeps thumbnails that are re-bound when the selection
        // changes from cross-fading.
        RecyclerView.ItemAnimator itemAnimator = mHorizontalRecyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        mGalleryAdapter = new EditGalleryAdapter(getContext(), mDataList);
        mGalleryAdapter.setUseBlackText(true);
        mHorizontalRecyclerView.setAdapter(mGalleryAdapter);
        // When the strip's scrolling settles on an item, the preview follows that item.
        mHorizontalRecyclerView.setOnItemScrollChangeListener(new HorizontalRecyclerView.OnItemScrollChangeListener() {
            @Override
            public void onItemScrolled(View view, int position) {
                updateView(position);
            }
        });

        mGalleryAdapter.setOnItemClickListener(new EditGalleryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping the already selected thumbnail does not reload the preview.
                if (mCurrentPos != position) {
                    updateView(position);
                }
            }
        });

        // Shows the first photo and starts the upload chain as soon as the view exists; this
        // requires mDataList to hold at least one path.
        updateView(0);
        preUpload();
    }

    /**
     * Keeps the position, the preview image and the thumbnail highlight in step; pos must be a
     * valid index into mDataList.
     */
    private void updateView(int pos) {
        mCurrentPos = pos;
        ImageUtils.displayImage(mDataList.get(pos), mPreviewImg);
        mGalleryAdapter.setSelectedPosition(pos);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only when confirmation is required; otherwise the default
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && mIsCanBack) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showExitDialog() {
        NewCommonDialog dialog = EnDialogUtils.createNewCommonDialog(getActivity(), "提示",
                "正在上传中，确定退出吗？", "确定", "取消",
                new CommonDialogUtils.OnDialogButtonClickListener() {
                    @Override
                    public void onButtonClick(FrameDialog dialog, int i) {
                        if (dialog.isShown()) {
                            dialog.dismiss();
                        }

                        if (i == 0) {
                            finish();
                        }
                    }
                });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show(this);
    }


    /**
     * Checks run in order. With no network it shows the failure state and retry button, even if
     * the queue is empty. An empty queue then ends the chain. Finally, no work starts once the
     * fragment is detached, which protects the view updates below.
     */
    private void preUpload() {
        if (!NetworkHelpers.isNetworkAvailable(getContext())) {
            ToastUtils.showShortToast(getContext(), "网络不好，请检查网络");
            mUploadStatus.setText("上传失败");
            mRetryBtn.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mRetryBtn, View.VISIBLE);
            return;
        }

        if (mUploadTaskQueue.isEmpty()) {
            LogUtil.d(TAG, "--------------队列为空，结束上传----------");
            return;
        }

        if (!isAdded()) {
            return;
        }

        mUploadStatus.setText("上传中...");
        mRetryBtn.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mRetryBtn, View.GONE);

        mCompressTask = new CompressTask();
        mCompressTask.execute();
    }

    private UploadListener mUploadListener = new UploadListener() {
        @Override
        public void onUploadStarted(UploadTask task) {
            LogUtil.d(TAG, "开始上传给七牛图片");
        }

        @Override
        public void onUploadProgress(UploadTask task, double v) {

        }

        @Override
        public void onUploadSuccess(UploadTask task, String s) {
            LogUtil.d(TAG, "给七牛图片成功,图片地址" + s);
            LogUtil.d(TAG, "给七牛图片成功,剩余数量:" + mUploadTaskQueue.size());
            mPhotoRemoteUrlList.add(s);
            if (mUploadTaskQueue.size() == 0 && onUploadFinishListener != null) {
                finish();
                onUploadFinishListener.onUploadFinished(mPhotoRemoteUrlList);
            } else {
                preUpload();
            }
        }

        @Override
        public void onUploadError(final UploadTask task, int errorCode, final String msg, final String key) {
            LogUtil.d(TAG, "给七牛图片失败,i=" + errorCode + ",s=" + msg + ",s1=" + key);
            LogUtil.d(TAG, task.path);
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                    mPhotoRemoteUrlList.add("");
                    if (onUploadFinishListener != null) {
                        onUploadFinishListener.onUploadFinished(mPhotoRemoteUrlList);
                    }
                }
            });
        }

        @Override
        public void onUploadRetry(UploadTask task, int errorCode, String msg, String key) {

        }
    };

    /**
     * Removes the already-compressed head of the queue and keeps it in mUploadTask so it can be
     * cancelled by id.
     */
    private void uploadPic() {
        mUploadTask = mUploadTaskQueue.poll();
        mUploadService.upload(mUploadTask, mUploadListener);
    }

    /**
     * Clears the shared multi-select collection before closing, so the next selection does not
     * inherit these photos.
     */
    @Override
    public void finish() {
        //清空多选数据
        SelectedItemCollection.getInstance().clear();
        super.finish();
    }

    @Override
    public void onDestroyImpl() {
        // Cancelling both the in-flight upload and the compression keeps either one from calling
        // back into a destroyed fragment.
        if (mUploadTask != null) {
            mUploadService.cancel(mUploadTask.getTaskId());
            mUploadTask = null;
        }
        if (mCompressTask != null) {
            mCompressTask.cancel(true);
            mCompressTask = null;
        }
        super.onDestroyImpl();
    }


    /**
     * The execute arguments are ignored; the task always works on the head of mUploadTaskQueue,
     * which must stay unchanged until onCompressed runs.
     */
    private class CompressTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            LogUtil.d(TAG, "压缩开始");
        }

        @Override
        protected String doInBackground(String... strings) {
            return compressPhoto(strings);
        }

        @Override
        protected void onPostExecute(String path) {
            onCompressed(path);
        }

        protected String compressPhoto(String... paths) {
            // Compresses the head task's file, passing 1000 and 1000 as the size arguments, and
            // returns the path of the result.
            return ImageUtils.compressImage(mUploadTaskQueue.peek().path,
                    1000, 1000);
        }

        /**
         * 图片压缩结束
         */
        protected void onCompressed(String path) {
            LogUtil.d(TAG, "压缩结束");
            // Overwrites the path inside the queued task itself, so uploadPic polls and uploads
            // the compressed file rather than the original.
            mUploadTaskQueue.peek().path = path;
            uploadPic();
        }
    }


    /**
     * Must be set for the fragment to close and report after all uploads succeed.
     */
    public void setOnUploadFinishListener(OnUploadFinishListener onUploadFinishListener) {
        this.onUploadFinishListener = onUploadFinishListener;
    }
}
