/*
 * Handles update state changes from the update service. When errorCode is 0 and status is not 3,
 * it posts a UI-thread task that shows a success toast for status 1. For any other status it shows
 * the failure dialog and reports an analytics event. It then unregisters the listener it was
 * given.
 */
package com.cyvorio.rc.commons.xutils;

import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.services.update.UpdateListener;
import com.cyvorio.rc.commons.services.update.UpdateService;

class UpdateResultListener implements
        UpdateListener {

    UpdateConfigListener config;

    UpdateService updateService;

    @Override
    public void onUpdateStateChange(final int status, final int errorCode,
                  final UpdateListener listener) {
        // A non-zero errorCode is ignored entirely, and no listener is removed in that case.
        if (errorCode == 0) {

            // Status 3 returns early without unregistering, so the listener keeps receiving later
            // states.
            if (status == 3) {
                return;
            }


            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (status == 1) {
                        ToastUtils.showShortToast(config.activity, "更新成功");
                    } else {
                        Utils.showUpdateFailedDialog(config.activity, errorCode);
                        UMengUtils.reportEvent("event_downloadfailure");
                    }
                }
            });
            // Removal happens right after posting, before the posted Runnable has run on the UI
            // thread.
            updateService.getObserver().removeUpdateListener(listener);
        }
    }

}
