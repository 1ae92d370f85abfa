/*
 * Reacts to an online-config change by starting the update service. Each change makes a new
 * UpdateResultListener that points back to this object, so the result listener can reach the
 * stored activity when it shows a toast or the failure dialog.
 */
package com.cyvorio.rc.commons.xutils;

import android.app.Activity;

import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.rc.commons.services.config.ConfigChangesObserver;
import com.cyvorio.rc.commons.services.config.ConfigInfo;
import com.cyvorio.rc.commons.services.config.OnlineConfigChangeListener;
import com.cyvorio.rc.commons.services.update.UpdateService;

final class UpdateConfigListener implements
        OnlineConfigChangeListener {
    final Activity activity;

    UpdateConfigListener(Activity activity) {
        this.activity = activity;
    }

    /**
     * After the config reloads, downloads the update again and reports the result to activity.
     */
    @Override
    public void onChange(ConfigChangesObserver.Mode mode, ConfigInfo configInfo) {
        UpdateResultListener resultListener = new UpdateResultListener();
        resultListener.config = this;
        // The update service is looked up by name from the application context on every change, so
        // each change registers its own result listener.
        resultListener.updateService = (UpdateService) BaseApp.getAppContext().getSystemService("com.cyvorio.wb_update");
        // The listener is added before startUpdate so that it is already in place for any state
        // change that startUpdate triggers.
        resultListener.updateService.getObserver().addUpdateListener(resultListener);
        resultListener.updateService.startUpdate();
    }
}
