/*
 * Shows a prompt or choice dialog with an optional title, optional message and two buttons,
 * inflated from dialog_ch_exam_common. onCreateView binds every view before returning it, so
 * setDialogContent and setTitle can only be called after the view exists, since they dereference
 * those fields. A click on the confirm button reports index 0 to the caller's listener and a click
 * on the cancel button reports 1. setCancelable sets both the outside-touch rule and the
 * cancelable2 flag, and onKeyDown reads that flag to decide whether the back key is swallowed.
 */
package com.cyvorio.chmodule.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.chmodule.R;
import com.cyvorio.rc.commons.dialog.NewCommonDialog;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.nineoldandroids.animation.Animator;

/**
 * 默认提示框\选择框
 *
 */
public class NewChCommonDialog extends NewCommonDialog {

    private TextView titleView;
    private TextView contentView;
    private RelativeLayout confirmLayout;
    private RelativeLayout cancelLayout;
    private TextView confirmButton2;
    private TextView cancelButton2;
    private View.OnClickListener clickListener2;
    /**
     * Defaults to false, so the back key is swallowed until setCancelable(true) is called.
     */
    private boolean cancelable2;

    @Override
    public View onCreateView() {
        // The layout is inflated with no parent, and bindViews fills the view fields before the
        // view is returned.
        View view = View.inflate(getActivityIn(), R.layout.dialog_ch_exam_common, null);
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
    }

    @Override
    protected void bindViews(View view) {
        titleView = view.findViewById(R.id.dialog_common_title);
        contentView = view.findViewById(R.id.dialog_common_content);
        confirmLayout = view.findViewById(R.id.layout_confirm);
        cancelLayout = view.findViewById(R.id.layout_cancel);
        setCanceledOnTouchOutside(true);
        if(getRootView() != null) {
            // Any touch on the root view dismisses the dialog. The listener returns false, so the
            // touch still reaches other handlers, and a failing dismiss is only printed.
            getRootView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    try {
                        NewChCommonDialog.this.dismiss();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            });
        }
        confirmButton2 = view.findViewById(R.id.dialog_common_confirm);
        cancelButton2 = view.findViewById(R.id.dialog_common_cancel);
    }

    /**
     * An empty or null title or subTitle hides its TextView and a non-empty one shows it. The
     * button texts follow a different rule, handled below.
     */
    public void setDialogContent(String title, String subTitle,String sureTxt,String cancleTxt, final CommonDialogUtils.OnDialogButtonClickListener listener) {
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        if (TextUtils.isEmpty(subTitle)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(subTitle);
        }
        // One listener serves both buttons and tells them apart by view id.
        clickListener2 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null listener, clicks are ignored rather than closing the dialog here.
                if (listener == null || view == null) {
                    return;
                }
                try {
                    int i = view.getId();
                    if (i == R.id.dialog_common_confirm) {
                        // The confirm button reports 0 and the cancel button reports 1; a view
                        // with any other id reports nothing.
                        listener.onButtonClick(NewChCommonDialog.this, 0);
                    } else if (i == R.id.dialog_common_cancel) {
                        listener.onButtonClick(NewChCommonDialog.this, 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // A button gets new text and the click listener only when its text is non-empty. With
        // empty text it keeps the layout's text and any listener it already had.
        if (!TextUtils.isEmpty(sureTxt)) {
            confirmButton2.setText(sureTxt);
            confirmButton2.setOnClickListener(clickListener2);
        }

        if (!TextUtils.isEmpty(cancleTxt)) {
            cancelButton2.setText(cancleTxt);
            cancelButton2.setOnClickListener(clickListener2);
        }
    }

    @Override
    public void setCancelable(boolean cancelable) {
        // One flag drives two behaviours: outside-touch cancelling and the back-key check in
        // onKeyDown.
        setCanceledOnTouchOutside(cancelable);
        this.cancelable2 = cancelable;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back press, so the base class never sees it while the dialog
        // is not cancelable.
        if (keyCode == KeyEvent.KEYCODE_BACK && !cancelable2) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public Animator getOutAnimator() {
        return super.getOutAnimator();
    }

    @Override
    public void setTitle(String title) {
        // Follows the same hide-when-empty rule as the title in setDialogContent.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

}
