/*
 * Turns clicks on the four share buttons into numbered callbacks on the listener, passing along
 * the owning dialog, and reports every click to VdsAgent first.
 */
package com.cyvorio.fs.xutils;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.fs.R;

final class ShareButtonClickListener implements View.OnClickListener {
    FSCommonDialog dialog;
    /**
     * May be null, in which case clicks are recorded but nothing is dispatched.
     */
    FSDialogUtils.OnShareDialogListener shareListener;

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Button ids map to share types in order: share_weixin_btn to 1, share_friends_circle_btn
        // to 2, share_qq_btn to 3 and share_qq_zone_btn to 4. Clicks on any other view are
        // ignored.
        if (view.getId() == R.id.share_weixin_btn) {
            if (shareListener != null) {
                shareListener.onShareButtonClick(dialog, 1);
            }
        } else if (view.getId() == R.id.share_friends_circle_btn) {
            if (shareListener != null) {
                shareListener.onShareButtonClick(dialog, 2);
            }
        } else if (view.getId() == R.id.share_qq_btn) {
            if (shareListener != null) {
                shareListener.onShareButtonClick(dialog, 3);
            }
        } else if (view.getId() == R.id.share_qq_zone_btn) {
            if (shareListener != null) {
                shareListener.onShareButtonClick(dialog, 4);
            }
        }
    }
}
