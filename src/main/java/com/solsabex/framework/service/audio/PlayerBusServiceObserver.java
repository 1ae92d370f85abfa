/*
 * Keeps three listener lists, for play status, progress and seek, and passes each notification to
 * every listener of its kind. Registration and removal are synchronized on the observer, and a
 * null or already-present listener is not added. Notifications copy the list under the same lock
 * and call listeners outside it, so a listener may add or remove listeners, itself included,
 * during a callback without breaking the loop or holding the lock.
 */
package com.solsabex.framework.service.audio;

import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.service.audio.listener.ProgressChangeListener;
import com.solsabex.framework.service.audio.listener.SeekCompleteListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放器事件的订阅：状态、进度、seek
 */
public class PlayerBusServiceObserver {

    private final List<PlayStatusChangeListener> statusListeners = new ArrayList<PlayStatusChangeListener>();
    private final List<ProgressChangeListener> progressListeners = new ArrayList<ProgressChangeListener>();
    private final List<SeekCompleteListener> seekListeners = new ArrayList<SeekCompleteListener>();

    public synchronized void addPlayStatusChangeListener(PlayStatusChangeListener listener) {
        // contains uses equals, so a listener equal to one already registered is ignored.
        if (listener != null && !statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    public synchronized void removePlayStatusChangeListener(PlayStatusChangeListener listener) {
        // Removing a listener that is not registered does nothing.
        statusListeners.remove(listener);
    }

    public synchronized void addProgressChangeListener(ProgressChangeListener listener) {
        if (listener != null && !progressListeners.contains(listener)) {
            progressListeners.add(listener);
        }
    }

    public synchronized void removeProgressChangeListener(ProgressChangeListener listener) {
        progressListeners.remove(listener);
    }

    public synchronized void addSeekCompleteListener(SeekCompleteListener listener) {
        if (listener != null && !seekListeners.contains(listener)) {
            seekListeners.add(listener);
        }
    }

    public synchronized void removeSeekCompleteListener(SeekCompleteListener listener) {
        seekListeners.remove(listener);
    }

    public void notifyPlayStatusChange(Song song, int status) {
        List<PlayStatusChangeListener> listeners;
        synchronized (this) {
            // Snapshot taken under the lock; changes made during the loop only affect the next
            // notification.
            listeners = new ArrayList<PlayStatusChangeListener>(statusListeners);
        }
        for (PlayStatusChangeListener listener : listeners) {
            listener.onPlayStatusChange(song, status);
        }
    }

    public void notifyProgressChange(long position, long duration) {
        List<ProgressChangeListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<ProgressChangeListener>(progressListeners);
        }
        for (ProgressChangeListener listener : listeners) {
            listener.onPlayProgressChange(position, duration);
        }
    }

    /**
     * Snapshot helper shared by the three seek notifications, following the same copy-then-call
     * rule.
     */
    private synchronized List<SeekCompleteListener> seekListeners() {
        return new ArrayList<SeekCompleteListener>(seekListeners);
    }

    /**
     * Called from seekTo before the command is sent, not from a service reply.
     */
    public void notifySeekStart(long position) {
        for (SeekCompleteListener listener : seekListeners()) {
            listener.onSeekStart(position);
        }
    }

    public void notifySeekResult(boolean success) {
        for (SeekCompleteListener listener : seekListeners()) {
            listener.onSeekResult(success);
        }
    }

    /**
     * Each listener gets onSeekComplete(long), which by default continues to onSeekTo and then
     * onSeekPositionChange.
     */
    public void notifySeekComplete(long position) {
        for (SeekCompleteListener listener : seekListeners()) {
            listener.onSeekComplete(position);
        }
    }
}
