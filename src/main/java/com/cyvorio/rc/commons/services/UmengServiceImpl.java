/*
 * Forwards event counts and keyed events to the Umeng analytics SDK using the application context,
 * and returns the device id for the caller's context. It declares no abstract method of its own,
 * so it is instantiated through an empty anonymous subclass.
 */
package com.cyvorio.rc.commons.services;

import android.content.Context;

import com.solsabex.framework.utils.BaseApp;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;

public abstract class UmengServiceImpl implements UmengService {

    static private boolean initialized = false;

    @Override
    public void countEvent(String eventId) {
        MobclickAgent.onEvent(BaseApp.getAppContext(),eventId);
    }

    @Override
    public void onEvent(String eventId, HashMap<String, String> map) {
        MobclickAgent.onEvent(BaseApp.getAppContext(),eventId,map);
    }

    @Override
    public String getUmid(Context context) {
        return UMConfigure.getUMIDString(context);
    }

    @Override
    public void releaseAll() {

    }
}
