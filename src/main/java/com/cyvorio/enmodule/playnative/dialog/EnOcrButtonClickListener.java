/*
 * Forwards taps on the confirm and cancel button ids to a
 * CommonDialogUtils.OnDialogButtonClickListener as index 0 or 1, together with the stored
 * EnOcrCommonDialog. Both package-private fields are assigned by a caller in this package before
 * the first click.
 */
package com.cyvorio.enmodule.playnative.dialog;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.enmodule.R;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;

class EnOcrButtonClickListener implements View.OnClickListener {

    CommonDialogUtils.OnDialogButtonClickListener listener;

    EnOcrCommonDialog dialog;

    @Override // android.view.View.OnClickListener
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // With no listener set, taps are ignored; other ids are ignored as well, and exceptions
        // from the listener are caught and printed.
        if (this.listener == null || view == null) {
            return;
        }
        try {
            int id = view.getId();
            if (id == R.id.dialog_common_confirm) {
                this.listener.onButtonClick(this.dialog, 0);
            } else if (id == R.id.dialog_common_cancel) {
                this.listener.onButtonClick(this.dialog, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
