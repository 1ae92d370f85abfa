/*
 * Shows a rule dialog with a title, content and confirm view. Confirming closes it through
 * finish() and then notifies an optional listener. The views are looked up in onCreateView, and
 * only the confirm view uses this dialog as its click handler.
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

/**
 * <查看规则>
 */
public class ShowRuleDialog extends FrameDialog implements View.OnClickListener{

    private TextView contentView;
    private TextView titleView;
    private View confirmView;

    @Override
    public View onCreateView(Bundle arguments) {
        View view = View.inflate(getActivityIn(), R.layout.dialog_show_rule, null);
        confirmView = view.findViewById(R.id.dialog_math_report_task_close_confirm_tv);
        titleView = (TextView) view.findViewById(R.id.dialog_math_report_task_close_title_tv);
        contentView = (TextView) view.findViewById(R.id.dialog_math_report_task_close_content_tv);
        confirmView.setOnClickListener(this);
        return view;
    }
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v != null ) {
            int id = v.getId();
            if(id == R.id.dialog_math_report_task_close_confirm_tv){
                //确定
                finish();
                // finish() runs before onConfirm, so the listener is called while the dialog is
                // already closing.
                if (clickListener != null) {
                    clickListener.onConfirm();
                }
            }
        }
    }



    /**
     * This OnClickListener is the nested interface declared below, not View.OnClickListener. The
     * class header spells that one out in full to keep the two apart.
     */
    private OnClickListener clickListener;

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnClickListener {
        void onConfirm();
    }
}
