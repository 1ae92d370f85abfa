/*
 * Shows a prize-reward popup whose title, body text and button label come from a serialized reward
 * info object in the creation bundle, and passes button taps on to a caller-supplied listener.
 * onCreateView reads the info, inflates the layout, wires the confirm and close buttons, and then
 * fills the texts. The click handlers read the listener field at tap time, so setListener may be
 * called any time before a tap. The dialog never dismisses itself on either button; closing is
 * left to the listener.
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineDialogInfo;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

/**
 * 领取奖励弹窗
 */
public class MathReportPrizeRewardDialog extends FrameDialog {

    /**
     * Null when the bundle is missing or lacks the key. In that case the texts stay as the layout
     * defines them and confirm taps are ignored.
     */
    private OnlineDialogInfo.MathReportPrizeRewardInfo prizeInfo;

    private TextView titleView;
    private TextView contentView;
    private View confirmButton;
    private TextView confirmTextView;
    private View closeButton;
    private OnClickListener listener;

    @Override
    public View onCreateView(Bundle bundle) {
        if (bundle != null) {
            prizeInfo = (OnlineDialogInfo.MathReportPrizeRewardInfo) bundle.getSerializable("MATH_REPORT_PRIZE_INFO");
        }
        View contentView = View.inflate(getActivityIn(), R.layout.dialog_math_report_prize_reward, null);
        titleView = (TextView) contentView.findViewById(R.id.math_report_reward_title);
        // The local contentView shadows this field, so the explicit this is needed to assign the
        // field rather than the inflated root.
        this.contentView = (TextView) contentView.findViewById(R.id.math_report_reward_content);
        confirmButton = contentView.findViewById(R.id.math_report_reward_confirm);
        confirmTextView = (TextView) contentView.findViewById(R.id.math_report_reward_confirm_text);
        closeButton = contentView.findViewById(R.id.math_report_reward_close_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Both checks are needed: without info there is no jump URL to pass, so confirm
                // does nothing at all.
                if (listener != null && prizeInfo != null) {
                    listener.onConfirmClick(prizeInfo.jumpUrl);
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Close needs only a listener, so it still reports when no reward info was
                // supplied.
                if (listener != null) {
                    listener.onCloseClick();
                }
            }
        });
        if (prizeInfo != null) {
            titleView.setText(prizeInfo.title);
            this.contentView.setText(prizeInfo.content);
            confirmTextView.setText(prizeInfo.buttonText);
        }
        return contentView;
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * onConfirmClick receives the info's jump URL unchanged, which may itself be null.
     */
    public interface OnClickListener {
        void onConfirmClick(String jumpUrl);
        void onCloseClick();
    }
}
