/*
 * Contract for reading the online config, checking its settings, reloading it and reaching its
 * change observer.
 */
package com.cyvorio.rc.commons.services.config;

public interface OnlineConfigService {

    public OnlineConfigServiceObserver getObserver();

    /**
     * 获取在线参数
     */
    public OnlineConfigInfo getConfigInfo();

    public boolean hasSettings();

    public void reload();
}
