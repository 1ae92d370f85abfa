/*
 * Handles dialog button clicks by starting the owner's video for button 0 and dismissing the
 * dialog for any button.
 */
package com.cyvorio.enmodule.playnative.homework.dubbing.view;

import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;

class StartVideoDialogListener
    implements CommonDialogUtils.OnDialogButtonClickListener {

    /**
     * Must be set before a click. If it is null, button 0 throws NullPointerException before the
     * dialog is dismissed.
     */
    EnDubbingVideoView owner;

    @Override
    public void onButtonClick(FrameDialog dialog, int which) {
        if (which == 0) {
            owner.startVideo();
        }
        dialog.dismiss();
    }
}
