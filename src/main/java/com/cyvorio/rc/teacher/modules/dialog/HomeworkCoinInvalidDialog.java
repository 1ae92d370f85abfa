/*
 * Shows a fixed notice about the reward claim deadline, with that deadline part marked up as HTML.
 * Confirm and close both close the dialog through finish, and nothing is reported back.
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.utils.StringUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

public class HomeworkCoinInvalidDialog extends FrameDialog implements View.OnClickListener {

    @Override
    public View onCreateView(Bundle savedInstanceState) {
        return View.inflate(getActivityIn(), R.layout.dialog_coin_reward_invalid, null);
    }

    @Override
    public void onViewCreatedImpl(View contentView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(contentView, savedInstanceState);
        contentView.findViewById(R.id.dialog_confirm).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_close).setOnClickListener(this);
        TextView textView = (TextView) contentView.findViewById(R.id.receive_text);
        // The font tag colours only the deadline part (#ffa841). StringUtils.setHtmlText receives
        // the text as markup rather than plain text.
        StringUtils.setHtmlText(textView, "领取期限：<font color=\"#ffa841\">当周周日24:00</font>前");
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            // Both ids fall through to the same finish. Clicks on any other id are ignored.
            case R.id.dialog_confirm:
            case R.id.dialog_close:
                finish();
                break;
        }
    }
}
