/*
 * Relays each dialog fragment cancel to the VoiceKeyBoard cancel callback stored in
 * cancelCallback; the field must be assigned before cancellation.
 */
package com.cyvorio.chmodule.playnative.base;

import com.solsabex.framework.app.fragment.DialogFragment;
import com.cyvorio.rc.commons.player.keyboard.VoiceKeyBoard;

class CancelForwarder3 implements DialogFragment.OnCancelListener {
    VoiceKeyBoard.OnDialogCancel cancelCallback;

    @Override
    public void onCancel(DialogFragment<?> dialog) {
        cancelCallback.onCancel();
    }
}
