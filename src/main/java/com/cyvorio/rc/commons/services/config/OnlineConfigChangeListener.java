package com.cyvorio.rc.commons.services.config;

/**
 * Listener type kept by OnlineConfigServiceObserver.
 */
public interface OnlineConfigChangeListener {

    void onChange(ConfigChangesObserver.Mode mode, ConfigInfo configInfo);
}
