// Stand-in for MobSDK (the ShareSDK maker's common SDK, a sharing service not rebuilt here): resources looked up by name (0 when
// missing).
package com.mob.commons.dialog.utils;

import android.content.Context;

import com.mob.MobSDK;

public class ResourceUtils2 {
    public static int getStyleRes(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    public static int getIdRes(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /** The colour of a colour resource; 0 for none. */
    public static int getColorValue(int colorRes) {
        return colorRes == 0 ? 0 : MobSDK.getContext().getResources().getColor(colorRes);
    }
}
