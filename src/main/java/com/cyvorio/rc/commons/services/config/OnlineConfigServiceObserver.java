package com.cyvorio.rc.commons.services.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps online-config listeners, created lazily on the first add.
 */
public class OnlineConfigServiceObserver {

    private List<OnlineConfigChangeListener> listeners;

    /**
     * 添加在线参数变化监听
     */
    public void addConfigChangeListener(OnlineConfigChangeListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<OnlineConfigChangeListener>();
        }
        // Duplicates by equals are ignored, so adding the same listener twice registers it once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
