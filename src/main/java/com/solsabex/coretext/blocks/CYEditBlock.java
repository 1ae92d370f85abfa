/*
 * Editable blank in the laid-out text. Its text and editable flag are kept in the TextEnv under
 * the block's tab id, so blocks that share a tab id also share these values. Focus, focusability
 * and text color stay on the block itself. Drawing is handed entirely to its CYEditFace, and focus
 * changes are announced through the environment's event dispatcher.
 */
package com.solsabex.coretext.blocks;

import android.graphics.Canvas;

import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.utils.EditableValue;

/**
 * 编辑块：文字存在 TextEnv 的 EditableValue 中（按 tabId），由 CYEditFace 绘制
 */
public class CYEditBlock extends CYPlaceHolderBlock implements ICYEditable {

    private int tabId;
    private boolean focus;
    private boolean focusable = true;
    /**
     * -1 means the block has no color of its own, so CYEditFace falls back to the stored value's
     * color and then to the environment's.
     */
    private int textColor = -1;
    private CYEditFace editFace;

    public CYEditBlock(TextEnv textEnv) {
        super(textEnv);
        editFace = new CYEditFace(textEnv, this);
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }

    @Override
    public int getTabId() {
        return tabId;
    }

    public CYEditFace getEditFace() {
        return editFace;
    }

    public void setEditFace(CYEditFace editFace) {
        this.editFace = editFace;
    }

    @Override
    public String getText() {
        EditableValue value = getTextEnv().getEditableValue(tabId);
        return value == null ? null : value.getText();
    }

    @Override
    public void setText(String text) {
        getTextEnv().setValueText(tabId, text);
    }

    @Override
    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    @Override
    public boolean isEditable() {
        EditableValue value = getTextEnv().getEditableValue(tabId);
        // A read-only environment always wins; otherwise a tab with no stored value counts as
        // editable.
        return !getTextEnv().isReadOnly() && (value == null || value.isEditable());
    }

    @Override
    public void setEditable(boolean editable) {
        EditableValue value = getTextEnv().getEditableValue(tabId);
        if (value == null) {
            // Creates the value with null text, so getText stays null until setText is called.
            value = new EditableValue(tabId, null, editable);
            getTextEnv().putEditableValue(tabId, value);
        } else {
            value.setEditable(editable);
        }
    }

    @Override
    public boolean hasFocus() {
        return focus;
    }

    @Override
    public void setFocus(boolean focus) {
        // Dispatches only on a real change, so repeated calls with the same state send nothing.
        if (this.focus != focus) {
            this.focus = focus;
            getTextEnv().getEventDispatcher().dispatchFocusChange(this, focus);
        }
    }

    @Override
    public boolean isFocusable() {
        return focusable;
    }

    @Override
    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    @Override
    public void draw(Canvas canvas) {
        if (editFace != null) {
            editFace.draw(canvas, getBlockRect());
        }
    }
}
