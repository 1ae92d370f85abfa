/*
 * Mutable holder for an int, a text and an editable flag; the int defaults to -1 and the flag to
 * true.
 */
package com.solsabex.coretext.utils;

public class EditableValue {
    /**
     * Read as either the position or the color by the accessors below.
     */
    private int position = -1;
    private String text;
    private boolean editable = true;

    public EditableValue() {
    }

    public EditableValue(int position, String text) {
        this.position = position;
        this.text = text;
    }

    public EditableValue(int position, String text, boolean editable) {
        this.position = position;
        this.text = text;
        this.editable = editable;
    }

    public int getPosition() {
        return position;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return this.editable;
    }

    /** 文字颜色，-1 为默认；题目视图把颜色放在 position 里 (构造函数的第一个参数、setPosition) */
    public int getColor() {
        return position;
    }

    /**
     * Writes the same field as setPosition, so setting a color overwrites the position and the
     * reverse.
     */
    public void setColor(int color) {
        this.position = color;
    }
}
