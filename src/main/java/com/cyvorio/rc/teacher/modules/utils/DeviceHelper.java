/*
 * Returns a device identifier, preferring the system ANDROID_ID and otherwise a random UUID kept
 * in preferences, so later calls return the same value.
 */
package com.cyvorio.rc.teacher.modules.utils;

import android.provider.Settings;
import android.text.TextUtils;

import com.cyvorio.rc.teacher.App;

import java.util.UUID;

/**
 * 设备标识：系统的ANDROID_ID，取不到时用一个保存下来的随机值
 */
public class DeviceHelper {

    private static final String KEY_DEVICE_ID = "device_id";

    public static String getDeviceId() {
        String deviceId = Settings.Secure.getString(App.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = PreferencesController.getString(KEY_DEVICE_ID);
            // The UUID is generated only when preferences hold nothing, and it is saved at once so
            // it stays stable across calls and launches.
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString();
                PreferencesController.putString(KEY_DEVICE_ID, deviceId);
            }
        }
        return deviceId;
    }
}
