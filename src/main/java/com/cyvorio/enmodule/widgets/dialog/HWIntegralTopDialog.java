/*
 * Shows a dialog that states the daily points cap, with two buttons that both dismiss it through
 * one shared listener. setIntegral fills the message after onCreateView has run. finish notifies
 * an optional listener typed as HWIntegralDialog.OnFinishListener, so the same callback type
 * serves both dialogs.
 */
package com.cyvorio.enmodule.widgets.dialog;

import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.Scene;
import com.cyvorio.enmodule.R;
import com.cyvorio.rc.commons.xutils.FrameDialog;

@Scene("HWIntegralTopDialog")
public class HWIntegralTopDialog extends FrameDialog {

    private TextView mIntegralText;
    private HWIntegralDialog.OnFinishListener mListener;
    /**
     * The click is reported to GrowingIO and the dialog is dismissed; neither button does anything
     * else.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            dismiss();
        }
    };

    @Override
    public View onCreateView() {
        FrameLayout rootView = (FrameLayout) View.inflate(getActivityIn(), R.layout.en_dialog_layout_hw_integral_top, null);
        rootView.findViewById(R.id.close_dialog_btn).setOnClickListener(mOnClickListener);
        rootView.findViewById(R.id.go_delocking_next_btn).setOnClickListener(mOnClickListener);
        mIntegralText = (TextView) rootView.findViewById(R.id.integral_text);
        return rootView;
    }

    public void setIntegral(int value) {
        // The HTML holds a grey lead-in, a red part with the cap, then a line break and a plain
        // sentence saying that later homework and speed contests add no more points today.
        // Html.fromHtml turns the font tags into colour spans; e.g. a value of 30 ends the red
        // part with "30".
        String integralInfo = "<font color='#c1c1c1'>每日作业/速算比赛积分</font><font color='#ff6666'>上限为"
                + value + "</font><br>今天后续作业/速算比赛不再增加积分";
        Spanned text = Html.fromHtml(integralInfo);
        mIntegralText.setText(text);
    }

    @Override
    public void finish() {
        // The listener runs after the base finish, and only if one was set.
        super.finish();
        if (mListener != null)
            mListener.onFinish();
    }

    public void setOnFinishListener(HWIntegralDialog.OnFinishListener listener) {
        mListener = listener;
    }
}
