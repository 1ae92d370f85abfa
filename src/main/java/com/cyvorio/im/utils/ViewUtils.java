/*
 * Image helpers used before sending pictures. getImageSize reads only a file's bounds, and
 * getImageRotation turns the EXIF orientation into degrees. compressImage combines that rotation
 * with a size check and writes an upright JPEG into the directory the IM service reports. It
 * returns the new path, or an empty string on failure.
 */
package com.cyvorio.im.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.im.IMService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class ViewUtils {

    /**
     * 读取图片宽高
     * @param path 图片路径
     * @return int[] w,h
     */
    public static int[] getImageSize(String path) {
        if (TextUtils.isEmpty(path)) {
            // An empty path gives {0, 0}, while a file that cannot be decoded leaves outWidth and
            // outHeight at -1.
            return new int[2];
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only the header is read and no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        LogUtil.d("zhangsan", "  getImageWidthHeight path:" + path + "  w:" + options.outWidth + " h:" + options.outHeight);
        return new int[]{options.outWidth, options.outHeight};
    }

    public static int getImageRotation(String photoPath) {
        ExifInterface exif = null;
        int digree = 0;
        try {
            exif = new ExifInterface(photoPath);
        } catch (IOException e) {
            e.printStackTrace();
            exif = null;
        }
        if (exif != null) {
            // 读取图片中相机方向信息
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the 90, 180 and 270 rotation tags map to degrees; normal, flipped or transposed
            // orientations, and unreadable files, give 0.
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    digree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    digree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    digree = 270;
                    break;
            }
        }
        return digree;
    }

    public static String compressImage(String path, int target_width, int target_height) {
        int degree = getImageRotation(path);
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return "";
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The bitmap is encoded once at quality 100 only to measure its size against the 300 KB
        // threshold.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        int quality = 100;
        while (true) {
            if (baos.toByteArray().length / 1024 > 300) {
                // One ratio from target_width scales both axes, so the aspect ratio is kept. For
                // example, a 4000x3000 photo with target_width 1000 is scaled by 0.25 to 1000x750,
                // measured before rotation.
                double ratio =  (target_width * 1.0) / bitmap.getWidth();

                Matrix matrix = new Matrix();
                // Above the threshold the rotation is applied together with the scaling; smaller
                // images are only rotated, below, and written at quality 100.
                matrix.postRotate(degree);
                matrix.postScale((float) ratio, (float) ratio);
                bitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                quality = 80;
                break;
            } else {
                if (degree != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(degree);
                    bitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
                break;
            }
        }

        // A new timestamped name is made on each call, and any file already at that path is
        // deleted first.
        File file = createImageFile();
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out = null;
        boolean written = false;
        try {
            out = new FileOutputStream(file.getAbsolutePath());
            written = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
        } catch (Throwable e) {
            // on a write error an empty string is returned below
            written = false;
        } finally {
            try {
                out.close();
            } catch (Throwable e) {
                // ignore
            }
        }
        // The working bitmap is recycled whether or not the write succeeded, so it must not be
        // used after this point.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // A failed write deletes the partial file before the empty string is returned.
        if (!written) {
            file.delete();
            return "";
        }
        return file.getAbsolutePath();
    }

    private static File createImageFile() {
        // Create an image file name
        String timeStamp = String.valueOf(System.currentTimeMillis());

        DecimalFormat df = new DecimalFormat("0000");
        // The random part is 0 to 999 padded to four digits, such as 0042, which makes name
        // clashes within one millisecond less likely.
        String rnd = df.format((int) (Math.random() * 1000));
        String imageFileName = "img" + "_" + timeStamp + "_" + rnd + ".jpg";
        return new File(getImageDirectory(), imageFileName);
    }

    @NonNull
    protected static String getImageDirectory() {
        // The directory is whatever path the IM service returns from getAvatarUrl.
        return ((IMService)BaseApp.getAppContext().getSystemService("service_im")).getAvatarUrl();
    }

}
