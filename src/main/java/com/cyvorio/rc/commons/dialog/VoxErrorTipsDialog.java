/*
 * Shows an error tips panel whose OK button dismisses it, and caches the tip text view in
 * tvTipsText.
 */
package com.cyvorio.rc.commons.dialog;

import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.xutils.FrameDialog;

public class VoxErrorTipsDialog extends FrameDialog{

    private View rootView;

    private TextView tvTipsText;

    @Override
    public View onCreateView() {
        rootView = View.inflate(getActivityIn(), R.layout.dialog_vox_error_tips, null);
        // The OK handler reports the click to the GrowingIO agent and then dismisses, with no
        // callback or other action afterwards.
        rootView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });
        tvTipsText = rootView.findViewById(R.id.tips_text);

        return rootView;
    }

}
