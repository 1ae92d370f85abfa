/*
 * Shows a bottom share panel with four buttons that pass a numeric share target to a listener. A
 * tap on the root layout closes the panel. The dialog stays open after a share choice, and the
 * listener receives it so it can decide whether to dismiss.
 */
package com.cyvorio.enmodule.widgets.dialog;

import android.os.Bundle;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.Scene;
import com.cyvorio.enmodule.R;
import com.cyvorio.rc.commons.xutils.FrameDialog;

@Scene("BottomShareDialog")
public class BottomShareDialog extends FrameDialog implements View.OnClickListener {


    @Override
    public View onCreateView() {
        return View.inflate(getActivityIn(), R.layout.dialog_bottom_share, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        mRootView.setBackgroundColor(getResources().getColor(R.color.color_black_80));
        setCanceledOnTouchOutside(true);
        view.findViewById(R.id.share_qq_btn).setOnClickListener(this);
        view.findViewById(R.id.share_qq_zone_btn).setOnClickListener(this);
        view.findViewById(R.id.share_weixin_btn).setOnClickListener(this);
        view.findViewById(R.id.share_friends_circle_btn).setOnClickListener(this);
        // Registering the root layout lets taps outside the buttons reach onClick and dismiss the
        // panel.
        view.findViewById(R.id.ll_root).setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int id = v.getId();
        // Share codes are 1 for the weixin button, 2 for friends circle, 3 for qq and 4 for qq
        // zone. Receivers of onShare must use this numbering.
        if (id == R.id.share_weixin_btn) {
            callOnShare(1);
        } else if (id == R.id.share_friends_circle_btn) {
            callOnShare(2);
        } else if (id == R.id.share_qq_btn) {
            callOnShare(3);
        } else if (id == R.id.share_qq_zone_btn) {
            callOnShare(4);
        } else if(id == R.id.ll_root) {
            dismiss();
        }
    }

    private void callOnShare(int type) {
        // With no listener set, share taps do nothing and the dialog stays open.
        if (mOnShareDialogListener != null) {
            mOnShareDialogListener.onShare(this, type);
        }
    }

    private OnShareDialogListener mOnShareDialogListener;

    public void setOnShareDialogListener(OnShareDialogListener l) {
        this.mOnShareDialogListener = l;
    }

    public interface OnShareDialogListener {
        void onShare(FrameDialog dialog, int type);
    }

}
