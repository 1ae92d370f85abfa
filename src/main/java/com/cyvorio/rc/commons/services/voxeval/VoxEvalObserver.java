/*
 * Keeps two ordered listener lists, one for recording and one for replay, and passes each event to
 * every listener in the matching list in the order they were added. The dispatch methods are meant
 * for the recording side to call, while listeners register and unregister through the add and
 * remove methods.
 */
package com.cyvorio.rc.commons.services.voxeval;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音服务 观察者类
 */
public class VoxEvalObserver {
    private List<VoxEvalRecordListener> recordListeners = new ArrayList<>();
    private List<VoxEvalReplayListener> replayListeners = new ArrayList<>();

    /**
     * There is no duplicate check: a listener added twice receives each event twice, and each
     * remove drops one occurrence.
     */
    public void addRecordListener(VoxEvalRecordListener listener) {
        recordListeners.add(listener);
    }

    public void removeRecordListener(VoxEvalRecordListener listener) {
        recordListeners.remove(listener);
    }

    public void addReplayListener(VoxEvalReplayListener listener) {
        replayListeners.add(listener);
    }

    public void removeReplayListener(VoxEvalReplayListener listener) {
        replayListeners.remove(listener);
    }

    public void dispatchRecordVolume(int vol) {
        // Loops by index over the live list, so a listener added during dispatch is reached in the
        // same pass.
        for (int i = 0; i < recordListeners.size(); i++) {
            recordListeners.get(i).onRecordVolume(vol);
        }
    }

    public void dispatchRecordStart() {
        for (int i = 0; i < recordListeners.size(); i++) {
            recordListeners.get(i).onRecordStart();
        }
    }

    public void dispatchRecordEnd(int errorId, boolean auto, String recordPath, VoxResult result) {
        for (int i = 0; i < recordListeners.size(); i++) {
            recordListeners.get(i).onRecordEnd(errorId, auto, recordPath, result);
        }
    }

    /**
     * For ends that have no evaluation result; listeners receive null as the result.
     */
    public void dispatchRecordEnd(int errorId, boolean auto, String recordPath) {
        dispatchRecordEnd(errorId, auto, recordPath, null);
    }

    public void dispatchReplayProgress(int percent) {
        for (int i = 0; i < replayListeners.size(); i++) {
            replayListeners.get(i).onReplayProgress(percent);
        }
    }

    public void dispatchReplayStart() {
        for (int i = 0; i < replayListeners.size(); i++) {
            replayListeners.get(i).onReplayStart();
        }
    }

    public void dispatchReplayEnd() {
        for (int i = 0; i < replayListeners.size(); i++) {
            replayListeners.get(i).onReplayEnd();
        }
    }
}
