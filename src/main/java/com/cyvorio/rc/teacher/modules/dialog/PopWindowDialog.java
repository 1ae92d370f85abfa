/*
 * Shows a popup with one image and a close button, and reports which of the two the user tapped.
 * Tapping outside does not cancel it. onCreateView inflates the layout, sends clicks on both views
 * to this dialog's onClick and reads the "img_url" argument. onViewCreatedImpl then loads that URL
 * into the image, so it depends on onCreateView having run first. Each tap logs a Umeng event,
 * calls the matching optional listener and then dismisses.
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

public class PopWindowDialog extends FrameDialog implements
        View.OnClickListener {
    /**
     * Both views are assigned in onCreateView and stay null until it runs.
     */
    private ImageView popImage,closeButton;

    private String imageUrl;

    private OnImageClickListener imageClickListener;

    private OnCloseClickListener closeClickListener;

    @Override
    public View onCreateView(Bundle arguments) {
        setCanceledOnTouchOutside(false);
        View dialogView = View.inflate(getActivityIn(), R.layout.dialog_homepage_pop_window, null);
        popImage = (ImageView) dialogView.findViewById(R.id.iv_pop_window_img);
        popImage.setOnClickListener(this);
        closeButton = (ImageView) dialogView.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);

        // With no arguments, imageUrl stays null and onViewCreatedImpl skips loading, so the image
        // keeps whatever the layout defines.
        if (arguments != null){
            imageUrl = arguments.getString("img_url");
        }
        return dialogView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        //加载图片
        if(imageUrl != null){
            ImageUtil.displayRoundedImage(imageUrl,5,popImage,R.drawable.icon_empty_default);
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Each branch calls its listener before dismiss, so the callback runs while the dialog is
        // still showing. A missing listener only skips the callback, and the dialog still closes.
        switch (view.getId()){
            case R.id.iv_close:
                UmengUtils.onEvent(UmengUtils.alertClose);
                if(closeClickListener != null){
                    closeClickListener.onClose();
                }
                dismiss();
                break;
            case R.id.iv_pop_window_img:
                UmengUtils.onEvent(UmengUtils.alertClick);
                if(imageClickListener != null){
                    imageClickListener.onImageClick();
                }
                dismiss();
            break;
        }
    }

    /**
     * 设置图片点击监听器
     * @param listener
     */
    public void setOnImageClickListener(OnImageClickListener listener){
        this.imageClickListener = listener;
    }

    /**
     * 设置图片关闭按钮点击事件监听器
     * @param listener
     */
    public void setOnCloseClickListener(OnCloseClickListener listener){
        this.closeClickListener = listener;
    }


    /**
     * 图片点击事件监听器接口
     */
    public interface OnImageClickListener{
        /**
         * 图片点击回调
         */
        void onImageClick();
    }

    /**
     * 图片关闭按钮事件监听器接口
     */
    public interface OnCloseClickListener{
        void onClose();
    }

}
