/*
 * Shows a centred confirmation with the product text and how many cards will be used. setData
 * stores the values and writes them straight into the views, so onCreateView must already have
 * built them. The close button only dismisses. The confirm button, wired only when a listener is
 * given, calls onConfirm and then dismisses.
 */
package com.cyvorio.rc.commons.dialog.studyCard;

import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.xutils.FrameDialog;

/**
 * 学习卡使用确认框
 */
public class StudyCardUseConfirmDialog extends FrameDialog {
    private View closeButton;
    private TextView productInfoText;
    private TextView studyCardNumText;
    private View confirmUseButton;

    private int cardNum;
    private String productInfo;
    private OnViewClickListener confirmListener;

    public interface OnViewClickListener {
        public void onConfirm();
    }

    @Override
    public View onCreateView() {
        View rootView = View.inflate(getActivityIn(), R.layout.study_card_use_confrim_dialog, null);
        productInfoText = (TextView) rootView.findViewById(R.id.tv_buy_prodect_info);
        studyCardNumText = (TextView) rootView.findViewById(R.id.tv_study_card_num);
        confirmUseButton = rootView.findViewById(R.id.rl_confirm_use);
        closeButton = rootView.findViewById(R.id.img_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                dismiss();
            }
        });
        return rootView;
    }

    private void updateViews() {
        productInfoText.setText(productInfo);
        // A count of zero or less is shown as "0张"; for example, 5 shows "5张".
        studyCardNumText.setText((cardNum > 0 ? String.valueOf(cardNum) : "0") + "张");
        if (confirmListener != null) {
            // With a null listener the confirm button gets no click handler, so tapping it does
            // nothing.
            confirmUseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    confirmListener.onConfirm();
                    // The dialog closes only after the listener has run.
                    dismiss();
                }
            });
        }
    }

    public void setData(int cardNum, String productInfo, OnViewClickListener confirmListener) {
        this.cardNum = cardNum;
        this.productInfo = productInfo;
        this.confirmListener = confirmListener;
        updateViews();
    }
}
