/*
 * Shows a confirmation dialog naming a title and class, and reports a confirmed delete to a
 * registered listener. onCreateView reads the title and class text only from the saved-state
 * bundle, and onViewCreatedImpl then shows them. Every click path in onClick closes the dialog,
 * and only the delete button calls the listener first.
 */
package com.cyvorio.rc.teacher.modules.homework.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

public class DeleteHolidayGatherDialog extends FrameDialog implements View.OnClickListener {

    /**
     * Optional; when it is null, delete still closes the dialog without notifying anyone.
     */
    private OnDeleteListener deleteListener;
    private String title;
    private String className;

    @Override
    public View onCreateView(Bundle savedInstanceState) {
        // On first creation the bundle is null, so both fields keep their current values.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            className = savedInstanceState.getString("class_name");
        }
        return View.inflate(getActivityIn(), R.layout.dialog_delect_holiday_gather, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvClass = (TextView) view.findViewById(R.id.tv_class);
        tvTitle.setText(title);
        tvClass.setText(className);
        view.findViewById(R.id.tv_delete).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        // Clicks on the root view, outside the two buttons, reach the default branch and close the
        // dialog.
        view.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_delete:
                if (deleteListener != null)
                    deleteListener.onDelete();
                finish();
                break;
            case R.id.tv_cancel:
                finish();
                break;
            default:
                finish();
                break;
        }

    }

    public void setDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public interface OnDeleteListener {
        void onDelete();
    }
}
