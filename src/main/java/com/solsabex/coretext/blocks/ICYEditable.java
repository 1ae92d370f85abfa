/*
 * Contract for an editable fill-in block exposing its text, color, editable and focus flags and
 * its rect; CYEventDispatcher identifies it to listeners by getTabId.
 */
package com.solsabex.coretext.blocks;

import android.graphics.Rect;

/**
 * 可编辑的块（填空）：以 tabId 区分
 */
public interface ICYEditable {

    int getTabId();

    String getText();

    void setText(String text);

    void setTextColor(int color);

    boolean isEditable();

    void setEditable(boolean editable);

    boolean hasFocus();

    void setFocus(boolean focus);

    boolean isFocusable();

    void setFocusable(boolean focusable);

    Rect getBlockRect();
}
