/*
 * Shows the review-type description layout as a dialog that only the close icon dismisses.
 */
package com.cyvorio.rc.teacher.modules.homework.review;

import android.os.Bundle;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

public class ReviewTypeDescDialog extends FrameDialog {

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Touching outside does not close the dialog, so the close icon wired in onViewCreatedImpl
        // is the way out.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getView().findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });
    }

    @Override
    public View onCreateView(Bundle savedInstanceState) {
        // Inflated with no parent; FrameDialog places the returned view.
        return View.inflate(getActivityIn(), R.layout.dialog_review_type_desc, null);
    }

}
