/*
 * Reuses one lazily created Toast, so repeated messages replace its text instead of queuing new
 * toasts; each show is also reported to VdsAgent.
 */
package com.cyvorio.rc.commons.xutils;

import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.utils.BaseApp;

public class SingleToastUtil {
    private static Toast singleToast;

    public static void showSingleToast(String msg) {
        if (singleToast == null) {
            singleToast = Toast.makeText(BaseApp.getAppContext(), msg, Toast.LENGTH_SHORT);
        }
        singleToast.setText(msg);
        singleToast.show();
        VdsAgent.showToast(singleToast);
    }
}
