/*
 * Static factories that build center dialogs on an Activity, set a scale animation and the cancel
 * behaviour, and return the dialog without calling show. The caller decides when to display it.
 */
package com.cyvorio.mathmodule.playnative.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import com.solsabex.framework.app.fragment.DialogFragment;
import com.cyvorio.rc.commons.dialog.NewCommonDialog;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;

public class DialogUtils extends CommonDialogUtils {

    @SuppressLint("ClickableViewAccessibility")
    public static NewCommonDialog showNewCommonDialog(Context context, String content,
                                                      String title, String cancelStr, String confirmStr, OnDialogButtonClickListener listener) {
        // The context is cast to Activity, so passing a context that is not an Activity throws
        // ClassCastException.
        NewCommonDialog commonDialog = FrameDialog.createCenterDialog((Activity) context, NewCommonDialog.class, 0);
        commonDialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_SCALE);
        commonDialog.setDialogData(title, content, cancelStr, confirmStr, 0, listener);
        commonDialog.setCancelable(true);
        return commonDialog;
    }

    /**
     * 退出
     */
    @SuppressLint("ClickableViewAccessibility")
    public static MathExitDialog showExitDialog(final Context context, String content,
                                                String title, String cancelStr, String confirmStr, final OnDialogButtonClickListener listener) {
        MathExitDialog commonDialog = FrameDialog.createCenterDialog((Activity) context, MathExitDialog.class, 0);
        commonDialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_SCALE);
        // The texts and the listener are handed to MathExitDialog.configure.
        // setBackCancelable(true) then lets both an outside touch and the back key close the
        // dialog.
        commonDialog.configure(content, title, cancelStr, confirmStr, listener);
        commonDialog.setBackCancelable(true);
        return commonDialog;
    }
}
