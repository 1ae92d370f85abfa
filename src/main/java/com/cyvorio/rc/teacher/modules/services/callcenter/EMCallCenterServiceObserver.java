/*
 * Keeps a duplicate-free, ordered list of listeners and calls each one on notifyStateChanged,
 * allowing a listener to remove itself mid-call.
 */
package com.cyvorio.rc.teacher.modules.services.callcenter;

import java.util.ArrayList;
import java.util.List;

public class EMCallCenterServiceObserver {

    private List<EMStateChangeListener> listeners = new ArrayList<EMStateChangeListener>();

    public void addListener(EMStateChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(EMStateChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * 用户登录状态切换通知
     */
    public void notifyStateChanged() {
        for (int i = 0; i < listeners.size(); i++) {
            EMStateChangeListener listener = listeners.get(i);
            if (listener != null) {
                listener.onStateChanged();
                // When a listener removes itself, the next one slides into slot i, so i steps back
                // to visit it. Example: with [A, B], A leaves [B]; get(0) is B, i goes to -1 then
                // 0, and B still runs.
                if (i >= listeners.size() || listeners.get(i) != listener) {
                    i--;
                }
            }
        }
    }

}
