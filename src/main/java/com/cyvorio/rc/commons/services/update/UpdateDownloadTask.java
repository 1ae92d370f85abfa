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
            // Progress is reported once, after download and verification. A thrown exception skips
            // the report.
            int updateTotal = FileUtils.downloadAndVerify(url, savePath, fileName, tempPath, md5, targetDir, packageName, null);
            service.observer.notifyUpdateProgress(updateTotal, total);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even on failure, so another download can start.
        service.installing.set(false);
    }
}
