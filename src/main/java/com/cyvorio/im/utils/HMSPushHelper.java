/*
 * Lazily created singleton; getInstance is synchronized, so concurrent first calls share one
 * instance. init only checks whether Build.MANUFACTURER is huawei or honor, ignoring case, and
 * writes a debug log line saying which.
 */
package com.cyvorio.im.utils;

import android.content.Context;
import android.os.Build;

import com.hyphenate.util.EMLog;

/**
 * 华为离线推送：只在华为设备上启用，申请到的token由HMSPushReceiver交给IM服务器
 */
public class HMSPushHelper {
    private static HMSPushHelper instance;

    public static synchronized HMSPushHelper getInstance() {
        if (instance == null) {
            instance = new HMSPushHelper();
        }
        return instance;
    }

    public void init(Context context) {
        boolean enabled = "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.MANUFACTURER);
        EMLog.d("HWHMSPush", "huawei push " + (enabled ? "enabled" : "not supported on " + Build.MANUFACTURER));
    }
}
