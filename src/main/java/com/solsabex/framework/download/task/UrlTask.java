package com.solsabex.framework.download.task;

import com.solsabex.framework.download.Task;
import com.solsabex.framework.download.db.DownloadItem;

/**
 * 按下载记录的地址与路径下载
 */
public class UrlTask extends Task {

    private final DownloadItem item;

    public UrlTask(DownloadItem item) {
        this.item = item;
    }

    public DownloadItem getItem() {
        return item;
    }

    @Override
    public String a() {
        return item == null ? null : item.url;
    }

    @Override
    public String b() {
        return item == null ? null : item.filePath;
    }
}
