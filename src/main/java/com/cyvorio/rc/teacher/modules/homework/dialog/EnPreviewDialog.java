/*
 * Shows a fixed listening preview from a layout; the confirm view and the close view each just
 * dismiss it.
 */
package com.cyvorio.rc.teacher.modules.homework.dialog;

import android.os.Bundle;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

/**
 * 听力预览
 */
public class EnPreviewDialog extends FrameDialog {

    /**
     * Both listeners are wired here before the view is returned, since this class has no
     * onViewCreatedImpl override.
     */
    @Override
    public View onCreateView(Bundle savedInstanceState) {
        View view = View.inflate(getActivityIn(), R.layout.dialog_en_preivew, null);
        // Confirm returns no result to the caller and behaves exactly like close.
        view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });
        return view;
    }
}
