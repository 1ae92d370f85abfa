// Stand-in for MobSDK (the ShareSDK maker's common SDK, a sharing service not rebuilt here): the text of a string resource.
package com.mob.tools.utils;

import com.mob.MobSDK;

public class Strings {
    public static String a(int resId) {
        return MobSDK.getContext().getString(resId);
    }
}
