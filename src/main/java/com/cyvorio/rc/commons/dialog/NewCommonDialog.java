/*
 * General confirm/cancel dialog built on FrameDialog: onCreateView inflates the layout, and
 * bindViews looks up the title, content, icon and both buttons, so subclasses can reuse it with
 * their own layouts. setDialogData then shows only the parts that have data, hiding an empty
 * title, empty content, a zero icon and any button with empty text. It reports clicks to a
 * CommonDialogUtils.OnDialogButtonClickListener as index 0 for confirm and 1 for cancel. The back
 * key is swallowed unless setCancelable(true) has been called, because the cancelable flag starts
 * false.
 */
package com.cyvorio.rc.commons.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;
import com.nineoldandroids.animation.Animator;

public class NewCommonDialog extends FrameDialog{
    private TextView titleText;
    private TextView contentText;
    protected TextView confirmButton;
    protected TextView cancelButton;
    private ImageView iconView;

    private View.OnClickListener clickListener;
    /**
     * Only onKeyDown reads this flag; outside touches are controlled separately through
     * setCanceledOnTouchOutside.
     */
    private boolean cancelable;

    @Override
    public View onCreateView() {
        View view = View.inflate(getActivityIn(), R.layout.dialog_exit_in_homework, null);
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
    }

    protected void bindViews(View view) {
        titleText = (TextView) view.findViewById(R.id.dialog_common_title);
        contentText = (TextView) view.findViewById(R.id.dialog_common_content);
        iconView = (ImageView) view.findViewById(R.id.dialog_common_icon);

        // Outside-touch dismissal is on by default; setCancelable can turn it off later.
        setCanceledOnTouchOutside(true);

        // getRootView may be null here, in which case no root touch handler is installed.
        if (getRootView() != null) {
            getRootView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Any touch reaching the root dismisses; the try/catch keeps an exception from
                    // dismiss out of the touch dispatch, and returning false leaves the event
                    // unconsumed.
                    try {
                        dismiss();
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                    return false;
                }
            });
        }

        confirmButton = (TextView) view.findViewById(R.id.dialog_common_confirm);
        cancelButton = (TextView) view.findViewById(R.id.dialog_common_cancel);
    }

    /**
     * @param content      弹窗内容
     * @param title        弹窗标题
     * @param confirmStr   confirm按钮文字 为空时不显示
     * @param cancelStr    cancel按钮文字 为空时不显示
     * @param icon         弹窗icon 0 时不显示
     */
    public void setDialogData(String content, String title, String confirmStr, String cancelStr, int icon,
                              final CommonDialogUtils.OnDialogButtonClickListener listener) {
        if (TextUtils.isEmpty(title)){
            titleText.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(titleText, View.GONE);
        }else{
            titleText.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(titleText, View.VISIBLE);
            titleText.setText(title);
            titleText.setGravity(Gravity.CENTER);
        }
        if (TextUtils.isEmpty(content)){
            contentText.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(contentText, View.GONE);
        }else{
            contentText.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(contentText, View.VISIBLE);
            contentText.setText(content);
            contentText.setGravity(Gravity.CENTER);
        }

        if (icon!=0){
            iconView.setImageResource(icon);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }

        // A new listener is built on every call and captures that call's listener, so calling
        // setDialogData again rebinds the visible buttons to the latest callback.
        clickListener = new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // A null listener makes both buttons do nothing; the dialog is not dismissed here,
                // so closing is left to the callback.
                if (listener == null || v == null) {
                    return;
                }
                try {
                    if (v.getId() == R.id.dialog_common_confirm) {
                        listener.onButtonClick(NewCommonDialog.this, 0);
                    } else if (v.getId() == R.id.dialog_common_cancel) {
                        listener.onButtonClick(NewCommonDialog.this, 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Example: confirmStr "OK" with an empty cancelStr shows just the confirm button, which
        // reports index 0.
        if (!TextUtils.isEmpty(confirmStr)) {
            confirmButton.setText(confirmStr);
            confirmButton.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(confirmButton, View.VISIBLE);
            confirmButton.setOnClickListener(clickListener);
        } else {
            confirmButton.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(confirmButton, View.GONE);
        }
        if (!TextUtils.isEmpty(cancelStr)) {
            cancelButton.setText(cancelStr);
            cancelButton.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(cancelButton, View.VISIBLE);
            cancelButton.setOnClickListener(clickListener);
        } else {
            cancelButton.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(cancelButton, View.GONE);
        }
    }

    public void setCancelable(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
        this.cancelable = cancelable;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Returning true marks the back key as handled, so super never sees it and the dialog
        // stays up.
        if (keyCode == KeyEvent.KEYCODE_BACK && !cancelable) {
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public Animator getOutAnimator() {
        return super.getOutAnimator();
    }

    public void setTitle(String title) {
        // Unlike setDialogData, this leaves the title's gravity unchanged.
        if(TextUtils.isEmpty(title)){
            titleText.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(titleText, View.GONE);
        }else{
            titleText.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(titleText, View.VISIBLE);
            titleText.setText(title);
        }
    }
}
