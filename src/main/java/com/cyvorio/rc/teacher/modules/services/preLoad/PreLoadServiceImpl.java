/*
 * Preloads images by queueing tasks on the shared DownloadManager. Each file is saved in the image
 * directory, named by the manager's task id for the URL plus ".jpg". getCachedPath instead looks
 * for a file named by the MD5 of the URL, so it finds a download only when that task id equals
 * hashKey(url). The constructor registers one listener, which only logs, and releaseAll removes
 * it.
 */
package com.cyvorio.rc.teacher.modules.services.preLoad;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.download.DownloadManager;
import com.solsabex.framework.download.Task;
import com.solsabex.framework.security.MD5Util;
import com.cyvorio.rc.teacher.modules.utils.DirContext;

import java.io.File;

public class PreLoadServiceImpl implements PreLoadService {
    private DownloadManager downloadManager = DownloadManager.getInstance();

    private Task.TaskListener taskListener = new Task.TaskListener() {
        @Override
        public void onReady(Task task) {
            LogUtil.d("PreLoadServiceImpl", "onReady");
        }

        @Override
        public void onStart(Task task, long startPos, long totalLen) {
            LogUtil.d("PreLoadServiceImpl", "onStart");
        }

        @Override
        public void onComplete(Task task, int status) {
            if (status == 0){
                LogUtil.d("PreLoadServiceImpl", "onComplete: SUCCESS");
            }
        }

        @Override
        public void onProgress(Task task, long progress, long total) {

        }
    };

    public PreLoadServiceImpl () {
        downloadManager.addTaskListener(taskListener);
    }

    @Override
    public void preload(String url) {
        String taskId = downloadManager.getTaskId(url);
        Task task = downloadManager.getTask(taskId);
        // The download is skipped only when a task exists and its c() value is 6. A missing task,
        // or any other value, queues a new task under the same id.
        if (task != null && task.c() == 6) {
            return;
        }
        startDownload(url, taskId);
    }

    private void startDownload (String url, String taskId) {
        File targetFile = new File(DirContext.getImageDir(), taskId + ".jpg");
        try {
            // Any exception from addTask is printed and then dropped, so preload never reports a
            // failure to its caller.
            downloadManager.addTask(taskId, "preload_task", url, targetFile.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String hashKey(String key){
        return MD5Util.md5(key);
    }


    @Override
    public String getCachedPath(String url) {
        File file = new File(DirContext.getImageDir(), hashKey(url) + ".jpg");
        if (file.exists()){
            return file.getAbsolutePath();
        }
        return null;
    }

    @Override
    public void releaseAll() {
        DownloadManager.getInstance().removeTaskListener(taskListener);
    }
}
