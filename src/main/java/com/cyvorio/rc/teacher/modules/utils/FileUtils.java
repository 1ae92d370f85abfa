/*
 * Static helpers for device storage: checking external storage state, copying a file byte for
 * byte, deleting one file, emptying a directory tree of its files, and writing a bitmap as a JPEG
 * into the Mob SDK cache folder. Each method stands alone and shares no state beyond two
 * constants.
 */
package com.cyvorio.rc.teacher.modules.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.mob.MobSDK;
import com.mob.tools.utils.ResHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static final String fileSeparator = System.getProperty("file.separator");
    public static char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        // Shared, unmounted and removed count as unavailable; every other state, read-only
        // included, returns true.
        if (state.equals(Environment.MEDIA_SHARED)
                || state.equals(Environment.MEDIA_UNMOUNTED)) {
            return false;
        } else if (state.equals(Environment.MEDIA_REMOVED)) {
            return false;
        } else {
            return true;
        }
    }

    public static void copyFile(File src, File dest) {
        // A null source or destination makes the copy a silent no-op. Any open, read or write
        // error is only printed, so callers cannot tell success from failure.
        if (null == src || null == dest) {
            return;
        }

        try {
            InputStream is = null;
            OutputStream os = null;
            try {
                is = new FileInputStream(src);
                os = new FileOutputStream(dest);
                byte[] b = new byte[1024];
                int i;
                // read returns -1 at end of stream, which ends the loop; each pass writes only the
                // i bytes actually read into the 1024-byte buffer.
                while ((i = is.read(b)) > 0) {
                    os.write(b, 0, i);
                }
            } finally {
                if (null != is) {
                    is.close();
                }
                if (null != os) {
                    os.close();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static boolean deleteFile(String filePath) {
        // An empty path or a missing file counts as already deleted and returns true; an existing
        // directory is left alone and returns false.
        if (TextUtils.isEmpty(filePath)) {
            return true;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return true;
        }
        if (file.isFile()) {
            return file.delete();
        }
        return false;
    }

    /**
     * 删除目录下的文件（含子目录中的文件），目录本身保留
     *
     * @param filePath 目录的文件路径
     * @return 是否包含子目录
     */
    public static boolean deleteDirectory(String filePath) {
        boolean flag = false;
        File file = new File(filePath);
        if (!file.exists()) {
            return flag;
        }
        if (!file.isDirectory()) {
            return flag;
        }
        String[] tempList = file.list();
        if (tempList == null) {
            return flag;
        }
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            // Adds a separator only when the path lacks one, so "dir" and "dir/" both yield
            // "dir/name".
            if (filePath.endsWith(File.separator)) {
                temp = new File(filePath + tempList[i]);
            } else {
                temp = new File(filePath + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                // Recursion removes files inside subfolders but keeps the folders. For example,
                // a/x.txt and a/sub/y.txt: both files go, a and sub remain, and the call returns
                // true because a held a subdirectory.
                deleteDirectory(filePath + "/" + tempList[i]);//先删除文件夹里面的文件
                flag = true;
            }
        }
        return flag;
    }


    public static String saveBitmap(Bitmap bitmap) {
        String folder = ResHelper.getCachePath(MobSDK.getContext(), "screenshot");
        // The name is the current time in milliseconds, so two saves within the same millisecond
        // target the same file.
        File picFile = new File(folder, System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream fos = new FileOutputStream(picFile);
            // Quality 100 is the highest JPEG setting; a false result means the bitmap was not
            // encoded, so the partial file is removed.
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            if (!ok) {
                picFile.delete();
                return null;
            }
        } catch (IOException e) {
            picFile.delete();
            return null;
        }
        // The path is returned only if writing succeeded; otherwise null is returned.
        return picFile.getAbsolutePath();
    }
}
