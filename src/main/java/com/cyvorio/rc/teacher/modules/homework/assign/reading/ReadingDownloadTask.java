/*
 * Task for a URL and local path; its b(downloader) step checks the local file's MD5 against the
 * second underscore-separated part of the URL's file name. On a match it unpacks into a books
 * folder named after that file. A mismatch or a failed unpack deletes the local file and reports
 * onComplete with code 3, while success passes on to the superclass's b(downloader).
 */
package com.cyvorio.rc.teacher.modules.homework.assign.reading;

import android.text.TextUtils;

import com.solsabex.framework.download.Downloader;
import com.solsabex.framework.download.Task;
import com.solsabex.framework.download.db.DownloadItem;
import com.solsabex.framework.download.task.UrlTask;
import com.solsabex.framework.security.MD5Util;

import java.io.File;

public class ReadingDownloadTask extends UrlTask {

    private String url;
    private String localPath;

    public ReadingDownloadTask(DownloadItem item) {
        super(item);
    }

    /**
     * Use this factory rather than the constructor, which leaves url and localPath null.
     */
    public static ReadingDownloadTask create(DownloadItem item) {
        ReadingDownloadTask task = new ReadingDownloadTask(item);
        task.url = item.c;
        task.localPath = item.d;
        return task;
    }

    @Override
    public String a() {
        return this.url;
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
        // For .../abc_123.zip this is 123; the URL's file name must contain a dot and an
        // underscore, or this throws.
        String nameMd5 = FileUtils.splitNameParts(url)[1];
        if (!TextUtils.equals(md5, nameMd5)) {

            FileUtils.deleteFile(localPath);

            if (listener != null) {
                listener.onComplete(this, 3);
            }
        } else {
            String dirPath = new File(FileUtils.getCachedDirPath(url)).getAbsolutePath();
            // Unpacks the copy at getCachedFilePath(url) while the checksum came from localPath;
            // these are the same file only when localPath is that books-folder path.
            boolean result = FileUtils.unpackFile(new File(FileUtils.getCachedFilePath(url)), dirPath);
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
