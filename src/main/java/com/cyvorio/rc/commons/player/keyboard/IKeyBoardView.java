/*
 * Contract for every keyboard: expose a view and report each pressed key as a string.
 */
package com.cyvorio.rc.commons.player.keyboard;

import android.view.View;

public interface IKeyBoardView {

    interface KeyDownListener {
        void onKeyDown(String key);
    }

    void setKeyDownListener(KeyDownListener listener);

    View getView();

}
