/*
 * Passes segment start and end events to every registered DotReadManager.DotReadListener, in
 * registration order. The copy-on-write list lets a listener add or remove listeners during a
 * notification without breaking the loop, which iterates over a snapshot.
 */
package com.cyvorio.rc.commons.player.dotread;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DotReadObserver {
    private List<DotReadManager.DotReadListener> mListeners;

    public DotReadObserver() {
        mListeners = new CopyOnWriteArrayList<DotReadManager.DotReadListener>();
    }

    public void addListener(DotReadManager.DotReadListener listener) {
        // Duplicates are skipped, so each listener gets one call per event.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(DotReadManager.DotReadListener listener) {
        mListeners.remove(listener);
    }

    public void notifyIndexEnd(DotReadManager.IndexInfo index) {
        for (DotReadManager.DotReadListener listener : mListeners) {
            listener.onIndexEnd(index);
        }
    }

    public void notifyIndexStart(DotReadManager.IndexInfo index) {
        for (DotReadManager.DotReadListener listener : mListeners) {
            listener.onIndexStart(index);
        }
    }

}
