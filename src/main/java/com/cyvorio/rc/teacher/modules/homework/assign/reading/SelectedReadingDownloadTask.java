/*
 * Task for a URL and local path that checks the local file's MD5 against the second
 * underscore-separated part of the URL's file name before unpacking. Unlike ReadingDownloadTask,
 * it unpacks the file at localPath itself into a folder given by the commons FileUtils. A mismatch
 * or a failed unpack deletes the file and reports onComplete with code 3; success passes on to the
 * superclass's b(downloader).
 */
package com.cyvorio.rc.teacher.modules.homework.assign.reading;

import android.text.TextUtils;

import com.solsabex.framework.download.Downloader;
import com.solsabex.framework.download.Task;
import com.solsabex.framework.download.db.DownloadItem;
import com.solsabex.framework.download.task.UrlTask;
import com.solsabex.framework.security.MD5Util;

import java.io.File;

public class SelectedReadingDownloadTask extends UrlTask {

    private String url;
    private String localPath;

    public SelectedReadingDownloadTask(DownloadItem item) {
        super(item);
    }

    /**
     * The fields are set only here, so a task built with the bare constructor has null url and
     * localPath.
     */
    public static SelectedReadingDownloadTask create(DownloadItem item) {
        SelectedReadingDownloadTask task = new SelectedReadingDownloadTask(item);
        task.url = item.c;
        task.localPath = item.d;
        return task;
    }

    @Override
    public String a() {
        return url;
    }

    @Override
    public String b() {
        return localPath;
    }

    @Override
    public int f() {
        return super.f();
    }

    @Override
    public int c() {
        return b;
    }


    @Override
    public void b(Downloader downloader) {
        Task.TaskListener listener = d();
        c(7);
        String md5 = MD5Util.md5File(localPath);
        // Throws unless the URL's file name has a dot and an underscore; abc_123.bkc yields 123.
        String nameMd5 = FileUtils.splitNameParts(url)[1];
        if (!TextUtils.equals(md5, nameMd5)) {
            FileUtils.deleteFile(localPath);

            // With no listener, a failure only deletes the file and reports nothing.
            if (listener != null) {
                listener.onComplete(this, 3);
            }
        } else {
            // 解到精选阅读卡片读取的目录: 下载目录下去掉扩展名的文件名
            String dirPath = com.cyvorio.rc.commons.xutils.FileUtils.getDownloadFilePathWithoutExt(url);
            boolean result = FileUtils.unpackFile(new File(localPath), dirPath);
            if (result) {
                super.b(downloader);
            } else {
                FileUtils.deleteFile(localPath);
                if (listener != null) {
                    listener.onComplete(this, 3);
                }
            }

        }
    }

}
