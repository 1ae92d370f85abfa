/*
 * Shows a listening-practice tip screen from a layout and closes it when its confirm button is
 * tapped; sliding is turned off at creation.
 */
package com.cyvorio.rc.teacher.modules.homework.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

/**
 * 听说练习提示弹框
 */

public class ListeningPracticeTipsDialog extends FrameDialog implements View.OnClickListener {

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Turned off right after the base onCreateImpl and before onCreateView inflates the
        // layout.
        setSlideable(false);
    }

    @Override
    public View onCreateView(Bundle savedInstanceState) {
        return View.inflate(getActivityIn(), R.layout.dialog_listening_practice_tips, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        TextView confirmBtn = (TextView) view.findViewById(R.id.confirm_btn);
        // The dialog itself is the listener, so onClick must branch on the view id.
        confirmBtn.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            // Any id other than confirm_btn falls through and does nothing.
            case R.id.confirm_btn:
                dismiss();
                break;
        }
    }
}
