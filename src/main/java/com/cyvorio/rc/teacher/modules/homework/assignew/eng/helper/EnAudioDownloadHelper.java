/*
 * Downloads a list of audio urls one at a time through the shared DownloadManager and calls a
 * listener once the queue is empty. startDownload fills the queue, and downloadNext takes its
 * head. startTask skips urls whose final file already exists; otherwise it adds a task that writes
 * to the temp path. The task listener runs each completion on the UI thread and calls
 * downloadNext, so each finished or failed task starts the next url. release cancels the active
 * task and detaches the listener, while the singleton itself stays.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.eng.helper;

import android.text.TextUtils;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.download.DownloadManager;
import com.solsabex.framework.download.Task;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.NetworkHelpers;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.modules.homework.assign.reading.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EnAudioDownloadHelper {

    private static EnAudioDownloadHelper instance;

    private final String logTag = "EnAudioDownloadHelper";

    private DownloadManager downloadManager;
    /**
     * Holds the id and task most recently added; isDownloading reads this task to decide whether a
     * new one may start.
     */
    private String currentTaskId;
    private Task currentTask;
    /**
     * A FIFO queue consumed from index 0; for example, the list [a, b] starts a first, and b
     * starts once a completes.
     */
    private List<String> pendingUrls;

    /**
     * Only one listener is held, so each call to startDownload replaces the previous one.
     */
    private DownloadFinishedListener finishedListener;

    public interface DownloadFinishedListener {
        void onFinished();
    }

    private EnAudioDownloadHelper() {
        pendingUrls = new ArrayList<>();
    }

    /**
     * Double-checked locking, so only the first call creates the instance.
     */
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

    public void startDownload(List<String> audioUrlList, DownloadFinishedListener listener) {
        // The listener is stored before the checks so that the early-exit path below can still
        // notify it.
        this.finishedListener = listener;

        // A null or empty list, or no network, ends at once: the listener is told everything is
        // finished and nothing is downloaded.
        if (audioUrlList == null || audioUrlList.size() == 0 || !NetworkHelpers.isNetworkAvailable(BaseApp.getAppContext())) {
            LogUtil.d("SelectedReadingDownloadCard", "null");
            notifyAllFinished();
            return;
        }

        LogUtil.d(logTag, "audioUrlList: " + audioUrlList.toString());
        // Clearing first drops any urls left over from an earlier call.
        pendingUrls.clear();
        pendingUrls.addAll(audioUrlList);
        downloadNext();
    }

    private void downloadNext() {
        if (pendingUrls.size() > 0) {
            String url = pendingUrls.get(0);
            pendingUrls.remove(0);
            downloadIfNeeded(url);
        } else {
            notifyAllFinished();
        }
    }

    /**
     * Empty urls are skipped by moving straight on to the next entry. While another task is
     * active, the run resumes when that task's completion calls downloadNext.
     */
    private void downloadIfNeeded(String url) {
        if (TextUtils.isEmpty(url)) {
            downloadNext();
            return;
        }
        // While a task is active nothing is started, and the url taken from the queue is put
        // back at the front.
        if (!isDownloading()) {
            LogUtil.d("onComplete", "downLoadStart");
            startTask(url);
        } else {
            pendingUrls.add(0, url);
        }
    }

    private void startTask(String url) {
        LogUtil.d(logTag, "downLoadStart, url: " + url);
        try {
            File audioFile = new File(FileUtils.getAudioFilePath(url));
            // An audio file already at its final path counts as done, so the next url is taken
            // without contacting the manager.
            if (audioFile.exists()) {
                LogUtil.d(logTag, "downLoadStart, audioFile.exists(), url: " + url);
                downloadNext();
                return;
            }
            // The manager and its listener are attached only when the first real download is
            // needed, and again after release has cleared them.
            if (downloadManager == null) {
                downloadManager = DownloadManager.getInstance();
                downloadManager.addTaskListener(mTaskListener);
                LogUtil.d(logTag, "downLoadStart, add mTaskListener");
            }
            currentTaskId = downloadManager.getTaskId(url);
            currentTask = downloadManager.getTask(currentTaskId);
            // The task writes to the temp path, not the final one, so a partial file is never
            // mistaken for a cached one.
            currentTask = downloadManager.addTask(currentTaskId, "eng_audio_task", url, FileUtils.getAudioTmpPath(url));
        } catch (Exception e) {
            LogUtil.e(logTag, "downLoadStart error" + e.toString());
        }
    }

    /**
     * The values 4, 1 and 2 count as active. Any other value, or no task at all, lets a new task
     * start.
     */
    private boolean isDownloading() {
        if (currentTask != null) {
            int status = currentTask.c();
            if (status == 4 || status == 1 || status == 2) {
                return true;
            }
        }
        return false;
    }

    private void notifyAllFinished() {
        if (finishedListener != null) {
            finishedListener.onFinished();
        }
    }

    /**
     * Resets the task's error and range values and deletes the temp file, so a later attempt at
     * the same url starts from zero instead of resuming a partial file.
     */
    private void cleanupFailedTask(Task task) {
        task.setCurrentError(0);
        task.a(0);
        task.setAcceptRange(0);
        FileUtils.deleteFile(FileUtils.getAudioTmpPath(task.getUrl()));
        LogUtil.d(logTag, "dealDownloadError delete tmp file, url: " + task.getUrl());
    }

    private Task.TaskListener mTaskListener = new Task.TaskListener() {
        @Override
        public void onComplete(final Task task, final int status) {
            LogUtil.d(logTag, "onComplete" + status);
            // Completion is handled on the UI thread, so queue changes happen on one thread.
            // Status 0 advances, 1 and 3 clean up first, and any other value simply advances.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    switch (status) {
                        case 0: {
                            LogUtil.d(logTag, "onComplete Task success, url: " + task.getUrl());
                            downloadNext();
                            break;
                        }
                        case 1:
                        case 3: {
                            LogUtil.d(logTag, "onComplete Task error, url: " + task.getUrl());
                            cleanupFailedTask(task);
                            downloadNext();
                            break;
                        }
                        default: {
                            downloadNext();
                            break;
                        }
                    }
                }
            });
        }

        @Override
        public void onReady(Task task) {
            // ignore
        }

        @Override
        public void onProgress(Task task, long currentLength, long length) {
            // ignore
        }

        @Override
        public void onTaskProgress(Task task, long currentLength, long length) {
            // ignore
        }
    };

    /**
     * Only the final path is checked, so audio that is still downloading to its temp file counts
     * as not cached.
     */
    public boolean isAudioCached(String audioUrl) {
        File audioFile = new File(FileUtils.getAudioFilePath(audioUrl));
        return audioFile.exists();
    }

    /**
     * The manager reference is dropped together with its listener, so the next startTask registers
     * again.
     */
    public void release(){
        if(finishedListener != null){
            finishedListener = null;
        }
        if(currentTask!=null) {
            currentTask.cancel();
            currentTask = null;
        }
        if (downloadManager != null) {
            downloadManager.removeTaskListener(mTaskListener);
            downloadManager = null;
        }

        pendingUrls.clear();
    }


}
