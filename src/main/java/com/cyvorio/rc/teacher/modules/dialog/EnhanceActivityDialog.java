/*
 * Shows an activity prompt with a confirm button and a cancel icon, and reports which one was
 * tapped to a DialogUtils.OnDialogListener. onCreateView inflates the layout and calls initViews,
 * which makes a touch on the root view dismiss the dialog and looks up both controls.
 * setDialogListener binds one shared click handler to those controls, so it can only be called
 * after onCreateView has run. dismiss is guarded so that it only closes a dialog that is currently
 * shown.
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

public class EnhanceActivityDialog extends FrameDialog {

    private ImageView cancelIcon;
    private TextView confirmButton;

    private View.OnClickListener clickListener;
    private boolean backDisabled;

    @Override
    public View onCreateView(Bundle savedInstanceState) {
        View main = View.inflate(getActivityIn(), R.layout.dialog_enhance_activity, null);
        initViews(main);
        return main;
    }

    @Override
    public void onViewCreatedImpl(View contentView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(contentView, savedInstanceState);
    }

    private void initViews(View contentView) {
        setCanceledOnTouchOutside(true);

        if (getRootView() != null) {
            // Any touch on the root view closes the dialog. The listener returns false, so the
            // touch is not consumed.
            getRootView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        dismiss();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            });
        }

        confirmButton = (TextView) contentView.findViewById(R.id.dialog_confirm);
        cancelIcon = (ImageView) contentView.findViewById(R.id.dialog_cancel);
    }

    public void setDialogListener(final DialogUtils.OnDialogListener listener) {
        clickListener = new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Without a listener, taps on both controls do nothing. The dialog then stays open
                // unless the root touch or the back key closes it.
                if (listener == null || v == null) {
                    return;
                }
                try {
                    // Confirm is reported as result 0 and cancel as result 1. The dialog is not
                    // dismissed here, so closing it is left to the listener.
                    switch (v.getId()) {
                        case R.id.dialog_confirm:
                            listener.onDialogResult(EnhanceActivityDialog.this, 0);
                            break;
                        case R.id.dialog_cancel:
                            listener.onDialogResult(EnhanceActivityDialog.this, 1);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        confirmButton.setOnClickListener(clickListener);
        cancelIcon.setOnClickListener(clickListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When backDisabled is true, the back key is consumed and the dialog stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && backDisabled) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void dismiss() {
        // The guard keeps super.dismiss from running when the dialog is not shown, for example
        // when the root touch listener fires again after the dialog has closed.
        if (isShown()) {
            super.dismiss();
        }
    }
}
