/*
 * Dialog offering three kinds of member invitation. Tapping a row reports 1 for student, 2 for
 * parent or 3 for teacher to the registered OnInviteClickListener and then closes the dialog,
 * while the close icon only closes it. The parent row is shown only when the SwitchInfo flag for
 * parent invitations is on.
 */
package com.cyvorio.rc.teacher.modules.classgroup.detail;

import android.os.Bundle;
import android.view.View;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.SwitchInfo;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

/***
 * 成员邀请
 */
public class MemberInviteDialog extends FrameDialog implements View.OnClickListener {

    /**
     * Set through setInviteListener; when it is null, a tap still closes the dialog but reports
     * nothing.
     */
    OnInviteClickListener inviteListener;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateView(Bundle savedInstanceState) {
        return View.inflate(getActivityIn(), R.layout.dialog_member_invate, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        // The click listener is attached to the parent row even when it is hidden.
        if(SwitchInfo.getInstance().showInviteParent){
            view.findViewById(R.id.rl_invite_parent).setVisibility(View.VISIBLE);
        }else{
            view.findViewById(R.id.rl_invite_parent).setVisibility(View.GONE);
        }
        view.findViewById(R.id.rl_invite_student).setOnClickListener(this);
        view.findViewById(R.id.rl_invite_parent).setOnClickListener(this);
        view.findViewById(R.id.rl_invite_teacher).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            // Each invite case calls the listener before finish, so the callback runs while the
            // dialog is still open.
            case R.id.rl_invite_student:
                if (inviteListener != null) {
                    inviteListener.onInvite(1);
                }
                finish();
                break;
            case R.id.rl_invite_parent:
                if (inviteListener != null) {
                    inviteListener.onInvite(2);
                }
                finish();
                break;
            case R.id.rl_invite_teacher:
                if (inviteListener != null) {
                    inviteListener.onInvite(3);
                }
                finish();
                break;
        }
    }

    public void setInviteListener(OnInviteClickListener listener) {
        inviteListener = listener;
    }

    /**
     * Receives the chosen invite type: 1 for student, 2 for parent, 3 for teacher.
     */
    public static interface OnInviteClickListener {
        public void onInvite(int type);
    }
}
