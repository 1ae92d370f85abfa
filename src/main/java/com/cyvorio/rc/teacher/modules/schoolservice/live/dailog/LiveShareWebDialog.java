/*
 * Reuses the share layout without any logging: each of the four share buttons closes the dialog
 * and passes a number from 1 to 4 to the host's OnShareToListener, while the background and cancel
 * views only close it.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.live.dailog;

import android.os.Bundle;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

public class LiveShareWebDialog extends FrameDialog implements View.OnClickListener {
    private OnShareToListener shareToListener;

    @Override
    public View onCreateView(Bundle bundle) {
        return View.inflate(getActivityIn(), R.layout.dialog_share_live, null);
    }

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        view.findViewById(R.id.rl_parent_view).setOnClickListener(this);
        view.findViewById(R.id.share_weixin_btn).setOnClickListener(this);
        view.findViewById(R.id.share_friends_circle_btn).setOnClickListener(this);
        view.findViewById(R.id.share_qq_btn).setOnClickListener(this);
        view.findViewById(R.id.share_qq_zone_btn).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Starts at 1; every share button overwrites it, and the two closing views return before
        // it is read.
        int shareType = 1;
        if (view.getId() == R.id.rl_parent_view
                || view.getId() == R.id.tv_cancel) {
            dismiss();
            return;
        }
        if (view.getId() == R.id.share_weixin_btn) {
            shareType = 1;
        } else if (view.getId() == R.id.share_friends_circle_btn) {
            shareType = 2;
        } else if (view.getId() == R.id.share_qq_btn) {
            shareType = 3;
        } else if (view.getId() == R.id.share_qq_zone_btn) {
            shareType = 4;
        }
        // Closing comes first; with no listener set, a share tap only closes the dialog.
        dismiss();
        if (shareToListener != null) {
            shareToListener.onShare(shareType);
        }
    }

    public void setOnShareToListener(OnShareToListener listener) {
        shareToListener = listener;
    }

    /**
     * shareType follows the button order in onViewCreatedImpl: share_weixin_btn gives 1,
     * share_friends_circle_btn 2, share_qq_btn 3 and share_qq_zone_btn 4.
     */
    public interface OnShareToListener {
        void onShare(int shareType);
    }

}
