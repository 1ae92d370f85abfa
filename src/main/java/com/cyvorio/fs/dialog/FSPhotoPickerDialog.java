/*
 * Shows a dialog with a camera option and an album option, and reports which one was tapped to an
 * OnBtnClickListener before dismissing. createView inflates the layout and binds the views, so the
 * setters that touch titleView, cameraLabel or cameraIcon need it to have run first.
 */
package com.cyvorio.fs.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.fs.R;
import com.cyvorio.fs.xutils.FSFrameDialog;

/**
 * 对话框拍照选择
 */
public class FSPhotoPickerDialog extends FSFrameDialog {

    private LinearLayout cameraLayout;
    private LinearLayout albumLayout;

    private ImageView cameraIcon;
    private ImageView albumIcon;
    private TextView cameraLabel;
    private TextView albumLabel;
    private TextView titleView;

    private OnBtnClickListener listener;

    /**
     * 设置拍照及从相册选择对话框的标题是否显示
     */
    public void setTitleVisible(boolean isVisible) {
        // GONE removes the title from the layout instead of leaving a blank space; VdsAgent is
        // then told of the change.
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        titleView.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(titleView, visibility);
    }

    public void setCameraLabel(String text) {
        cameraLabel.setText(text);
    }

    public void setCameraIconResource(int res) {
        // Zero or negative ids are ignored, so the icon keeps its current background.
        if (res > 0)
            cameraIcon.setBackgroundResource(res);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            // VdsAgent receives every click before the dialog acts on it.
            VdsAgent.onClick(this, v);
            if (v.getId() == R.id.ll_camera) {
                if (listener != null)
                    listener.onButtonClick(0);
                // Dismisses even when no listener is set; the album branch does the same.
                dismiss();
            } else if (v.getId() == R.id.ll_album) {
                if (listener != null)
                    listener.onButtonClick(1);
                dismiss();
            }
        }
    };

    @Override
    public View createView(Bundle bundle) {
        View view = View.inflate(getActivityIn(), R.layout.fs_dialog_photo_picker, null);

        cameraLayout = (LinearLayout) view.findViewById(R.id.ll_camera);
        albumLayout = (LinearLayout) view.findViewById(R.id.ll_album);
        cameraIcon = (ImageView) view.findViewById(R.id.iv_camera);
        albumIcon = (ImageView) view.findViewById(R.id.iv_album);
        cameraLabel = (TextView) view.findViewById(R.id.tv_camera);
        albumLabel = (TextView) view.findViewById(R.id.tv_album);
        titleView = (TextView) view.findViewById(R.id.tv_title);

        // Only the two option rows take clicks; the icons and labels are not wired separately.
        cameraLayout.setOnClickListener(clickListener);
        albumLayout.setOnClickListener(clickListener);
        return view;
    }

    /**
     * 设置按钮点击回调：0 为拍照，1 为相册
     */
    public void setOnBtnClickListener(OnBtnClickListener listener) {
        // Replaces any earlier listener; with null, a tap only dismisses the dialog.
        this.listener = listener;
    }

    public interface OnBtnClickListener {
        void onButtonClick(int idx);
    }
}
