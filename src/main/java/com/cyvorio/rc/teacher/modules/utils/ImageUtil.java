/*
 * Prepares Android bitmaps for display. It shrinks and center-crops decoded images, decodes files
 * with a subsample factor and the RGB_565 format to limit memory, rounds selected corners, and
 * forwards URL loads to the shared ImageFetcher with a plain, rounded-corner or round displayer.
 * Decoding is split into a bounds-only pass in createDecodeOptions and the real decode in
 * loadSampledBitmap, which must use the options that pass returns. All helpers are static and keep
 * no state.
 */
package com.cyvorio.rc.teacher.modules.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.widget.ImageView;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.imageloader.base.displayer.RoundDisplayer;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;

public class ImageUtil {

    public interface ImageListener {

    }

    /**
     * Fits the width first, then trims the height. An image wider than targetWidth is scaled to
     * that width with its aspect ratio kept, and anything still taller than targetHeight loses
     * equal strips at top and bottom. For 1000x2000 into 500x600, scaling gives 500x1000 and the
     * crop starts at y=200, keeping 500x600. An image narrower than the target but taller is
     * cropped without scaling.
     */
    public static Bitmap scaleAndCropBitmap(Bitmap sources, int targetWidth, int targetHeight) {
        int sourceWidth = sources.getWidth();
        int sourceHeight = sources.getHeight();

        // The source is returned untouched only when both sides are strictly smaller; a side equal
        // to the target still goes through the checks below.
        if (sourceWidth < targetWidth && sourceHeight < targetHeight) {
            return sources;
        }

        int scaledWidth = sourceWidth;
        int scaledHeight = sourceHeight;
        Bitmap bmp = sources;

        if (sourceWidth > targetWidth) {
            scaledHeight = (int) Math.floor(sourceHeight / (sourceWidth * 1.0 / targetWidth));
            scaledWidth = targetWidth;
            bmp = Bitmap.createScaledBitmap(sources, scaledWidth, scaledHeight, true);
        }

        if (scaledHeight <= targetHeight) {
            return bmp;
        } else {
            return Bitmap.createBitmap(bmp, 0, (int) ((scaledHeight - targetHeight) / 2.0),
                    scaledWidth, targetHeight);
        }
    }

    /**
     * The first decode reads only the image size. inSampleSize is then set to the larger side
     * divided by maxSize, with 400 used when maxSize is below 1. A 3000x2000 file with maxSize 400
     * gets 7, while a file no larger than maxSize gets 0 and decodes at full size.
     */
    public static BitmapFactory.Options createDecodeOptions(String filePath, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        int maxValue = options.outWidth > options.outHeight ? options.outWidth : options.outHeight;
        options.inSampleSize = maxValue / (maxSize < 1 ? 400 : maxSize);
        // Must be cleared, or the caller's decode would again return only bounds and no pixels.
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return options;
    }

    public static Bitmap loadBitmap(String filePath) {
        return loadSampledBitmap(filePath, 400);
    }

    /**
     * Returns null for an empty path, when decoding runs out of memory (the error is logged and
     * swallowed), or when BitmapFactory cannot decode the file.
     */
    public static Bitmap loadSampledBitmap(String filePath, int maxSize) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = createDecodeOptions(filePath, maxSize);
            bitmap = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError e) {
            LogUtil.d("OutOfMemoryError", "OOM in BitmapUtil.createBitmap : " + e.getMessage());
        }
        return bitmap;
    }

    /**
     * Rounds the corners whose bit is set in cornerFlags (1 top-left, 2 top-right, 4 bottom-left,
     * 8 bottom-right) and leaves the others square. It draws an opaque mask into a new ARGB_8888
     * bitmap, then paints the original through it with SRC_IN so only the masked pixels survive.
     * Any exception returns the original bitmap instead.
     */
    public static Bitmap roundBitmapCorners(Bitmap originalBitmap, int cornerRadius, int cornerFlags) {
        try {
            int width = originalBitmap.getWidth();
            int height = originalBitmap.getHeight();

            Bitmap roundedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(roundedBitmap);
            
            canvas.drawARGB(0, 0, 0, 0);
            
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.BLACK);
            
            RectF rectF = new RectF(0, 0, width, height);
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
            
            // Inverting the low four bits selects the corners to square off. Flags 3 become 12, so
            // the two bottom corners are filled in and only the top ones stay round.
            cornerFlags = cornerFlags ^ 0xF;
            
            if ((cornerFlags & 1) != 0) {
                drawTopLeftCorner(canvas, paint, cornerRadius, width, height);
            }
            if ((cornerFlags & 2) != 0) {
                drawTopRightCorner(canvas, paint, cornerRadius, width, height);
            }
            if ((cornerFlags & 4) != 0) {
                drawBottomLeftCorner(canvas, paint, cornerRadius, width, height);
            }
            if ((cornerFlags & 8) != 0) {
                drawBottomRightCorner(canvas, paint, cornerRadius, width, height);
            }
            
            // SRC_IN keeps source pixels only where the mask drawn above is opaque, so the cut
            // corners stay transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            Rect rect = new Rect(0, 0, width, height);
            canvas.drawBitmap(originalBitmap, rect, rect, paint);
            
            return roundedBitmap;
        } catch (Exception e) {
            return originalBitmap;
        }
    }

    /**
     * Fills a radius-sized square at the corner so the mask covers the rounded cut there; width
     * and height matter only to the other corner helpers.
     */
    private static void drawTopLeftCorner(Canvas canvas, Paint paint, int radius, int width, int height) {
        Rect rect = new Rect(0, 0, radius, radius);
        canvas.drawRect(rect, paint);
    }
    
    private static void drawTopRightCorner(Canvas canvas, Paint paint, int radius, int width, int height) {
        Rect rect = new Rect(width - radius, 0, width, radius);
        canvas.drawRect(rect, paint);
    }
    
    private static void drawBottomLeftCorner(Canvas canvas, Paint paint, int radius, int width, int height) {
        Rect rect = new Rect(0, height - radius, radius, height);
        canvas.drawRect(rect, paint);
    }
    
    private static void drawBottomRightCorner(Canvas canvas, Paint paint, int radius, int width, int height) {
        Rect rect = new Rect(width - radius, height - radius, width, height);
        canvas.drawRect(rect, paint);
    }

    public static void displayImage(String url, ImageView imageView, int placeholderRes) {
        ImageFetcher.getInstance().loadImage(url, imageView, placeholderRes);
    }

    public static void displayRoundedImage(String url, int cornerRadius, ImageView imageView, int placeholderRes) {
        // The corner radius goes through UIUtils.dip2px before it reaches the displayer.
        ImageFetcher.getInstance().loadImage(url, new RoundedBitmapDisplayer(imageView, UIUtils.dip2px(cornerRadius)), placeholderRes);
    }

    public static void displayRoundImage(String url, ImageView imageView, int placeholderRes) {
        ImageFetcher.getInstance().loadImage(url, new RoundDisplayer(imageView), placeholderRes);
    }

    public static void displayRoundImageWithRadius(String url, ImageView imageView, int radius, int width, int placeholderRes) {
        ImageFetcher.getInstance().loadImage(url, new RoundDisplayer(imageView, radius, width), placeholderRes);
    }
}
