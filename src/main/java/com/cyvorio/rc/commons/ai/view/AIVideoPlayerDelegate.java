/*
 * Decides whether an AI homework video plays from a local file or must first be downloaded, using
 * the DownloadManager instance. setVideoUrl must run first: it derives the task id that doubles as
 * the file name in the video directory, and the other methods read it. playOrDownload checks the
 * task's status and then resumes the task, plays the file or starts a download. startDownload asks
 * before using mobile data, and failures are reported back to the AIVideoPlayerView.
 */
package com.cyvorio.rc.commons.ai.view;

import android.app.Activity;
import android.text.TextUtils;

import com.solsabex.framework.download.DownloadManager;
import com.solsabex.framework.download.Task;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.NetworkHelpers;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.DirContext;
import com.cyvorio.rc.commons.xutils.FrameDialog;

import java.io.File;

public class AIVideoPlayerDelegate {
    private DownloadManager downloadManager;
    private AIVideoPlayerView videoView;
    String fileName;
    String videoUrl;
    String videoType = "ai_video_type";
    private Activity activity;

    public AIVideoPlayerDelegate(Activity activity,AIVideoPlayerView videoView) {
        this.videoView = videoView;
        this.downloadManager = DownloadManager.getInstance();
        this.activity=activity;

    }


    public DownloadManager getDownloadManager() {
        return this.downloadManager;
    }

    public String getFileName(String videoUrl) {
        // Ignores its argument and returns the id computed by the last setVideoUrl call.
        return this.fileName;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
        fileName = downloadManager.getTaskId(this.videoUrl);
    }

    public void retryDownload() {
        // When the local file is missing but the task reports status 6, the task is removed, so
        // the next playOrDownload finds no task and starts a fresh download.
        Task task = this.downloadManager.getTask(fileName);
        boolean downloaded = isVideoDownloaded();
        if (!downloaded) {
            if (task != null) {
                if (task.c() == 6) {
                    this.downloadManager.removeTask(this.fileName);
                }
            }
        }
    }

    public boolean isVideoDownloaded() {
        try {
            File file = new File(getLocalPath());
            // True only when the path names an existing regular file; any exception counts as not
            // downloaded.
            boolean ignore = file.isFile() && file.exists();
            return file != null && ignore;
        } catch (Exception e) {
            return false;
        }
    }

    public String getLocalPath() {
        return new File(DirContext.getVideoDir(), fileName).getAbsolutePath();
    }

    public void playOrDownload() {
        if (isValidUrl(videoUrl)) {
            try {
                Task task = this.downloadManager.getTask(fileName);
                if (task != null) {
                    int status = task.c();
                    // Statuses 4, 1 and 2 resume the existing task; status 6 plays the local file,
                    // starting at once only when autoPlay is set; any other status, or no task,
                    // starts a download.
                    if (status == 4
                            || status == 1
                            || status == 2) {
                        task.resume();
                    } else {
                        if (task.c() == 6) {
                            videoView.videoView.setVideoPath(getLocalPath());
                            if (videoView.autoPlay) {
                                videoView.startPlayback();
                            }
                        } else {
                            startDownload();
                        }
                    }
                } else {
                    startDownload();
                }
            } catch (Exception e) {
                // Any exception while looking up, resuming or starting the task is shown as a
                // failed download.
                videoView.onDownloadFailed();
                ToastUtils.showShortToast(activity, "下载失败，请稍后重试");
            }
        } else {
            ToastUtils.showShortToast(activity, "视频地址错误，请稍后重试");
        }
    }


    public void startDownload() {
        // Downloads at once when not on a mobile network or once the tip flag is stored; otherwise
        // only the dialog's button index 0 adds the task.
        if (!NetworkHelpers.isMobileNetwork(activity)
                || AppPreferences.getBoolean("ai_video_download_tip", false)) {
            addDownloadTask();
        } else {
            CommonDialogUtils.showLandCommonDialog(activity, "提示",
                    "当前是移动网络，确定要继续下载?", "确定", "取消", new CommonDialogUtils.OnDialogButtonClickListener() {
                        @Override
                        public void onButtonClick(FrameDialog frameDialog, int i) {
                            if (i == 0) {
                                addDownloadTask();
                            }
                            frameDialog.dismiss();
                        }
                    }).show(null);
            // The flag is stored as soon as the dialog is shown, whatever the choice, so the
            // prompt appears only once while the preference is kept.
            AppPreferences.setValue("ai_video_download_tip", true);
        }
    }

    /** A task that can't be added reports the download as failed. */
    private void addDownloadTask() {
        try {
            downloadManager.addTask(fileName, videoType, videoUrl, getLocalPath());
        } catch (Exception e) {
            e.printStackTrace();
            videoView.onDownloadFailed();
            ToastUtils.showShortToast(activity, "下载失败，请稍后重试");
        }
    }

    private boolean isValidUrl(String url) {
        // Rejects null, empty and the literal text "null".
        return !TextUtils.isEmpty(url) && !"null".equals(url);
    }
}
