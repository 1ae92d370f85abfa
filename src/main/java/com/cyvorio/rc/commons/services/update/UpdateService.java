package com.cyvorio.rc.commons.services.update;

import com.solsabex.framework.service.BaseService;

/**
 * description 更新
 *
 */
public interface UpdateService extends BaseService {

    /**
     * description 检测更新
     *
     * @param isManual 手动检测
     */
    void checkVersion(boolean isManual, CheckVersionListener checkVersionListener);

    /**
     * description 获取更新事件
     *
     */
    UpdateServiceObserver getObserver();

    /**
     * 下载检查到的新版本安装包，结果通过 UpdateListener 通知
     */
    void startUpdate();
}
