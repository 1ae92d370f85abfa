/*
 * Turns clicks on the four share buttons into platform codes 1 to 4, in case order, and forwards
 * each code with the dialog to shareListener. Clicks on any other view id are ignored, and a null
 * shareListener makes every click a no-op. Both fields are package-private and must be assigned
 * before this listener is attached to the buttons.
 */
package com.cyvorio.rc.teacher.modules.utils;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;

/**
 * 分享按钮点击监听器
 */
final class ShareClickListener implements View.OnClickListener {

    /**
     * Passed to the share callback unchanged.
     */
    CommonDialog dialog;
    DialogUtils.OnShareDialogListener shareListener;

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.share_weixin_btn:
                if (shareListener != null) {
                    shareListener.onShareResult(dialog, 1);
                }
                break;
            case R.id.share_friends_circle_btn:
                if (shareListener != null) {
                    shareListener.onShareResult(dialog, 2);
                }
                break;
            case R.id.share_qq_btn:
                if (shareListener != null) {
                    shareListener.onShareResult(dialog, 3);
                }
                break;
            case R.id.share_qq_zone_btn:
                if (shareListener != null) {
                    shareListener.onShareResult(dialog, 4);
                }
                break;
        }
    }
}
