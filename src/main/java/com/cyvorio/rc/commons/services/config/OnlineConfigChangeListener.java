package com.cyvorio.rc.commons.services.config;

/**
 * Listener type kept by OnlineConfigServiceObserver.
 */
public interface OnlineConfigChangeListener {

    /** 在线参数变化；默认不处理 */
    default void onChange(ConfigChangesObserver.Mode mode, ConfigInfo configInfo) {
    }
}
