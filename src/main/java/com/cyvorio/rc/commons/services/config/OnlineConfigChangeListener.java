package com.cyvorio.rc.commons.services.config;

/**
 * Listener type kept by OnlineConfigServiceObserver; it declares no callbacks.
 */
public interface OnlineConfigChangeListener {
}
