/*
 * Click handler that reports each click through VdsAgent.onClick, then dismisses the
 * PopupWindowCompat given to its constructor. It keeps a reference to that popup for as long as
 * the listener lives.
 */
package com.cyvorio.rc.commons.xutils;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.commons.widgets.PopupWindowCompat;

final class PopupDismissClickListener implements View.OnClickListener {
    PopupWindowCompat popupWindow;

    PopupDismissClickListener(PopupWindowCompat popupWindowCompat) {
        this.popupWindow = popupWindowCompat;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        this.popupWindow.dismiss();
    }
}
