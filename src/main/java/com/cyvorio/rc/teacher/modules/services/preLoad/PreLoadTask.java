/*
 * A UrlTask whose URL and target path are copied from a DownloadItem by create. download reports
 * completion with status 0 to the TaskListener from d(), if there is one, before handing off to
 * the parent's download.
 */
package com.cyvorio.rc.teacher.modules.services.preLoad;

import com.solsabex.framework.download.Downloader;
import com.solsabex.framework.download.Task;
import com.solsabex.framework.download.db.DownloadItem;
import com.solsabex.framework.download.task.UrlTask;

public class PreLoadTask extends UrlTask {

    private String url;
    private String filePath;
    public PreLoadTask(DownloadItem item) {
        super(item);
    }

    /**
     * Use this factory rather than the constructor, because only the factory fills url and
     * filePath; otherwise getUrl and getFilePath return null.
     */
    public static PreLoadTask create(DownloadItem item){
        PreLoadTask task = new PreLoadTask(item);
        task.url = item.url;
        task.filePath = item.filePath;
        return task;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public int getPriority() {
        return super.getPriority();
    }

    @Override
    public int getTaskType() {
        return taskType;
    }

    @Override
    public void download(Downloader downloader) {
        Task.TaskListener taskListener = d();
        if (taskListener != null){
            taskListener.onComplete(this, 0);
        }
        super.download(downloader);
    }
}
