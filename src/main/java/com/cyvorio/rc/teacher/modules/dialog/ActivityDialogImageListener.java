/*
 * Image-load callback that scales and crops a loaded bitmap to a size based on the screen and
 * shows it in the given ActivityDialog's image view. Progress updates are ignored.
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.solsabex.framework.imageloader.base.ImageLoaderListener;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;

class ActivityDialogImageListener implements ImageLoaderListener {
   Activity activity = null;
   ActivityDialog dialog = null;

   ActivityDialogImageListener(ActivityDialog dialog, Activity activity) {
      this.dialog = dialog;
      this.activity = activity;
   }

   @Override
   public void onLoadComplete(String imageUrl, Bitmap loadedImage, Object view) {
      // A null bitmap leaves the dialog's image unchanged.
      if(loadedImage != null) {
         // The target is 4/5 of the screen width by 4/6 of the height, using integer division; a
         // 1080x1920 screen gives 864x1280.
         Bitmap bitmap = ImageUtil.scaleAndCropBitmap(loadedImage, UIUtils.getScreenWidth(activity) * 4 / 5, UIUtils.getScreenHeight(activity) * 4 / 6);
         // A null or already recycled result is not shown.
         if(bitmap != null && !bitmap.isRecycled()) {
            this.dialog.imageView.setImageBitmap(bitmap);
         }
      }

   }

   @Override
   public void onProgressUpdate(String imageUrl, View view, int current, int total) {
   }
}
