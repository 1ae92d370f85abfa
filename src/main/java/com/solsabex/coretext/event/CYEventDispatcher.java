/*
 * Fans each focus, click or layout-done event out to every registered listener in registration
 * order, handing focus listeners the editable's tab id.
 */
package com.solsabex.coretext.event;

import com.solsabex.coretext.blocks.ICYEditable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 分发 CoreText 的事件
 */
public class CYEventDispatcher {

    /**
     * Copy-on-write lists let listeners add or remove listeners mid-dispatch; the running loop
     * keeps iterating its earlier snapshot.
     */
    private final List<CYFocusEventListener> focusListeners = new CopyOnWriteArrayList<CYFocusEventListener>();
    private final List<CYLayoutEventListener> layoutListeners = new CopyOnWriteArrayList<CYLayoutEventListener>();

    public void addFocusEventListener(CYFocusEventListener listener) {
        // Null and duplicate listeners are skipped, so each runs once per event.
        if (listener != null && !focusListeners.contains(listener)) {
            focusListeners.add(listener);
        }
    }

    public void removeFocusEventListener(CYFocusEventListener listener) {
        focusListeners.remove(listener);
    }

    public void addLayoutEventListener(CYLayoutEventListener listener) {
        if (listener != null && !layoutListeners.contains(listener)) {
            layoutListeners.add(listener);
        }
    }

    /**
     * editable must be non-null whenever a focus listener is registered, since getTabId is called
     * on it once for each listener.
     */
    public void dispatchFocusChange(ICYEditable editable, boolean hasFocus) {
        for (CYFocusEventListener listener : focusListeners) {
            listener.a(hasFocus, editable.getTabId());
        }
    }

    public void dispatchClick(ICYEditable editable) {
        for (CYFocusEventListener listener : focusListeners) {
            listener.a(editable.getTabId());
        }
    }

    public void dispatchLayoutDone() {
        for (CYLayoutEventListener listener : layoutListeners) {
            listener.onDone();
        }
    }
}
