/*
 * Confirms resetting student scores. onCreateView picks the prompt from the select type and stores
 * the class and student ids, and confirm starts a load whose onProcess calls the reset URL. onGet
 * then either notifies the StudentEvaluate friend with the arguments plus a marker and closes, or
 * shows a failure toast and stays open for another try.
 */
package com.cyvorio.rc.teacher.modules.classgroup.classmember.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.classgroup.classmember.StudentEvaluateFragment;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

/**
 * 重置评分确认框: 确定后清空所选学生(或全班)的评分, 并通知成员列表刷新
 */
@Scene("ClassMemberOperateDialog")
public class ClassMemberOperateDialog extends FrameDialog implements View.OnClickListener {

    /**
     * Action code passed to loadData; onProcess ignores it and always calls the reset URL.
     */
    private static final int ACTION_RESET = 1;

    /**
     * Read from the arguments in onCreateView; onProcess builds the reset URL from them.
     */
    private String mClassId, mStudentIds;

    @Override
    public View onCreateView(Bundle bundle) {
        Bundle args = getArguments();
        mClassId = args.getString(StudentEvaluateFragment.CLASS_ID);
        mStudentIds = args.getString(StudentEvaluateFragment.SELECT_ID);
        View view = View.inflate(getActivityIn(), R.layout.dialog_class_member_operate, null);
        TextView content = (TextView) view.findViewById(R.id.tv_dialog_content);
        // Any type other than all or multi falls to the single-student prompt using the student's
        // name; e.g. SELECT_MULTI with a count of 3 asks to reset 3 students.
        switch (args.getInt(StudentEvaluateFragment.SELECT_TYPE)) {
            case StudentEvaluateFragment.SELECT_ALL:
                content.setText("确定重置全班学生的评分吗?");
                break;
            case StudentEvaluateFragment.SELECT_MULTI:
                content.setText("确定重置" + args.getInt(StudentEvaluateFragment.SELECT_COUNT) + "位学生的评分吗?");
                break;
            default:
                content.setText("确定重置" + args.getString(StudentEvaluateFragment.SELECT_NAME) + "的评分吗?");
                break;
        }
        view.findViewById(R.id.tv_dialog_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_dialog_confirm).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_dialog_confirm) {
            loadData(ACTION_RESET, 0);
        } else {
            dismiss();
        }
    }

    @Override
    public BaseObject onProcess(int action, int type, Object... params) {
        return new DataAcquirer<BaseObject>().get(OnlineServices.resetStudentScoreUrl(mClassId, mStudentIds), new BaseObject());
    }

    @Override
    public void onGet(int action, int type, BaseObject result) {
        super.onGet(action, type, result);
        if (result != null && result.isAvailable()) {
            // A copy of the arguments is sent, so the marker added here does not change this
            // dialog's own arguments.
            Bundle args = new Bundle(getArguments());
            args.putString(StudentEvaluateFragment.BUNDLE_ARG, StudentEvaluateFragment.ARG_SELECTED_STUDENT_IDS);
            notifyFriendsDataChange(args);
            ToastUtil.showToast(getActivityIn(), "评分已重置");
            dismiss();
        } else {
            ToastUtil.showToast(getActivityIn(), "重置失败，请重试");
        }
    }

    /**
     * Only the StudentEvaluate page receives the change notice.
     */
    @Override
    public String[] getFriendIds(Bundle args) {
        return new String[]{"StudentEvaluate"};
    }
}
