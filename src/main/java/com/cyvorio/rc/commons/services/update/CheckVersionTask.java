/*
 * Runnable that runs one version check on the service, marks the service as checking while the
 * check runs, and discards any exception the check throws.
 */
package com.cyvorio.rc.commons.services.update;

/**
 * description 检测版本任务
 *
 */
class CheckVersionTask implements Runnable {

    boolean manual;
    boolean isBackUpUrl;
    CheckVersionListener listener;
    UpdateServiceImpl service;


    @Override
    public void run() {
        service.checking = true;
        try {
            service.doCheckVersion(manual, isBackUpUrl, listener);
        } catch (Exception e) {
        }
        // Also reached after an exception, so the checking flag is cleared.
        service.checking = false;
    }
}
