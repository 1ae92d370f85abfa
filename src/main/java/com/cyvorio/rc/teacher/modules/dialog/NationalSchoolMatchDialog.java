/*
 * Shows a two-button school-name matching prompt in one of two modes, chosen by an int from the
 * creation bundle. onCreateView only reads the bundle and looks up the views; onViewCreatedImpl
 * then fills them. Mode 0 with info present shows the supplied title, text and optional remote
 * header image, with cancel and match buttons. Every other case shows a fixed exit prompt with the
 * title hidden. Both buttons call the listener first and then dismiss, and outside touches do not
 * cancel the dialog.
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
import com.cyvorio.rc.teacher.modules.beans.OnlineDialogInfo;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

public class NationalSchoolMatchDialog extends FrameDialog {
    private ImageView topImage;

    private TextView titleView;
    private TextView contentView;
    private TextView cancelView;
    private TextView confirmView;

    /**
     * Defaults to 0 when the key is absent, so a bundle with school info but no mode takes the
     * first branch.
     */
    private int createFrom;


    /**
     * Null without a bundle or key. Null info forces the exit prompt even when the mode is 0.
     */
    private OnlineDialogInfo.NationalMatchSchoolDialogInfo schoolInfo;

    private OnBtnClickListener listener;

    @Override
    public View onCreateView(Bundle bundle) {
        if (bundle != null) {
            createFrom = bundle.getInt("DIALOG_CREATE_FROM");
            schoolInfo = (OnlineDialogInfo.NationalMatchSchoolDialogInfo) bundle.getSerializable("MATCH_SCHOOL_INFO");
        }
        View contentView = View.inflate(getActivityIn(), R.layout.dialog_national_school_match, null);
        topImage = (ImageView) contentView.findViewById(R.id.iv_dialog_top);
        titleView = (TextView) contentView.findViewById(R.id.tv_dialog_title);
        this.contentView = (TextView) contentView.findViewById(R.id.tv_dialog_content);
        cancelView = (TextView) contentView.findViewById(R.id.tv_dialog_cancel);
        confirmView = (TextView) contentView.findViewById(R.id.tv_dialog_confirm);
        return contentView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        // Runs after onCreateView, so the view fields and bundle values used below are already
        // set.
        super.onViewCreatedImpl(view, savedInstanceState);

        if (createFrom == 0 && schoolInfo != null) {
            if (!TextUtils.isEmpty(schoolInfo.title)) {
                // The title is made visible only when it has text; otherwise its layout visibility
                // is kept.
                titleView.setVisibility(View.VISIBLE);// 标题可以展示
                VdsAgent.onSetViewVisibility(titleView, View.VISIBLE);
                titleView.setText(schoolInfo.title);
            }

            // Empty content keeps the layout's default text.
            if (!TextUtils.isEmpty(schoolInfo.content)) {
                contentView.setText(schoolInfo.content);
            }

            cancelView.setText("取消");
            confirmView.setText("立即匹配");
            // The URL must be non-empty and start with "http" to be loaded remotely; anything
            // else, such as a relative path, falls back to the bundled header drawable.
            if (!TextUtils.isEmpty(schoolInfo.imageUrl) && schoolInfo.imageUrl.contains("http") && schoolInfo.imageUrl.startsWith("http")) {
                ImageUtil.displayImage(schoolInfo.imageUrl, topImage, R.drawable.national_match_school_top_bg);
            }else{
                topImage.setImageResource(R.drawable.national_match_school_top_bg);
            }

        } else {// 退出时
            titleView.setVisibility(View.GONE);//隐藏标题
            VdsAgent.onSetViewVisibility(titleView, View.GONE);
            contentView.setText("暂不为您的学校进行名称匹配？");
            cancelView.setText("暂不匹配");
            confirmView.setText("继续匹配");
            topImage.setImageResource(R.drawable.national_match_school_top_exit_bg);
        }

        // Outside taps do not close the dialog; the two buttons report to the listener before
        // dismissing.
        setCanceledOnTouchOutside(false);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The listener is optional; dismiss happens either way.
                if(listener != null){
                listener.onCancel();
            }
                dismiss();
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if(listener != null){
                    listener.onConfirm();
                }
                dismiss();
            }
        });
    }

    /**
     * In the exit mode the button labels flip meaning: cancel stops matching and confirm continues
     * it.
     */
    public interface OnBtnClickListener {
        void onConfirm();

        void onCancel();
    }

    public void setListener(OnBtnClickListener listener) {
        this.listener = listener;
    }

}
