/*
 * Handles a permission dialog's buttons: index 1 only closes it, and any other index opens this
 * app's details page in system settings and closes the dialog. The context field must be set
 * before a click, because it supplies the package name and starts the activity.
 */
package com.cyvorio.rc.commons.services.voxeval;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;

final class PermissionSettingsDialogListener implements CommonDialogUtils.OnDialogButtonClickListener {
    Context context;

    @Override
    public void onButtonClick(FrameDialog dialog, int buttonIndex) {
        if (buttonIndex != 1) {
            try {
                Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
                localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(localIntent);
                dialog.dismiss();
            } catch (Exception ex) {
                // 失败则指向设置首页
                Intent intent = new Intent("android.settings.SETTINGS");
                // If the details page cannot be opened, the general settings screen opens instead
                // and the dialog stays shown.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else {
            dialog.dismiss();
        }
    }
}
