/*
 * Asks the user to confirm or cancel, shows a teacher name taken from the "teacher_name" argument,
 * and reports the choice through SecondConfirmLister. onCreateView reads the name.
 * onViewCreatedImpl puts the name in the description view and wires both buttons, and each button
 * closes the dialog with finish().
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

/**
 * <教师加入其他班级二次确认弹窗>
 */
public class SecondConfirmTeacherJoinOtherClassDialog extends FrameDialog{
    private String teacherName;
    private SecondConfirmLister confirmListener;

    public void setConfirmListener(SecondConfirmLister confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public View onCreateView(Bundle arguments) {
        if (arguments != null) {
            teacherName = arguments.getString("teacher_name");
        }
        View view = View.inflate(getActivityIn(), R.layout.dialog_second_confirm_teacher_join_other_class, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        mRootView.setBackgroundColor(getResources().getColor(R.color.color_black_80));
        setCanceledOnTouchOutside(false);
        TextView tvConfirmAlert = (TextView) view.findViewById(R.id.second_confirm_desc);
        // TextUtils.isEmpty also returns true for null, so it covers the null check as well. With
        // no name, the layout's own description text stays in place.
        if (teacherName != null && !TextUtils.isEmpty(teacherName)) {//教师姓名处理
            tvConfirmAlert.setText(teacherName);
        }
        TextView tvConfirmCancel = (TextView) view.findViewById(R.id.second_confirm_no);
        tvConfirmCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Callbacks fire only when a name was given and a listener is set. With an empty
                // name, both buttons just close the dialog and the caller hears nothing. The
                // listener runs before finish().
                if (!TextUtils.isEmpty(teacherName) && confirmListener != null) {//取消二次确认
                    confirmListener.onCancel();
                }
                finish();
            }
        });
        TextView tvConfirmYes = (TextView) view.findViewById(R.id.second_confirm_yes);
        tvConfirmYes.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (!TextUtils.isEmpty(teacherName) && confirmListener != null) {//确认二次确认
                    confirmListener.onConfirm();
                }
                finish();
            }
        });
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
    }

    /**
     * onConfirm belongs to the yes button and onCancel to the no button.
     */
    public interface SecondConfirmLister {
        void onConfirm();

        void onCancel();
    }
}
