/*
 * Runs one task's transfer on the calling thread: a GET of the task's address is streamed into its
 * local path by a file listener, while status, total and received length are written onto the task
 * and start and progress go to its listener. Cancellation is checked before connecting, in each
 * callback and after the request returns, and a cancelled run returns without saving. Success is
 * handed to the task's b(Downloader) hook; failure stores the status code and reports result 1;
 * both paths then persist the task.
 */
package com.solsabex.framework.download;

import com.solsabex.framework.network.HttpProvider;
import com.solsabex.framework.network.HttpResult;
import com.solsabex.framework.network.listener.FileHttpListener;

/**
 * 执行一个任务的下载：地址下载到本地路径，过程交给任务的监听
 */
public class Downloader {

    private final Task task;

    public Downloader(Task task) {
        this.task = task;
    }

    public Task getTask() {
        return task;
    }

    /** 在当前线程下载；成功后交给 task.b(this) */
    public void download() {
        // Read once up front so the same listener receives every event of this run.
        final Task.TaskListener listener = task.d();
        if (task.isCanceled()) {
            return;
        }
        task.c(Task.STATUS_CONNECTING);
        // Timeout 0 makes HttpProvider fall back to the configured default timeout.
        HttpResult result = new HttpProvider().doGet(task.a(), 0, new FileHttpListener(task.b()) {
            // Running byte count for this run only; it starts at 0, so a resumed task's progress
            // restarts from zero.
            private long received;

            @Override
            public boolean onReady(long offset, long total) {
                if (task.isCanceled()) {
                    return false;
                }
                task.setTotal(total);
                task.c(Task.STATUS_DOWNLOADING);
                if (listener != null) {
                    listener.onStart(task, 0, total);
                }
                // Returning false aborts the request; the cancel flag is checked again because the
                // listener call above may take time.
                return !task.isCanceled() && super.onReady(offset, total);
            }

            @Override
            public boolean onReceive(byte[] buff, int offest, int size) {
                received += size;
                task.setDownloaded(received);
                if (listener != null) {
                    listener.onProgress(task, received, task.getTotalLength());
                }
                return !task.isCanceled() && super.onReceive(buff, offest, size);
            }
        });
        // A cancel during the request leaves the status set by cancel() and skips both completion
        // and saving.
        if (task.isCanceled()) {
            return;
        }
        if (result.isSuccess()) {
            task.b(this);
        } else {
            task.setCurrentError(result.statusCode);
            task.c(Task.STATUS_ERROR);
            if (listener != null) {
                listener.onComplete(task, 1);
            }
        }
        // Both success and failure end here; a success subclass that throws from b(Downloader)
        // skips this save.
        DownloadManager.getInstance().save(task);
    }
}
