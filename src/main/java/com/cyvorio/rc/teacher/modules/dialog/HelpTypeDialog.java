/*
 * Lets the user pick a help category from three rows, with a close icon. The row and icon fields
 * are annotated with AttachViewId and used right after the super call in onViewCreatedImpl, so
 * they must be bound by then. The dialog itself handles every click. Close dismisses it, and a tap
 * on any other bound view passes that view's id to the OnHelpTypeListener.
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

/**
 * 选择求助类型的弹窗
 */
public class HelpTypeDialog extends FrameDialog implements View.OnClickListener{

    @AttachViewId(R.id.product_type)
    private LinearLayout productTypeLayout;

    @AttachViewId(R.id.operate_type)
    private LinearLayout operateTypeLayout;

    @AttachViewId(R.id.questions_type)
    private LinearLayout questionsTypeLayout;

    @AttachViewId(R.id.btn_close)
    private ImageView closeButton;

    /**
     * Optional. When it is null, tapping a row does nothing.
     */
    private OnHelpTypeListener helpTypeListener;

    public interface OnHelpTypeListener {
        /**
         * typeId is the resource id of the tapped row, for example R.id.product_type, not a
         * separate type code.
         */
        void onHelpTypeSelected(int typeId);
    }

    @Override
    public View onCreateView(Bundle savedInstanceState) {
        return View.inflate(getActivityIn(), R.layout.dialog_help_type, null);
    }

    @Override
    public void onViewCreatedImpl(View contentView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(contentView, savedInstanceState);
        productTypeLayout.setOnClickListener(this);
        operateTypeLayout.setOnClickListener(this);
        questionsTypeLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Only the close icon dismisses the dialog. Selecting a row leaves the dialog open, so the
        // listener has to close it if needed.
        if (view.getId() == R.id.btn_close) {
            dismiss();
        } else {
            if (helpTypeListener != null) {
                helpTypeListener.onHelpTypeSelected(view.getId());
            }
        }
    }

    public void setHelpTypeListener(OnHelpTypeListener helpTypeListener) {
        this.helpTypeListener = helpTypeListener;
    }

    @Override
    public void show(BaseUIFragment fragment) {
        super.show(fragment);
    }
}
