// Stand-in for MobSDK (the ShareSDK maker's common SDK, a sharing service not rebuilt here): a named folder in the app's cache.
package com.mob.tools.utils;

import android.content.Context;

import java.io.File;

public class ResHelper {
    public static String getCachePath(Context context, String category) {
        File folder = new File(context.getCacheDir(), category);
        folder.mkdirs();
        return folder.getAbsolutePath();
    }
}
