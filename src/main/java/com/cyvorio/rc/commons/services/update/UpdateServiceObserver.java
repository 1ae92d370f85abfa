/*
 * Keeps two listener lists, one for version-check events and one for download events. Each list
 * holds a listener once, compared by equals, and notifies in insertion order.
 */
package com.cyvorio.rc.commons.services.update;

import java.util.ArrayList;
import java.util.List;

/**
 * description 更新事件
 *
 */
public class UpdateServiceObserver {

    private List<CheckVersionListener> checkListeners = new ArrayList<>();
    private List<UpdateListener> updateListeners = new ArrayList<>();

    public UpdateServiceObserver() {
    }

    public void notifyVersionFound(boolean isManual, OnlineVersion version) {
        // This loop iterates the live list, unlike notifyUpdateStateChange, so a listener must not
        // add or remove listeners from inside these callbacks.
        for (CheckVersionListener listener : checkListeners) {
            listener.onVersionFound(isManual, version);
        }
    }

    public void notifyCheckResult(boolean isManual, int result) {
        for (CheckVersionListener listener : checkListeners) {
            listener.onCheckResult(isManual, result);
        }
    }

    public void notifyUpdateProgress(int total, int progress) {
        for (UpdateListener listener : updateListeners) {
            // Each listener is passed itself as the third argument, so it can identify or remove
            // itself.
            listener.onUpdateProgress(total, progress, listener);
        }
    }

    public void addCheckVersionListener(CheckVersionListener listener) {
        if (!checkListeners.contains(listener)) {
            checkListeners.add(listener);
        }
    }

    public void addUpdateListener(UpdateListener updateListener) {
        if (!updateListeners.contains(updateListener)) {
            updateListeners.add(updateListener);
        }
    }

    /**
     * Iterates over a copy, since listeners remove themselves when they receive a result.
     */
    public void notifyUpdateStateChange(int status, int errorCode) {
        for (UpdateListener listener : new ArrayList<>(updateListeners)) {
            // UpdateDownloadTask sends status 1 after a successful download and 2 after a failure,
            // both with error code 0.
            listener.onUpdateStateChange(status, errorCode, listener);
        }
    }

    public void removeUpdateListener(UpdateListener updateListener) {
        updateListeners.remove(updateListener);
    }
}
