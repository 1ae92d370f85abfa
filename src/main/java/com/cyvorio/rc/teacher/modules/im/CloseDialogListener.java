/*
 * Dismisses its dialog on any click; the package-private dialog field must be assigned beforehand,
 * or onClick throws a NullPointerException.
 */
package com.cyvorio.rc.teacher.modules.im;

import android.view.View;

import com.cyvorio.rc.teacher.modules.dialog.base.CyvoRioDialog;

class CloseDialogListener implements View.OnClickListener {
    CyvoRioDialog dialog;

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

}
