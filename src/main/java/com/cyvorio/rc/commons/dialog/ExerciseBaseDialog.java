/*
 * Exercise-style dialog built on FrameDialog: onCreateView inflates the layout and binds the icon,
 * title, subtitle, two action buttons and a close icon, and setup then fills them in one call.
 * setup must follow onCreateView, as it uses the bound views. Until setup runs, the close icon
 * simply calls finish. setup hands the close icon and both buttons to the caller's listener, which
 * then decides what closing does. finish is overridden so that closing also notifies an
 * OnClosedListener when one is set.
 */
package com.cyvorio.rc.commons.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.xutils.FrameDialog;

public class ExerciseBaseDialog extends FrameDialog {

    private ImageView icon;
    private TextView title;
    private TextView subTitle;
    private TextView tipsText;
    private Button cancelButton;
    private Button okButton;
    private Button singleButton;
    private ImageView closeButton;

    private OnClosedListener closedListener;

    @Override
    public View onCreateView() {
        View view = View.inflate(this.getActivityIn(), R.layout.exercise_base_dialog_layout, null);
        icon = (ImageView) view.findViewById(R.id.icon);
        title = (TextView) view.findViewById(R.id.title);
        subTitle = (TextView) view.findViewById(R.id.sub_title);
        tipsText = (TextView) view.findViewById(R.id.tv_tips);
        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        okButton = (Button) view.findViewById(R.id.btn_ok);
        singleButton = (Button) view.findViewById(R.id.btn_single);
        closeButton = (ImageView) view.findViewById(R.id.btn_close);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // This is the overridden finish below, so this path also triggers the closed
                // callback.
                finish();
            }
        });
        return view;
    }

    /**
     * 设置数据：icon、cancelButton/okButton 的背景与文字色、标题、副标题、按钮文字及点击监听
     */
    public void setup(int iconRes, int cancelBgRes,
                      int okBgRes, int cancelTextColor,
                      int okTextColor, String title, String subTitle,
                      String cancelText, String okText,
                      View.OnClickListener listener) {
        icon.setImageResource(iconRes);
        cancelButton.setBackgroundResource(cancelBgRes);
        okButton.setBackgroundResource(okBgRes);
        cancelButton.setTextColor(cancelTextColor);
        okButton.setTextColor(okTextColor);

        this.title.setText(title);
        this.subTitle.setText(subTitle);

        cancelButton.setText(cancelText);
        okButton.setText(okText);

        // One listener serves all three views, so callers tell them apart by view id (btn_cancel,
        // btn_ok, btn_close); this replaces the close icon's default finish handler.
        cancelButton.setOnClickListener(listener);
        okButton.setOnClickListener(listener);
        closeButton.setOnClickListener(listener);

        // Checks the parameters, not the fields: an empty or null title hides the view instead of
        // leaving an empty gap.
        if (TextUtils.isEmpty(title)) {
            this.title.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(this.title, View.GONE);
        } else {
            this.title.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(this.title, View.VISIBLE);
        }
        if (TextUtils.isEmpty(subTitle)) {
            this.subTitle.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(this.subTitle, View.GONE);
        } else {
            this.subTitle.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(this.subTitle, View.VISIBLE);
        }
    }


    /**
     * Takes a View visibility constant such as View.GONE.
     */
    public void setCloseVisibility(int closeVisibility) {
        closeButton.setVisibility(closeVisibility);
    }

    @Override
    public void finish() {
        // The callback runs after super.finish returns.
        super.finish();
        if (closedListener != null) {
            closedListener.onClosed();
        }
    }

    public interface OnClosedListener {
        public void onClosed();
    }

}
