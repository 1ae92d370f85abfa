/*
 * Declares the callback through which a keyboard reports each pressed key's word.
 */
package com.cyvorio.rc.teacher.widgets.keyboard;

public interface IKeyBoardView {
    interface KeyDownListener {
        void onKeyDown(String word);
    }
}
