/*
 * Shows a preset notification text and lets the user copy it to the clipboard or cancel. The text
 * must be passed in with setContent before the view is created, because onViewCreatedImpl reads it
 * only once. Copying leaves the dialog open; cancelling notifies the optional listener and then
 * closes the dialog.
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

public class HwNotificationCopyDialog extends FrameDialog implements View.OnClickListener{

    private OnDialogCancelListener cancelListener;
    private TextView notifyText;
    private String content;

    public void setCancelListener(OnDialogCancelListener listener) {
        cancelListener = listener;
    }

    public void setContent(String content) {
        this.content = content;
    }


    @Override
    public View onCreateView(Bundle savedInstanceState) {
        return View.inflate(getActivityIn(), R.layout.dialog_homework_notification_copy, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        view.findViewById(R.id.dialog_confirm).setOnClickListener(this);
        view.findViewById(R.id.dialog_cancel).setOnClickListener(this);
        notifyText = view.findViewById(R.id.notify_text);
        // A null or empty content shows a single space instead.
        if (TextUtils.isEmpty(content)) {
            notifyText.setText(" ");
        }else {
            notifyText.setText(content);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The clipboard receives the text shown in the view, not the content field, so the copy
        // matches what the user sees.
        if (v.getId() == R.id.dialog_confirm) {
            ToastUtil.showToast(getActivityIn(), "复制成功");
            ClipboardManager clip = (ClipboardManager) getActivityIn().getSystemService(Context.CLIPBOARD_SERVICE);
            clip.setPrimaryClip(ClipData.newPlainText("", notifyText.getText().toString()));
        } else {
            if (cancelListener != null)
                cancelListener.onCancel();
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    public interface OnDialogCancelListener {
        void onCancel();
    }
}
