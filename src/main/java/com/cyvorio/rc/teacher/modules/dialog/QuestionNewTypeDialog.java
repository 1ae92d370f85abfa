/*
 * Displays a fixed introduction layout that can only be closed through its close view, which ends
 * the dialog with finish().
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.os.Bundle;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

public class QuestionNewTypeDialog extends FrameDialog {

    @Override
    public View onCreateView(Bundle arguments) {
        View view = View.inflate(getActivityIn(), R.layout.dialog_new_type_question_introduce, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The background goes on the inherited mRootView after the super call. Outside taps are
        // ignored, so the close view is the only way out offered here.
        mRootView.setBackgroundColor(getResources().getColor(R.color.color_black_80));
        setCanceledOnTouchOutside(false);

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
    }
}
