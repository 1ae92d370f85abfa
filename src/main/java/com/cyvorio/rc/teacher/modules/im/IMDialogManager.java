/*
 * Drives the floating dialog shown while a voice message is recorded. show builds a new dialog,
 * sizes its panel against the screen and caches its child views. The hint, countdown and volume
 * methods then change which of those views are visible and what they show. Each of them returns
 * without effect unless a dialog is currently showing. dismiss closes the dialog and drops the
 * reference, so show must run again before any later update takes effect.
 */
package com.cyvorio.rc.teacher.modules.im;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.clientlog.LogUtil;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.utils.ViewUtil;

public class IMDialogManager {

    private static final String TAG = "IMDialogManager";
    private Context context;

    private ImageView iconView;
    private ImageView voiceView;
    private TextView labelView;
    private TextView countDownView;
    private Dialog dialog;
    private View parentView;
    private View imageParent;

    public IMDialogManager(Context context) {
        this.context = context;
    }

    /**
     * Each call creates a new Dialog and rebinds every cached view to it, replacing the earlier
     * dialog reference.
     */
    public void show() {
        dialog = new Dialog(context, R.style.Theme_AudioDialog);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater
                .inflate(R.layout.im_dialog_recorder, null);
        dialog.setContentView(view);
        parentView = dialog.findViewById(R.id.view_parent);
        ViewUtil.setWidthByScreenRatio(parentView, 0.48f, 10 / 12f);
        imageParent = dialog.findViewById(R.id.ll_image_parent);
        countDownView = dialog.findViewById(R.id.tv_count_down);
        iconView = dialog.findViewById(R.id.id_recorder_dialog_icon);
        voiceView = dialog.findViewById(R.id.id_recorder_dialog_voice);
        labelView = dialog.findViewById(R.id.id_recorder_dialog_label);
        dialog.show();
        VdsAgent.showDialog(dialog);
    }

    /**
     * Recording state: the icon area with the microphone image and the volume bars, with the
     * countdown hidden.
     */
    public void showRecordingHint() {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        imageParent.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(imageParent, View.VISIBLE);
        countDownView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(countDownView, View.GONE);
        iconView.setVisibility(View.VISIBLE);
        voiceView.setVisibility(View.VISIBLE);
        labelView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(labelView, View.VISIBLE);
        iconView.setImageResource(R.drawable.im_chat_audio_dialog_recorder);
        labelView.setText("手指上滑，取消发送");
    }

    /**
     * Same layout as the recording hint, but the volume bars are hidden and a cancel icon is
     * shown. The label tells the user that releasing the finger cancels the send.
     */
    public void showCancelHint() {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        imageParent.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(imageParent, View.VISIBLE);
        countDownView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(countDownView, View.GONE);
        iconView.setVisibility(View.VISIBLE);
        voiceView.setVisibility(View.GONE);
        labelView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(labelView, View.VISIBLE);
        iconView.setImageResource(R.drawable.im_chat_audio_dialog_cancel);
        labelView.setText("松开手指，取消发送");
    }

    /**
     * Shows the too-short icon with the volume bars hidden.
     */
    public void showTooShortHint() {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        imageParent.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(imageParent, View.VISIBLE);
        countDownView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(countDownView, View.GONE);
        iconView.setVisibility(View.VISIBLE);
        voiceView.setVisibility(View.GONE);
        labelView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(labelView, View.VISIBLE);
        iconView.setImageResource(R.drawable.im_chat_audio_dialog_voice_to_short);
        labelView.setText("   录音时间过短   ");
    }

    /**
     * Swaps the icon area for a large countdown number. time is the elapsed count and the view
     * shows what remains of 60, so time 52 displays 8.
     */
    public void updateCountDown(int time) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        if (countDownView.getText().toString().equals("" + time)) {
            return;
        }
        imageParent.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(imageParent, View.GONE);
        countDownView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(countDownView, View.VISIBLE);
        labelView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(labelView, View.VISIBLE);
        labelView.setText("手指上滑，取消发送");
        countDownView.setText("" + (60 - time));
    }

    public void dismiss() {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        dialog.dismiss();
        dialog = null;
    }

    public void updateVolumeLevel(double levelOrigin) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        // 把音量值映射为 1~5 级图标
        int level = Math.max(1, (int) ((levelOrigin + 15) / 20));
        level = Math.min(5, level);
        LogUtil.d(TAG, " levelOrigin: " + levelOrigin + "    level: " + level);
        // The drawable is looked up by name, so the resources sound_decibel_icon_1 through
        // sound_decibel_icon_5 must exist.
        int resId = context.getResources().getIdentifier("sound_decibel_icon_" + level, "drawable", context.getPackageName());

        voiceView.setImageResource(resId);
    }
}
