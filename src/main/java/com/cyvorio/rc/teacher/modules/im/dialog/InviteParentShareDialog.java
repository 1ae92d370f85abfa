/*
 * Share sheet for inviting parents with two targets. Tapping either row calls the matching
 * OnParentShareListener method, if one is set, and then dismisses the dialog.
 */
package com.cyvorio.rc.teacher.modules.im.dialog;

import android.os.Bundle;
import android.view.View;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

public class InviteParentShareDialog extends FrameDialog {

    /**
     * Optional; when it is unset, tapping a target only closes the dialog.
     */
    private OnParentShareListener shareListener;

    @Override
    public View onCreateView(Bundle bundle) {
        View view = View.inflate(getActivityIn(), R.layout.dialog_invite_parent_share, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        view.findViewById(R.id.ll_share_dialog_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != shareListener) {
                    shareListener.onWechatShare();
                }
                // The dialog is dismissed whether or not a listener was notified.
                dismiss();
            }
        });
        view.findViewById(R.id.ll_share_dialog_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != shareListener) {
                    shareListener.onQqShare();
                }
                dismiss();
            }
        });
    }

    /**
     * Set this before the user can tap, because the click handlers read the field at tap time.
     */
    public void setShareListener(OnParentShareListener onParentShareListener) {
        shareListener = onParentShareListener;
    }

    public interface OnParentShareListener {
        void onWechatShare();

        void onQqShare();
    }
}
