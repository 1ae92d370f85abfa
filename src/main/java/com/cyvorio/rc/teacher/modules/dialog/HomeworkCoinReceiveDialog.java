/*
 * Offers to claim homework coins, showing the student count, the maximum reward and the current
 * coin count. The three values are assigned only from the saved-state bundle in onCreateView, and
 * onViewCreatedImpl then formats them into text. Confirm calls the optional
 * OnConfirmReceiveListener and then finishes. Close and cancel only finish.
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

public class HomeworkCoinReceiveDialog extends FrameDialog implements View.OnClickListener{

    private String studentCount;
    private String maxCoin;
    private String coinCount;

    private OnConfirmReceiveListener confirmListener;

    public interface OnConfirmReceiveListener {
        void onConfirm();
    }

    @Override
    public View onCreateView(Bundle savedInstanceState) {
        // The values are restored before the view is created, because onViewCreatedImpl builds its
        // text from these fields right after.
        if (savedInstanceState != null) {
            studentCount = savedInstanceState.getString("bundle_key_student_count");
            maxCoin = savedInstanceState.getString("bundle_key_coin_max");
            coinCount = savedInstanceState.getString("bundle_key_coin_count");
        }
        return View.inflate(getActivityIn(), R.layout.dialog_coin_receive, null);
    }

    @Override
    public void onViewCreatedImpl(View contentView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(contentView, savedInstanceState);
        contentView.findViewById(R.id.dialog_confirm).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_close).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_cancel).setOnClickListener(this);

        TextView textView = (TextView) contentView.findViewById(R.id.receive_text);
        // For example, studentCount "30" and maxCoin "60" give "若30名学生全部提交可领取 <font
        // color=\"#ffa841\">60</font> 金币", with only the 60 coloured.
        String text = "若" + studentCount + "名学生全部提交可领取 <font color=\"#ffa841\">" + maxCoin + "</font> 金币";
        StringUtils.setHtmlText(textView, text);

        textView = (TextView) contentView.findViewById(R.id.coin_count_current);
        textView.setText("金币" + coinCount);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.dialog_confirm:
                if (confirmListener != null) {
                    // The callback runs before finish, so the listener sees the dialog still open.
                    confirmListener.onConfirm();
                }
                finish();
                break;
            case R.id.dialog_close:
            case R.id.dialog_cancel:
                finish();
                break;
        }
    }

    public void setConfirmListener(OnConfirmReceiveListener confirmListener) {
        this.confirmListener = confirmListener;
    }
}
