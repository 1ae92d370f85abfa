/*
 * Shows a single image in a dialog that closes when the image is tapped. setImage loads a URL into
 * the view created in onCreateView, so it must be called after that.
 */
package com.cyvorio.enmodule.playnative.dialog;

import android.view.View;
import android.widget.ImageView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.enmodule.R;
import com.cyvorio.rc.commons.xutils.FrameDialog;

@Scene("EnWordCardImageDialog")
public class EnWordCardImageDialog extends FrameDialog {

    private ImageView bigPicView;

    @Override
    public View onCreateView() {
        View view = View.inflate(getActivityIn(), R.layout.dialog_en_word_card_img, null);
        bigPicView = (ImageView) view.findViewById(R.id.iv_big_pic);
        bigPicView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });
        return view;
    }

    public void setImage(String url) {
        ImageFetcher.getInstance().loadImage(url, bigPicView, 0);
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the image view is sized to fill its parent
        // in both directions.
        bigPicView.getLayoutParams().width = -1;
        bigPicView.getLayoutParams().height = -1;
    }
}
