/*
 * Shows a centred success message built from the given text. setData wraps the text and writes it
 * into the view at once, so onCreateView must run first. The confirm button, wired only when a
 * listener is given, calls onConfirm but doesn't close the dialog; that is left to the listener.
 */
package com.cyvorio.rc.commons.dialog.studyCard;

import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.xutils.FrameDialog;

/**
 * 学习卡兑换成功对话框
 */
public class StudyCardUseSuccessDialog extends FrameDialog {
    private TextView productInfoText;
    /**
     * Stored as a SpannableStringBuilder, so the shown text can carry spans.
     */
    private SpannableStringBuilder infoText;
    private View confirmUseButton;
    private OnViewClickListener confirmListener;

    public interface OnViewClickListener {
        public void onConfirm();
    }

    @Override
    public View onCreateView() {
        View rootView = View.inflate(getActivityIn(), R.layout.study_card_use_success_dialog, null);
        productInfoText = (TextView) rootView.findViewById(R.id.tv_buy_prodect_info);
        confirmUseButton = rootView.findViewById(R.id.rl_confirm_use);
        return rootView;
    }

    private void updateViews() {
        productInfoText.setText(infoText);
        // With a null listener the confirm button stays without a handler.
        if (confirmListener != null) {
            confirmUseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // No dismiss follows, so the dialog stays open unless onConfirm closes it.
                    confirmListener.onConfirm();
                }
            });
        }
    }

    public void setData(String info, OnViewClickListener confirmListener) {
        infoText = new SpannableStringBuilder(info);
        this.confirmListener = confirmListener;
        updateViews();
    }
}
