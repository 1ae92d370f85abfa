/*
 * Holds one download's state: address and path from subclasses, status, byte counts, last error,
 * cancel flag and the manager-supplied listener. Downloader writes progress and status into it
 * from the download thread, while cancel() and resume() may come from elsewhere. Completion flows
 * through b(Downloader), which subclasses extend and which must reach this class's version for the
 * task to be marked completed and reported with result 0.
 */
package com.solsabex.framework.download;

/**
 * 下载任务。状态：0 未开始，1 等待，2 连接中，3 暂停，4 下载中，5 失败，6 完成，7 校验中。
 * 完成回调的结果：0 成功，1 网络错误，3 本地错误。
 */
public abstract class Task {

    public static final int STATUS_NONE = 0;
    public static final int STATUS_WAITING = 1;
    public static final int STATUS_CONNECTING = 2;
    public static final int STATUS_PAUSED = 3;
    public static final int STATUS_DOWNLOADING = 4;
    public static final int STATUS_ERROR = 5;
    public static final int STATUS_COMPLETED = 6;
    public static final int STATUS_VERIFYING = 7;

    /** 任务事件，覆盖同义方法中的一个即可 */
    public interface TaskListener {

        /**
         * Each default forwards to its synonym, so an implementation overrides just one link;
         * overriding an earlier link stops the later ones from being called.
         */
        default void onReady(Task task) {
            onTaskReady(task);
        }

        default void onTaskReady(Task task) {
            onTaskAdded(task);
        }

        default void onTaskAdded(Task task) {
        }

        /** 开始下载 */
        default void onStart(Task task, long downloaded, long total) {
            onTaskStarted(task, downloaded, total);
        }

        default void onTaskStarted(Task task, long downloaded, long total) {
        }

        /** 下载进度 */
        default void onProgress(Task task, long downloaded, long total) {
            onTaskProgress(task, downloaded, total);
        }

        default void onTaskProgress(Task task, long downloaded, long total) {
        }

        /** 结束，result 见类注释 */
        default void onComplete(Task task, int result) {
            onTaskComplete(task, result);
        }

        default void onTaskComplete(Task task, int result) {
        }
    }

    /** 状态 */
    protected int b;
    private String taskId;
    private long downloaded;
    private long total;
    private int error;
    private boolean acceptRange;
    /**
     * Volatile so a cancel from another thread is seen by the download thread's checks in
     * Downloader.
     */
    private volatile boolean canceled;
    private TaskListener listener;

    /**
     * Package-private; the task id and listener stay null until the manager attaches them.
     */
    void attach(String taskId, TaskListener listener) {
        this.taskId = taskId;
        this.listener = listener;
    }

    /** 下载地址 */
    public abstract String a();

    /** 本地路径 */
    public abstract String b();

    public String getUrl() {
        return a();
    }


    public String e() {
        return taskId;
    }

    public String getTaskId() {
        return taskId;
    }

    public int c() {
        return b;
    }

    public void c(int status) {
        b = status;
    }

    public boolean m() {
        return c() == STATUS_COMPLETED;
    }

    /**
     * Waiting, connecting and downloading count as active; paused, error, completed, verifying and
     * none do not.
     */
    public boolean isDownloading() {
        int status = c();
        return status == STATUS_WAITING || status == STATUS_CONNECTING || status == STATUS_DOWNLOADING;
    }

    /** 优先级 */
    public int f() {
        return 0;
    }

    /** 监听：DownloadManager 的全部监听 */
    public TaskListener d() {
        return listener;
    }

    public long getDownloadedLength() {
        return downloaded;
    }

    /**
     * Takes an int, so values above Integer.MAX_VALUE cannot be set through it; setDownloaded
     * takes the full long.
     */
    public void a(int downloaded) {
        this.downloaded = downloaded;
    }

    void setDownloaded(long downloaded) {
        this.downloaded = downloaded;
    }

    public long getTotalLength() {
        return total;
    }

    public void b(int total) {
        this.total = total;
    }

    void setTotal(long total) {
        this.total = total;
    }

    public int getCurrentError() {
        return error;
    }

    public void setCurrentError(int error) {
        this.error = error;
    }

    public boolean isAcceptRange() {
        return acceptRange;
    }

    /**
     * Any non-zero value means ranges are accepted; 0 means not.
     */
    public void setAcceptRange(int acceptRange) {
        this.acceptRange = acceptRange != 0;
    }

    /** 取消下载 */
    public void cancel() {
        canceled = true;
        if (isDownloading()) {
            c(STATUS_PAUSED);
        }
    }

    boolean isCanceled() {
        return canceled;
    }

    /** 重新开始 */
    public void resume() {
        // The flag must be cleared before start, or Downloader's first cancel check would return
        // at once.
        canceled = false;
        DownloadManager.getInstance().start(this);
    }

    /** 文件已下载到本地，子类可在此校验或处理后调用 super */
    public void b(Downloader downloader) {
        // Status is set before the listener is told, so the listener sees the task as completed.
        c(STATUS_COMPLETED);
        if (d() != null) {
            d().onComplete(this, 0);
        }
    }
}
