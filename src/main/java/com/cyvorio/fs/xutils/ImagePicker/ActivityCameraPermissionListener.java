/*
 * Launches the system camera for a result once the camera permission is granted, for callers that
 * hold an Activity rather than a Fragment. It takes the photo file and its URI from the shared
 * FSImagePicker, which also records the file's path as the camera path, and does nothing when
 * permission is refused or a rationale is due.
 */
package com.cyvorio.fs.xutils.ImagePicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.cyvorio.rc.commons.services.permission.PermissionRequestListener;

import java.io.File;

/*** 权限监听 */
class ActivityCameraPermissionListener implements PermissionRequestListener {
    FSImagePicker picker;
    Activity activity;
    int requestCode;

    @Override
    public void onGranted(String permission) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no camera app resolves, no output file is prepared, but the launch is still attempted
        // and the resulting ActivityNotFoundException is swallowed.
        if (cameraIntent.resolveActivity(this.activity.getPackageManager()) != null) {
            File photoFile = this.picker.createImageFile(this.activity);
            if (photoFile != null) {
                Uri photoUri = this.picker.getCameraUri(this.activity, photoFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            }
        }

        try {
            // The result arrives in the activity's onActivityResult under this requestCode.
            this.activity.startActivityForResult(cameraIntent, this.requestCode);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    @Override
    public void onRationale(String permission) {
    }

    @Override
    public void onDenied(String permission) {
    }

    ActivityCameraPermissionListener(FSImagePicker picker, Activity activity, int requestCode) {
        this.picker = picker;
        this.activity = activity;
        this.requestCode = requestCode;
    }
}
