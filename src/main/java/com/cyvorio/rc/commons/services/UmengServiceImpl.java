package com.cyvorio.rc.commons.services;

import android.content.Context;

import com.solsabex.framework.utils.BaseApp;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;

public abstract class UmengServiceImpl implements UmengService {

    static private boolean initialized = false;

    @Override
    public void onPageStart(String pageName) {
        // Always reports against the application context.
        MobclickAgent.a(BaseApp.getAppContext(),pageName);
    }

    @Override
    public void onEvent(String eventId, HashMap<String, String> map) {
        // Always uses the application context, whatever page or caller is involved.
        MobclickAgent.onEvent(BaseApp.getAppContext(),eventId,map);
    }

    @Override
    public String getDeviceInfo(Context context) {
        // Uses the caller's context, unlike the two methods above.
        return UMConfigure.a(context);
    }

    @Override
    public void releaseAll() {

    }
}
