/*
 * Asks the user to confirm leaving and records the answer in a flag that the caller reads through
 * isConfirmed after the dialog closes. Both buttons dismiss the dialog, but only confirm sets the
 * flag, so any other way of closing leaves it false.
 */
package com.cyvorio.enmodule.playnative.dialog;

import android.os.Bundle;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.enmodule.R;
import com.cyvorio.rc.commons.xutils.FrameDialog;

public class ExitMatchDialog extends FrameDialog {

    private boolean confirmed = false;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Outside taps don't close the dialog, so the user has to use a button.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The flag is set before dismiss, so code reacting to the dismissal already sees
                // true.
                confirmed = true;
                dismiss();
            }
        });
        // ARGB colour with alpha 0xB3 (179 of 255, about 70%) over black, which dims the screen
        // behind the dialog.
        getRootView().setBackgroundColor(0xb3000000);
    }

    @Override
    public View onCreateView() {
        return View.inflate(getActivityIn(), R.layout.dialog_exit_en_exam, null);
    }

    public boolean isConfirmed(){
        return confirmed;
    }
}
