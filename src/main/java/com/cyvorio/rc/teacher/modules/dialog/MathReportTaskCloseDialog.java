/*
 * Shows a confirm/cancel popup for closing a task, with title and body text from the creation
 * bundle and an optional yellow colour scheme. The dialog is itself the click handler for both
 * buttons. Each tap finishes the dialog first and then calls onConfirm or onCancel on the
 * listener, if one is set. The bundle is read before the styling branch because the style flag
 * comes from it.
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

/**
 * 任务关闭弹窗
 */

public class MathReportTaskCloseDialog extends FrameDialog implements View.OnClickListener {

    private TextView titleView;
    private TextView contentView;
    private TextView cancelView;
    private View confirmView;
    private LinearLayout topBg;

    /**
     * False by default, so without a bundle or without the key the layout's own colours are kept.
     */
    private boolean yellowStyle;
    private OnClickListener listener;

    @Override
    public View onCreateView(Bundle bundle) {
        View contentView = View.inflate(getActivityIn(), R.layout.dialog_math_report_task_close, null);

        topBg = (LinearLayout) contentView.findViewById(R.id.ll_dialog_top_bg);
        confirmView = contentView.findViewById(R.id.dialog_math_report_task_close_confirm_tv);
        cancelView = (TextView) contentView.findViewById(R.id.dialog_math_report_task_close_cancel_tv);
        titleView = (TextView) contentView.findViewById(R.id.dialog_math_report_task_close_title_tv);
        // The local contentView shadows this field, hence the explicit this.
        this.contentView = (TextView) contentView.findViewById(R.id.dialog_math_report_task_close_content_tv);

        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        if (bundle != null) {
            // A missing key yields a null string, which leaves the title empty instead of keeping
            // any layout text.
            String customTitle = bundle.getString("CUSTOM_TITLE");
            titleView.setText(customTitle);
            String content = bundle.getString("CONTENT");
            this.contentView.setText(content);
            yellowStyle = bundle.getBoolean("YELLOW_STYLE");
        }

        // Yellow style swaps the top and cancel backgrounds and gives the title and cancel text
        // the same opaque ARGB colour. The confirm view is not restyled.
        if (yellowStyle) {
            topBg.setBackgroundResource(R.drawable.standard_task_quit_top_bg);
            cancelView.setBackgroundResource(R.drawable.bg_math_report_task_close_cancel_yellow);
            titleView.setTextColor(0xFF7F3900);
            cancelView.setTextColor(0xFF7F3900);
        }
        return contentView;
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Only the two ids registered above are handled; a tap on any other view does nothing.
        if (v != null) {
            if (v.getId() == R.id.dialog_math_report_task_close_confirm_tv) {
                // finish runs before the callback, so the listener acts after the dialog has been
                // asked to close.
                finish();
                if (listener != null) {
                    listener.onConfirm();
                }
            } else if (v.getId() == R.id.dialog_math_report_task_close_cancel_tv) {
                finish();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        }
    }

    /**
     * Each button tap triggers at most one of these, and only if a listener is set.
     */
    public interface OnClickListener {
        void onConfirm();
        void onCancel();
    }

}
