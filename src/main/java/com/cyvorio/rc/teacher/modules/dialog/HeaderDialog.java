/*
 * Asks the user to confirm, showing a title, a message, confirm and cancel buttons and a close
 * icon. setContent stores the texts and the listener, and onViewCreatedImpl copies them into the
 * views once. Later calls to setContent therefore do not update a dialog that is already built.
 * Only confirm reaches the listener, as result 0. Cancel and close dismiss the dialog without
 * notifying anyone.
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

public class HeaderDialog extends FrameDialog {
    private TextView titleView;
    private TextView messageView;
    private Button confirmButton;
    private Button cancelButton;
    private ImageView closeButton;

    private String title;
    private String message;
    /**
     * These defaults apply only if setContent is never called. setContent overwrites them with
     * whatever it is passed.
     */
    private String confirmText = "确认";
    private String cancelText = "取消";
    private DialogUtils.OnDialogListener dialogListener;

    @Override
    public View onCreateView(Bundle savedInstanceState) {
        return View.inflate(getActivityIn(), R.layout.dialog_header_view, null);
    }

    @Override
    public void onViewCreatedImpl(View contentView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(contentView, savedInstanceState);
        titleView = (TextView) contentView.findViewById(R.id.tv_dialog_title);
        messageView = (TextView) contentView.findViewById(R.id.tv_dialog_msg);
        confirmButton = (Button) contentView.findViewById(R.id.read_confirm);
        cancelButton = (Button) contentView.findViewById(R.id.read_cancel);
        closeButton = (ImageView) contentView.findViewById(R.id.dialog_close);

        titleView.setText(title);
        messageView.setText(message);
        confirmButton.setText(confirmText);
        cancelButton.setText(cancelText);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // dialogListener comes only from setContent, so setContent must be called before
                // the user can tap confirm. The dialog is not dismissed here, so the listener
                // decides whether it closes.
                dialogListener.onDialogResult(HeaderDialog.this, 0);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });
    }


    /**
     * Call this before the dialog is shown, because the values are read only when the view is
     * created.
     */
    public void setContent(String title, String message, String confirmText, String cancelText, DialogUtils.OnDialogListener listener) {
        this.title = title;
        this.message = message;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.dialogListener = listener;
    }

}
