/*
 * Listens for clicks, reports each one to VdsAgent, and then dismisses the dialog field only while
 * that dialog is shown.
 */
package com.cyvorio.fs.xutils;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class DialogDismissClickListener implements View.OnClickListener {
    /**
     * Must be assigned before the first click, because onClick uses it without a null check.
     */
    FSCommonDialog dialog;

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (dialog.isShown()) {
            dialog.dismiss();
        }
    }
}
