/*
 * Wraps a download item as a task that keeps its own url and local path, and on completion moves
 * the temporary file to the final audio path before passing success on. Both paths are derived
 * from the url through FileUtils. Success reaches the superclass only when the rename works; a
 * missing temp file or a failed rename is reported with code 3 instead.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.eng.helper;

import com.solsabex.framework.download.Downloader;
import com.solsabex.framework.download.db.DownloadItem;
import com.solsabex.framework.download.task.UrlTask;
import com.cyvorio.rc.teacher.modules.homework.assign.reading.FileUtils;

import java.io.File;

public class AudioDownloadTask extends UrlTask {
    private String url;
    private String localPath;

    /**
     * The two fields are filled only here, after construction, so a task built with the public
     * constructor alone returns null from getUrl and getLocalPath.
     */
    public static AudioDownloadTask create(DownloadItem item){
        AudioDownloadTask task = new AudioDownloadTask(item);
        task.url = item.url;
        task.localPath = item.localPath;
        return task;
    }

    public AudioDownloadTask(DownloadItem downloadItem) {
        super(downloadItem);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getLocalPath() {
        return localPath;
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
    public void onDownloadComplete(Downloader downloader) {
        // The temp path is the file the download is written to; renaming it to the final path is
        // what later makes isAudioCached report true.
        File file = new File(FileUtils.getAudioTmpPath(getUrl()));
        if(file.exists()){
            File destFile = new File(FileUtils.getAudioFilePath(getUrl()));
            boolean renameSuccess = file.renameTo(destFile);
            if(renameSuccess){
                super.onDownloadComplete(downloader);
            }else{
                reportError();
            }
        }else{
            reportError();
        }
    }

    //下载失败
    private void reportError(){
        if(d() != null){
            // The value 3 is one of the codes the download helper's listener treats as failure,
            // which deletes the temp file.
            d().onComplete(this, 3);
        }
    }
}
