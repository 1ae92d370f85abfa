/*
 * Closes the FrameDialog it is given, whatever result code it receives, and does nothing else.
 */
package com.cyvorio.rc.teacher.modules.homework.daily.math.subFragments.adpter;

import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

class DismissDialogListener implements DialogUtils.OnDialogListener {

    @Override
    public void onDialogResult(FrameDialog frameDialog, int i) {
        frameDialog.dismiss();
    }
}
