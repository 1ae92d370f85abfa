/*
 * Builds a preview of a dubbing attempt and uploads it on request. When the view is created, it
 * collects the recorded AAC clip of each sub-question with its start and end times. It then merges
 * those clips with the partnerImage file and the source video into an output video on a background
 * thread; if the partnerImage file is absent or empty, it downloads that file first. The worker
 * thread reports back through WeakHandler messages, which hide the loading view and then either
 * reload the player with the output or show a retry dialog. Submitting uploads the output file
 * through UploadService and passes the returned URL to OnVideoUploadListener. In the teacher app,
 * submitting passes an empty string instead of uploading.
 */
package com.cyvorio.enmodule.playnative.homework.dubbing;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.NetworkHelpers;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.service.upload.UploadListener;
import com.cyvorio.base.service.upload.UploadService;
import com.cyvorio.base.service.upload.UploadTask;
import com.cyvorio.enmodule.R;
import com.cyvorio.enmodule.playnative.homework.dubbing.adapter.EnDubbingPreviewAdapter;
import com.cyvorio.enmodule.utils.EnActionUtils;
import com.cyvorio.enmodule.utils.EnDialogUtils;
import com.cyvorio.enmodule.utils.EnUtils;
import com.cyvorio.rc.commons.bean.EnQuestionInfo;
import com.cyvorio.rc.commons.bean.EnVoiceQuestionInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.CommonDialog;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FileUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;
import com.cyvorio.rc.commons.xutils.ProgressBarDialog;
import com.cyvorio.rc.commons.xutils.UMengUtils;
import com.cyvorio.rc.commons.xutils.en.EnDownloadUtils;
import com.cyvorio.rc.commons.xutils.en.dubbing.Mp4ParserUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Scene("EnDubbingPreviewFragment")
public class EnDubbingPreviewFragment extends EnDubbingVideoBaseFragment implements View.OnClickListener {
    /**
     * These are message codes for WeakHandler. DUBBING_MUX_FAIL is sent when the download fails or
     * the merge throws. DUBBING_MUX_FINISH is sent after a successful merge.
     */
    private static final int DUBBING_MUX_FAIL = 1;
    private static final int DUBBING_MUX_FINISH = 2;

    private UploadService mUploadService;
    /**
     * The handler holds the fragment only weakly, so a merge thread that outlives the fragment
     * does not keep it reachable. Messages that arrive after the fragment has been collected are
     * dropped.
     */
    private WeakHandler mHandler = new WeakHandler(EnDubbingPreviewFragment.this);
    // 题目信息
    private QuestionInfo mQuestionInfo;
    /**
     * This supplies the sub-question list for the preview adapter. onViewCreatedImpl reads it
     * without a null check, so the argument is required.
     */
    private EnVoiceQuestionInfo mEnVoiceQuestionInfo;

    // 原视频路径
    private String mVideoPath;
    // 输出视频路径
    private String mOutVideoPath;

    /**
     * The dialog is kept in this field so that a repeated failure can dismiss the previous dialog
     * before a new one is shown.
     */
    private CommonDialog mMuxFailDialog;

    /**
     * This is set through setOnVideoUploadListener. The teacher-app submit path calls it without a
     * null check, so it must be set before that button is tapped.
     */
    private OnVideoUploadListener mOnVideoUploadListener;

    /**
     * The dialog is created lazily on the first onUploadStarted. dismissProgressBar resets it to
     * null, so each new upload builds a fresh dialog.
     */
    private ProgressBarDialog mProgressBarDialog;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        // Both arguments are optional at this point. A missing question info later skips path
        // setup and merging entirely.
        if (getArguments() != null) {
            mEnVoiceQuestionInfo = (EnVoiceQuestionInfo) getArguments().getSerializable("bundle_args_en_voice_question_info");
            mQuestionInfo = (QuestionInfo) getArguments().getSerializable("bundle_args_en_question_info");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return super.onCreateViewImpl(bundle);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        EnUtils.injectViews(EnDubbingPreviewFragment.class, this);
        super.onViewCreatedImpl(view, bundle);
        // 初始化上传视频服务
        mUploadService = (UploadService) BaseApp.getAppContext().getSystemService("com.cyvorio.service.upload_qiniu");
        if (EnUtils.isTeacherApp()) {
            mTvSubmit.setText("完成");
        }
        // Preview mode hides the start button and offers modify and submit instead.
        mTvStart.setVisibility(View.GONE);
        mTvModify.setVisibility(View.VISIBLE);
        mTvSubmit.setVisibility(View.VISIBLE);

        mTvModify.setOnClickListener(this);
        mTvSubmit.setOnClickListener(this);
        EnDubbingPreviewAdapter mAdapter = new EnDubbingPreviewAdapter(getActivity());
        mAdapter.setItems(mEnVoiceQuestionInfo.subQuestions);
        mListView.setAdapter(mAdapter);
        if (mQuestionInfo != null) {
            // Both paths derive from the same videoUrl. startMux writes to getReplaceDubbingFile
            // with that same URL, so mOutVideoPath is the file the merge produces.
            mVideoPath = FileUtils.getDubbingFile(getContext(), mQuestionInfo.videoUrl);
            mOutVideoPath = FileUtils.getReplaceDubbingFile(getContext(), mQuestionInfo.videoUrl);

            // 设置视频信息
            setVideoData(mOutVideoPath, mQuestionInfo.videoCover, mQuestionInfo.packName);

            muxAudioVideo();
        }
    }

    @Override
    protected void setTitleBar() {
        super.setTitleBar();
        getUIFragmentHelper().getTitleBar().setTitle("配音预览");
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int id = v.getId();
        // Modify leaves the preview through the backToUpdate hook. Submit either hands off
        // directly (teacher app) or uploads.
        if (id == R.id.tv_dubbing_modify) {
            BoxLogUtils.logEventWithParams("8068", null, false);
            backToUpdate();
            finish();
        } else if (id == R.id.tv_dubbing_submit) {
            if (EnUtils.isTeacherApp()) {
                // In the teacher app, nothing is uploaded, and the listener receives an empty
                // string as the URL.
                mOnVideoUploadListener.onVideoUrlReady("");
                finish();
                return;
            }

            BoxLogUtils.logEventWithParams("8069", null, false);
            startUpload();
        }
    }

    /**
     * This empty hook is called just before finish, both from the modify button and from the exit
     * button of the failure dialog.
     */
    protected void backToUpdate() {

    }

    /********************************** 数据处理相关 ********************************/

    protected void startUpload() {
        // If the output path is empty or the file does not exist (for example, because the merge
        // failed), upload stops with a toast and no task is created.
        if (TextUtils.isEmpty(mOutVideoPath) || !FileUtils.isFileExists(new File(mOutVideoPath))) {
            ToastUtils.showShortToast(getContext(), "配音文件不在了哟，请重新再答一遍吧～");
            return;
        }
        if (NetworkHelpers.isNetworkAvailable(getContext())) {
            UploadTask task = new UploadTask(2, mOutVideoPath);
            mUploadService.upload(task, mUploadListener);
        } else {
            ToastUtils.showShortToast(getContext(), "网络不好，请检查网络");
        }
    }

    /**
     * Upload callbacks may come off the main thread, so UI work is posted to UiThreadHandler.
     */
    private UploadListener mUploadListener = new UploadListener() {

        @Override
        public void onUploadStarted(UploadTask task) {
            // Video playback is paused. A progress dialog is created only if none exists, so
            // repeated start callbacks reuse the same dialog.
            UiThreadHandler.post(new Runnable() {

                @Override
                public void run() {
                    onPauseVideo();
                    if (mProgressBarDialog == null) {
                        mProgressBarDialog = FrameDialog.createCenterDialog(getActivity(),
                                ProgressBarDialog.class, 0);
                        mProgressBarDialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_SCALE);
                        mProgressBarDialog.setCanceledOnTouchOutside(false);
                        mProgressBarDialog.setTitle("正在上传配音数据");
                        mProgressBarDialog.setEnableCancelOnBackPressed(false);
                        mProgressBarDialog.show(EnDubbingPreviewFragment.this);
                    }
                }
            });
        }

        @Override
        public void onUploadProgress(UploadTask task, double percent) {
            // Progress is applied only when the callback already runs on the main thread.
            // Off-thread progress updates are dropped rather than posted. The fraction is scaled
            // and truncated, so a percent of 0.427 shows as 42.
            boolean ui = (Looper.getMainLooper().getThread() == Thread.currentThread());
            if (ui) {
                mProgressBarDialog.setProgress((int) (percent * 100));
            }
        }

        @Override
        public void onUploadRetry(UploadTask task, int errCode, String errInfo, String message) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showShortToast(getContext(), "上传失败：" + errInfo + " 正在重试");
                }
            });
        }

        @Override
        public void onUploadSuccess(UploadTask task, String videoUrl) {
            // Logging and analytics run on the callback's own thread. Only dismissing the dialog
            // and notifying the listener are posted to the UI thread.
            LogUtil.d("lk", "上传成功,视频地址" + videoUrl);
            UMengUtils.reportEvent("Dubbing_uploaded_successfully");
            BoxLogUtils.logEventWithParams("8122", null, false);
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The progress dialog is dismissed before the URL is handed on. If no listener
                    // is set, the URL is simply not delivered.
                    dismissProgressBar();
                    if (mOnVideoUploadListener != null) {
                        mOnVideoUploadListener.onVideoUrlReady(videoUrl);
                    }
                }
            });
        }

        @Override
        public void onUploadError(UploadTask task, int errCode, final String errInfo, String message) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The upload error text goes only into the analytics parameters. The user sees
                    // a generic network toast.
                    HashMap<String, String> data = new HashMap<>();
                    data.put("error_info", errInfo);
                    UMengUtils.reportEventWithParams("Dubbing_uploading_failed", data);
                    BoxLogUtils.logEventWithParams("8121", data, false);
                    dismissProgressBar();
                    ToastUtils.showShortToast(getContext(), "网络不好，切换网络再试试吧～");
                }

            });
        }

    };

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // Only a broadcast carrying this specific close action finishes the preview. Any other
        // friend-data action is ignored after the superclass handles it.
        String action = intent.getStringExtra(EnActionUtils.friendActionName);
        if (!TextUtils.equals("com.cyvorio.rc.action_en_dubbing_preview_close", action)) {
            return;
        }
        finish();
    }

    private void muxAudioVideo() {
        // Setup is posted to the UI thread because it shows the loading view. The failure dialog's
        // retry button reruns this whole method, including the file check.
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                getLoadingView().showLoading("视频合成中...");
                // This cast assumes the question info and each of its sub-items are EnQuestionInfo
                // instances.
                final EnQuestionInfo questionInfo = (EnQuestionInfo) mQuestionInfo;
                final List<Mp4ParserUtils.AacRecordInfo> aacRecords = new ArrayList<>();
                for (int i = 0; i < mQuestionInfo.subItems.size(); i++) {
                    EnQuestionInfo subQuestionInfo = (EnQuestionInfo) mQuestionInfo.subItems.get(i);
                    // Sub-items with no recorded audioPath are left out of the clip list. For
                    // questionId q1 and audioPath a, the clip path is the dubbing file path for
                    // "q1/a.aac".
                    if (!TextUtils.isEmpty(subQuestionInfo.audioPath)) {
                        Mp4ParserUtils.AacRecordInfo aacRecordInfo = new Mp4ParserUtils.AacRecordInfo();
                        aacRecordInfo.filePath = FileUtils.getDubbingFilePath(getContext(), subQuestionInfo.questionId + "/" + subQuestionInfo.audioPath + ".aac");
                        aacRecordInfo.startMs = subQuestionInfo.startTime;
                        aacRecordInfo.endMs = subQuestionInfo.endTime;
                        aacRecords.add(aacRecordInfo);
                    }
                }
                // A zero-length file counts as missing, so it is downloaded again rather than
                // merged.
                File file = new File(FileUtils.getDubbingFile(getContext(), questionInfo.partnerImage));
                if (file.exists() && file.length() != 0) {
                    startMux(questionInfo, aacRecords);
                } else {
                    List<String> urls = new ArrayList<>();
                    urls.add(questionInfo.partnerImage);
                    // The file is downloaded into the dubbing directory. Completion starts the
                    // merge, and an error sends DUBBING_MUX_FAIL immediately without delay.
                    EnDownloadUtils.getInstance().startDownload(urls, FileUtils.getDubbingDir(getContext()), "eng_video_audio_task", new EnDownloadUtils.DownloadListener() {
                        @Override
                        public void onStart(String originalUrl) {

                        }

                        @Override
                        public void onProgress(String originalUrl, int percent) {

                        }

                        @Override
                        public void onComplete(String originalUrl, String filePath) {
                            startMux(questionInfo, aacRecords);
                        }

                        @Override
                        public void onError(int downloadId, String errorMessage) {
                            mHandler.sendEmptyMessage(DUBBING_MUX_FAIL);
                        }

                        @Override
                        public void onAllFinished() {

                        }
                    });
                }
            }
        });
    }

    private void startMux(final EnQuestionInfo questionInfo, final List<Mp4ParserUtils.AacRecordInfo> aacRecords) {
        // Each call starts a new thread for the merge. The merge's arguments are the partnerImage
        // file, an intermediate "<questionId>_split_audio.mp4" file in the dubbing directory, the
        // clip list, the source video, and the output path, which is the same file as
        // mOutVideoPath.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Mp4ParserUtils.mergeAacRecords(FileUtils.getDubbingFile(getContext(), questionInfo.partnerImage), FileUtils.getDubbingDir(getContext()) + questionInfo.questionId + "_split_audio.mp4",
                            aacRecords, mVideoPath, FileUtils.getReplaceDubbingFile(getContext(), questionInfo.videoUrl));
                    mHandler.sendEmptyMessage(DUBBING_MUX_FINISH);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception from the merge is reported as DUBBING_MUX_FAIL after a 300 ms
                    // delay.
                    mHandler.sendEmptyMessageDelayed(DUBBING_MUX_FAIL, 300);
                }
            }
        }).start();
    }

    /********************************** 合成视频相关 ********************************/

    private void showMuxFailDialog() {
        // A previous failure dialog that is still visible is dismissed first, so only one failure
        // dialog is on screen at a time.
        if (mMuxFailDialog != null && mMuxFailDialog.isShown()) {
            mMuxFailDialog.dismiss();
        }
        mMuxFailDialog = EnDialogUtils.showCommonDialog(getContext(), null, "退出", "重新合成", "合成失败，请重试！", new CommonDialogUtils.OnDialogButtonClickListener() {

            @Override
            public void onButtonClick(FrameDialog dialog, int btnIndex) {
                mMuxFailDialog.dismiss();
                // Button index 0 leaves through backToUpdate and finish. Any other index reruns
                // muxAudioVideo.
                if (btnIndex == 0) {
                    backToUpdate();
                    finish();
                } else {
                    muxAudioVideo();
                }
            }
        });
        // Back-press and outside-touch cancelling are disabled, so the user must pick one of the
        // two buttons.
        mMuxFailDialog.setEnableCancelOnBackPressed(false);
        mMuxFailDialog.setCanceledOnTouchOutside(false);
        mMuxFailDialog.show(this);
    }

    private void dismissProgressBar() {
        // The dialog is dismissed only if it has been initialised, but the field is cleared in
        // every case so the next upload starts fresh.
        if (mProgressBarDialog != null && mProgressBarDialog.isInited()) {
            mProgressBarDialog.dismiss();
        }
        mProgressBarDialog = null;
    }

    /**
     * This empty hook is called by WeakHandler after a successful merge, once the player has been
     * reloaded with the output file.
     */
    protected void muxFinish() {

    }

    public void setOnVideoUploadListener(OnVideoUploadListener mOnVideoUploadListener) {
        this.mOnVideoUploadListener = mOnVideoUploadListener;
    }

    public interface OnVideoUploadListener {

        void onVideoUrlReady(String url);
    }

    /**
     * The handler receives the merge results on the thread whose looper it was bound to. It
     * dereferences the fragment afresh for each message.
     */
    private static class WeakHandler extends Handler {

        private WeakReference<EnDubbingPreviewFragment> fragmentRef;

        private WeakHandler(EnDubbingPreviewFragment fragment) {
            fragmentRef = new WeakReference<EnDubbingPreviewFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            EnDubbingPreviewFragment window = fragmentRef.get();
            // The loading view is hidden for both the failure and the finish outcome, before the
            // message type is checked.
            if (window.getLoadingView().isShown()) {
                window.getLoadingView().setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(window.getLoadingView(), View.GONE);
            }
            if (msg.what == DUBBING_MUX_FAIL) {
                window.showMuxFailDialog();
            } else if (msg.what == DUBBING_MUX_FINISH) {
                // The player is reloaded now that the output file has been written. mQuestionInfo
                // is non-null here because merging starts only when it is set.
                window.setVideoData(window.mOutVideoPath, window.mQuestionInfo.videoCover, window.mQuestionInfo.packName);
                window.muxFinish();
            }
        }
    }
}
