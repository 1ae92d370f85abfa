/*
 * Runnable that downloads the update package, checks it against the MD5, reports progress and a
 * final state through the service's observer, and then releases the service's installing flag.
 */
package com.cyvorio.rc.commons.services.update;

import com.cyvorio.rc.commons.xutils.FileUtils;

class UpdateDownloadTask implements Runnable {

    String url;
    String savePath;
    String fileName;
    String tempPath;
    String md5;
    String targetDir;
    String packageName;
    int total;
    UpdateServiceImpl service;


    @Override
    public void run() {
        try {
            int updateTotal = FileUtils.downloadAndVerify(url, savePath, fileName, tempPath, md5, targetDir, packageName, null);
            service.observer.notifyUpdateProgress(updateTotal, total);
            // 1: 下载成功
            service.observer.notifyUpdateStateChange(1, 0);
        } catch (Exception e) {
            e.printStackTrace();
            // 2: 下载失败
            service.observer.notifyUpdateStateChange(2, 0);
        }
        // Cleared after both success and failure, so startUpdate can start another download.
        service.installing.set(false);
    }
}
