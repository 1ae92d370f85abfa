/*
 * Builds a styled Android Dialog around one inflated layout, and each setter makes its icon,
 * title, content or button view visible before filling it. The constructor inflates the views
 * before it creates the Dialog and installs the root view as its content, so setters can run
 * before or after the dialog is shown. Clicks on the confirm and cancel buttons go through one
 * shared listener, which calls the registered TwoButtonClickListener and then dismisses. A touch
 * on the root also dismisses while cancelOnTouch is true. Both of these dismissal paths go through
 * dismissDialog, which notifies the OnDismissListener only when the dialog was actually showing.
 */
package com.cyvorio.rc.commons.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.commons.R;

public class CommonDialog{
    private View rootView;
    private ImageView icon;
    private TextView title;
    private TextView content;
    private Button cancelButton;
    private Button confirmButton;
    private Button onlyOneButton;

    private TwoButtonClickListener twoButtonListener;
    private OneButtonClickListener oneButtonListener;
    private OnDismissListener dismissListener;

    private Dialog dialog;
    /**
     * Read at touch time rather than at setup, so setCancelOnTouch takes effect even after the
     * dialog is shown; defaults to true.
     */
    private boolean cancelOnTouch = true;

    CommonDialog(Context context) {
        initViews(context);
        dialog = new Dialog(context, R.style.CommonDialogStyle);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnim);
        dialog.setContentView(rootView);
    }

    private void initViews(Context context) {
        rootView = View.inflate(context, R.layout.dialog_selected_reading_common, null);
        icon = (ImageView) rootView.findViewById(R.id.ivIcon);
        title = (TextView) rootView.findViewById(R.id.tvTitle);
        content = (TextView) rootView.findViewById(R.id.tvContent);
        cancelButton = (Button) rootView.findViewById(R.id.btnCancel);
        confirmButton = (Button) rootView.findViewById(R.id.btnConfirm);
        onlyOneButton = (Button) rootView.findViewById(R.id.btnOnlyOne);

        // Fires for touches that no clickable child consumes, so touches outside the content
        // container; returning false leaves the event for the root's own handling.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (cancelOnTouch) {
                    dismissDialog();
                }
                return false;
            }
        });

        // Consumes clicks on the content so they don't reach the root and dismiss the dialog
        rootView.findViewById(R.id.flContentContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
            }
        });
    }

    void setIcon(int resId) {
        icon.setVisibility(View.VISIBLE);
        icon.setImageResource(resId);
    }

    void setTitle(String text) {
        title.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(title, View.VISIBLE);
        title.setText(text);
    }

    void setContent(String text) {
        content.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(content, View.VISIBLE);
        content.setText(text);
    }

    void setButtons(String confirmText, String cancelText, CommonDialog.TwoButtonClickListener confirmListener) {
        confirmButton.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(confirmButton, View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(cancelButton, View.VISIBLE);
        confirmButton.setText(confirmText);
        cancelButton.setText(cancelText);
        // Both buttons get a listener of the same class, which tells them apart by view id, so
        // separate instances behave identically.
        confirmButton.setOnClickListener(new MyOnClickListener());
        cancelButton.setOnClickListener(new MyOnClickListener());
        // Clicks read this field at click time, so a null listener just skips the callback and the
        // dialog still dismisses.
        this.twoButtonListener = confirmListener;
    }

    public Dialog getDialog() {
        return dialog;
    }

    private class MyOnClickListener implements View.OnClickListener {

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // The callback runs before dismissDialog, so a listener that changes the dialog does
            // so while it is still showing.
            if (R.id.btnConfirm == v.getId()) {
                if (twoButtonListener != null) {
                    twoButtonListener.onConfirm();
                }
            } else if (R.id.btnCancel == v.getId()) {
                if (twoButtonListener != null) {
                    twoButtonListener.onCancel();
                }
            } else if (R.id.btnOnlyOne == v.getId()) {
                if (oneButtonListener != null) {
                    oneButtonListener.onClick2();
                }
            }
            dismissDialog();
        }
    }

    private void dismissDialog() {
        // The isShowing check keeps a repeated call from notifying the dismiss listener twice.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        }
    }

    void setCancelOnTouch(boolean cancelOnTouch) {
        this.cancelOnTouch = cancelOnTouch;
    }

    public interface TwoButtonClickListener {
        public void onCancel();

        public void onConfirm();
    }

    public interface OneButtonClickListener {
        public void onClick2();
    }

    public interface OnDismissListener {
        public void onDismiss();
    }
}
