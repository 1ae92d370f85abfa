/*
 * Writes a bitmap as a full-quality JPEG into a named subfolder of the app's external cache
 * directory and returns its absolute path.
 */
package com.cyvorio.shortvideo.util;

import android.graphics.Bitmap;

import com.solsabex.framework.utils.BaseApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    /**
     * 把图片存为JPEG，放在缓存目录下的dir中
     *
     * @return 文件路径，失败时为空字符串
     */
    public static String saveBitmap(String dir, Bitmap bitmap) {
        File folder = new File(BaseApp.getAppContext().getExternalCacheDir(), dir);
        // The result of mkdirs is ignored; if the folder is missing, opening the stream throws and
        // the empty string is returned.
        folder.mkdirs();
        // Two saves into one folder within the same millisecond get the same name, and the later
        // write replaces the earlier file.
        File file = new File(folder, "picture_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
