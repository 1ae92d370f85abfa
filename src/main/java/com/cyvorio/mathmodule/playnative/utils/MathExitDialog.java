/*
 * Exit confirmation dialog whose view is inflated in onCreateView, where initViews binds the
 * title, content and button views. configure and setTitle use those views, so onCreateView must
 * have run first. Taps on both buttons go through one listener that reports 0 for confirm and 1
 * for cancel. The cancelable flag decides whether the back key may close the dialog.
 */
package com.cyvorio.mathmodule.playnative.utils;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.mathmodule.R;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;
import com.nineoldandroids.animation.Animator;

public class MathExitDialog extends FrameDialog {

    private TextView titleView;
    private TextView contentView;

    private TextView confirmButton;
    private TextView cancelButton;
    /**
     * Shared by both buttons; it tells them apart by view id.
     */
    private View.OnClickListener buttonListener;

    /**
     * Defaults to false, so the back key is swallowed until setBackCancelable(true) is called.
     */
    private boolean cancelable;

    @Override
    public View onCreateView() {
        View view = View.inflate(getActivityIn(), R.layout.dialog_exit_common, null);
        initViews(view);
        return view;
    }

    public void onViewCreatedImpl(View view, final Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

    }

    private void initViews(View view) {
        titleView = (TextView) view.findViewById(R.id.dialog_common_title);
        contentView = (TextView) view.findViewById(R.id.dialog_common_content);
        // Outside-touch cancelling is turned on here unconditionally; setBackCancelable can later
        // override it.
        setCanceledOnTouchOutside(true);
        if (getRootView() != null) {
            // Any touch on the root view dismisses the dialog. Returning false leaves the event
            // unconsumed, and a failing dismiss is only printed.
            getRootView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        dismiss();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            });
        }
        confirmButton = (TextView) view.findViewById(R.id.dialog_common_confirm);
        cancelButton = (TextView) view.findViewById(R.id.dialog_common_cancel);
    }

    public void configure(String title, String content, String confirmText, String cancelText,
                          final CommonDialogUtils.OnDialogButtonClickListener listener) {
        // A null or empty title or content hides its view instead of showing blank text.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        if (TextUtils.isEmpty(content)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(content);
        }
        buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing without a listener, and a view with any other id reports
                // nothing. An exception thrown by the callback is printed rather than rethrown.
                if (null != listener && null != v) {
                    try {
                        int id = v.getId();
                        if (id == R.id.dialog_common_confirm) {
                            listener.onButtonClick(MathExitDialog.this, 0);
                        } else if (id == R.id.dialog_common_cancel) {
                            listener.onButtonClick(MathExitDialog.this, 1);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // A button given empty text keeps its layout text and gets no click listener.
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
            confirmButton.setOnClickListener(buttonListener);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
            cancelButton.setOnClickListener(buttonListener);
        }
    }

    public void setBackCancelable(boolean cancelable) {
        // One flag drives both outside-touch cancelling and back-key handling.
        setCanceledOnTouchOutside(cancelable);
        this.cancelable = cancelable;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key, so the dialog stays open while cancelable is
            // false.
            if (!cancelable) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public Animator getOutAnimator() {
        return super.getOutAnimator();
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
