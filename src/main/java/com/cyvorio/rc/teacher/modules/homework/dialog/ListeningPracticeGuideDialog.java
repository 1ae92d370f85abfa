/*
 * Shows a listening-practice guide whose text comes from a string resource containing HTML markup,
 * and closes the guide on the confirm button. Sliding is turned off in onCreateImpl before any
 * view is built.
 */
package com.cyvorio.rc.teacher.modules.homework.dialog;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

public class ListeningPracticeGuideDialog extends FrameDialog implements View.OnClickListener{

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Set after super.onCreateImpl, so the base setup runs first.
        setSlideable(false);
    }

    @Override
    public View onCreateView(Bundle savedInstanceState) {
        return View.inflate(getActivityIn(), R.layout.dialog_listening_practice_guide, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        TextView guideText = (TextView) view.findViewById(R.id.guide_text);
        // Html.fromHtml renders the markup in the resource as styled text.
        guideText.setText(Html.fromHtml(getString(R.string.listening_practice_guide_text)));
        TextView confirmBtn = (TextView) view.findViewById(R.id.confirm_btn);
        confirmBtn.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Only confirm_btn is handled; the switch ignores any other view passed in.
        switch (v.getId()) {
            case R.id.confirm_btn:
                dismiss();
                break;
        }
    }
}
