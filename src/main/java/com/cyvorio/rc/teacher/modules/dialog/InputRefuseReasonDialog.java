/*
 * Collects a free-text refusal reason and reports it, together with which button was pressed, to a
 * listener. The edit field is bound in onCreateView and the two buttons in onViewCreatedImpl.
 * onClick sends the result, then hides the keyboard and dismisses the dialog. setVisibleToUser
 * adjusts the activity's keyboard mode each time the dialog becomes visible.
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

/**
 * 输入拒绝原因的弹框
 */
public class InputRefuseReasonDialog extends FrameDialog implements View.OnClickListener {
    private EditText reasonInput;
    private OnBtnClickListener btnClickListener;

    @Override
    public View onCreateView(Bundle savedInstanceState) {
        View v = View.inflate(getActivityIn(), R.layout.dialog_input_refuse_reason, null);
        reasonInput = v.findViewById(R.id.et_input_reason);
        return  v;

    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Touching outside does not close the dialog, so it ends only through one of the two
        // buttons.
        setCanceledOnTouchOutside(false);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvCancel = view.findViewById(R.id.tv_btn_cancel);
        TextView tvConfirm = view.findViewById(R.id.tv_btn_confirm);
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
    }



    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // 0 means cancel and 1 means confirm; an unknown id keeps 0 and is reported as a cancel.
        int state = 0;
        switch (v.getId()){
            case R.id.tv_btn_cancel:
                state = 0;
                break;
            case R.id.tv_btn_confirm:
                state = 1;
                BoxLogUtils.logEvent("zjb28");
                break;
        }
        if (btnClickListener != null){
            // The typed text is passed on both buttons, so a cancel also carries whatever was
            // entered.
            btnClickListener.onResult(state, reasonInput.getText().toString());

        }
        // The keyboard is hidden before dismissal so it does not stay open over the activity after
        // the dialog is gone.
        Utils.hideSoftInput(getActivityIn());
        dismiss();
    }

    public void setBtnClickListener(OnBtnClickListener listener){
        this.btnClickListener = listener;
    }

    public interface OnBtnClickListener{
        void onResult(int state, String content);
    }

    @Override
    public void setVisibleToUser(boolean isVisible) {
        super.setVisibleToUser(isVisible);
        if (isInited()) {
            if (isVisible) {
                // Pan mode shifts the window to keep the focused field visible, and the hidden
                // state keeps the keyboard from opening by itself.
                getActivity().getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        }
    }
}
