/*
 * Shows a single image full-screen, taking its path from the "image_path" argument. Paths starting
 * with "http" are loaded through ImageUtil as remote images and all other paths as local files.
 * Tapping the image closes the fragment.
 */
package com.cyvorio.rc.teacher.modules.homeworkCheck;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.cyvorio.scanthing.utils.ImageUtils;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;

/**
 * 图片查看
 */

public class OcrPicPreviewFragment extends BaseUIFragment<UIFragmentHelper>{

    @AttachViewId(R.id.id_pic)
    ImageView picView;

    private String imagePath;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        if (getArguments() != null) {
            // onViewCreatedImpl calls methods on imagePath, so the arguments must supply a
            // non-null "image_path".
            imagePath = getArguments().getString("image_path");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.fragment_ocr_pic_preview_layout, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // startsWith already implies contains, so this is a prefix test; an https path also counts
        // as remote.
        if (imagePath.contains("http") &&  imagePath.startsWith("http")) {
            ImageUtil.displayImage(imagePath, picView, 0);
        } else {
            ImageUtils.displayLocalImage(imagePath, picView);
        }
        picView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Any tap on the picture closes the preview.
                finish();
            }
        });
    }

}
