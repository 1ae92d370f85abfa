/*
 * The dispatcher calls only the a methods, which forward to onFocusChange and onClick, so
 * overriding either member of a pair works.
 */
package com.solsabex.coretext.event;

/**
 * 编辑块的焦点变化与点击，tabId 为编辑块的编号。覆盖同义的两个方法中的一个即可。
 */
public abstract class CYFocusEventListener {

    public void a(boolean hasFocus, int tabId) {
        onFocusChange(hasFocus, tabId);
    }

    public void onFocusChange(boolean hasFocus, int tabId) {
    }

    public void a(int tabId) {
        onClick(tabId);
    }

    public void onClick(int tabId) {
    }
}
