/*
 * Shows a single image enlarged in a dialog and closes the dialog when the image is tapped.
 */
package com.cyvorio.rc.teacher.modules.homework.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

/**
 * 大图 图片弹出展示
 */
public class EnWordCardImageDialog extends FrameDialog {

    /**
     * Assigned in onCreateView, so loadImage may be called only after the view exists.
     */
    private ImageView imageView;

    public void loadImage(String url) {
        ImageFetcher.getInstance().loadImage(url, imageView, 0);
        // After the load starts, the view's existing layout params are edited in place to fill the
        // parent in both directions.
        imageView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        imageView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
    }


    @Override
    public View onCreateView(Bundle savedInstanceState) {
        View view = View.inflate(getActivityIn(), R.layout.dialog_en_word_card_img, null);
        imageView = (ImageView) view.findViewById(R.id.iv_big_pic);

        // Tapping the picture is the only close action this class adds.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });
        return view;
    }
}
