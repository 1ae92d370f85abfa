package com.cyvorio.rc.commons.xutils;

import android.app.Activity;

import com.cyvorio.rc.commons.services.config.OnlineConfigChangeListener;

/**
 * Holds the activity that update results are reported to.
 */
final class UpdateConfigListener implements
        OnlineConfigChangeListener {
    final Activity activity;

    UpdateConfigListener(Activity activity) {
        this.activity = activity;
    }
}
