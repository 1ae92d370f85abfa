// Stand-in for MobSDK (the ShareSDK maker's common SDK, a sharing service not rebuilt here): the consent dialog's answer.
package com.mob.commons.dialog;

public interface OnDialogListener {
    void onAccept();

    void onReject();

    void onError(Throwable t);
}
