/*
 * Shows a fixed reading tip whose sentence has two phrases in different colors. The card is
 * centered at a fixed width and closes from a confirm button. All setup happens in
 * onViewCreatedImpl, and outside taps are ignored.
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

/**
 * <阅读弹框提示>
 */
public class ReadTipDialog extends FrameDialog {

    @Override
    public View onCreateView(Bundle arguments) {
        View view = View.inflate(getActivityIn(), R.layout.dialog_read_tip, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        TextView readConfirm = (TextView) view.findViewById(R.id.read_confirm);
        View dialogLayout = view.findViewById(R.id.dialog_read_layout);
        TextView readTipDesc = (TextView) view.findViewById(R.id.read_tip_desc);
        String text = "对于沙漠中的旅行者，最可怕的不是眼前无尽的荒漠，而是心中没有绿洲！";
        SpannableString spannableString = new SpannableString(text);
        ForegroundColorSpan foreground = new ForegroundColorSpan(getActivityIn().getResources().getColor(R.color.default_blue));
        ForegroundColorSpan foreground2 = new ForegroundColorSpan(getActivityIn().getResources().getColor(R.color.red_fd5464));
        // Each span runs from the phrase's indexOf position to that position plus the phrase's
        // length. The first phrase covers [0, 9) in default_blue and the second covers [24, 32) in
        // red_fd5464, which leaves the final mark uncolored. EXCLUSIVE_INCLUSIVE means text
        // inserted at a span's end takes that span's color.
        spannableString.setSpan(foreground, text.indexOf("对于沙漠中的旅行者"), text.indexOf("对于沙漠中的旅行者") + "对于沙漠中的旅行者".length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(foreground2, text.indexOf("而是心中没有绿洲"), text.indexOf("而是心中没有绿洲") + "而是心中没有绿洲".length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        readTipDesc.setText(spannableString);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dialogLayout.getLayoutParams();
        // Equal side margins leave a centered box 295dp wide. With a 1080 px screen and
        // dip2px(295) giving 885, each margin is (1080 - 885) / 2 = 97 by integer division. A
        // screen narrower than that width gives negative margins. The cast requires the layout
        // params to be RelativeLayout.LayoutParams.
        layoutParams.leftMargin = layoutParams.rightMargin = (UIUtils.getScreenWidth(getActivity()) - UIUtils.dip2px(295.0F)) / 2;
        dialogLayout.setLayoutParams(layoutParams);
        setCanceledOnTouchOutside(false);

        readConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (isShown()) {
                    dismiss();
                }
            }
        });
    }
}
