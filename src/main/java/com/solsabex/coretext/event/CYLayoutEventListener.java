/*
 * Callback contract for layout events: completion, a state-change flag, and block rectangle
 * changes.
 */
package com.solsabex.coretext.event;

import android.graphics.Rect;

public interface CYLayoutEventListener {

    void onDone();

    void onStateChanged(boolean changed);

    void onRectChanged(Rect blockRect);
}
