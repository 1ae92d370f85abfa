/*
 * Loads images into ImageViews through the shared ImageFetcher and manages JPEG files in a
 * PhotoCheck folder under the image directory. compressImage reads a photo's EXIF rotation and
 * rewrites the same file upright; when the image is too large, it is also scaled down and saved at
 * lower quality. saveBytesToFile writes raw bytes to a new, uniquely named file in that folder,
 * and the clear methods delete the photo or video folders recursively. The compress threshold is
 * read from preferences once and kept in cachedCompressSize for later calls.
 */
package cn.cyvorio.scanthing.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import cn.cyvorio.scanthing.R;

import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.ImageFetcher;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class ImageUtils {
    public final static int placeholderResId = R.drawable.photo_no;

    /**
     * Compress threshold in kilobytes; 0 means it has not been read yet, so the next compressImage
     * loads it from preferences.
     */
    public static int cachedCompressSize;

    public static void displayRoundedImage(String url, int radius, ImageView imageView) {
        ImageFetcher.getInstance().loadImage("file://" + url, new RoundedBitmapDisplayer(imageView, com.solsabex.framework.utils.UIUtils.dip2px(radius)), placeholderResId);
    }

    public static void displayImage(String url, ImageView imageView) {
        // Unlike the local variants, the url is passed as given, with no scheme added.
        ImageFetcher.getInstance().loadImage(url, imageView, placeholderResId);
    }

    public static void displayLocalImage(String filepath, ImageView imageView) {
        ImageFetcher.getInstance().loadImage("file://" + filepath, imageView, placeholderResId);
    }

    /**
     * Overwrites fileName with an upright JPEG and returns its absolute path, or an empty string
     * if writing fails.
     */
    public static String compressImage(String fileName, int maxWidth, int maxHeight) {
        int degree = readExifRotation(fileName);
        Bitmap bm = BitmapFactory.decodeFile(fileName);

        //如果大于阀值就对其进行压缩
        int compressRate = 100;
        //获取阈值
        int threshold =  cachedCompressSize == 0 ? AppPreferences.getInt("pic_compress_size", 300) : cachedCompressSize;
        cachedCompressSize = threshold;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Size is measured by encoding at quality 100 in memory; for example, 450 KB against a 300
        // KB threshold takes the scaling branch.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        if (baos.toByteArray().length / 1024 > threshold) {
            // Scales so the stored width becomes maxWidth: a 4000-pixel width with maxWidth 1000
            // gives a rate of 0.25, and the height shrinks by the same factor.
            Double rate = maxWidth * 1.0 / bm.getWidth();
            Matrix matrix = new Matrix();
            // Rotation is applied before the uniform scale, and this branch saves at quality 80.
            matrix.postRotate(degree);
            matrix.postScale(rate.floatValue(), rate.floatValue());//长和宽放大缩小的比例
            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
                    matrix, true);
            compressRate = 80;
        } else if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
                    matrix, true);
        }
        File imageFile = new File(fileName);
        FileOutputStream fos = null;
        boolean written = false;
        try {
            fos = new FileOutputStream(imageFile.getAbsolutePath());
            // The result of compress decides the return value; an exception also counts as not
            // written.
            written = bm.compress(Bitmap.CompressFormat.JPEG, compressRate, fos);
            fos.flush();
        } catch (Throwable t) {
            t.printStackTrace();
            written = false;
        } finally {
            try {
                fos.close();
            } catch (Throwable t) {
            }
        }
        // The decoded bitmap is recycled before returning, whether or not the write succeeded.
        if (bm != null && !bm.isRecycled()) {
            bm.recycle();
        }
        if (!written) {
            return "";
        }
        return imageFile.getAbsolutePath();
    }

    /**
     * Builds a name such as index_img_<millis>_NNNN.jpg, where NNNN is a random value from 0000 to
     * 0999 padded by the "0000" format, so two calls in the same millisecond can still differ.
     */
    private static File createImageFile(int index) {
        StringBuilder sb = new StringBuilder();
        sb.append("" + index);
        sb.append("_img_");
        sb.append(System.currentTimeMillis());
        sb.append("_");
        DecimalFormat df = new DecimalFormat("0000");
        sb.append(df.format((int) (Math.random() * 1000)));
        sb.append(".jpg");
        return new File(getPhotoCheckDir(), sb.toString());
    }

    /**
     * 拍图或相册文件目录
     */
    @NonNull
    protected static String getPhotoCheckDir() {
        // Creates images/PhotoCheck under the root when it is missing and returns its path as a
        // string.
        return DirContext.ensureDir(DirContext.getImageDir(), "PhotoCheck").toString();
    }

    /**
     * Saves with index 0, so the file name starts with "0_img_".
     */
    public static File saveBytes(final byte[] bytes) {
        return saveBytesToFile(bytes, 0);
    }

    public static File saveBytesToFile(byte[] bytes, int index) {
        File file = createImageFile(index);
        if (file == null) {
            return file;
        }
        if (file.exists()) {
            file.delete();
        }
        BufferedInputStream input = null;
        BufferedOutputStream output = null;
        try {
            // Copies the array in 1024-byte chunks until the stream reports -1.
            int MAX_BUFFER = 1024;
            output = new BufferedOutputStream(new FileOutputStream(file));
            input = new BufferedInputStream(new ByteArrayInputStream(bytes));
            byte[] buffer = new byte[MAX_BUFFER];
            int len = 0;
            while (true) {
                len = input.read(buffer);
                if (len == -1) {
                    break;
                }
                output.write(buffer, 0, len);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Returns null on a write error; the finally block still closes both streams.
            return null;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return file;
    }

    /**
     * 清空拍图缓存
     */
    public static void clearPhotoCheckCache() {
        deleteRecursively(new File(getPhotoCheckDir()));
    }

    public static void deleteRecursively(File file) {
        // Acts only on existing directories; a plain file passed in is not deleted.
        if (file == null || !file.exists() || !file.isDirectory()) {
            return;
        }
        File[] list = file.listFiles();
        // Files are deleted and subdirectories recursed into first, so each directory is empty
        // when its own delete runs.
        for (File child : list) {
            if (child.isFile()) {
                child.delete();
            } else if (child.isDirectory()) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * 清空视频缓存
     */
    public static void clearVideoCache() {
        // getVideoDir creates the video folder if it is missing, and this call then deletes it
        // with all its contents.
        deleteRecursively(DirContext.getVideoDir());
    }

    public static int readExifRotation(String filePath) {
        int rotate = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            // Any orientation other than the three rotations, including a missing or flipped tag,
            // leaves 0, and a read error also gives 0.
            switch (exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }
}
