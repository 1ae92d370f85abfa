/*
 * Asks the user to confirm closing a task, with the title and description read from the argument
 * bundle. Cancel only finishes the dialog, while confirm first calls the optional
 * TaskCloseListener and then finishes.
 */
package com.cyvorio.rc.teacher.modules.profile.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

public class TaskCloseDialog extends FrameDialog implements View.OnClickListener {

    private TaskCloseListener closeListener;

    public interface TaskCloseListener {
        void onConfirm();
    }

    public void setCloseListener(TaskCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_close_concel:
                finish();
                break;
            case R.id.tv_close_confirm:
                // The listener is optional; when it is set, onConfirm runs before finish().
                if (closeListener != null) {
                    closeListener.onConfirm();
                }
                finish();
                break;
        }
    }

    @Override
    public View onCreateView(Bundle bundle) {
        View rootView = View.inflate(getActivityIn(), R.layout.dialog_task_close, null);
        initViews(bundle, rootView);
        return rootView;
    }

    private void initViews(Bundle bundle, View view) {
        // The bundle must be non-null, or getString throws a NullPointerException. A missing key
        // yields null, which TextView.setText shows as empty text.
        String title = bundle.getString("title");
        String desc = bundle.getString("desc");
        ((TextView) view.findViewById(R.id.tv_close_title)).setText(title);
        ((TextView) view.findViewById(R.id.tv_close_desc)).setText(desc);

        view.findViewById(R.id.tv_close_concel).setOnClickListener(this);
        view.findViewById(R.id.tv_close_confirm).setOnClickListener(this);
    }
}
