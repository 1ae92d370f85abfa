/*
 * Confirmation dialog that shows a message from its arguments under the key "content" and offers
 * cancel and confirm buttons. The text is read in onViewCreatedImpl, so it must be in the
 * arguments before the dialog is shown. The listener is supplied from outside through
 * setSelectClassListener. Either button closes the dialog, but only the confirm button calls
 * onConfirm, and only when a listener has been set.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.summer;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

/**
 * 寒暑假确认班级选择Dialog
 */
public class ConfirmInnerCourseSelectDialog extends FrameDialog implements View.OnClickListener {

    private TextView contentText;

    private TextView cancelButton;

    private TextView sureButton;

    private String content;
    private OnDialogSelectClassListener selectClassListener;


    @Override
    public View onCreateView(Bundle bundle) {
        return View.inflate(getActivityIn(), R.layout.dialog_confirm_inner_course, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        contentText = view.findViewById(R.id.text_content);
        cancelButton = view.findViewById(R.id.tv_cancel);
        sureButton = view.findViewById(R.id.tv_sure);
        cancelButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        Bundle bundle = getArguments();
        // Without arguments the text view keeps whatever text the layout gives it.
        if (bundle != null) {
            content = bundle.getString("content");
            contentText.setText(content);
        }
    }



    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Compares against the view found in onViewCreatedImpl by identity rather than by id.
        if(view == sureButton) {
            if (selectClassListener != null) {
                selectClassListener.onConfirm();
            }
        }
        // Runs for both buttons, so cancel just dismisses the dialog without telling the listener.
        finish();
    }

    public interface OnDialogSelectClassListener {
        void onConfirm();
    }

    public void setSelectClassListener(OnDialogSelectClassListener selectClassListener) {
        this.selectClassListener = selectClassListener;
    }
}
