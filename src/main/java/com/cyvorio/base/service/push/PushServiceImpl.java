/*
 * Subclasses supply the logout and add-device URLs for a device token; unregister, stopPush and
 * releaseAll do nothing here.
 */
package com.cyvorio.base.service.push;

import android.content.Context;

import com.solsabex.framework.service.BaseService;

/**
 * 消息推送（"com.jens.base.push"）的占位：推送 SDK 无从得到，设备从未注册（getAddDeviceUrl），
 * 所以注销与停止都无事可做。
 */
public abstract class PushServiceImpl implements BaseService {

    public abstract String getLogoutUrl(String deviceToken);

    public abstract String getAddDeviceUrl(String deviceToken);

    public void unregister() {
    }

    public void stopPush(Context context) {
    }

    @Override
    public void releaseAll() {
    }
}
