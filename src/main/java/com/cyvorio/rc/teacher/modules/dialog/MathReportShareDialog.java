/*
 * Shows a share popup made of one image loaded from a URL in the creation bundle, plus a close
 * button. Tapping the image passes the info's jump URL to the listener set through setListener and
 * leaves the dialog open. Tapping close finishes the dialog directly without telling the listener.
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineDialogInfo;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

/**
 * 数学报告分享弹窗
 */
public class MathReportShareDialog extends FrameDialog {

    /**
     * Stays null when no bundle or key is given. The image then keeps what the layout shows, and
     * taps on it are ignored.
     */
    private OnlineDialogInfo.MathReportShareDialogInfo shareInfo;

    private View closeButton;
    private ImageView contentImage;
    private OnClickListener listener;

    @Override
    public View onCreateView(Bundle bundle) {
        if (bundle != null) {
            shareInfo = (OnlineDialogInfo.MathReportShareDialogInfo) bundle.getSerializable("MATH_REPORT_SHARE_INFO");
        }
        View contentView = View.inflate(getActivityIn(), R.layout.dialog_math_report_share_mission, null);
        closeButton = contentView.findViewById(R.id.math_report_share_close_btn);
        contentImage = (ImageView) contentView.findViewById(R.id.math_report_share_content_image);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Close finishes the dialog here because the listener interface has no close
                // callback.
                finish();
            }
        });
        contentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (listener != null && shareInfo != null) {
                    listener.onShareClick(shareInfo.jumpUrl);
                }
            }
        });
        if (shareInfo != null) {
            // The transparent drawable is passed as the default image for this load.
            ImageFetcher.getInstance().loadImage(shareInfo.imageUrl, contentImage, R.drawable.bg_transparent);
        }
        return contentView;
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    public interface OnClickListener {
        void onShareClick(String jumpUrl);
    }
}
