/*
 * Shows a single image full screen from a path and an isNative flag taken from the arguments,
 * closing when the image is tapped. The same URL is loaded twice: once into the PhotoView for
 * display and once through ImageFetcher to obtain a Bitmap. The save button is made visible only
 * when that bitmap arrives. Saving writes the bitmap as a quality-100 JPEG into the image
 * directory, named by the MD5 of the path, so saving the same path again only reports that the
 * file exists.
 */
package com.cyvorio.rc.teacher.modules.communication;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import cn.cyvorio.scanthing.utils.DirContext;
import cn.cyvorio.scanthing.utils.ImageUtils;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.imageloader.base.ImageLoaderListener;
import com.solsabex.framework.security.MD5Util;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.photoview.PhotoView;
import com.cyvorio.rc.teacher.widgets.photoview.PhotoViewAttacher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片预览
 */
public class PicPreviewFragment extends BaseUIFragment<UIFragmentHelper> {
    private PhotoView photoView;
    private View saveButton;

    /**
     * Image location from the arguments; a local file path when isNative is true, otherwise used
     * unchanged as the URL.
     */
    private String path;
    /**
     * Set only by the fetch callback; savePicture compresses it, and the save button is made
     * visible only once it is set.
     */
    private Bitmap bitmap;
    private boolean isNative;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleStyle(1);
        setSlideable(false);

        Bundle b = getArguments();
        // Without arguments, path stays null and isNative stays false.
        if (b != null) {
            path = b.getString("path");
            isNative = b.getBoolean("isNative", false);
        }

    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_pic_preview, null);

        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        photoView = (PhotoView) view.findViewById(R.id.picture);

        saveButton = view.findViewById(R.id.iv_save_picture);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                savePicture();
            }
        });

        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                // A single tap anywhere on the image closes the preview.
                finish();
            }
        });

        loadImage();
    }

    private void savePicture() {
        try {
            // The name depends only on the path, not on the pixels: the same path always maps to
            // the MD5 hex of that path followed by .jpg.
            String name = MD5Util.md5(path) + ".jpg";
            File file = new File(DirContext.getImageDir(), name);

            // An existing file is never overwritten; the toast shows the directory instead.
            if (file.exists()) {
                ToastUtil.showToast(getActivity(), "图片已存在: " + DirContext.getImageDir());
            } else {
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    // A false result from compress becomes an IOException so it takes the same
                    // cleanup path as a write error.
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                        throw new IOException("compress failed");
                    }
                    fos.flush();
                } catch (Exception e) {
                    // Removes the partial file so a later attempt is not stopped by the exists
                    // check above.
                    file.delete();
                    throw e;
                } finally {
                    // The stream is closed on success and on failure, after the partial file is
                    // deleted.
                    fos.close();
                }

                ToastUtil.showToast(getActivity(), "图片已成功保存至: \"" + DirContext.getImageDir());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(getActivity(), "图片保存失败");
        }
    }

    private void loadImage() {
        String url;
        // Local paths get the file scheme so both loaders receive a file URL.
        if(isNative){
            url = "file://"+path;
        }else{
            url = path;
        }
        ImageUtils.displayImage(url, photoView);

        // This second load only obtains a Bitmap for saving; what is shown comes from the
        // displayImage call above.
        ImageFetcher.getInstance().loadImage(url, null, new ImageLoaderListener() {
            @Override
            public void onLoadComplete(String url, Bitmap bitmap, Object arg) {

                // A null bitmap leaves the save button untouched, so saving stays unavailable.
                if(bitmap != null) {
                    PicPreviewFragment.this.bitmap = bitmap;
                    saveButton.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(saveButton, View.VISIBLE);
                }
            }

            @Override
            public void onProgressUpdate(String url, View view, int current, int total) {

            }
        });
    }

}
