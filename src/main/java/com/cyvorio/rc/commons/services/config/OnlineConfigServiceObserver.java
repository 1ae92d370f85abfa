/*
 * Keeps a lazily created list of config change listeners, ignoring repeat registrations, and fans
 * each change out to them; OnlineConfigServiceImpl calls notifyConfigChanged on the UI thread
 * after each successful reload.
 */
package com.cyvorio.rc.commons.services.config;

import java.util.ArrayList;
import java.util.List;

public class OnlineConfigServiceObserver {

    private List<OnlineConfigChangeListener> listeners;

    /**
     * 添加在线参数变化监听
     */
    public void addConfigChangeListener(OnlineConfigChangeListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<OnlineConfigChangeListener>();
        }
        // contains uses equals, so registering the same listener twice still notifies it once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeConfigChangeListener(OnlineConfigChangeListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * 通知在线参数变化；遍历副本，监听可在回调中增删
     */
    public void notifyConfigChanged(ConfigChangesObserver.Mode mode, ConfigInfo configInfo) {
        if (listeners == null) {
            return;
        }
        // A listener removed during a callback still receives this notification, and one added
        // during it waits for the next.
        for (OnlineConfigChangeListener listener : new ArrayList<OnlineConfigChangeListener>(listeners)) {
            listener.onChange(mode, configInfo);
        }
    }
}
