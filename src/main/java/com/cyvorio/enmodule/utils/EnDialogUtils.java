/*
 * Factories for three centered dialog types. Each is built through FrameDialog.createCenterDialog
 * from the given context, set to scale animation, filled with texts and a button listener, and
 * then allowed to be cancelled. None of the factories shows the dialog; the caller receives it
 * already configured.
 */
package com.cyvorio.enmodule.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import com.solsabex.framework.app.fragment.DialogFragment;
import com.cyvorio.enmodule.playnative.dialog.EnNewCommonDialog;
import com.cyvorio.rc.commons.dialog.NewCommonDialog;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;

public class EnDialogUtils extends CommonDialogUtils {

    @SuppressLint("ClickableViewAccessibility")
    public static NewCommonDialog createNewCommonDialog(Context context, String title, String content, String confirmButton,
                                                        String cancelBtn, OnDialogButtonClickListener listener) {
        // The cast requires context to be an Activity, and any other Context throws
        // ClassCastException. A null result from createCenterDialog is not checked here, unlike in
        // createEnNewCommonDialog.
        NewCommonDialog dialog = FrameDialog.createCenterDialog((Activity) context, NewCommonDialog.class,
                0);
        dialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_SCALE);
        // The argument order differs from the parameter order: content comes before title here.
        dialog.setDialogData(content, title, confirmButton, cancelBtn, 0, listener);
        dialog.setCancelable(true);
        return dialog;
    }

    @SuppressLint("ClickableViewAccessibility")
    public static EnNewCommonDialog createEnNewCommonDialog(Context context, String title, String content, String confirmButton,
                                                        String cancelBtn, OnDialogButtonClickListener listener) {
        EnNewCommonDialog dialog = FrameDialog.createCenterDialog((Activity) context, EnNewCommonDialog.class,
                0);
        if(dialog == null) {
            return null;
        }
        dialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_SCALE);
        dialog.setContent(content, title, confirmButton, cancelBtn, listener);
        dialog.setKeyBackEnabled(true);
        return dialog;
    }

    @SuppressLint("ClickableViewAccessibility")
    public static EnExitDialog createEnExitDialog(Context context, String title,
            String content, String confirmBtnText, String cancelBtnText,
            CommonDialogUtils.OnDialogButtonClickListener listener) {
        EnExitDialog commonDialog = FrameDialog.createCenterDialog((Activity) context, EnExitDialog.class,
                0);
        commonDialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_SCALE);
        commonDialog.bindContent(title, content, confirmBtnText, cancelBtnText,listener);
        // Enables back-key and outside-touch cancelling together; see
        // EnExitDialog.setBackKeyCancelable.
        commonDialog.setBackKeyCancelable(true);
        return commonDialog;
    }
}
