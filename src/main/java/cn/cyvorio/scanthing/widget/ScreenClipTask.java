/*
 * Crops the region of one Point out of the view's source bitmap on a worker thread, scaling it by
 * the view's currentScale. The result goes to the view's screen-clip listener on the main thread.
 * The point and scanView fields must be set before execute, and sourceBitmap must not be recycled.
 */
package cn.cyvorio.scanthing.widget;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;

import cn.cyvorio.scanthing.Point;

import com.solsabex.framework.utils.ToastUtils;

class ScreenClipTask extends AsyncTask<Void, Void, Bitmap> {
    Point point;
    ScanCheckView scanView;

    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap bmp = null;
        try {

            // The old clip is recycled before the new one exists. If creation throws, clipBitmap
            // is cleared and null is returned.
            if (scanView.clipBitmap != null && !scanView.clipBitmap.isRecycled()) {
                scanView.clipBitmap.recycle();
            }
            // The crop box is scaled against the source bitmap's own size rather than
            // contentWidth. The matrix then enlarges it, e.g. a 200x100 region becomes 300x150 at
            // currentScale 1.5.
            Matrix matrix = new Matrix();
            matrix.postScale(scanView.currentScale, scanView.currentScale);
            scanView.clipBitmap = Bitmap.createBitmap(scanView.sourceBitmap, point.scaledLeft(scanView.sourceBitmap.getWidth()), point.scaledTop(scanView.sourceBitmap.getHeight()),
                    point.scaledWidth(scanView.sourceBitmap.getWidth()), point.scaledHeight(scanView.sourceBitmap.getHeight()), matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
            scanView.clipBitmap = null;
        }
        bmp = scanView.clipBitmap;
        return bmp;
    }

    @Override
    protected void onPostExecute(Bitmap bmp) {
        super.onPostExecute(bmp);
        // A failed crop and a missing listener both end in the failure toast.
        if (bmp != null && scanView.screenClipListener != null)
            scanView.screenClipListener.onScreenClipped(bmp, point);
        else
            ToastUtils.showShortToast(scanView.contentView.getContext(), "截取屏幕失败");
    }
}
