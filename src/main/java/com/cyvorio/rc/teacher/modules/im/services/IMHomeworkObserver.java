/*
 * Keeps a list of homework listeners and fans each of four events out to every registered
 * listener, in the order they were added. addListener skips a listener already in the list
 * (compared with equals), so each listener is called at most once per event.
 */
package com.cyvorio.rc.teacher.modules.im.services;

import com.cyvorio.rc.teacher.modules.beans.OnLineIMMessageReadResultList;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkMessageInfo;

import java.util.ArrayList;
import java.util.List;

public class IMHomeworkObserver {

    /**
     * This list is public, so code that adds to it directly bypasses the duplicate check in
     * addListener.
     */
    public List<IMOnHomeworkServiceListener> listeners;

    public IMHomeworkObserver() {
        listeners = new ArrayList<>();
    }

    public void addListener(IMOnHomeworkServiceListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(IMOnHomeworkServiceListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void notifyHomeworkListChanged() {
        // The list size is read again on each loop pass, so a listener added during dispatch is
        // also called for the current event.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onHomeworkListChanged();
        }
    }

    public void notifyHomeworkMessageLoaded(OnlineHomeworkMessageInfo messageInfo) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onHomeworkMessageLoaded(messageInfo);
        }
    }

    public void notifyHomeworkStatusChanged() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onHomeworkStatusChanged();
        }
    }

    public void notifyReadResultLoaded(OnLineIMMessageReadResultList readResultList) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onReadResultLoaded(readResultList);
        }
    }

}
