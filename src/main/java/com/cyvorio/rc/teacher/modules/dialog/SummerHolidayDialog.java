/*
 * Shows a holiday dialog with one image, one action button and a close icon. onCreateView reads
 * "img_url" and "button_text" from the bundle, and onViewCreatedImpl applies them to the views.
 * Each click runs its optional callback first and then dismisses.
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

/**
 * 暑假弹窗
 */
public class SummerHolidayDialog extends FrameDialog implements View.OnClickListener {
    private ImageView centerImage;
    //弹窗按钮
    private TextView dialogButton;
    //关闭按钮
    private ImageView closeImage;

    //图片地址
    private String imageUrl;
    //按键内容
    private String buttonText;

    //弹窗按钮回调
    private OnDialogBtnClickListener dialogBtnListener;
    //弹窗关闭回调
    private OnCloseClickListener closeListener;

    @Override
    public View onCreateView(Bundle bundle) {
        // Touches outside the dialog do not close it, so the close icon and the button are the
        // only ways out shown here.
        setCanceledOnTouchOutside(false);
        View view = View.inflate(getActivityIn(),R.layout.dialog_summer_holiday, null);
        centerImage = (ImageView) view.findViewById(R.id.iv_center_img);
        dialogButton = (TextView) view.findViewById(R.id.tv_dialog_btn);
        dialogButton.setOnClickListener(this);
        closeImage = (ImageView) view.findViewById(R.id.iv_close);
        closeImage.setOnClickListener(this);

        // The views are bound before the bundle is read, so they exist even without arguments; the
        // two fields then stay null and the layout defaults remain.
        if (bundle != null) {
            imageUrl = bundle.getString("img_url");
            buttonText = bundle.getString("button_text");
        }
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // A null URL keeps the layout's image; any other URL is loaded with corner radius 5 and
        // icon_empty_default as the fallback drawable.
        if (imageUrl != null) {
            ImageUtil.displayRoundedImage(imageUrl,5,centerImage,R.drawable.icon_empty_default);
        }
        // Null or empty text keeps the layout's button label.
        if (!TextUtils.isEmpty(buttonText) && dialogButton != null) {
            dialogButton.setText(buttonText);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int id = v.getId();
        // Both branches dismiss; they differ only in which callback fires, and that callback runs
        // before dismiss.
        if (id == R.id.iv_close) {
            if (closeListener != null) {
                closeListener.onClose();
            }
            this.dismiss();
        } else if (id == R.id.tv_dialog_btn) {
            if (dialogBtnListener != null) {
                dialogBtnListener.onDialogBtnClick();
            }
            this.dismiss();
        }
    }

    /**
     * 设置弹窗按钮回调
     * @param dialogBtnListener 回调内容
     */
    public void setDialogBtnListener(OnDialogBtnClickListener dialogBtnListener) {
        this.dialogBtnListener = dialogBtnListener;
    }

    /**
     * 设置弹窗关闭回调
     * @param closeListener 回调内容
     */
    public void setCloseListener(OnCloseClickListener closeListener) {
        this.closeListener = closeListener;
    }

    public interface OnDialogBtnClickListener {
        void onDialogBtnClick();
    }

    public interface OnCloseClickListener{
        void onClose();
    }
}
