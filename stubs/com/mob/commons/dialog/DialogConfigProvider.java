// Stand-in for MobSDK (the ShareSDK maker's common SDK, a sharing service not rebuilt here): the consent dialog's
// settings, which the SDK's server would send; here the dialog keeps its layout's look and has no policy.
package com.mob.commons.dialog;

public class DialogConfigProvider {
    private static final DialogConfigProvider INSTANCE = new DialogConfigProvider();

    public static DialogConfigProvider getInstance() {
        return INSTANCE;
    }

    public DialogStyle getDialogStyle() {
        return new DialogStyle();
    }

    public Object getPolicyInfo() {
        return null;
    }
}
