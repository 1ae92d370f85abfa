/*
 * Confirmation dialog shown once the guided puzzle has been fully solved. It inflates its own
 * layout, gives the root a translucent dark backdrop, and closes itself when the confirm button is
 * tapped.
 */
package com.cyvorio.mathmodule.playnative.guide;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.mathmodule.R;
import com.cyvorio.rc.commons.xutils.FrameDialog;

/**
 * 引导完成对话框
 *
 */
public class NevesGuideCompleteDialog extends FrameDialog {

    TextView confirmButton;

    @Override
    public View onCreateView() {
        return View.inflate(getActivityIn(), R.layout.neves_guide_complete_dialog, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The backdrop colour is set on the root view rather than in the layout, so it covers the
        // whole dialog frame behind the content.
        getRootView().setBackgroundColor(getActivityIn().getResources().getColor(R.color.color_black_80));
        confirmButton = (TextView) view.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // Reports the click to the GrowingIO SDK before closing, so the tap is recorded
                // even though the dialog goes away right after.
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });
    }

}
