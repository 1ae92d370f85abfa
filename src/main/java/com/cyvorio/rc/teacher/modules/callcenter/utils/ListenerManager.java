/*
 * Keeps one shared list of IListener objects and passes each dispatched event and its data to
 * every registered listener, in registration order.
 */
package com.cyvorio.rc.teacher.modules.callcenter.utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerManager {
    /**
     * Copy-on-write lets a listener register or unregister during dispatchEvent: the loop keeps
     * iterating the snapshot it began with.
     */
    private List<IListener> listeners = new CopyOnWriteArrayList<>();
    public static ListenerManager instance;

    //单例模式
    public static ListenerManager getInstance() {
        if (instance == null) {
            instance = new ListenerManager();
        }
        return instance;
    }

    public void registerListener(IListener listener) {
        // Duplicates are allowed. A listener added twice gets each event twice, and each remove
        // drops only one entry.
        listeners.add(listener);
    }

    public void unRegisterListener(IListener listener) {
        listeners.remove(listener);
    }



    /**
     * 行为触发事件
     *
     * @param event 事件类型
     * @param data  数据
     */
    public void dispatchEvent(String event, Object data) {
        for (IListener listener : listeners) {
            listener.onEvent(event, data);
        }
    }

}
