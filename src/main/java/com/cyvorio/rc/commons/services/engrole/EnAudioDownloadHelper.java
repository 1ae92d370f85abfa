/*
 * Downloads a list of audio urls into the file cache one at a time through the shared
 * DownloadManager, then notifies one finish listener. downloadAudios fills urlQueue and calls
 * downloadNext, which takes the head url; processUrl skips empty urls and startDownload skips
 * files already cached, otherwise adds a task that writes to the temporary cache path. Every
 * completion callback posts back to the UI thread and calls downloadNext again, so each finished
 * task pulls the next url until an empty queue triggers notifyFinished. Queue, current task and
 * listener live in the one shared instance.
 */
package com.cyvorio.rc.commons.services.engrole;

import android.text.TextUtils;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.download.DownloadManager;
import com.solsabex.framework.download.Task;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.NetworkHelpers;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.xutils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EnAudioDownloadHelper {

    private Task currentTask;

    private String currentTaskId;

    private DownloadManager downloadManager;

    /**
     * Volatile so the double-checked null test in getInstance sees a fully built instance from
     * other threads.
     */
    private volatile static EnAudioDownloadHelper instance;

    private final String tag = "EnAudioDownloadHelper";

    private List<String> urlQueue;

    private DownloadFinishedListener finishedListener;

    public static EnAudioDownloadHelper getInstance() {
        if (instance == null) {
            synchronized (EnAudioDownloadHelper.class) {
                if (instance == null) {
                    instance = new EnAudioDownloadHelper();
                }
            }
        }
        return instance;
    }

    private EnAudioDownloadHelper(){
        urlQueue = new ArrayList<>();
    }


    public void downloadAudios(List<String> audioUrlList, DownloadFinishedListener listener) {
        // Replaces any earlier listener, so a previous caller is no longer told when its batch
        // ends.
        this.finishedListener = listener;
        // A null or empty list, or no network, skips downloading and reports finished at once.
        if(audioUrlList != null &&
                audioUrlList.size() != 0
                && NetworkHelpers.isNetworkAvailable(BaseApp.getAppContext())){
            LogUtil.d(tag, "audioUrlList: " + audioUrlList.toString());
            // Urls still waiting from an earlier call are dropped; the new list is worked in its
            // given order.
            urlQueue.clear();
            urlQueue.addAll(audioUrlList);
            downloadNext();
        }else {
            LogUtil.d("SelectedReadingDownloadCard", "null");
            notifyFinished();
        }
    }

    private void downloadNext(){
        if(urlQueue.size() > 0) {
            String url = urlQueue.get(0);
            urlQueue.remove(0);
            processUrl(url);
        } else {
            notifyFinished();
        }
    }

    private void processUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            downloadNext();
            return;
        }

        // If a task is still running, the url goes back to the front of the queue and is
        // started when that task completes.
        if (!this.isDownloading()) {
            LogUtil.d("onComplete", "downLoadStart");
            startDownload(url);
        } else {
            urlQueue.add(0, url);
        }
    }

    private void startDownload(final String url) {
        LogUtil.d(tag, "downLoadStart, url: " + url);
        try {
            // Only the final cache path counts; a file already there is skipped and the next url
            // started at once.
            File audioFile = new File(FileUtils.getCacheFilePath(url));
            if (audioFile.exists()) {
                LogUtil.d(tag, "downLoadStart, audioFile.exists(), url: " + url);
                downloadNext();
                return;
            }
            // Obtained on first use and nulled by release, so taskListener is added once per
            // registration rather than once per download.
            if (this.downloadManager == null) {
                this.downloadManager = DownloadManager.getInstance();
                this.downloadManager.addTaskListener(this.taskListener);
                LogUtil.d(tag, "downLoadStart, add mTaskListener");
            }
            this.currentTaskId = this.downloadManager.getTaskId(url);
            this.currentTask = this.downloadManager.getTask(this.currentTaskId);
            // The task downloads into the temporary path; keeping it in currentTask lets
            // isDownloading check it before the next url starts.
            this.currentTask = this.downloadManager.addTask(
                    this.currentTaskId,
                    "eng_audio_task",
                    url,
                    FileUtils.getCacheTempFilePath(url));
        } catch(Exception e){
            LogUtil.d(tag, "downLoadStart error" + e.toString());
        }
    }

    /**
     * Busy only while currentTask's c() value is 4, 1 or 2; with no task or any other value a new
     * download may begin.
     */
    private boolean isDownloading() {
        if (this.currentTask != null) {
            int taskStatus = this.currentTask.c();
            if (taskStatus == 4 || taskStatus == 1 || taskStatus == 2) {
                return true;
            }
        }
        return false;
    }

    private void notifyFinished() {
        if (finishedListener != null) {
            finishedListener.onDownloadFinished();
        }
    }

    private Task.TaskListener taskListener = new Task.TaskListener() {

        @Override
        public void onComplete(final Task task, final int code) {
            LogUtil.d(tag, "onComplete" + code);

            // Handling is posted to the UI thread, so urlQueue and currentTask are changed there
            // rather than on the callback's thread.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Every code advances the queue; codes 1 and 3 first clean up the task and its
                    // temp file, so one failure does not stop the batch.
                    switch (code) {
                        case 0:
                            LogUtil.d(tag, "onComplete Task success, url: " + task.a());
                            downloadNext();
                            return;

                        case 1:
                        case 3:
                            LogUtil.d(tag, "onComplete Task error, url: " + task.a());
                            cleanupFailedTask(task);
                            downloadNext();
                            return;
                        default:
                            downloadNext();
                            return;
                    }
                }
            });

        }

        @Override
        public void onReady(Task task) {
        }

        @Override
        public void onStart(Task task, long totalSize, long recvSize) {
        }

        @Override
        public void onProgress(Task task, long totalSize, long recvSize) {
        }
    };

    /**
     * 清理下载失败的任务
     */
    private void cleanupFailedTask(Task task) {
        // Calls c, a and b with 0 on the task, then deletes the temporary file at the path derived
        // from task.a().
        task.c(0);
        task.a(0);
        task.b(0);
        FileUtils.deleteFile(FileUtils.getCacheTempFilePath(task.a()));
        LogUtil.d(tag, "dealDownloadError delete tmp file, url: " + task.a());
    }

    public boolean isAudioCached(String url) {
        File audioFile = new File(FileUtils.getCacheFilePath(url));
        return audioFile.exists();
    }

    /**
     * 清理资源
     */
    public void release() {
        if (finishedListener != null) {
            finishedListener = null;
        }

        if (currentTask != null) {
            currentTask.cancel();
            currentTask = null;
        }

        if (downloadManager != null) {
            downloadManager.removeTaskListener(this.taskListener);
            downloadManager = null;
        }
        urlQueue.clear();
    }

    public interface DownloadFinishedListener{
        void onDownloadFinished();
    }
}
