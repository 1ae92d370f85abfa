/*
 * Dialog that shows one tip message with an OK button that dismisses it.
 */
package com.cyvorio.rc.commons.player.dialog;

import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.xutils.FrameDialog;

public class VoxErrorTipsDialog extends FrameDialog {
    private View rootView;
    private TextView tipsText;

    @Override
    public View onCreateView() {
        rootView = View.inflate(getActivityIn(), R.layout.dialog_vox_error_tips, null);
        rootView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                dismiss();
            }
        });
        tipsText = (TextView) rootView.findViewById(R.id.tips_text);
        return rootView;
    }

    /**
     * tipsText is assigned only in onCreateView, so this works only after the dialog's view has
     * been created; before that the field is null.
     */
    public void setTips(String tips) {
        tipsText.setText(tips);
    }
}
