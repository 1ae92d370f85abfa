/*
 * Shows a generic title-and-message dialog with up to two buttons, forwarding taps to a
 * CommonDialogUtils.OnDialogButtonClickListener as index 0 for confirm and 1 for cancel. Views are
 * looked up in onCreateView, so setContent, setTitle and hideCancelButton only work after it has
 * run. The back key is swallowed unless setKeyBackEnabled(true) is called, and a touch reaching
 * the root view dismisses the dialog.
 */
package com.cyvorio.enmodule.playnative.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.enmodule.R;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;
import com.nineoldandroids.animation.Animator;

public class EnNewCommonDialog extends FrameDialog {
    private TextView titleView;
    private TextView contentView;
    private TextView cancelView;
    private TextView confirmView;
    private RelativeLayout cancelLayout;
    private View.OnClickListener buttonClickListener;
    private RelativeLayout confirmLayout;
    /**
     * Starts false, so the back key is blocked until setKeyBackEnabled(true) is called.
     */
    private boolean keyBackEnabled;

    @Override
    public View onCreateView() {
        View view = View.inflate(getActivityIn(), R.layout.dialog_en_new_common, null);
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
    }

    private void bindViews(View view) {
        titleView = view.findViewById(R.id.dialog_common_title);
        contentView = view.findViewById(R.id.dialog_common_content);
        confirmLayout = view.findViewById(R.id.layout_confirm);
        cancelLayout = view.findViewById(R.id.layout_cancel);
        // Outside-touch cancel is on by default; setKeyBackEnabled can turn it off together with
        // the back key.
        setCanceledOnTouchOutside(true);
        if (getRootView() != null) {
            getRootView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        // Errors from dismiss are only printed, and returning false leaves the
                        // touch unconsumed so other handlers still receive it.
                        dismiss();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    return false;
                }
            });
        }
        confirmView = view.findViewById(R.id.dialog_common_confirm);
        cancelView = view.findViewById(R.id.dialog_common_cancel);
    }

    public void setContent(String title, String content, String confirmTip, String cancelTip, final CommonDialogUtils.OnDialogButtonClickListener listener) {
        // An empty or null title or content hides that view instead of showing blank text, and
        // each visibility change is also reported to VdsAgent.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility((View) titleView, View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) titleView, View.VISIBLE);
            titleView.setText(title);
        }
        if (TextUtils.isEmpty(content)) {
            contentView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility((View) contentView, View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) contentView, View.VISIBLE);
            contentView.setText(content);
        }
        buttonClickListener = new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // With a null listener, neither button does anything, not even close the dialog;
                // closing is left to the listener, which receives the dialog.
                if (listener == null || view == null) {
                    return;
                }
                try {
                    int id = view.getId();
                    if (id == R.id.dialog_common_confirm) {
                        listener.onButtonClick(EnNewCommonDialog.this, 0);
                    } else if(id == R.id.dialog_common_cancel){
                        listener.onButtonClick(EnNewCommonDialog.this, 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // A button whose tip is empty keeps its layout text and gets no listener from this call.
        if (!TextUtils.isEmpty(confirmTip)) {
            confirmView.setText(confirmTip);
            confirmView.setOnClickListener(buttonClickListener);
        }
        if (!TextUtils.isEmpty(cancelTip)) {
            cancelView.setText(cancelTip);
            cancelView.setOnClickListener(buttonClickListener);
        }
    }

    public void setKeyBackEnabled(boolean enabled) {
        // One flag controls both ways of closing, the back key and the outside touch.
        setCanceledOnTouchOutside(enabled);
        keyBackEnabled = enabled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key so the dialog stays open; other keys, and back when
        // it is enabled, go to FrameDialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && !keyBackEnabled) {
            return true;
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
            VdsAgent.onSetViewVisibility((View) titleView, View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) titleView, View.VISIBLE);
            titleView.setText(title);
        }
    }

    public void hideCancelButton() {
        cancelLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility((View) cancelLayout, View.GONE);
    }
}
