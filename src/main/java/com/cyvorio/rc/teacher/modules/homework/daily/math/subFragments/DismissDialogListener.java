/*
 * Dialog callback that only dismisses the dialog it is given, whichever button was pressed.
 */
package com.cyvorio.rc.teacher.modules.homework.daily.math.subFragments;

import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

class DismissDialogListener implements DialogUtils.OnDialogListener {
    @Override
    public void onDialogResult(FrameDialog dialog, int which) {
        dialog.dismiss();
    }
}
