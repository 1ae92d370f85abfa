// Stand-in for the Hyphenate help desk UI kit's LoadLocalBigImgTask: decodes a local image scaled to the given
// size off the UI thread, caches it and shows it.
package com.hyphenate.helpdesk.easeui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.hyphenate.helpdesk.easeui.ImageCache;
import com.hyphenate.util.ImageUtils;

/**
 * Decodes the file in the background, scaled to about width by height, then hides the progress
 * bar. If the decode gives a bitmap, it is cached by path and shown.
 */
public class LoadLocalBigImgTask extends AsyncTask<Void, Void, Bitmap> {
    private final String path;
    private final ImageView imageView;
    private final ProgressBar progressBar;
    private final int width;
    private final int height;

    public LoadLocalBigImgTask(Context context, String path, ImageView imageView, ProgressBar progressBar, int width, int height) {
        this.path = path;
        this.imageView = imageView;
        this.progressBar = progressBar;
        this.width = width;
        this.height = height;
    }

    @Override
    protected void onPreExecute() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return ImageUtils.decodeScaleImage(path, width, height);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        progressBar.setVisibility(View.GONE);
        if (bitmap != null) {
            ImageCache.getInstance().put(path, bitmap);
            imageView.setImageBitmap(bitmap);
        }
    }
}
