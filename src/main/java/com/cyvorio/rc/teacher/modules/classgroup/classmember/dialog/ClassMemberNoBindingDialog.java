/*
 * Shows a one-button notice naming students whose parents are not bound, built from the
 * no_binding_students_name argument. It reuses the member operate layout, hides that layout's
 * cancel button, and its confirm button only closes the dialog.
 */
package com.cyvorio.rc.teacher.modules.classgroup.classmember.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

/**
 * 评分后提醒: 列出还没有绑定家长的学生, 他们的家长收不到评分
 */
public class ClassMemberNoBindingDialog extends FrameDialog {

    @Override
    public View onCreateView(Bundle bundle) {
        View view = View.inflate(getActivityIn(), R.layout.dialog_class_member_operate, null);
        String names = getArguments().getString("no_binding_students_name");
        TextView content = (TextView) view.findViewById(R.id.tv_dialog_content);
        // A missing or empty names argument falls back to a generic "some students" phrase.
        content.setText((TextUtils.isEmpty(names) ? "部分学生" : names) + " 还没有绑定家长，家长收不到评分通知，快去邀请家长加入班级吧");
        view.findViewById(R.id.tv_dialog_cancel).setVisibility(View.GONE);
        view.findViewById(R.id.tv_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
