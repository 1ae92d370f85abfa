package com.cyvorio.fs.xutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.solsabex.framework.imageloader.base.displayer.RoundDisplayer;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.fs.R;
import com.cyvorio.rc.commons.widgets.RoundedStrokeDisplayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class FSImageUtils {

    /**
     * The placeholder passed to the loader by display.
     */
    public static final int defaultImageRes = R.drawable.photo_no;

    public static void display(String path, ImageView imageView) {
        String url = path;
        if (url != null && !url.startsWith("http")) {
            url = "file://" + url;
        }
        ImageFetcher.getInstance().loadImage(url, imageView, defaultImageRes);
    }

    /**
     * radius is in dp and is converted to pixels before it reaches the displayer.
     */
    public static void displayRounded(String path, int radius, ImageView imageView, int defaultResId) {
        String url = path;
        if (url != null && !url.startsWith("http")) {
            url = "file://" + url;
        }
        ImageFetcher.getInstance().loadImage(url, new FSRoundedBitmapDisplayer(imageView, UIUtils.dip2px(radius)), defaultResId);
    }

    /**
     * Both radius and strokeWidthDp are converted from dp to pixels. strokeColor is passed as
     * given.
     */
    public static void displayRoundedStroke(String path, ImageView imageView, int radius, int strokeColor, int strokeWidthDp, int defaultResId) {
        String url = path;
        if (url != null && !url.startsWith("http")) {
            url = "file://" + url;
        }
        ImageFetcher.getInstance().loadImage(url, new RoundedStrokeDisplayer(imageView, UIUtils.dip2px(radius), strokeColor, UIUtils.dip2px(strokeWidthDp)), defaultResId);
    }

    /**
     * Returns the path of a new JPEG in the compress dir, or an empty string when the file cannot
     * be decoded or the JPEG cannot be written. The source file is left as it is.
     */
    public static String compressImage(String filePath, int targetWidth, int targetHeight) {
        // The rotation is read from the file's EXIF data before decoding, because the decoded
        // bitmap does not carry that orientation. A read failure yields 0.
        int degree = readExifRotation(filePath);
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) {
            return "";
        }

        // The limit, in KB because it is compared against the byte count divided by 1024, is
        // loaded once from preferences with a default of 300. After that the static value is
        // reused until it is reset to 0.
        if (compressSize == 0) {
            compressSize = AppPreferences.getInt("pic_compress_size", 300);
        }

        // This local copy shadows the static field for the rest of the method.
        int compressSize = FSImageUtils.compressSize;
        int quality = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

        // Size is measured on a quality-100 encode. Above the limit the bitmap is rotated by the
        // EXIF angle, scaled to targetWidth and saved at 80; below it, it is only rotated. For example, 4000 px wide with a
        // targetWidth of 1000 gives a rate of 0.25.
        int size = baos.toByteArray().length / 1024;
        if (size > compressSize) {
            quality = 80;
            // Only the width sets the factor, and the same factor is applied to both axes, so the
            // aspect ratio is kept.
            Double rate = targetWidth * 1.0 / bitmap.getWidth();
            Matrix matrix = new Matrix();
            // Rotation is applied before scaling within the same matrix, and createBitmap is
            // called with filtering on.
            matrix.postRotate(degree);
            matrix.postScale(rate.floatValue(), rate.floatValue());
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } else if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        // An existing file at the generated name is deleted first, so the stream starts from an
        // empty file.
        File imageFile = createImageFile();
        if (imageFile.exists()) {
            imageFile.delete();
        }
        FileOutputStream out = null;
        boolean written = false;
        try {
            out = new FileOutputStream(imageFile.getAbsolutePath());
            written = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
        } catch (Throwable e) {
            // on a write error an empty string is returned below
            written = false;
        } finally {
            try {
                out.close();
            } catch (Throwable e) {
            }
        }
        // Only the bitmap currently referenced is recycled, whether that is the one just encoded
        // or, when no transform ran, the decoded original.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // A failed or partial write leaves no file behind, and the empty string signals the
        // failure.
        if (!written) {
            imageFile.delete();
            return "";
        }
        return imageFile.getAbsolutePath();
    }

    /**
     * Builds names such as img_<millis>_0042.jpg. The random index runs from 0 to 999, and the
     * format pads it to four digits with leading zeros.
     */
    private static File createImageFile() {
        long currentTime = System.currentTimeMillis();
        DecimalFormat format = new DecimalFormat("0000");
        int index = (int) (Math.random() * 1000);
        String randomNum = format.format(index);
        String fileName = "img_" + currentTime + "_" + randomNum + ".jpg";
        return new File(getCompressDir(), fileName);
    }

    /**
     * Only the three pure rotation tags are mapped. Mirrored orientations, a missing tag and an
     * IOException all give 0.
     */
    public static int readExifRotation(String imagePath) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(imagePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    degree = 0;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Resolves to the images folder's photoCompress subfolder, created on demand, and is returned
     * as a path string.
     */
    @NonNull
    public static String getCompressDir() {
        return FSDirContext.ensureDir(FSDirContext.getImageDir(), "photoCompress").toString();
    }

    /**
     * 0 means not yet loaded. compressImage fills it from preferences on its first call.
     */
    public static int compressSize = 0;

    /**
     * Returns null when the file cannot be opened or decoded, and the stream is closed in either
     * case.
     */
    public static Bitmap decodeBitmap(String filepath) {
        Bitmap bitmap = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filepath);
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }

        return bitmap;
    }

    public static void displayRound(String filePath, ImageView ivPhoto, int defaultResId) {
        ImageFetcher.getInstance().loadImage(filePath, new RoundDisplayer(ivPhoto), defaultResId);
    }

    public static void displayRoundWithRadius(String filePath, ImageView ivPhoto, int radius, int margin, int defaultResId) {
        ImageFetcher.getInstance().loadImage(filePath, new RoundDisplayer(ivPhoto, radius, margin), defaultResId);
    }
}
