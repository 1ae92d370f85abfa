/*
 * Shows a message after a teacher applies to join another class, using the text passed in the
 * bundle as "dialog_info". Tapping the confirm text logs an event, calls the confirm listener only
 * when a message was supplied, and closes the dialog. Destroying the dialog sends a class info
 * refresh.
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

public class TeacherApplyJoinOtherClassSuccessDialog extends FrameDialog {

    private TeacherApplyConfirmLister confirmListener;
    private String dialogInfo;

    @Override
    public View onCreateView(Bundle bundle) {
        if (bundle != null) {
            dialogInfo = bundle.getString("dialog_info");
        }
        View view = View.inflate(getActivityIn(), R.layout.dialog_apply_join_other_class_group_success, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        mRootView.setBackgroundColor(getResources().getColor(R.color.color_black_80));
        setCanceledOnTouchOutside(false);
        TextView applyDesc = (TextView) view.findViewById(R.id.apply_desc);
        // Without a message, the layout's own text stays in place.
        if (dialogInfo != null && !TextUtils.isEmpty(dialogInfo)) {
            applyDesc.setText(dialogInfo);
        }

        TextView applyConfirmTv = (TextView) view.findViewById(R.id.apply_confirm_tv);
        applyConfirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Only the listener call depends on the message and the listener; the event log
                // and finish run on every tap.
                if (!TextUtils.isEmpty(dialogInfo) && confirmListener != null) {
                    confirmListener.onConfirm();
                }
                BoxLogUtils.logEvent("jbsq02");
                finish();
            }
        });
    }


    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Runs from onDestroyImpl, so the refresh follows the dialog's destruction rather than the
        // button tap itself.
        ActionUtils.notifyClassInfoRefresh(this, 1);
    }

    public interface TeacherApplyConfirmLister {
        void onConfirm();
    }

    public void setConfirmListener(TeacherApplyConfirmLister confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public String[] getFriendIds(Bundle bundle) {
        return new String[]{"MainClasses"};
    }
}
