/*
 * Fluent front end for the package-private CommonDialog: init creates the wrapped dialog, and
 * every other method forwards to it and returns this for chaining. init must be called first,
 * because each setter dereferences the dialog it creates. Calling init again discards the earlier
 * CommonDialog.
 */
package com.cyvorio.rc.commons.dialog;

import android.app.Dialog;
import android.content.Context;

public class CommonDialogBuilderImp implements CommonDialogBuilder {

    private CommonDialog dialog;

    /**
     * Returns this so calls chain, e.g. init(ctx).setTitle(t).getDialog().
     */
    public CommonDialogBuilderImp init(Context context) {
        dialog = new CommonDialog(context);
        return this;
    }

    public CommonDialogBuilderImp setIcon(int resId) {
        dialog.setIcon(resId);
        return this;
    }

    public CommonDialogBuilderImp setTitle(String title) {
        dialog.setTitle(title);
        return this;
    }

    public CommonDialogBuilderImp setContent(String content) {
        dialog.setContent(content);
        return this;
    }

    public CommonDialogBuilderImp setButtons(String confirmText, String cancelText, CommonDialog.TwoButtonClickListener confirmListener) {
        dialog.setButtons(confirmText, cancelText, confirmListener);
        return this;
    }

    /**
     * 触摸对话框外围是否会dismiss，默认为true
     */
    public CommonDialogBuilderImp setCancelOnTouch(boolean cancelOnTouch) {
        dialog.setCancelOnTouch(cancelOnTouch);
        return this;
    }

    public Dialog getDialog() {
        return dialog.getDialog();
    }
}
