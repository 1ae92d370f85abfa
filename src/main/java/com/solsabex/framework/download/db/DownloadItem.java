/*
 * A download record as stored in the table: task id, type, address and local path, plus status and
 * sizes. The path is copied into filePath, localPath and d and the address into url and c, but
 * only url and filePath are written back by the table.
 */
package com.solsabex.framework.download.db;

import com.solsabex.framework.database.BaseItem;

/**
 * 下载记录：任务号、类型、地址与本地路径（地址与路径的几个字段同值）
 */
public class DownloadItem extends BaseItem {

    public final String taskId;
    public final String type;
    public final String url;
    public final String c;
    public final String filePath;
    public final String localPath;
    public final String d;
    /**
     * Mutable so the table can fill status and sizes after building the item from its four key
     * values.
     */
    public int status;
    public long totalSize;
    public long downloadedSize;

    public DownloadItem(String taskId, String type, String url, String path) {
        this.taskId = taskId;
        this.type = type;
        this.url = url;
        this.c = url;
        this.filePath = path;
        this.localPath = path;
        this.d = path;
    }
}
