/*
 * Every call is bound to the application context from BaseApp. Local calls go through
 * LocalBroadcastManager and stay inside the process, while global sends are addressed to this
 * package and global receivers are registered as not exported from API 33 on.
 */
package com.solsabex.framework.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 消息中心: 应用内(Local)广播与全局广播的注册和发送
 */
public class MsgCenter {
    private static LocalBroadcastManager getLocalManager() {
        return LocalBroadcastManager.getInstance(BaseApp.getAppContext());
    }

    public static void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        getLocalManager().registerReceiver(receiver, filter);
    }

    public static void unregisterLocalReceiver(BroadcastReceiver receiver) {
        if (receiver != null) {
            getLocalManager().unregisterReceiver(receiver);
        }
    }

    public static boolean sendLocalBroadcast(Intent intent) {
        return getLocalManager().sendBroadcast(intent);
    }

    public static void registerGlobalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        Context context = BaseApp.getAppContext();
        // From API 33 the export flag can be passed; RECEIVER_NOT_EXPORTED keeps other apps'
        // broadcasts from reaching the receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static void unregisterGlobalReceiver(BroadcastReceiver receiver) {
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which is swallowed, so repeated calls are harmless.
            BaseApp.getAppContext().unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // 未注册过
        }
    }

    public static void sendBroadcast(Intent intent) {
        Context context = BaseApp.getAppContext();
        // Modifies the caller's Intent, which stays bound to this package if it is reused.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
