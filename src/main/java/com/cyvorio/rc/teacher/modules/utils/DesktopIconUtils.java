/*
 * Pushes an unread count to the home-screen icon by broadcasting a badge-update intent that names
 * this app's launcher activity.
 */
package com.cyvorio.rc.teacher.modules.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标角标：发出启动器通用的角标广播，不支持的启动器忽略它
 */
public class DesktopIconUtils {

    public static void setBadgeCount(Context context, int count) {
        // The launch intent supplies the package and activity class that the launcher shows; if
        // the app has no launcher entry, no broadcast is sent and the call returns quietly.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null || launchIntent.getComponent() == null) {
            return;
        }
        ComponentName component = launchIntent.getComponent();
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", component.getPackageName());
        intent.putExtra("badge_count_class_name", component.getClassName());
        context.sendBroadcast(intent);
    }
}
