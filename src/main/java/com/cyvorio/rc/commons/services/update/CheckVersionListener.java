package com.cyvorio.rc.commons.services.update;

/**
 * description 更新监听器
 *
 */
public interface CheckVersionListener {

    /**
     * description 检测到最新版本
     *
     * @param isManual true为手动检测，false为自动检测
     */
    void onVersionFound(boolean isManual, OnlineVersion version);

    /**
     * @param isManual true为手动检测，false为自动检测
     * @param result   1 checked no version found, 2 checked network error, 3 version found
     */
    void onCheckResult(boolean isManual, int result);
}
