/*
 * Download task that supplies a url and a name and, on completion, moves the finished file from
 * its temporary cache path to the final cache path before passing completion to the base class's
 * b; a missing temp file or a failed rename is instead reported as completion code 3 through d(),
 * when d() is non-null.
 */
package com.cyvorio.rc.commons.services.engrole;

import com.solsabex.framework.download.Downloader;
import com.solsabex.framework.download.task.UrlTask;
import com.cyvorio.rc.commons.xutils.FileUtils;

import java.io.File;

public class AudioDownloadTask extends UrlTask {

    /**
     * 下载的url
     */
    private String url ;
    /**
     * 下载完成后的名称
     */
    private String taskName;

    protected AudioDownloadTask() {
        super(null);
    }

    @Override
    public String a() {
        return url;
    }

    @Override
    public String b() {
        return taskName;
    }

    @Override
    public int f() {
        return super.f();
    }

    @Override
    public int c() {
        return b;
    }

    /**
     * TaskListener onComplete  本地error,tempfile rename fail
     */
    @Override
    public void b(Downloader downloader) {
        // Both paths are derived from the url returned by a(), so a successful rename leaves the
        // file where isAudioCached looks for it.
        File mNote = new File(FileUtils.getCacheTempFilePath(a()));
        if(mNote.exists()){
            File reName = new File(FileUtils.getCacheFilePath(a()));
            boolean result=mNote.renameTo(reName);
            if(result)
                super.b(downloader);
            else
                notifyError();
        }else{
            notifyError();
        }
    }

    private void notifyError() {
        if ( d() != null) {
            d().onComplete(this, 3);
        }
    }

}
