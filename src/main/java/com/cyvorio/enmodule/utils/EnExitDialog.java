/*
 * A centered dialog with an optional title, content and two text buttons, built on FrameDialog.
 * onCreateView inflates the layout and caches the four text views, which bindContent, setTitle and
 * setContentText then fill. Those methods need onCreateView to have run first, or they hit null
 * views. Button taps reach a CommonDialogUtils listener as index 0 for confirm and 1 for cancel.
 * The cancelableByBack flag decides whether the back key gets the default handling.
 */
package com.cyvorio.enmodule.utils;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.enmodule.R;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;
import com.nineoldandroids.animation.Animator;

/**
 * 通用提示框，可选标题、内容、确定、取消
 */
public class EnExitDialog extends FrameDialog {

    private TextView titleView;
    private TextView contentView;
    private TextView confirmView;
    private TextView cancelView;

    /**
     * Defaults to false, so the back key is swallowed until setBackKeyCancelable(true) is called.
     */
    private boolean cancelableByBack;
    private View.OnClickListener buttonClickListener;

    @Override
    public View onCreateView() {
        View view = View.inflate(getActivityIn(), R.layout.dialog_exit_common, null);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
    }

    /**
     * The parameter shadows the contentView field, which is why the field is reached through
     * this.contentView.
     */
    private void initViews(View contentView) {
        titleView = (TextView) contentView.findViewById(R.id.dialog_common_title);
        this.contentView = (TextView) contentView.findViewById(R.id.dialog_common_content);
        setCanceledOnTouchOutside(true);
        if (getRootView() != null) {
            // Any touch on the root view dismisses the dialog. Returning false lets the event
            // continue to other handlers, and failures from dismiss are printed rather than
            // thrown. If getRootView is still null here, no such listener is set.
            getRootView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        EnExitDialog.this.dismiss();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    return false;
                }
            });
        }
        confirmView = (TextView) contentView.findViewById(R.id.dialog_common_confirm);
        cancelView = (TextView) contentView.findViewById(R.id.dialog_common_cancel);

    }

    public void bindContent(String title, String content, String confirmButton,
                            String cancelButton, CommonDialogUtils.OnDialogButtonClickListener listener) {

        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        if (TextUtils.isEmpty(content)) {
            this.contentView.setVisibility(View.GONE);
        } else {
            this.contentView.setVisibility(View.VISIBLE);
            this.contentView.setText(content);
        }

        // One listener serves both buttons and tells them apart by view id. Exceptions from the
        // caller's listener are caught and printed, so they do not propagate out of the click.
        buttonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null || v == null) {
                    return;
                }
                try {
                    int id = v.getId();
                    if (id == R.id.dialog_common_confirm) {
                        listener.onButtonClick(EnExitDialog.this, 0);
                    } else if (id == R.id.dialog_common_cancel) {
                        listener.onButtonClick(EnExitDialog.this, 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // A button whose text is null or empty keeps its layout text and gets no click listener,
        // so tapping it reaches no caller callback.
        if (!TextUtils.isEmpty(confirmButton)) {
            confirmView.setText(confirmButton);
            confirmView.setOnClickListener(buttonClickListener);
        }
        if (!TextUtils.isEmpty(cancelButton)) {
            cancelView.setText(cancelButton);
            cancelView.setOnClickListener(buttonClickListener);
        }

    }

    public void setBackKeyCancelable(boolean cancelable) {
        // The same flag also governs touches outside the dialog, overriding the true value set in
        // initViews.
        setCanceledOnTouchOutside(cancelable);
        cancelableByBack = cancelable;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!cancelableByBack) {
                // Returning true consumes the back press, so the dialog stays open.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public Animator getOutAnimator() {
        return super.getOutAnimator();
    }

    public void setContentText(String content) {
        if (TextUtils.isEmpty(content)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(content);
        }
    }

    public void setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

}
