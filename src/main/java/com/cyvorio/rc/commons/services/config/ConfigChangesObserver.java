/*
 * Holds only the Mode enum, which tells a config listener how the parameters it receives came
 * about.
 */
package com.cyvorio.rc.commons.services.config;

/**
 * 在线参数变化的通知方式
 */
public class ConfigChangesObserver {

    /** 参数是新加载的，还是在已有参数上更新的 */
    public enum Mode {
        LOADED, UPDATED
    }
}
