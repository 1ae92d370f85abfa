/*
 * Decides, for one video URL, whether to play a local copy, resume a download or start a new one
 * through DownloadManager. setUrl must come first: it stores the URL and derives the task id that
 * also serves as the file name under the download directory. Every other method reads that
 * fileName. Task state comes from task.c(), and the result drives videoPlayerView's download
 * animation and its video view. Errors are reported as short toasts.
 */
package com.cyvorio.enmodule.widgets.video;

import android.app.Activity;
import android.text.TextUtils;

import com.solsabex.framework.download.DownloadManager;
import com.solsabex.framework.download.Task;
import com.solsabex.framework.utils.NetworkHelpers;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.DirContext;
import com.cyvorio.rc.commons.xutils.FrameDialog;

import java.io.File;

public class VideoPlayerDelegate {
    private VideoPlayerView videoPlayerView;
    String videoUrl;
    String fileName;
    private DownloadManager downloadManager;
    private Activity activity;

    public DownloadManager getDownloadManager() {
        return downloadManager;
    }

    public String setUrl(String url) {
        videoUrl = url;
        fileName = downloadManager.getTaskId(url);
        return fileName;
    }

    public void removeCorruptedFile() {
        Task task = downloadManager.getTask(fileName);
        // Removes the task when it reports status 6 yet no file exists at getFilePath.
        if (!isFileDownloaded() && task != null) {
            if (task.c() == 6) {
                downloadManager.removeTask(fileName);
            }
        }
    }

    public boolean isDownloading() {
        Task task = downloadManager.getTask(fileName);
        return task != null && task.c() == 3;
    }

    public boolean isFileDownloaded() {
        try {
            File file = new File(getFilePath());
            // isFile already implies exists. Any exception returns false, such as the
            // NullPointerException that File throws for a null fileName before setUrl is called.
            return file.isFile() && file.exists();
        } catch (Exception e) {
            return false;
        }
    }

    public String getFilePath() {
        File dir = new File(DirContext.getDownloadDir(), fileName);
        return dir.getAbsolutePath();
    }

    public void playOrDownload() {
        if (!isValidUrl(videoUrl)) {
            ToastUtils.showShortToast(activity, "视频地址错误，请稍后重试");
            return;
        }
        try {
            Task task = downloadManager.getTask(fileName);
            if (task != null) {
                int sts = task.c();
                // Statuses 4, 1 and 2 resume the existing task. Status 6 stops the animation and
                // loads the local file, playing it only when autoPlay is set. Any other status, or
                // no task, starts a new download.
                if (sts == 4 || sts == 1 || sts == 2) {
                    task.resume();
                } else if (task.c() == 6) {
                    videoPlayerView.downloadView.stop();
                    videoPlayerView.videoView.setVideoPath(getFilePath());
                    if(videoPlayerView.autoPlay) videoPlayerView.playVideo();
                } else {
                    startDownloadTask();
                }
            } else {
                startDownloadTask();
            }
        } catch (Exception e) {
            videoPlayerView.showDownloadState();
            ToastUtils.showShortToast(activity, "下载失败，请稍后重试");
        }
    }

    public void startDownloadTask() {
        // On a mobile network the download waits for the user. Only button index 0 starts the
        // animation and adds the task, and any button dismisses the dialog.
        if (NetworkHelpers.isMobileNetwork(activity)) {
            CommonDialogUtils.OnDialogButtonClickListener clickListener = new CommonDialogUtils.OnDialogButtonClickListener() {
                @Override
                public void onButtonClick(FrameDialog dialog, int index) {
                    if (index == 0) {
                        videoPlayerView.downloadView.start();
                        try {
                            downloadManager.addTask(fileName, "video_live", videoUrl, getFilePath());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    dialog.dismiss();
                }
            };
            FrameDialog dialog = CommonDialogUtils.showCommonDialog(activity, "提示", "确定", "取消", "当前是移动网络，确定要继续下载?",
                    clickListener);
            dialog.show(null);
        } else {
            videoPlayerView.downloadView.start();
            try {
                // addTask gets the task id, a fixed tag, the URL and the target path; failures are
                // only printed.
                downloadManager.addTask(fileName, "video_live", videoUrl, getFilePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isValidUrl(String url) {
        // Rejects null, empty, and the literal text "null".
        return !TextUtils.isEmpty(url) && !"null".equals(url);
    }
}
