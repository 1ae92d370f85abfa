/*
 * Forwards a cancelled dialog to the VoiceKeyBoard.OnDialogCancel held in cancelListener, which
 * must be assigned first.
 */
package com.cyvorio.mathmodule.playnative.base;

import com.solsabex.framework.app.fragment.DialogFragment;
import com.cyvorio.rc.commons.player.keyboard.VoiceKeyBoard;

class VoiceDialogCancelListener implements DialogFragment.OnCancelListener {
    VoiceKeyBoard.OnDialogCancel cancelListener;

    @Override
    public void onCancel(DialogFragment<?> dialog) {
        cancelListener.onCancel();
    }
}
