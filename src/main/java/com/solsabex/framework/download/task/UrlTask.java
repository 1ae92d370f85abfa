/*
 * Adapts a stored DownloadItem into a Task: the abstract address and path come from the record.
 * Each abstract or overridable hook forwards to a readable synonym, so b(Downloader) runs
 * onDownloadComplete, then download, then Task's completion; a subclass may override any link but
 * must call on to keep the completed status and result-0 callback.
 */
package com.solsabex.framework.download.task;

import com.solsabex.framework.download.Downloader;
import com.solsabex.framework.download.Task;
import com.solsabex.framework.download.db.DownloadItem;

/**
 * 按下载记录的地址与路径下载。a() 与 getUrl()、b() 与 getLocalPath()、getFilePath()，
 * f() 与 getPriority()，b(Downloader) 与 onDownloadComplete、download 同义，子类覆盖其一即可。
 */
public class UrlTask extends Task {

    /**
     * May be null; every getter then returns null instead of throwing.
     */
    private final DownloadItem item;
    /** 任务类型，子类按需设置 */
    protected int taskType;

    public UrlTask(DownloadItem item) {
        this.item = item;
    }

    public DownloadItem getItem() {
        return item;
    }

    @Override
    public String a() {
        return getUrl();
    }

    @Override
    public String getUrl() {
        return item == null ? null : item.url;
    }

    @Override
    public String b() {
        return getLocalPath();
    }

    public String getLocalPath() {
        return getFilePath();
    }

    public String getFilePath() {
        return item == null ? null : item.filePath;
    }

    /**
     * Stays 0 unless a subclass sets taskType.
     */
    public int getTaskType() {
        return taskType;
    }

    @Override
    public int f() {
        return getPriority();
    }

    /**
     * Always 0 here; subclasses override this or f() to change it.
     */
    public int getPriority() {
        return 0;
    }

    @Override
    public void b(Downloader downloader) {
        onDownloadComplete(downloader);
    }

    public void onDownloadComplete(Downloader downloader) {
        download(downloader);
    }

    /** 下载完成 */
    public void download(Downloader downloader) {
        super.b(downloader);
    }
}
