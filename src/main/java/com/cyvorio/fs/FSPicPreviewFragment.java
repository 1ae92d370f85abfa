/*
 * Shows one local or remote picture in a zoomable photo view and lets the user save it as a JPEG
 * in the download directory. The bitmap kept for saving comes from a second load through
 * ImageFetcher, and that load also reveals the save button. A tap closes the enclosing
 * FSPicPreviewListFragment when that is the parent, or closes this fragment when it stands alone
 * outside a pager.
 */
package com.cyvorio.fs;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.imageloader.base.ImageLoaderListener;
import com.solsabex.framework.security.MD5Util;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.fs.widgets.photoview.FSPhotoView;
import com.cyvorio.fs.widgets.photoview.FSPhotoViewAttacher;
import com.cyvorio.fs.xutils.FSDirContext;
import com.cyvorio.fs.xutils.FSImageUtils;
import com.cyvorio.fs.xutils.FSToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FSPicPreviewFragment extends BaseUIFragment {

    private String path;
    private boolean isNative;
    private Bitmap bitmap;

    private FSPhotoView photoView;
    private View saveButton;
    private boolean inViewPager;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleStyle(1);
        setSlideable(false);
        setAnimationType(AnimType.ANIM_NONE);

        // FSPicPreviewListFragment passes only "path", so its pages get isNative and isInViewPager
        // as false.
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.path = bundle.getString("path");
            this.isNative = bundle.getBoolean("isNative", false);
            this.inViewPager = getArguments().getBoolean("isInViewPager", false);
        }

    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fs_fragment_pic_preview, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        photoView = (FSPhotoView) view.findViewById(R.id.picture);
        saveButton = (View) view.findViewById(R.id.iv_save_picture);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                savePicture();
            }
        });
        photoView.setOnViewTapListener(new FSPhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float v, float v1) {
                // A tap on any page of a list closes the whole list; a page in some other pager
                // ignores the tap.
                if (getParentFragment() instanceof FSPicPreviewListFragment) {
                    ((FSPicPreviewListFragment) getParentFragment()).finish();
                } else {
                    if (!inViewPager) {
                        finish();
                    }
                }
            }
        });
        loadImage();
    }

    private void savePicture() {
        try {
            // The name is the MD5 of the path, so the same picture always maps to the same file,
            // and a second save reports that the file exists instead of overwriting it.
            String fileName = MD5Util.md5(path) + ".jpg";
            File file = new File(FSDirContext.getDownloadDir(), fileName);
            if (file.exists()) {
                FSToastUtil.showShortToastFromContext(getActivity(), "图片已存在: " + FSDirContext.getDownloadDir());
            } else {
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                try {
                    //Bitmap对象存储为本地文件
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)) {
                        throw new IOException("compress failed");
                    }
                    fileOutputStream.flush();
                } catch (Exception e) {
                    file.delete();
                    throw e;
                } finally {
                    fileOutputStream.close();
                }
                FSToastUtil.showShortToastFromContext(getActivity(), "图片已成功保存至: " + "\"" + FSDirContext.getDownloadDir());
            }

        } catch (Exception e) {
            // Every failure ends here with a failure toast, including a save before any bitmap has
            // loaded; in that case the empty file already opened is deleted first.
            e.printStackTrace();
            FSToastUtil.showShortToastFromContext(getActivity(), "图片保存失败");
        }
    }

    private void loadImage() {
        FSImageUtils.display(isNative ? "file://" + path : path, photoView);
        ImageFetcher.getInstance().loadImage(isNative ? "file://" + path : path, null, new ImageLoaderListener() {
            @Override
            public void onLoadComplete(String imageUrl, Bitmap bitmap, Object object) {

                // A failed load leaves bitmap null and does not touch the save button.
                if (bitmap == null)
                    return;
                FSPicPreviewFragment.this.bitmap = bitmap;
                photoView.setImageBitmap(bitmap);
                saveButton.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(saveButton, View.VISIBLE);
            }

            @Override
            public void onProgressUpdate(String arg0, View arg1, int arg2,
                                         int arg3) {

            }
        });
    }
}
