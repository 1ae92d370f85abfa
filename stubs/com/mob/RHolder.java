// Stand-in for MobSDK (the ShareSDK maker's common SDK, a sharing service not rebuilt here): the themes and layout of its consent
// dialog, looked up by name in the app's resources (0 where the app has none).
package com.mob;

import com.mob.commons.dialog.utils.ResourceUtils2;

public class RHolder {
    private static final RHolder INSTANCE = new RHolder();

    public static RHolder getInstance() {
        return INSTANCE;
    }

    public int getActivityThemeId() {
        return ResourceUtils2.getStyleRes(MobSDK.getContext(), "mobcommon_TranslucentTheme");
    }

    public int getDialogThemeId() {
        return ResourceUtils2.getStyleRes(MobSDK.getContext(), "mobcommon_DialogStyle");
    }

    public int getDialogLayoutId() {
        return MobSDK.getContext().getResources().getIdentifier("mobcommon_authorize_dialog", "layout", MobSDK.getContext().getPackageName());
    }
}
