/*
 * Shows one image from the "path" argument full screen and offers to save it. A tap on the image
 * closes the screen. The image is shown through ImageUtil, while ImageFetcher loads the same path
 * a second time as a Bitmap. Only when that load completes does the save button appear; it writes
 * the bitmap as a JPEG into DirContext.getImageDir().
 */
package com.cyvorio.rc.teacher.modules.classgroup.dynamics;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.imageloader.base.ImageLoaderListener;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.DirContext;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.widgets.photoview.PhotoView;
import com.cyvorio.rc.teacher.widgets.photoview.PhotoViewAttacher;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片预览
 */
public class PreviewFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * Image location from the "path" argument, used both for display and for the Bitmap load that
     * enables saving.
     */
    private String path;

    private PhotoView photoView;

    private TextView saveButton;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleStyle(1);
        setSlideable(false);

        Bundle arguments = getArguments();
        if (arguments != null) {
            path = arguments.getString("path");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.preview_a_picture, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        photoView = (PhotoView) view.findViewById(R.id.picture);

        saveButton = (TextView) view.findViewById(R.id.tv_save_picture);
        // Hidden until the Bitmap load completes, so the save button cannot be pressed before
        // there is a bitmap to write.
        saveButton.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(saveButton, View.GONE);

        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                finish();
            }
        });

        ImageUtil.displayImage(path, photoView, R.drawable.hd_default_image);
        // This separate load supplies the Bitmap that the save handler writes; the displayed view
        // is not read back.
        ImageFetcher.getInstance().loadImage(path, null, new ImageLoaderListener() {
            @Override
            public void onLoadComplete(String url, final Bitmap bitmap, Object params) {
                saveButton.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(saveButton, View.VISIBLE);
                saveButton.setOnClickListener(new OnBaseClickListener() {
                    @Override
                    public void onBaseClick(View v) {
                        // If the load completed without a bitmap, the click does nothing.
                        if (bitmap == null) return;
                        UmengUtils.onEvent(UmengUtils.storyFeedPicSave);
                        try {
                            // The file name is the current time in milliseconds plus ".jpg", so
                            // saves made at different moments get distinct files.
                            String filePath = System.currentTimeMillis() + ".jpg";
                            FileOutputStream fos = new FileOutputStream(new File(DirContext.getImageDir(), filePath));
                            try {
                                // Saved at JPEG quality 100; close runs in finally, so the stream
                                // is released even if compress or flush throws.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.flush();
                            } finally {
                                fos.close();
                            }
                            // The toast shows the target directory only after the write and close
                            // have succeeded.
                            ToastUtil.showToast(getActivity(), "图片保存到了\"" + DirContext.getImageDir() + "\"路径下", true);
                        } catch (Exception e) {
                            // A failed save prints the stack trace and shows no message.
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onProgressUpdate(String url, View view, int current, int total) {
            }
        });
    }

    @Override
    protected Animation getAnimationIn() {
        return null;
    }
}
