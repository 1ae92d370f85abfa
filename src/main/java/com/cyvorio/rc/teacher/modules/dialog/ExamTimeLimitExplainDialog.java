/*
 * Shows an explanation text with a single button that closes the dialog through finish. The text
 * is applied only once, in onViewCreatedImpl, so setExplainText must be called before the view is
 * created to take effect.
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

/**
 * 限时说明弹窗
 */
public class ExamTimeLimitExplainDialog extends FrameDialog {

    /**
     * Stays empty until setExplainText is called, so the text view is blank by default.
     */
    private String explainText = "";

    @Override
    public View onCreateView(Bundle savedInstanceState) {
        View contentView = View.inflate(getActivityIn(), R.layout.dialog_exam_time_limit_explain, null);
        return contentView;
    }

    @Override
    public void onViewCreatedImpl(View contentView, Bundle savedInstanceState) {
        ((TextView) contentView.findViewById(R.id.tv_explain)).setText(explainText);
        // The only button just closes the dialog and reports nothing back.
        contentView.findViewById(R.id.tv_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
    }

    public void setExplainText(String explainText) {
        this.explainText = explainText;
    }
}
