/*
 * Downloads a list of urls one at a time into saveDir through the framework DownloadManager. Each
 * file's start, progress, completion or error is reported to one DownloadListener, and
 * onAllFinished is called when the queue empties. startDownload cancels any earlier batch, queues
 * the urls and calls downloadNext, which takes the head of pendingUrls. Each task's completion,
 * handled on the UI thread, calls downloadNext again, so the next url starts only after the
 * previous one ends. Files already present with a non-zero size are reported complete without
 * downloading.
 */
package com.cyvorio.rc.commons.xutils.en;

import android.text.TextUtils;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.download.DownloadManager;
import com.solsabex.framework.download.Task;
import com.solsabex.framework.download.db.DownloadTable;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.xutils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EnDownloadUtils {

    /**
     * Holds the urls still to be fetched, consumed from the front by downloadNext.
     */
    private List<String> pendingUrls;

    private String saveDir;

    private String fileTag;

    private DownloadListener listener;

    private DownloadManager downloadManager;
    private Task currentTask;
    /**
     * Overwritten for each url and read only inside startDownloadTask.
     */
    private String localFilePath;

    DownloadTable downloadTable;

    private final String logTag = "EnDownloadUtils";

    /**
     * volatile together with the double-checked locking in getInstance ensures other threads see a
     * fully built instance.
     */
    private static volatile EnDownloadUtils instance;

    public static EnDownloadUtils getInstance() {
        if (instance == null) {
            synchronized (EnDownloadUtils.class) {
                if (instance == null) {
                    instance = new EnDownloadUtils();
                }
            }
        }
        return instance;
    }

    public interface DownloadListener {
        void onStart(String url);

        void onProgress(String url, int progress);

        void onComplete(String url, String localFile);

        void onError(int reason, String url);

        void onAllFinished();
    }

    public EnDownloadUtils() {

        downloadTable = DataBaseManager.getInstance().getTable(DownloadTable.class);
    }

    /**
     * The earlier batch is cancelled first, which also drops its listener. An empty or null list
     * reports onAllFinished at once, and the listener is called directly there, so it must be
     * non-null.
     */
    public void startDownload(List<String> urls, String saveDir, String fileTag, DownloadListener listener) {
        cancelDownloads();
        this.listener = listener;
        this.saveDir = saveDir;
        this.fileTag = fileTag;
        if (urls == null || urls.size() == 0) {
            this.listener.onAllFinished();
            return;
        }
        if (pendingUrls == null) {
            pendingUrls = new ArrayList<>();
        }
        pendingUrls.addAll(urls);
        downloadNext();
    }

    private void downloadNext() {
        // The head is removed before it starts; once the queue is empty, onAllFinished is reported
        // if a listener is set.
        if (pendingUrls.size() > 0) {
            String videoUrl = pendingUrls.get(0);
            pendingUrls.remove(0);
            downloadOne(videoUrl);
        } else if (listener != null) {
            listener.onAllFinished();
        }
    }


    private void downloadOne(String url) {
        // Empty urls are skipped, so a batch of only empty urls ends straight in onAllFinished.
        if (TextUtils.isEmpty(url)) {
            downloadNext();
            return;
        }
        startDownloadTask(url);
    }

    private void startDownloadTask(final String url) {
        LogUtil.d(logTag, "downLoadStart, url: " + url);
        try {
            final String fileName = FileUtils.getFileNameFromUrl(url);
            // saveDir is joined without a separator, so it is expected to end with one.
            localFilePath = saveDir + fileName;
            final File videoFile = new File(localFilePath);
            // A non-empty file counts as finished and never touches the network.
            if (videoFile.exists() && videoFile.length() > 0) {
                listener.onComplete(url, videoFile.getAbsolutePath());
                LogUtil.d(logTag, "downLoadStart, audioFile.exists(), url: " + url);
                downloadNext();
                return;
            }
            //如果视频文件不完整，先删除
            FileUtils.deleteFile(localFilePath);

            // The manager is set up once per batch, because cancelDownloads nulls it; each new
            // batch therefore clears earlier tasks and registers mTaskListener again.
            if (downloadManager == null) {
                downloadManager = DownloadManager.getInstance();
                downloadManager.stopAllTasks();
                downloadManager.removeAllTasks();
                downloadManager.addTaskListener(mTaskListener);
                LogUtil.d(logTag, "downLoadStart, add mTaskListener");
            }
            final String taskId = downloadManager.getTaskId(url);
            // With no file on disk, the stored download record for this task id is deleted before
            // the task is added again.
            if (!videoFile.exists()) {
                downloadTable.deleteByTaskId(taskId);
            }
            currentTask = downloadManager.getTask(taskId);
            currentTask = downloadManager.addTask(taskId, fileTag, url, localFilePath);
        } catch (Exception e) {
            LogUtil.e(logTag, "downLoadStart error" + e.toString());
            if (listener != null) {
                listener.onError(-1, url);
            }
            downloadNext();
        }
    }

    /**
     * Deletes every file in saveDir whose name contains the url's file name, so leftovers named
     * after it go too.
     */
    private void cleanupFailedTask(final Task task) {
        task.c(0);
        task.a(0);
        task.a(0);
        //只需要删除tmp文件
        final File folder = new File(saveDir);
        final String fileName = FileUtils.getFileNameFromUrl(task.getUrl());
        FileUtils.deleteFilesContaining(folder, fileName);
        LogUtil.d(logTag, "dealDownloadError delete tmp file, url: " + task.getUrl());
    }

    public void cancelDownloads() {
        // Dropping the listener first means callbacks from the stopped tasks no longer reach the
        // old caller.
        if (listener != null) {
            listener = null;
        }
        if (currentTask != null) {
            currentTask.cancel();
            currentTask = null;
        }
        if (downloadManager != null) {
            downloadManager.stopAllTasks();
            downloadManager.removeAllTasks();
            downloadManager.removeTaskListener(mTaskListener);
            downloadManager = null;
        }
        if (pendingUrls != null) {
            // The list is emptied rather than replaced, so startDownload reuses it.
            pendingUrls.clear();
        }
    }


    private Task.TaskListener mTaskListener = new Task.TaskListener() {

        @Override
        public void onReady(Task task) {

        }

        @Override
        public void onStart(Task task, long soFar, long totalSize) {
            listener.onStart(task.getUrl());

        }

        @Override
        public void onProgress(Task task, long soFar, long totalSize) {
            // Percentage of bytes received, for example 512 of 2048 gives 25; a totalSize of 0
            // reports 0.
            final int progress = totalSize > 0 ? (int) (soFar * 100 / totalSize) : 0;
            listener.onProgress(task.getUrl(), progress);

        }

        @Override
        public void onComplete(final Task task, final int status) {
            LogUtil.d(logTag, "onComplete" + status);
            // Completion is handled on the UI thread, so queue changes and the start of the next
            // download happen there.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Statuses 1 and 3 are failures and 0 is success; any other status just moves
                    // on without calling listener.
                    switch (status) {
                        case 1:
                        case 3:
                            LogUtil.d(logTag, "onComplete Task error, url: " + task.getUrl());
                            cleanupFailedTask(task);
                            if (listener != null) {
                                listener.onError(status, task.getUrl());
                            }
                            downloadNext();
                            break;
                        case 0:
                            if (listener != null) {
                                // The reported path is rebuilt from saveDir and the url rather
                                // than taken from localFilePath.
                                listener.onComplete(task.getUrl(), saveDir + FileUtils.getFileNameFromUrl(task.getUrl()));
                            }
                            LogUtil.d(logTag, "onComplete Task success, url: " + task.getUrl());
                            downloadNext();
                            break;
                        default:
                            downloadNext();
                            break;
                    }
                }
            });
        }
    };
}
