/*
 * Forwards a framework dialog's cancel callback to a VoiceKeyBoard.OnDialogCancel; cancelListener
 * must be assigned before the dialog can be cancelled.
 */
package com.cyvorio.enmodule.playnative.base;

import com.solsabex.framework.app.fragment.DialogFragment;
import com.cyvorio.rc.commons.player.keyboard.VoiceKeyBoard;

class DialogCancelAdapter implements DialogFragment.OnCancelListener {
    VoiceKeyBoard.OnDialogCancel cancelListener;

    @Override
    public void onCancel(DialogFragment<?> dlg) {
        cancelListener.onCancel();
    }
}
